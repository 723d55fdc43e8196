/*
 * Exercises the login screen and the chat screens against the local chat server, using the chat
 * service that AppTest hands to the activities that bind it. A peer broker is played by
 * otherDevice, a second service instance with its own registered account, so messages travel
 * through the server between the two services. Tests wait on the main looper until accounts go
 * online or conversations and messages arrive.
 */
package in.pm.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import in.pm.android.app.LandingActivity;
import in.pm.android.app.LoginActivity;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.chat.entities.Account;
import in.pm.android.chat.entities.Conversation;
import in.pm.android.chat.entities.Message;
import in.pm.android.chat.services.XmppConnectionService;
import in.pm.android.chat.ui.ConversationActivity;
import in.pm.android.chat.ui.StartConversationActivity;
import in.pm.android.chat.xmpp.jid.Jid;
import in.pm.android.database.RoomysDatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTest {

    @Test
    public void logInStoresTheSessionAndOpensLandingOnceTheChatAccountIsOnline() throws Exception {
        String user = signUp("chat");
        String asker = signUp("asker");
        // Sent before the user logs in, so the login reply carries the request and it ends up in
        // the local database checked below.
        post("/prop/broker/send_req", token(asker), "{\"data\":{\"profile_id\":\"" + user + "\"}}");

        // Types the user's name and the signUp password and waits until the login screen finishes.
        LoginActivity login = logInThroughScreen(user);
        assertEquals(LandingActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = app.getSharedPreferences("broker_preference", 0);
        assertEquals(user, prefs.getString("user_id", null));
        // The stored token must be the one held in PropertyManagerApp.token as well.
        assertEquals(PropertyManagerApp.token, prefs.getString("token", null));
        assertEquals(asker, new RoomysDatabaseHelper(app).getBrokerRequestLongDao().queryForAll().get(0).getUsername());
        // a new chat user: online only if the in-band registration asked by the login reply was made
        Account account = login.xmppConnectionService.getAccounts().get(0);
        // The chat address joins the username with the pm.chat.host value that AppTest sets.
        assertEquals(Jid.fromString(user + "@localhost"), account.getJid());
        assertEquals(Account.State.ONLINE, account.getStatus());
        // The register option is cleared once the in-band registration has been made.
        assertFalse(account.isOptionSet(Account.OPTION_REGISTER));
    }

    @Test
    public void logInRefusesEmptyFieldsAndAWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(signUp("wrong"));
        login.findViewById(R.id.login).performClick();
        // Only the username is filled, so the screen refuses locally and the toast is there
        // without waiting for the server.
        assertEquals(" username and password cannot be empty", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.password)).setText("secret2");
        // signUp always sets secret1, so secret2 is refused by the back end and the toast comes
        // with its reply.
        login.findViewById(R.id.login).performClick();
        waitFor(() -> "Wrong username or Password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login creates no chat account.
        assertEquals(0, login.xmppConnectionService.getAccounts().size());
    }

    @Test
    public void chatButtonListsTheConversationsAndATapOpensOne() throws Exception {
        String user = signUp("lister");
        String friend = signUp("friend");
        // Set up before the user logs in, for the reason given in otherDevice's comment.
        XmppConnectionService friendDevice = otherDevice(friend);
        LoginActivity login = logInThroughScreen(user);
        friendDevice.sendMessage(friendDevice.findOrCreateConversation(friendDevice.getAccounts().get(0),
                Jid.fromString(user + "@localhost")), "Any 2BHK in Indiranagar?");
        // The message goes through the chat server, so the user's service gets the conversation
        // only after a wait.
        waitFor(() -> !login.xmppConnectionService.getConversations().isEmpty());

        // The landing screen is built from the intent the login screen started, as the platform
        // would do.
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        landing.getSupportActionBar().getCustomView().findViewById(R.id.ab_chat).performClick();
        Intent open = shadowOf(landing).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());

        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        ListView list = (ListView) chat.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // The conversation is named after the sender's username.
        assertEquals(friend, ((Conversation) list.getAdapter().getItem(0)).getName());
        shadowOf(list).performItemClick(0);
        // Opening the conversation runs through posted steps, so the looper is idled before the
        // messages list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView messages = (ListView) chat.findViewById(R.id.messages_view);
        assertEquals("Any 2BHK in Indiranagar?", ((Message) messages.getAdapter().getItem(0)).getBody());
        shadowOf(list).performItemClick(0); // a second tap opens it again
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at one, so reopening the same conversation does not add its messages
        // twice.
        assertEquals(1, ((ListView) chat.findViewById(R.id.messages_view)).getAdapter().getCount());
    }

    @Test
    public void startConversationSendsToTheBrokerAndShowsTheReply() throws Exception {
        String user = signUp("talker");
        String broker = signUp("broker");
        XmppConnectionService brokerDevice = otherDevice(broker);
        logInThroughScreen(user);

        // friendId names the broker, whose chat address the message is sent to.
        StartConversationActivity chat = Robolectric.buildActivity(StartConversationActivity.class,
                new Intent(app, StartConversationActivity.class).putExtra("friendId", broker)).setup().get();
        ((EditText) chat.findViewById(R.id.textinput)).setText("Is the flat still free?");
        chat.findViewById(R.id.textSendButton).performClick();
        // Waits for both the conversation and its message, since the conversation can appear
        // before the message is on it.
        waitFor(() -> !brokerDevice.getConversations().isEmpty()
                && brokerDevice.getConversations().get(0).getLatestMessage() != null);
        Conversation atBroker = brokerDevice.getConversations().get(0);
        assertEquals(user, atBroker.getName());
        assertEquals("Is the flat still free?", atBroker.getLatestMessage().getBody());

        brokerDevice.sendMessage(atBroker, "Yes, come at 5");
        ListView messages = (ListView) chat.findViewById(R.id.messages_view);
        // Two items: the user's own message at index 0 and the broker's reply at 1.
        waitFor(() -> messages.getAdapter().getCount() == 2);
        assertEquals("Yes, come at 5", ((Message) messages.getAdapter().getItem(1)).getBody());
    }

    /**
     * The other broker's phone: a chat service of its own with that broker's account registered
     * and online. Made before the user logs in, so that it does not load the user's stored account.
     */
    private static XmppConnectionService otherDevice(String username) throws Exception {
        // A separate service instance, not the one AppTest binds for the app's activities.
        XmppConnectionService device = Robolectric.setupService(XmppConnectionService.class);
        Account account = new Account(Jid.fromString(username + "@localhost"), "secret1");
        // The account is new on the chat server, so it asks for in-band registration before it can
        // go online.
        account.setOption(Account.OPTION_REGISTER, true);
        device.createAccount(account);
        waitFor(() -> account.getStatus() == Account.State.ONLINE);
        return device;
    }
}
