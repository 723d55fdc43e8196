/*
 * Parses and validates XMPP addresses into immutable values. fromString splits at the first slash
 * and then at the first @ of the bare part, and fromParts checks each part and lower-cases
 * localpart and domainpart. As a result, addresses that differ only in the case of those parts
 * compare equal. equals and hashCode both work on the toString form.
 */
package in.pm.android.chat.xmpp.jid;

import java.util.Locale;

/**
 * An XMPP address, localpart@domainpart/resourcepart; localpart and domainpart are kept in
 * lower case, as the server folds them.
 */
public final class Jid {
	private static final String LOCALPART_FORBIDDEN = "\"&'/:<>@";

	private final String localpart;
	private final String domainpart;
	private final String resourcepart;

	private Jid(String localpart, String domainpart, String resourcepart) {
		this.localpart = localpart;
		this.domainpart = domainpart;
		this.resourcepart = resourcepart;
	}

	public static Jid fromString(String jid) throws InvalidJidException {
		if (jid == null) {
			throw new InvalidJidException("null jid");
		}
		int slash = jid.indexOf('/');
		// Split at the first slash, so a resource may itself contain slashes: "u@d/a/b" has
		// resource "a/b".
		String bare = slash < 0 ? jid : jid.substring(0, slash);
		String resource = slash < 0 ? null : jid.substring(slash + 1);
		int at = bare.indexOf('@');
		// With no @, at is -1 and substring(0) passes the whole bare part as the domain, giving a
		// domain JID.
		return fromParts(at < 0 ? null : bare.substring(0, at), bare.substring(at + 1), resource);
	}

	public static Jid fromParts(String localpart, String domainpart, String resourcepart)
			throws InvalidJidException {
		if (localpart != null) {
			for (char c : localpart.toCharArray()) {
				if (Character.isWhitespace(c) || LOCALPART_FORBIDDEN.indexOf(c) >= 0) {
					throw new InvalidJidException("invalid localpart: " + localpart);
				}
			}
			// Checked after the characters; an empty localpart, as from "@d", is rejected here.
			if (localpart.isEmpty() || localpart.length() > 1023) {
				throw new InvalidJidException("invalid localpart length");
			}
			localpart = localpart.toLowerCase(Locale.ROOT);
		}
		if (domainpart == null || domainpart.isEmpty() || domainpart.length() > 1023
				|| domainpart.contains("@") || domainpart.contains("/") || domainpart.contains(" ")) {
			throw new InvalidJidException("invalid domainpart: " + domainpart);
		}
		// A null resource is allowed, but "u@d/" gives an empty resource and is rejected.
		if (resourcepart != null && (resourcepart.isEmpty() || resourcepart.length() > 1023)) {
			throw new InvalidJidException("invalid resourcepart");
		}
		return new Jid(localpart, domainpart.toLowerCase(Locale.ROOT), resourcepart);
	}

	public Jid toBareJid() {
		// An address that is already bare is returned as the same instance.
		return resourcepart == null ? this : new Jid(localpart, domainpart, null);
	}

	public boolean isDomainJid() {
		return localpart == null;
	}

	public boolean hasLocalpart() {
		return localpart != null;
	}

	public String getLocalpart() {
		return localpart;
	}

	public String getDomainpart() {
		return domainpart;
	}

	@Override
	public String toString() {
		return (localpart == null ? "" : localpart + "@") + domainpart
				+ (resourcepart == null ? "" : "/" + resourcepart);
	}

	@Override
	public boolean equals(Object other) {
		// Matching by string form works because both lower-cased parts are folded at construction;
		// resources stay case-sensitive.
		return other instanceof Jid && toString().equals(other.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
