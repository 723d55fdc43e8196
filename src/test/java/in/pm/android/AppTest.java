package in.pm.android;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import in.pm.android.app.LoginActivity;
import in.pm.android.app.MainHolderActivity;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.chat.services.XmppConnectionService;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the back-end replacement runs in-process on a free port (once per
 * JVM) and the settings point the app at it and at the local chat server; the chat service is
 * handed to the activities that bind it, as the Android host would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        if (System.getProperty("pm.api.url") == null) {
            try {
                String base = "http://127.0.0.1:" + backend.BackendServer.start(0).getAddress().getPort();
                System.setProperty("pm.api.url", base);
                System.setProperty("pm.photo.upload.url", base + "/prop/ppic/propertyPic");
                System.setProperty("pm.profile.upload.url", base + "/prop/ppic/userPic");
                System.setProperty("pm.chat.host", "localhost");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected Application app;

    /** The activities of this test that are not destroyed yet, with how far each has got: 0 created, 1 started, 2 resumed. */
    private final Map<Activity, Integer> live = new LinkedHashMap<>();

    @Before
    public void bindChatService() {
        app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { live.put(a, 0); }
            public void onActivityStarted(Activity a) { live.put(a, 1); }
            public void onActivityResumed(Activity a) { live.put(a, 2); }
            public void onActivityPaused(Activity a) { live.put(a, 1); }
            public void onActivityStopped(Activity a) { live.put(a, 0); }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { live.remove(a); }
        });
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, XmppConnectionService.class),
                Robolectric.setupService(XmppConnectionService.class).onBind(null));
    }

    /**
     * Lets the calls still on their way end within this test, so that their replies are dropped
     * with its main looper rather than run against the screens of the next test. Retrofit names a
     * thread that is busy with a call after it, and an idle one "Retrofit-Idle".
     */
    @After
    public void endCallsAndActivities() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        do {
            Thread.sleep(20);
        } while (!noCallOnItsWay() && System.currentTimeMillis() < end);
        // Screens that the app keeps as single instances must not stay attached to this test's
        // activities, as they would on a device once these are gone.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        for (Map.Entry<Activity, Integer> e : new LinkedHashMap<>(live).entrySet()) {
            if (e.getValue() == 2) host.callActivityOnPause(e.getKey());
            if (e.getValue() >= 1) host.callActivityOnStop(e.getKey());
            host.callActivityOnDestroy(e.getKey());
        }
    }

    /** True once no call of the app is on its way: their replies then wait on the main looper. */
    protected static boolean noCallOnItsWay() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Retrofit-") && !t.getName().equals("Retrofit-Idle")) return false;
        }
        return true;
    }

    /** Runs the main looper until no call is on its way, then 300 ms more, so that their replies have run. */
    protected static void repliesRun() {
        waitFor(AppTest::noCallOnItsWay);
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper until the condition holds (network replies arrive on it), at most 20 s. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("timed out");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Posts a JSON body to the back end as the app does, and returns the parsed reply. */
    protected static JsonElement reply(String path, String token, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("pm.api.url") + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            if (token != null) c.setRequestProperty("token", token);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes("UTF-8"));
            }
            return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static JsonObject post(String path, String token, String json) {
        return reply(path, token, json).getAsJsonObject();
    }

    /** The back end's login reply (its RSVP) for that username and password. */
    protected static JsonObject loginReply(String username, String pwd) {
        return post("/prop/user/user_login_post", null,
                "{\"data\":{\"username\":\"" + username + "\",\"pwd\":\"" + pwd + "\"}}").getAsJsonObject("RSVP");
    }

    /** Logs the broker in on the back end, as on another phone, and returns the new token. */
    protected static String token(String username) {
        return loginReply(username, "secret1").get("token").getAsString();
    }

    private static int users;

    /** Registers a new broker on the back end, with a name unique to this run, and returns it. */
    protected static String signUp(String prefix) {
        String username = prefix + System.nanoTime() % 100000000 + "x" + users++;
        post("/prop/user/user_register_post", null, "{\"type\":\"register\",\"data\":{\"username\":\"" + username
                + "\",\"pwd\":\"secret1\",\"name\":\"Broker " + username + "\",\"phone\":\"98450"
                + (10000 + users) + "\",\"email\":\"" + username + "@example.com\"}}");
        return username;
    }

    /** Logs the broker in on the back end and stores the session as LoginActivity does; returns the token. */
    protected String logIn(String username) {
        JsonObject rsvp = loginReply(username, "secret1");
        String token = rsvp.get("token").getAsString();
        app.getSharedPreferences("broker_preference", Context.MODE_PRIVATE).edit()
                .putString("name", rsvp.get("name").getAsString())
                .putString("email", rsvp.get("email").getAsString())
                .putString("phone", rsvp.get("phone").getAsString())
                .putString("password", "secret1")
                .putString("user_id", username)
                .putString("ppic", rsvp.get("ppic").getAsString())
                .putString("token", token).commit();
        PropertyManagerApp.token = token;
        PropertyManagerApp.userName = username;
        return token;
    }

    /** Opens the page of MainHolderActivity that the menu names by that number. */
    protected MainHolderActivity page(int page) {
        return Robolectric.buildActivity(MainHolderActivity.class,
                new Intent(app, MainHolderActivity.class).putExtra(MainHolderActivity.DISPLAY_PAGE, page)).setup().get();
    }

    /** Logs the broker in through a new login screen with the first password, as logInThroughScreen below. */
    protected static LoginActivity logInThroughScreen(String username) {
        return logInThroughScreen(Robolectric.buildActivity(LoginActivity.class).setup().get(), username, "secret1");
    }

    /** Logs the broker in through that login screen and waits until it moves on. */
    protected static LoginActivity logInThroughScreen(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
        return login;
    }
}
