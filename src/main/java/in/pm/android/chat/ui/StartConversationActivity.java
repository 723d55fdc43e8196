/*
 * Opens a chat with a broker once the service is bound. The contact address uses the friendId
 * extra, with spaces removed, as the local part, on the first account's domain. The conversation
 * is found or created and shown in a new ConversationFragment. With no extra, no account or an
 * invalid address, the activity shows a toast and finishes.
 */
package in.pm.android.chat.ui;

import android.os.Bundle;
import android.widget.Toast;

import in.pm.android.R;
import in.pm.android.chat.entities.Account;
import in.pm.android.chat.xmpp.jid.InvalidJidException;
import in.pm.android.chat.xmpp.jid.Jid;

/**
 * Opens the conversation with the broker named by the extra "friendId" (the broker's
 * username), on the first chat account's server.
 */
public class StartConversationActivity extends XmppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation);
	}

	@Override
	protected void onBackendConnected() {
		// onBackendConnected runs on every bind, such as after the activity stops and starts
		// again; an existing fragment means the chat is already shown.
		if (getSupportFragmentManager().findFragmentById(R.id.chat_container) != null) {
			return;
		}
		String friendId = getIntent().getStringExtra("friendId");
		Jid contact = null;
		if (friendId != null && !xmppConnectionService.getAccounts().isEmpty()) {
			Account account = xmppConnectionService.getAccounts().get(0);
			try {
				// For example, friendId "a b" with an account on domain d gives the contact a@d
				// written as "ab@d".
				contact = Jid.fromParts(friendId.replace(" ", ""), account.getJid().getDomainpart(), null);
			} catch (InvalidJidException e) {
				contact = null;
			}
			if (contact != null) {
				setTitle(contact.getLocalpart());
				ConversationFragment fragment = new ConversationFragment();
				fragment.reInit(xmppConnectionService.findOrCreateConversation(account, contact));
				getSupportFragmentManager().beginTransaction().add(R.id.chat_container, fragment).commit();
				return;
			}
		}
		Toast.makeText(this, "Chat is not available for this broker", Toast.LENGTH_SHORT).show();
		finish();
	}
}
