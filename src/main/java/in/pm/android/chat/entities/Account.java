/*
 * Holds one chat account's address, password, option bits and connection status. Options form a
 * bit mask indexed by the OPTION_ constants: OPTION_DISABLED is bit 1 (mask value 2) and
 * OPTION_REGISTER is bit 2 (value 4). getStatus reports DISABLED whenever that bit is set,
 * whatever status was stored. The status field is volatile, so a value written on one thread is
 * seen on others.
 */
package in.pm.android.chat.entities;

import in.pm.android.R;
import in.pm.android.chat.xmpp.XmppConnection;
import in.pm.android.chat.xmpp.jid.InvalidJidException;
import in.pm.android.chat.xmpp.jid.Jid;

/**
 * A chat account: its address, password, options and the state of its connection.
 */
public class Account {

	public static final int OPTION_DISABLED = 1;
	/** Register the account in-band before logging in. */
	public static final int OPTION_REGISTER = 2;

	/**
	 * Each state pairs the string resource shown to the user with whether it counts as an error;
	 * the last four states are the error ones.
	 */
	public enum State {
		OFFLINE(R.string.account_status_offline, false),
		CONNECTING(R.string.account_status_connecting, false),
		ONLINE(R.string.account_status_online, false),
		DISABLED(R.string.account_status_disabled, false),
		UNAUTHORIZED(R.string.account_status_unauthorized, true),
		SERVER_NOT_FOUND(R.string.account_status_not_found, true),
		REGISTRATION_FAILED(R.string.account_status_regis_fail, true),
		INCOMPATIBLE_SERVER(R.string.account_status_incompatible_server, true);

		private final int readableId;
		private final boolean error;

		State(int readableId, boolean error) {
			this.readableId = readableId;
			this.error = error;
		}

		public int getReadableId() {
			return readableId;
		}

		public boolean isError() {
			return error;
		}
	}

	private Jid jid;
	private String password;
	private int options = 0;
	private volatile State status = State.OFFLINE;
	private XmppConnection xmppConnection;

	public Account(Jid bareJid, String password) {
		this.jid = bareJid;
		this.password = password;
	}

	public Jid getJid() {
		return jid;
	}

	/**
	 * The address is rebuilt with no resource part and the domain kept; if fromParts throws, jid
	 * keeps its old value.
	 */
	public void setUsername(String username) throws InvalidJidException {
		jid = Jid.fromParts(username, jid.getDomainpart(), null);
	}

	public void setServer(String server) throws InvalidJidException {
		jid = Jid.fromParts(jid.getLocalpart(), server, null);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isOptionSet(int option) {
		// The argument is a bit number, not a mask: with options 2, isOptionSet(1) computes 2 & (1
		// << 1) = 2, so the option is set.
		return (options & (1 << option)) != 0;
	}

	public void setOption(int option, boolean value) {
		if (value) {
			options |= 1 << option;
		} else {
			options &= ~(1 << option);
		}
	}

	public int getOptions() {
		return options;
	}

	/**
	 * Takes the raw mask as stored and returned by getOptions, not an option number.
	 */
	public void setOptions(int options) {
		this.options = options;
	}

	public State getStatus() {
		return isOptionSet(OPTION_DISABLED) ? State.DISABLED : status;
	}

	public void setStatus(State status) {
		this.status = status;
	}

	public boolean isOnlineAndConnected() {
		// A connection object is also required, because disconnect clears it while the status may
		// still be updated elsewhere.
		return getStatus() == State.ONLINE && xmppConnection != null;
	}

	public boolean errorStatus() {
		return getStatus().isError();
	}

	/** This client has no OTR keys. */
	public String getOtrFingerprint() {
		return null;
	}

	public XmppConnection getXmppConnection() {
		return xmppConnection;
	}

	public void setXmppConnection(XmppConnection xmppConnection) {
		this.xmppConnection = xmppConnection;
	}
}
