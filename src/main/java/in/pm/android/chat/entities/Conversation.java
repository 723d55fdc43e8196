/*
 * Holds one account's messages with one contact, in memory only, keyed by the contact's bare
 * address. Messages are appended in arrival order, so the last is the latest. getMessages returns
 * the live list, which ConversationFragment's adapter displays directly.
 */
package in.pm.android.chat.entities;

import java.util.ArrayList;
import java.util.List;

import in.pm.android.chat.xmpp.jid.Jid;

/**
 * The messages an account exchanged with one contact, kept in memory.
 */
public class Conversation {
	private final Account account;
	private final Jid contactJid;
	private final List<Message> messages = new ArrayList<>();

	public Conversation(Account account, Jid contactJid) {
		this.account = account;
		// Storing the bare address matches findOrCreateConversation, which compares against
		// contact.toBareJid(), so a message from any resource of the contact lands here.
		this.contactJid = contactJid.toBareJid();
	}

	public Account getAccount() {
		return account;
	}

	public Jid getContactJid() {
		return contactJid;
	}

	public String getName() {
		return contactJid.hasLocalpart() ? contactJid.getLocalpart() : contactJid.toString();
	}

	public List<Message> getMessages() {
		return messages;
	}

	public Message getLatestMessage() {
		// Returns null for a conversation with no messages.
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public void add(Message message) {
		messages.add(message);
	}
}
