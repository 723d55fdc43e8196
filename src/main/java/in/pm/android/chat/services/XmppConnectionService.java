/*
 * Owns the app's chat accounts and conversations. onCreate loads accounts from preferences as JSON
 * and starts a connection for each one. createAccount, updateAccount and deleteAccount change the
 * list, save it, and then reconnect or disconnect. Each connection runs on its own thread.
 * Incoming messages are posted to the main thread before conversations change, while account
 * listeners run on whichever thread calls onAccountStatusChanged. Activities bind through
 * XmppConnectionBinder and register listeners, which are kept in copy-on-write lists so one can
 * unregister during a notification.
 */
package in.pm.android.chat.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import in.pm.android.callbacks.OnConversationUpdated;
import in.pm.android.chat.entities.Account;
import in.pm.android.chat.entities.Conversation;
import in.pm.android.chat.entities.Message;
import in.pm.android.chat.ui.UiCallback;
import in.pm.android.chat.xml.Element;
import in.pm.android.chat.xmpp.XmppConnection;
import in.pm.android.chat.xmpp.jid.InvalidJidException;
import in.pm.android.chat.xmpp.jid.Jid;
import in.pm.android.chat.xmpp.pep.Avatar;
import in.pm.android.chat.xmpp.stanzas.IqPacket;
import in.pm.android.chat.xmpp.stanzas.MessagePacket;

/**
 * Keeps the chat accounts (stored in the preferences "chat_accounts") with their connections,
 * and the conversations of this run. Started and bound by XmppActivity.
 * Conversation changes happen, and are told, on the main thread; account updates are told
 * from the connection's thread.
 */
public class XmppConnectionService extends Service {

	public interface OnAccountUpdate {
		void onAccountUpdate();
	}

	public class XmppConnectionBinder extends Binder {
		public XmppConnectionService getService() {
			return XmppConnectionService.this;
		}
	}

	private static final String TAG = XmppConnectionService.class.getSimpleName();
	private static final String PREFERENCES = "chat_accounts";

	/**
	 * The binder hands back this same service object, so bound activities call its methods
	 * directly.
	 */
	private final IBinder binder = new XmppConnectionBinder();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Copy-on-write iterators work on a snapshot, so loops such as onDestroy's are not disturbed
	 * if another thread adds or removes an account meanwhile.
	 */
	private final List<Account> accounts = new CopyOnWriteArrayList<>();
	/**
	 * A plain list meant for main-thread use; onMessageReceived posts to the main thread before
	 * changing it.
	 */
	private final List<Conversation> conversations = new ArrayList<>();
	private final List<OnAccountUpdate> accountListeners = new CopyOnWriteArrayList<>();
	private final List<OnConversationUpdated> conversationListeners = new CopyOnWriteArrayList<>();

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// The "[]" default means a first run loads no accounts. A malformed entry stops the
			// loop there; accounts read before it stay loaded and connecting.
			JSONArray stored = new JSONArray(getSharedPreferences(PREFERENCES, MODE_PRIVATE).getString("accounts", "[]"));
			for (int i = 0; i < stored.length(); i++) {
				JSONObject item = stored.getJSONObject(i);
				Account account = new Account(Jid.fromString(item.getString("jid")), item.getString("password"));
				account.setOptions(item.getInt("options"));
				accounts.add(account);
				// reconnect leaves disabled accounts offline.
				reconnect(account);
			}
		} catch (JSONException | InvalidJidException e) {
			Log.e(TAG, "stored accounts: " + e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		for (Account account : accounts) {
			disconnect(account);
		}
		super.onDestroy();
	}

	public List<Account> getAccounts() {
		return accounts;
	}

	public Account findAccountByJid(Jid jid) {
		for (Account account : accounts) {
			// Compares bare addresses, so a resource on either side does not affect the match.
			if (account.getJid().toBareJid().equals(jid.toBareJid())) {
				return account;
			}
		}
		return null;
	}

	/** Adds the account, in place of one with the same address, and connects it. */
	public void createAccount(Account account) {
		// An account with the same address is disconnected before it is removed, so its connection
		// is closed rather than left running.
		Account existing = findAccountByJid(account.getJid());
		if (existing != null) {
			disconnect(existing);
			accounts.remove(existing);
		}
		accounts.add(account);
		saveAccounts();
		reconnect(account);
	}

	/** Stores the account's changes and connects it again (unless disabled). */
	public void updateAccount(Account account) {
		// Saves first, then reconnects, so changed settings such as the password are used by the
		// new connection.
		saveAccounts();
		reconnect(account);
	}

	public void deleteAccount(Account account) {
		disconnect(account);
		accounts.remove(account);
		saveAccounts();
		// Iterating over a copy lets conversations be removed inside the loop without a
		// ConcurrentModificationException.
		for (Conversation conversation : new ArrayList<>(conversations)) {
			if (conversation.getAccount() == account) {
				conversations.remove(conversation);
			}
		}
		notifyConversationUpdated();
		// Account listeners are told too, so screens listing accounts can drop the deleted one.
		onAccountStatusChanged(account);
	}

	public void saveAccounts() {
		JSONArray stored = new JSONArray();
		try {
			for (Account account : accounts) {
				stored.put(new JSONObject().put("jid", account.getJid().toString())
						.put("password", account.getPassword()).put("options", account.getOptions()));
			}
		} catch (JSONException e) {
			Log.e(TAG, "save accounts: " + e);
		}
		// apply writes asynchronously. If building JSON fails partway, the entries added before
		// the failure are still saved.
		getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putString("accounts", stored.toString()).apply();
	}

	private void reconnect(Account account) {
		// Any current connection is closed first, so the account is left with at most the one new
		// connection.
		disconnect(account);
		if (!account.isOptionSet(Account.OPTION_DISABLED)) {
			account.setStatus(Account.State.CONNECTING);
			XmppConnection connection = new XmppConnection(account, this);
			account.setXmppConnection(connection);
			// The connection runs as a Runnable on its own thread, named after the account's
			// address.
			new Thread(connection, "xmpp " + account.getJid()).start();
		}
	}

	private void disconnect(Account account) {
		XmppConnection connection = account.getXmppConnection();
		// The reference and status are cleared before closing, so isOnlineAndConnected turns false
		// at once.
		account.setXmppConnection(null);
		account.setStatus(Account.State.OFFLINE);
		if (connection != null) {
			connection.disconnect();
		}
	}

	/**
	 * Asks the server for the account's own avatar (PEP node urn:xmpp:avatar:metadata): success
	 * with it, or error when there is none or the account is not online.
	 */
	public void checkForAvatar(Account account, final UiCallback<Avatar> callback) {
		XmppConnection connection = account.getXmppConnection();
		if (connection == null || !account.isOnlineAndConnected()) {
			// An account that is not online gets an immediate error, with code 0 and no avatar.
			callback.error(0, null);
			return;
		}
		IqPacket query = new IqPacket(IqPacket.TYPE.GET);
		query.setTo(account.getJid().toBareJid());
		// Builds a get request to the account's own bare address: a pubsub element holding items
		// for the avatar metadata node, limited to one item.
		query.addChild("pubsub", "http://jabber.org/protocol/pubsub").addChild("items")
				.setAttribute("node", "urn:xmpp:avatar:metadata").setAttribute("max_items", "1");
		connection.sendIqPacket(query, new XmppConnection.OnIqPacketReceived() {
			@Override
			public void onIqPacketReceived(Account account, IqPacket packet) {
				Element pubsub = packet.findChild("pubsub");
				// Success needs a RESULT reply with a pubsub child and metadata that
				// Avatar.parseMetadata can read; otherwise the callback gets an error.
				Avatar avatar = packet.getType() == IqPacket.TYPE.RESULT && pubsub != null
						? Avatar.parseMetadata(pubsub.findChild("items")) : null;
				if (avatar != null) {
					callback.success(avatar);
				} else {
					callback.error(0, null);
				}
			}
		});
	}

	public List<Conversation> getConversations() {
		return conversations;
	}

	public Conversation findOrCreateConversation(Account account, Jid contact) {
		for (Conversation conversation : conversations) {
			// Matches the account by identity and the contact by bare address.
			if (conversation.getAccount() == account && conversation.getContactJid().equals(contact.toBareJid())) {
				return conversation;
			}
		}
		Conversation conversation = new Conversation(account, contact);
		// New conversations go to the front, so the list runs from the most recently created.
		conversations.add(0, conversation);
		notifyConversationUpdated();
		return conversation;
	}

	/** Sends a chat message in the conversation; false when its account is not online. */
	public boolean sendMessage(Conversation conversation, String body) {
		XmppConnection connection = conversation.getAccount().getXmppConnection();
		if (connection == null || !conversation.getAccount().isOnlineAndConnected()) {
			return false;
		}
		// The message is recorded as outgoing only after it is handed to the connection; an
		// offline send leaves no local copy.
		MessagePacket packet = new MessagePacket();
		packet.setTo(conversation.getContactJid());
		packet.setAttribute("type", "chat");
		packet.setBody(body);
		connection.sendStanza(packet);
		conversation.add(new Message(body, false));
		notifyConversationUpdated();
		return true;
	}

	/** Called by a connection's thread for each chat message that arrives. */
	public void onMessageReceived(final Account account, final Jid from, final String body) {
		// Posting moves the change onto the main thread. The contains check drops a message whose
		// account was deleted before the post ran.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (accounts.contains(account)) {
					findOrCreateConversation(account, from).add(new Message(body, true));
					notifyConversationUpdated();
				}
			}
		});
	}

	public void onAccountStatusChanged(Account account) {
		// Listeners run on the caller's thread, which may be a connection thread.
		for (OnAccountUpdate listener : accountListeners) {
			listener.onAccountUpdate();
		}
	}

	private void notifyConversationUpdated() {
		for (OnConversationUpdated listener : conversationListeners) {
			listener.onConversationUpdated();
		}
	}

	public void addOnAccountUpdateListener(OnAccountUpdate listener) {
		accountListeners.add(listener);
	}

	public void removeOnAccountUpdateListener(OnAccountUpdate listener) {
		accountListeners.remove(listener);
	}

	public void addOnConversationUpdateListener(OnConversationUpdated listener) {
		conversationListeners.add(listener);
	}

	public void removeOnConversationUpdateListener(OnConversationUpdated listener) {
		conversationListeners.remove(listener);
	}
}
