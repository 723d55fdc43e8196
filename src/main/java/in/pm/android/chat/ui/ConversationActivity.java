/*
 * Hosts ConversationsFrag in chat_container and forwards conversation updates to it. The fragment
 * is added only on first creation, because after recreation the fragment manager restores it. Once
 * the service is bound, onBackendConnected triggers one refresh. Later updates arrive because
 * XmppActivity registers this activity as a listener.
 */
package in.pm.android.chat.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import in.pm.android.R;
import in.pm.android.app.ConversationsFrag;
import in.pm.android.callbacks.OnConversationUpdated;

/**
 * Shows the conversations (app/ConversationsFrag); a tap there opens one.
 */
public class ConversationActivity extends XmppActivity implements OnConversationUpdated {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.chat_container, new ConversationsFrag()).commit();
		}
	}

	@Override
	protected void onBackendConnected() {
		onConversationUpdated();
	}

	@Override
	public void onConversationUpdated() {
		Fragment list = getSupportFragmentManager().findFragmentById(R.id.chat_container);
		// The view check skips a fragment whose view has not been created yet or has already been
		// destroyed.
		if (list instanceof ConversationsFrag && list.getView() != null) {
			((ConversationsFrag) list).onConversationUpdated();
		}
	}
}
