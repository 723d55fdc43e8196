/*
 * Runs one account's XMPP session on a dedicated thread. run calls connect in a loop; connect
 * opens the stream, optionally registers, authenticates with SASL PLAIN, then either resumes the
 * earlier stream or binds, enables stream management and sends presence, before reading stanzas
 * until the stream fails. Only that thread reads, through nextElement and readElement, which turn
 * pull-parser events into Element trees. sendStanza queues writes on a single-thread executor, and
 * the object's monitor guards the stream-management counters and unacked queue that both threads
 * touch. fail sets stopped so the loop ends instead of reconnecting, and disconnect stops it from
 * outside.
 */
package in.pm.android.chat.xmpp;

import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import in.pm.android.chat.entities.Account;
import in.pm.android.chat.services.XmppConnectionService;
import in.pm.android.chat.xml.Element;
import in.pm.android.chat.xmpp.jid.InvalidJidException;
import in.pm.android.chat.xmpp.jid.Jid;
import in.pm.android.chat.xmpp.stanzas.AbstractStanza;
import in.pm.android.chat.xmpp.stanzas.IqPacket;
import in.pm.android.chat.xmpp.stanzas.MessagePacket;
import in.pm.android.chat.xmpp.stanzas.PresencePacket;
import in.pm.android.chat.xmpp.stanzas.streammgmt.AckPacket;
import in.pm.android.chat.xmpp.stanzas.streammgmt.EnablePacket;
import in.pm.android.chat.xmpp.stanzas.streammgmt.RequestPacket;
import in.pm.android.chat.xmpp.stanzas.streammgmt.ResumePacket;

/**
 * One account's XMPP client connection over a plain socket: in-band registration (XEP-0077)
 * when the account asks for it, SASL PLAIN, resource binding, presence, messages, and stream
 * management (XEP-0198) where the server offers it. Runs on its own thread and reconnects
 * after the stream drops; a refusal (bad password, failed registration) stops it.
 * The socket connects to the account's domain on port 5222.
 */
public class XmppConnection implements Runnable {

	/**
	 * Receives the result or error iq whose id matches the request passed to sendIqPacket.
	 */
	public interface OnIqPacketReceived {
		void onIqPacketReceived(Account account, IqPacket packet);
	}

	private static final String TAG = "XmppConnection";
	private static final String RESOURCE = "mobile";
	private static final int SM_VERSION = 3;
	private static final String SM_XMLNS = "urn:xmpp:sm:" + SM_VERSION;
	/**
	 * Milliseconds run waits after a dropped connection before trying again.
	 */
	private static final long RECONNECT_DELAY = 5000;

	private final Account account;
	private final XmppConnectionService service;
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	/**
	 * Concurrent map because sendIqPacket adds entries from callers' threads while processIq
	 * removes them on the connection thread.
	 */
	private final Map<String, OnIqPacketReceived> iqCallbacks = new ConcurrentHashMap<>();
	/**
	 * Source of nextId, giving pm1, pm2 and so on, unique within this connection object.
	 */
	private final AtomicInteger ids = new AtomicInteger();
	/**
	 * volatile so that a disconnect from another thread is seen by the loops in run and connect.
	 */
	private volatile boolean stopped = false;
	private Socket socket;
	private Reader reader;
	private Writer writer;
	private XmlPullParser parser;
	/**
	 * Replaced by every openStream, so checks made after authenticate see the features of the
	 * authenticated stream.
	 */
	private Element features;

	// stream management: resumption id, stanzas received, stanzas sent and not yet acknowledged
	private String smId;
	private boolean smEnabled = false;
	private int stanzasReceived = 0;
	private int stanzasAcked = 0;
	/**
	 * Serialised stanzas sent and not yet acknowledged, oldest first; acknowledge removes from the
	 * front and resume writes the rest again.
	 */
	private final LinkedList<String> unacked = new LinkedList<>();

	public XmppConnection(Account account, XmppConnectionService service) {
		this.account = account;
		this.service = service;
	}

	@Override
	public void run() {
		// Each pass opens a new socket; the loop ends once fail or disconnect sets stopped, or
		// when the sleep is interrupted.
		while (!stopped) {
			try {
				connect();
			} catch (IOException | XmlPullParserException e) {
				Log.d(TAG, account.getJid() + ": " + e);
				// Keeps the SERVER_NOT_FOUND status set in connect instead of overwriting it with
				// OFFLINE.
				if (account.getStatus() != Account.State.SERVER_NOT_FOUND) {
					changeStatus(Account.State.OFFLINE);
				}
			} finally {
				// closeSocket also clears writer, so stanzas queued meanwhile fail in write and
				// are only logged.
				closeSocket();
			}
			if (!stopped) {
				try {
					Thread.sleep(RECONNECT_DELAY);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private void connect() throws IOException, XmlPullParserException {
		changeStatus(Account.State.CONNECTING);
		socket = new Socket();
		try {
			// 15000 ms connect timeout; a failure here is reported as SERVER_NOT_FOUND and then
			// rethrown to run.
			socket.connect(new InetSocketAddress(account.getJid().getDomainpart(), 5222), 15000);
		} catch (IOException e) {
			changeStatus(Account.State.SERVER_NOT_FOUND);
			throw e;
		}
		reader = new InputStreamReader(socket.getInputStream(), "UTF-8");
		writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
		openStream();
		// Registration is tried only when the account option is set and the server advertises
		// in-band registration; a refused registration ends this attempt with stopped set.
		if (account.isOptionSet(Account.OPTION_REGISTER)
				&& features.findChild("register", "http://jabber.org/features/iq-register") != null
				&& !register()) {
			return;
		}
		if (!authenticate()) {
			return;
		}
		boolean resumed = false;
		// Resumption needs a resumable id from an earlier stream and sm on the new one; when the
		// server refuses, resume clears that state and the code falls through to a fresh bind.
		if (smId != null && features.findChild("sm", SM_XMLNS) != null) {
			resumed = resume();
		}
		if (!resumed) {
			if (!bind()) {
				return;
			}
			if (features.findChild("sm", SM_XMLNS) != null) {
				enableStreamManagement();
			}
			// Goes through sendStanza, so with stream management on, this presence is the first
			// entry in unacked.
			sendStanza(new PresencePacket());
		}
		changeStatus(Account.State.ONLINE);
		// Left only when stopped is set or an exception comes from reading a stanza or writing a
		// reply.
		while (!stopped) {
			processStanza(nextElement());
		}
	}

	private void openStream() throws IOException, XmlPullParserException {
		write("<?xml version='1.0'?><stream:stream to='" + account.getJid().getDomainpart()
				+ "' version='1.0' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>");
		// A new parser for every stream open, because after SASL success the server starts a new
		// document on the same socket.
		parser = Xml.newPullParser();
		// With namespaces off, names keep their prefix, so "stream:features" and "stream:error"
		// match literally and xmlns is read as a plain attribute.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(reader);
		// Leaves the parser on the stream:stream start tag, so the following nextElement reads its
		// first child, the features.
		while (parser.next() != XmlPullParser.START_TAG) {
			// skips the XML declaration up to stream:stream
		}
		features = nextElement();
		if (!features.getName().equals("stream:features")) {
			throw new IOException("expected stream:features, got " + features.getName());
		}
	}

	/** XEP-0077; an account that already exists is logged in as it is. */
	private boolean register() throws IOException, XmlPullParserException {
		IqPacket register = new IqPacket(IqPacket.TYPE.SET);
		register.setId(nextId());
		Element query = register.query("jabber:iq:register");
		query.addChild("username").setContent(account.getJid().getLocalpart());
		query.addChild("password").setContent(account.getPassword());
		write(register.toString());
		Element response = nextElement();
		Element error = response.findChild("error");
		// Only an error without a conflict child counts as a failure; any other reply clears the
		// register option and saves the accounts, so the next connect skips this step.
		if (error != null && error.findChild("conflict") == null) {
			fail(Account.State.REGISTRATION_FAILED);
			return false;
		}
		account.setOption(Account.OPTION_REGISTER, false);
		service.saveAccounts();
		return true;
	}

	private boolean authenticate() throws IOException, XmlPullParserException {
		Element mechanisms = features.findChild("mechanisms");
		boolean plain = false;
		if (mechanisms != null) {
			for (Element mechanism : mechanisms.getChildren()) {
				// Any advertised mechanism whose text is PLAIN enables it, whatever its position
				// in the list.
				plain |= "PLAIN".equals(mechanism.getContent());
			}
		}
		if (!plain) {
			fail(Account.State.INCOMPATIBLE_SERVER);
			return false;
		}
		Element auth = new Element("auth")
				.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-sasl")
				.setAttribute("mechanism", "PLAIN");
		// SASL PLAIN message: an empty authorisation id, then the username and the password, each
		// after a NUL; user u with password p gives "\0u\0p" before Base64.
		String credentials = "\0" + account.getJid().getLocalpart() + "\0" + account.getPassword();
		auth.setContent(Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
		write(auth.toString());
		// Any reply other than success stops the connection as UNAUTHORIZED.
		if (!nextElement().getName().equals("success")) {
			fail(Account.State.UNAUTHORIZED);
			return false;
		}
		// SASL success requires a new stream; this also replaces features with the set used for
		// bind, session and sm.
		openStream();
		return true;
	}

	private boolean bind() throws IOException, XmlPullParserException {
		IqPacket bind = new IqPacket(IqPacket.TYPE.SET);
		bind.setId(nextId());
		bind.addChild("bind", "urn:ietf:params:xml:ns:xmpp-bind").addChild("resource").setContent(RESOURCE);
		write(bind.toString());
		Element response = nextElement();
		// Only an iq of type result counts as bound; the JID in the reply is not read.
		if (!(response instanceof IqPacket) || ((IqPacket) response).getType() != IqPacket.TYPE.RESULT) {
			fail(Account.State.INCOMPATIBLE_SERVER);
			return false;
		}
		Element session = features.findChild("session", "urn:ietf:params:xml:ns:xmpp-session");
		// The session iq is sent only when the server lists session without marking it optional;
		// its reply is read and discarded.
		if (session != null && session.findChild("optional") == null) {
			IqPacket start = new IqPacket(IqPacket.TYPE.SET);
			start.setId(nextId());
			start.addChild("session", "urn:ietf:params:xml:ns:xmpp-session");
			write(start.toString());
			nextElement();
		}
		return true;
	}

	private void enableStreamManagement() throws IOException, XmlPullParserException {
		write(new EnablePacket(SM_VERSION).toString());
		Element enabled = nextElement();
		// If the reply is anything but enabled, smEnabled stays false and stanzas are sent without
		// tracking.
		if (enabled.getName().equals("enabled")) {
			synchronized (this) {
				smEnabled = true;
				// An id is kept for later resumption only when the server set resume='true';
				// otherwise the next reconnect binds afresh.
				smId = "true".equals(enabled.getAttribute("resume")) ? enabled.getAttribute("id") : null;
				// Counters and queue restart at zero, matching the server's count for the new
				// stream.
				stanzasReceived = 0;
				stanzasAcked = 0;
				unacked.clear();
			}
		}
	}

	/** Resumes the previous stream and sends again what the server had not received. */
	private boolean resume() throws IOException, XmlPullParserException {
		// Sends the count received on the old stream so the server can resend what did not arrive.
		write(new ResumePacket(smId, stanzasReceived, SM_VERSION).toString());
		Element resumed = nextElement();
		synchronized (this) {
			if (resumed.getName().equals("resumed")) {
				// h is how many of our stanzas the server handled; for example, 5 acknowledged, 3
				// queued and h=6 removes one entry and rewrites the other two.
				acknowledge(resumed.getAttribute("h"));
				for (String stanza : unacked) {
					// Written directly rather than through sendStanza, so resent stanzas are not
					// queued a second time.
					write(stanza);
				}
				return true;
			}
			// A refused resumption drops the old stream's state without resending anything, and
			// connect then binds a new session.
			smEnabled = false;
			smId = null;
			unacked.clear();
			return false;
		}
	}

	private void processStanza(Element element) throws IOException {
		String name = element.getName();
		// r asks for our count and is answered with stanzasReceived as h; a reports how many of
		// our stanzas the server has handled.
		if (name.equals("r")) {
			write(new AckPacket(stanzasReceived, SM_VERSION).toString());
		} else if (name.equals("a")) {
			synchronized (this) {
				acknowledge(element.getAttribute("h"));
			}
		} else if (element instanceof AbstractStanza) {
			// Counts every parsed iq, message and presence, including those ignored below, since
			// stream management counts all stanzas.
			stanzasReceived++;
			if (element instanceof IqPacket) {
				processIq((IqPacket) element);
			} else if (element instanceof MessagePacket) {
				MessagePacket message = (MessagePacket) element;
				Jid from = message.getFrom();
				// Messages without a sender or body, and error-type messages, are dropped; the
				// sender is passed on with its resource removed.
				if (from != null && message.getBody() != null && !"error".equals(message.getAttribute("type"))) {
					service.onMessageReceived(account, from.toBareJid(), message.getBody());
				}
			}
		}
	}

	private void processIq(IqPacket iq) {
		IqPacket.TYPE type = iq.getType();
		if (type == IqPacket.TYPE.RESULT || type == IqPacket.TYPE.ERROR) {
			// remove hands the callback over at most once; a reply whose id has no registered
			// callback is ignored.
			OnIqPacketReceived callback = iq.getId() == null ? null : iqCallbacks.remove(iq.getId());
			if (callback != null) {
				callback.onIqPacketReceived(account, iq);
			}
		} else if (iq.findChild("ping", "urn:xmpp:ping") != null) {
			sendStanza(iq.generateResponse(IqPacket.TYPE.RESULT));
		} else {
			IqPacket error = iq.generateResponse(IqPacket.TYPE.ERROR);
			error.addChild("error").setAttribute("type", "cancel")
					.addChild("service-unavailable", "urn:ietf:params:xml:ns:xmpp-stanzas");
			sendStanza(error);
		}
	}

	private void acknowledge(String h) {
		// A missing h changes nothing; otherwise entries are removed until the count reaches h or
		// the queue is empty, so acked 2, h=5 and 4 queued removes 3.
		int handled = h == null ? stanzasAcked : Integer.parseInt(h);
		while (stanzasAcked < handled && !unacked.isEmpty()) {
			unacked.removeFirst();
			stanzasAcked++;
		}
	}

	/** Reads the next top-level element of the stream; throws when the stream ends. */
	private Element nextElement() throws IOException, XmlPullParserException {
		int event;
		// Skips text such as whitespace between stanzas; an end tag at this level can only be the
		// close of stream:stream.
		while ((event = parser.next()) != XmlPullParser.START_TAG) {
			if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
				throw new IOException("stream closed");
			}
		}
		Element element = readElement();
		// Turned into an IOException so run logs it and reconnects.
		if (element.getName().equals("stream:error")) {
			throw new IOException("stream error");
		}
		return element;
	}

	private Element readElement() throws IOException, XmlPullParserException {
		String name = parser.getName();
		Element element;
		// iq, message and presence become stanza subclasses so processStanza can dispatch with
		// instanceof; any other name becomes a plain Element.
		if (name.equals("iq")) {
			element = new IqPacket();
		} else if (name.equals("message")) {
			element = new MessagePacket();
		} else if (name.equals("presence")) {
			element = new PresencePacket();
		} else {
			element = new Element(name);
		}
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			element.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		StringBuilder text = new StringBuilder();
		int event;
		// Recurses into child start tags and joins text that arrives in several events, until this
		// element's own end tag.
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				element.addChild(readElement());
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new IOException("stream closed");
			}
		}
		// An element without text keeps null content; whitespace-only text is still stored.
		if (text.length() > 0) {
			element.setContent(text.toString());
		}
		return element;
	}

	/**
	 * synchronized so writes from the sender thread and from the reader thread never interleave
	 * inside one stanza.
	 */
	private synchronized void write(String xml) throws IOException {
		if (writer == null) {
			throw new IOException("not connected");
		}
		writer.write(xml);
		writer.flush();
	}

	/** Sends a stanza off the caller's thread; counted for stream management when enabled. */
	public void sendStanza(final AbstractStanza stanza) {
		// The id is assigned on the caller's thread before the stanza is queued.
		if (stanza.getId() == null) {
			stanza.setId(nextId());
		}
		if (sender.isShutdown()) {
			return;
		}
		sender.execute(new Runnable() {
			@Override
			public void run() {
				// Holding the monitor while adding to unacked and writing keeps the queue in wire
				// order, which acknowledge depends on.
				synchronized (XmppConnection.this) {
					String xml = stanza.toString();
					try {
						if (smEnabled) {
							unacked.add(xml);
						}
						write(xml);
						if (smEnabled) {
							// Each tracked stanza is followed by an ack request, so the server
							// reports its count after every send.
							write(new RequestPacket(SM_VERSION).toString());
						}
					} catch (IOException e) {
						Log.d(TAG, "send failed: " + e);
					}
				}
			}
		});
	}

	public void sendIqPacket(IqPacket packet, OnIqPacketReceived callback) {
		// The id is always replaced, so the callback key matches the id that is sent.
		packet.setId(nextId());
		if (callback != null) {
			iqCallbacks.put(packet.getId(), callback);
		}
		sendStanza(packet);
	}

	public void disconnect() {
		stopped = true;
		if (sender.isShutdown()) {
			return;
		}
		// The close is queued behind pending stanzas, so they are written before </stream:stream>;
		// closing the socket makes the blocked read throw, and run then ends because stopped is
		// set.
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					write("</stream:stream>");
				} catch (IOException e) {
					Log.d(TAG, "close: " + e);
				}
				closeSocket();
			}
		});
		// Lets the queued close run, while later sendStanza calls see isShutdown and return.
		sender.shutdown();
	}

	private String nextId() {
		return "pm" + ids.incrementAndGet();
	}

	private void fail(Account.State state) {
		// Must come before stopped is set, because changeStatus ignores calls once stopped is
		// true.
		changeStatus(state);
		stopped = true;
	}

	private void changeStatus(Account.State state) {
		// Status is published only while running and while the account still points to this
		// object, so a replaced connection cannot overwrite its successor's status.
		if (!stopped && account.getXmppConnection() == this) {
			account.setStatus(state);
			service.onAccountStatusChanged(account);
		}
	}

	private synchronized void closeSocket() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			Log.d(TAG, "close: " + e);
		}
		writer = null;
	}
}
