/*
 * Checked exception that Jid parsing throws when a part of an address breaks its rules.
 */
package in.pm.android.chat.xmpp.jid;

public class InvalidJidException extends Exception {
	public InvalidJidException(String message) {
		super(message);
	}
}
