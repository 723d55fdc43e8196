package in.pm.android.chat.entities;

/**
 * One chat message of a conversation, sent or received.
 */
public class Message {
	private final String body;
	private final boolean incoming;

	public Message(String body, boolean incoming) {
		this.body = body;
		this.incoming = incoming;
	}

	public String getBody() {
		return body;
	}

	public boolean isIncoming() {
		return incoming;
	}

	@Override
	public String toString() {
		return body;
	}
}
