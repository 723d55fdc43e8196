/*
 * Robolectric tests of app start-up. A fresh splash screen, given two seconds of main-looper time,
 * starts the landing screen and finishes, and that landing screen starts login. After
 * logIn(signUp("home")), landing instead shows the home fragment and starts nothing. Rerunning the
 * application's onCreate reads the pending-notification count back from shared preferences.
 * Robolectric records started intents without launching them, so each next activity is built by
 * hand from the intent the one before asked for.
 */
package in.pm.android;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import in.pm.android.app.LandingActivity;
import in.pm.android.app.LoginActivity;
import in.pm.android.app.PropertyManagerApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void splashLeadsThroughLandingToLoginWhenNoUserIsStored() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen moves on only as main-looper time passes; idling two seconds of
        // simulated time runs what it posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent landing = shadowOf(splash).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building from the recorded intent gives the landing activity the same extras the splash
        // screen sent.
        LandingActivity landingActivity = Robolectric.buildActivity(LandingActivity.class, landing).setup().get();
        Intent login = shadowOf(landingActivity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // isShown is true only if the view and every ancestor are visible, so the login form is
        // really on screen.
        assertTrue(loginActivity.findViewById(R.id.login).isShown());
        assertTrue(loginActivity.findViewById(R.id.username).isShown());
        System.out.println("Screen reached: " + loginActivity.getClass().getSimpleName()
                + " (" + loginActivity.getTitle() + ")");
    }

    @Test
    public void landingWithAStoredUserShowsTheHomeScreen() {
        logIn(signUp("home"));
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // The fragment may be added after setup returns, so the test polls until the container
        // holds one before checking its class.
        waitFor(() -> landing.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        assertEquals(in.pm.android.app.HomeFragment.class,
                landing.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        assertEquals(null, shadowOf(landing).getNextStartedActivity());
    }

    @Test
    public void aNewProcessKeepsThePendingNotificationCountOfTheLast() {
        PropertyManagerApp.setPendingNotificationsCount(0); // a new process's count starts at 0
        // commit finishes the write before returning, so onCreate is sure to see 3.
        app.getSharedPreferences("countPreference", Context.MODE_PRIVATE).edit().putInt("count", 3).commit(); // as the last one left it
        app.onCreate();
        assertEquals(3, PropertyManagerApp.getPendingNotificationsCount());
    }
}
