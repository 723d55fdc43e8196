/*
 * Message stanza whose text lives in a body child element.
 */
package in.pm.android.chat.xmpp.stanzas;

import in.pm.android.chat.xml.Element;

public class MessagePacket extends AbstractStanza {
	public MessagePacket() {
		super("message");
	}

	public String getBody() {
		Element body = findChild("body");
		// Reads the first body child; null when there is none.
		return body == null ? null : body.getContent();
	}

	public void setBody(String text) {
		// Adds a new body child on each call rather than replacing one, and getBody reads only the
		// first.
		addChild("body").setContent(text);
	}
}
