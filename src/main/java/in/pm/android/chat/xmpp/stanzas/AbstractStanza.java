/*
 * Base of the iq, message and presence elements, giving typed access to the from, to and id
 * attributes kept in Element's attribute map.
 */
package in.pm.android.chat.xmpp.stanzas;

import in.pm.android.chat.xml.Element;
import in.pm.android.chat.xmpp.jid.InvalidJidException;
import in.pm.android.chat.xmpp.jid.Jid;

/**
 * A top-level element of the stream, with its from, to and id attributes.
 */
public abstract class AbstractStanza extends Element {

	protected AbstractStanza(String name) {
		super(name);
	}

	public Jid getFrom() {
		String from = getAttribute("from");
		try {
			// An unparsable from attribute returns null just like a missing one, so callers treat
			// both as having no sender.
			return from == null ? null : Jid.fromString(from);
		} catch (InvalidJidException e) {
			return null;
		}
	}

	public void setTo(Jid to) {
		// A null Jid removes the attribute through setAttribute.
		setAttribute("to", to == null ? null : to.toString());
	}

	public String getId() {
		return getAttribute("id");
	}

	public void setId(String id) {
		setAttribute("id", id);
	}
}
