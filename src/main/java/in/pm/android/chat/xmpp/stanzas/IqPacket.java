/*
 * Builds and reads XMPP iq stanzas. The constructors set a lowercase type attribute, query() finds
 * the query child or adds one if it is missing, and generateResponse addresses a reply to the
 * sender using the same id.
 */
package in.pm.android.chat.xmpp.stanzas;

import in.pm.android.chat.xml.Element;

public class IqPacket extends AbstractStanza {
	public enum TYPE {
		ERROR,
		SET,
		RESULT,
		GET,
		INVALID
	}
	public IqPacket(TYPE type) {
		super("iq");
		// INVALID leaves the type attribute unset.
		if (type != TYPE.INVALID) {
			this.setAttribute("type", type.toString().toLowerCase());
		}
	}

	public IqPacket() {
		super("iq");
	}
	
	public Element query() {
		Element query = this.findChild("query");
		if (query == null) {
			return this.addChild("query");
		} else {
			return query;
		}
	}
	
	public Element query(String xmlns) {
		Element query = this.query();
		query.setAttribute("xmlns", xmlns);
		return this.query();
	}
	
	public TYPE getType() {
		String typeString = this.getAttribute("type");
		switch (typeString) {
			case "error":
				return TYPE.ERROR;
			case "result":
				return TYPE.RESULT;
			case "set":
				return TYPE.SET;
			case "get":
				return TYPE.GET;
			default:
				return TYPE.INVALID;
		}
	}

	/**
	 * Copying the request id lets the sender match the reply. For example, a get with id 5 yields
	 * a result with id 5.
	 */
	public IqPacket generateResponse(TYPE response) {
		IqPacket packet = new IqPacket(response);
		packet.setTo(this.getFrom());
		packet.setId(this.getId());

		return packet;
	}
}
