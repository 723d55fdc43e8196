/*
 * Stream-management enable element in the versioned sm namespace, always requesting resume
 * support.
 */
package in.pm.android.chat.xmpp.stanzas.streammgmt;

import in.pm.android.chat.xmpp.stanzas.AbstractStanza;

public class EnablePacket extends AbstractStanza {

	public EnablePacket(int smVersion) {
		super("enable");
		this.setAttribute("xmlns","urn:xmpp:sm:" + smVersion);
		this.setAttribute("resume", "true");
	}

}
