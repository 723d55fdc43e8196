package in.pm.android;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.Callable;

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

    @Before
    public void bindChatService() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, XmppConnectionService.class),
                Robolectric.setupService(XmppConnectionService.class).onBind(null));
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
}
