/*
 * Stream-management request element r, namespaced by the given sm version only.
 */
package in.pm.android.chat.xmpp.stanzas.streammgmt;

import in.pm.android.chat.xmpp.stanzas.AbstractStanza;

public class RequestPacket extends AbstractStanza {

	public RequestPacket(int smVersion) {
		super("r");
		this.setAttribute("xmlns","urn:xmpp:sm:" + smVersion);
	}

}
