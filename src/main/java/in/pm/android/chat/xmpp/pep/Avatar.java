package in.pm.android.chat.xmpp.pep;

import in.pm.android.chat.xml.Element;

/**
 * A user's avatar as announced in the PEP node urn:xmpp:avatar:metadata (XEP-0084).
 */
public class Avatar {
	/** Reads the first item of a metadata items element; null when it holds no avatar. */
	public static Avatar parseMetadata(Element items) {
		Element item = items == null ? null : items.findChild("item");
		Element metadata = item == null ? null : item.findChild("metadata");
		Element info = metadata == null ? null : metadata.findChild("info");
		return info == null ? null : new Avatar();
	}
}
