/*
 * Presence stanza named presence, with no preset attributes.
 */
package in.pm.android.chat.xmpp.stanzas;

public class PresencePacket extends AbstractStanza {
	public PresencePacket() {
		super("presence");
	}
}
