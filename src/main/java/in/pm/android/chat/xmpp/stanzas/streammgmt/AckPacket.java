/*
 * Stream-management ack carrying count h, e.g. version 3 gives namespace urn:xmpp:sm:3.
 */
package in.pm.android.chat.xmpp.stanzas.streammgmt;

import in.pm.android.chat.xmpp.stanzas.AbstractStanza;

public class AckPacket extends AbstractStanza {

	public AckPacket(int sequence, int smVersion) {
		super("a");
		this.setAttribute("xmlns","urn:xmpp:sm:" + smVersion);
		this.setAttribute("h", Integer.toString(sequence));
	}

}
