/*
 * Stream-management resume element naming the previous session id and count h, in the versioned sm
 * namespace.
 */
package in.pm.android.chat.xmpp.stanzas.streammgmt;

import in.pm.android.chat.xmpp.stanzas.AbstractStanza;

public class ResumePacket extends AbstractStanza {

	public ResumePacket(String id, int sequence, int smVersion) {
		super("resume");
		this.setAttribute("xmlns","urn:xmpp:sm:" + smVersion);
		this.setAttribute("previd", id);
		this.setAttribute("h", Integer.toString(sequence));
	}

}
