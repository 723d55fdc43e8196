/*
 * Drives the account screens end to end under Robolectric against a running back end: sign-up with
 * a picture and an OTP, forgot password, profile edits, password change, and the cases where each
 * is refused. Each test builds the next activity from the intent that the previous screen started,
 * clicks its views and uses waitFor until the reply has landed. It then checks the
 * "broker_preference" store and asks the back end directly through loginReply or post. The SMS
 * texts are read by capturing System.out, and the device-made pin is read by reflection. Usernames
 * and phone numbers get a nanoTime suffix so that runs do not collide.
 */
package in.pm.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import in.pm.android.app.CustomerInactiveListFragment;
import in.pm.android.app.FragmentSignUp;
import in.pm.android.app.LandingActivity;
import in.pm.android.app.LoginActivity;
import in.pm.android.app.MainHolderActivity;
import in.pm.android.chat.entities.Account;
import in.pm.android.fragment.UnknownNumberFragment;
import in.pm.android.fragment.UserProfileFragment;
import in.pm.android.jobs.UploadProfPicService;
import in.pm.android.widgets.SingleButtonCustomDialog;
import in.pm.android.widgets.VerifyPhoneActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    @Test
    public void signUpWithAPictureThenTheNewUserLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sign_up).performClick();
        // The sign-up button does not open a sign-up activity; it starts MainHolderActivity with a
        // DISPLAY_PAGE extra that selects the sign-up fragment.
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(MainHolderActivity.SIGN_UP_FRAGMENT, page.getIntExtra(MainHolderActivity.DISPLAY_PAGE, 0));
        MainHolderActivity holder = Robolectric.buildActivity(MainHolderActivity.class, page).setup().get();
        FragmentSignUp signUp = (FragmentSignUp) container(holder);

        // An 8x8 PNG is written to the cache so that the picture picker's reply points at a real,
        // decodable file.
        File pic = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        holder.findViewById(R.id.signUpPic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(holder).getNextStartedActivityForResult();
        // The chooser that the picture button started is answered by hand with the file's URI, as
        // if the user had picked it.
        shadowOf(holder).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));

        // The suffix keeps at most 8 digits, e.g. nanoTime 123456789012 gives "new56789012".
        String user = "new" + System.nanoTime() % 100000000;
        fillSignUp(holder, user, uniquePhone());
        holder.findViewById(R.id.signUpBtn).performClick();
        waitFor(() -> holder.findViewById(R.id.otpLayout).isShown());
        ((EditText) holder.findViewById(R.id.otpEt)).setText(pin(signUp, FragmentSignUp.class));
        holder.findViewById(R.id.verifyOtpBtn).performClick();

        // A one-slot array lets the lambda below store the intent it finds.
        Intent[] upload = new Intent[1];
        waitFor(() -> (upload[0] = startedService(UploadProfPicService.class)) != null);
        // Robolectric only records that the service was started, so the test runs the upload
        // itself; the "Account created" alert comes after it.
        Robolectric.buildIntentService(UploadProfPicService.class, upload[0]).create().startCommand(0, 1);
        waitFor(() -> isShownAlert("Account created"));
        clickOk();
        // Pressing OK on that alert leads back to the login screen.
        Intent back = shadowOf(holder).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, back).setup();
        SharedPreferences stored = app.getSharedPreferences("broker_preference", Context.MODE_PRIVATE);
        // The login screen built from that intent logs in on its own with the new account, and the
        // token shows up once its reply arrives.
        waitFor(() -> !stored.getString("token", "").isEmpty());
        assertEquals(user, stored.getString("user_id", ""));
        assertEquals("joined1", stored.getString("password", ""));
        // The stored picture path shows that the upload from the service reached the back end.
        assertTrue(stored.getString("ppic", "").contains("/prop/ppic/files/"));
    }

    @Test
    public void signUpRefusesATakenUsernameAndAWrongOtp() throws Exception {
        MainHolderActivity holder = page(MainHolderActivity.SIGN_UP_FRAGMENT);
        // The name that signUp returns already belongs to an account, so the back end refuses it
        // before any OTP is sent.
        fillSignUp(holder, signUp("taken"), uniquePhone());
        holder.findViewById(R.id.signUpBtn).performClick();
        waitFor(() -> "Username already taken".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!holder.findViewById(R.id.otpLayout).isShown());

        // The retry changes only the username; the other fields filled above stay as they were.
        String user = "wrongotp" + System.nanoTime() % 100000000;
        ((EditText) holder.findViewById(R.id.signUpUsername)).setText(user);
        holder.findViewById(R.id.signUpBtn).performClick();
        waitFor(() -> holder.findViewById(R.id.otpLayout).isShown());
        String pin = pin(container(holder), FragmentSignUp.class);
        ((EditText) holder.findViewById(R.id.otpEt)).setText(pin.equals("1000") ? "1001" : "1000");
        holder.findViewById(R.id.verifyOtpBtn).performClick();
        // The toast is checked without waiting, because the screen compares the code with its own
        // pin before any request is made.
        assertEquals("Verification code doesn't match", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // The account was never created, so a login with the back end's standard test password
        // fails.
        assertEquals("0", loginReply(user, "secret1").get("status").getAsString());
    }

    @Test
    public void forgotPasswordVerifiesThePhoneThenTheNewPasswordLogsInWithTheChat() throws Exception {
        String user = signUp("forgot");
        LoginActivity first = logInThroughScreen(user); // the first login makes the chat account
        // The phone stored at login is the number the back end links to this user.
        String phone = app.getSharedPreferences("broker_preference", Context.MODE_PRIVATE).getString("phone", "");
        LoginActivity login = logOutThroughDrawer(first);
        VerifyPhoneActivity verify = openForgotPassword(login);
        ((EditText) verify.findViewById(R.id.mobile_number)).setText(phone);
        verify.findViewById(R.id.verify_number).performClick();
        ((EditText) verify.findViewById(R.id.verification_code)).setText(smsCode(verify));
        // the new password comes by SMS, which the back-end replacement writes to its log
        PrintStream log = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sms, true));
        try {
            verify.findViewById(R.id.verify_code).performClick();
            waitFor(() -> isShownAlert("Number Verified. You will receive a sms shortly having new login password"));
        } finally {
            System.setOut(log);
        }
        clickOk();
        assertTrue(verify.isFinishing());
        // The reset has replaced the old password, so it no longer logs in.
        assertEquals("0", loginReply(user, "secret1").get("status").getAsString());
        // The new password is taken from the back end's log text, which was captured while the
        // verify click ran.
        Matcher password = Pattern.compile("your new password for " + user + " is (\\d+)").matcher(sms.toString());
        assertTrue(password.find());
        assertLandedWithChatOnline(logInThroughScreen(login, user, password.group(1)));
    }

    @Test
    public void forgotPasswordRefusesAShortPhoneAndAWrongCode() throws Exception {
        String user = signUp("forgotno");
        logIn(user);
        String phone = app.getSharedPreferences("broker_preference", Context.MODE_PRIVATE).getString("phone", "");
        VerifyPhoneActivity verify = openForgotPassword(Robolectric.buildActivity(LoginActivity.class).setup().get());
        EditText number = (EditText) verify.findViewById(R.id.mobile_number);
        // Dropping the first digit leaves nine digits, so the screen refuses the number locally.
        number.setText(phone.substring(1));
        verify.findViewById(R.id.verify_number).performClick();
        assertEquals("Enter valid 10 digit mobile number", String.valueOf(number.getError()));
        // No alert means no confirmation was asked for, so no code was requested.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        number.setText(phone);
        verify.findViewById(R.id.verify_number).performClick();
        // The same "1000"/"1001" choice guarantees a code that differs from the one sent.
        String wrong = smsCode(verify).equals("1000") ? "1001" : "1000";
        ((EditText) verify.findViewById(R.id.verification_code)).setText(wrong);
        verify.findViewById(R.id.verify_code).performClick();
        waitFor(() -> "Verification code doesn't match".equals(ShadowToast.getTextOfLatestToast()));
        // the back end checks the code itself, whatever the screen did
        assertEquals("0", post("/prop/user/user_pass_confirm", null, "{\"type\":\"forgot_pwd\",\"data\":{\"phone\":\""
                + phone + "\",\"pin\":\"" + wrong + "\"}}").getAsJsonObject("RSVP").get("status").getAsString());
        // The reset never completed, so the original password still logs in.
        assertEquals("1", loginReply(user, "secret1").get("status").getAsString());
    }

    @Test
    public void profileFromTheDrawerShowsTheLoginSavesEditsAndLeadsToItsPages() {
        String user = signUp("profile");
        logIn(user);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        waitFor(() -> container(landing) != null);
        ListView drawer = (ListView) landing.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Position 2 of the drawer list opens the profile page inside the landing screen's
        // container.
        drawer.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        View profile = container(landing).getView();
        assertEquals(UserProfileFragment.class, container(landing).getClass());
        assertEquals("Broker " + user, text(profile, R.id.userNameTv));
        assertEquals(user + "@example.com", text(profile, R.id.userEmailTv));
        assertEquals(app.getSharedPreferences("broker_preference", Context.MODE_PRIVATE).getString("phone", ""),
                text(profile, R.id.userPhoneTv));

        profile.findViewById(R.id.editProfileBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The edit form is a DialogFragment found by its "editProfile" tag.
        Dialog edit = dialog(landing, "editProfile");
        ((EditText) edit.findViewById(R.id.username_et)).setText("Renamed Broker");
        ((EditText) edit.findViewById(R.id.userphone_et)).setText("9000012345");
        edit.findViewById(R.id.save).performClick();
        // The page updates its text only after the save reply arrives, so the test waits for that
        // instead of checking right away.
        waitFor(() -> "Renamed Broker".equals(text(profile, R.id.userNameTv)));
        assertEquals("9000012345", text(profile, R.id.userPhoneTv));
        assertEquals("Renamed Broker", app.getSharedPreferences("broker_preference", Context.MODE_PRIVATE).getString("name", ""));
        // The back end, not only the screen, now holds the new phone.
        assertEquals("9000012345", loginReply(user, "secret1").get("phone").getAsString());

        profile.findViewById(R.id.settingsBtn).performClick();
        // Each profile button starts MainHolderActivity on its own page; openedPage checks the
        // extra and returns the fragment that was shown.
        assertEquals(UnknownNumberFragment.class, openedPage(landing, MainHolderActivity.SETTINGS_FRAGMENT).getClass());
        profile.findViewById(R.id.inactiveCustomersBtn).performClick();
        assertEquals(CustomerInactiveListFragment.class, openedPage(landing, MainHolderActivity.INACTIVE_CUSTOMERS_LISTINGS).getClass());
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheRepeatThenTheNewOneLogsInWithTheChat() {
        String user = signUp("chpwd");
        LoginActivity first = logInThroughScreen(user);
        MainHolderActivity holder = page(MainHolderActivity.USER_PROFILE_FRAGMENT);
        holder.findViewById(R.id.changePwdBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog change = dialog(holder, "changePwd");
        EditText old = change.findViewById(R.id.currentpwd_et);
        EditText repeat = change.findViewById(R.id.reenterpwd_et);
        old.setText("secret2");
        ((EditText) change.findViewById(R.id.newPwd_et)).setText("better1");
        repeat.setText("better1");
        change.findViewById(R.id.change_pw).performClick();
        // The error is checked without waiting, so the current password is compared on the device
        // against the stored one.
        assertEquals("Current Password Wrong !!", String.valueOf(old.getError()));

        old.setText("secret1");
        repeat.setText("better2");
        change.findViewById(R.id.change_pw).performClick();
        // A mismatched repeat is caught on the device as well, before any request.
        assertEquals("Password doesn't match", String.valueOf(repeat.getError()));

        repeat.setText("better1");
        change.findViewById(R.id.change_pw).performClick();
        // Only when both checks pass is the request sent; success is reported by a toast.
        waitFor(() -> "Password updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", loginReply(user, "secret1").get("status").getAsString());
        assertEquals("1", loginReply(user, "better1").get("status").getAsString());
        assertEquals("better1", app.getSharedPreferences("broker_preference", Context.MODE_PRIVATE).getString("password", ""));
        // The login screen that the first login opened is used to log out, then the new password
        // logs in through the screen with the chat online.
        assertLandedWithChatOnline(logInThroughScreen(logOutThroughDrawer(first), user, "better1"));
    }

    /** Logs out from the drawer of the home screen that the login opened; returns the login screen that follows. */
    private static LoginActivity logOutThroughDrawer(LoginActivity loggedIn) {
        // The intent that the login started is the one that opens the landing screen.
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class,
                shadowOf(loggedIn).getNextStartedActivity()).setup().get();
        waitFor(() -> container(landing) != null);
        ListView drawer = (ListView) landing.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Position 6 of the drawer list is the logout entry.
        drawer.performItemClick(null, 6, 6);
        // Logout is asynchronous, so the test waits until the next screen has been started before
        // taking it.
        waitFor(() -> shadowOf(landing).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
    }

    /** The login opened the home screen, with the broker's chat account online. */
    private static void assertLandedWithChatOnline(LoginActivity login) {
        assertEquals(LandingActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Only the first chat account is checked; the earlier login created it.
        assertEquals(Account.State.ONLINE, login.xmppConnectionService.getAccounts().get(0).getStatus());
    }

    private VerifyPhoneActivity openForgotPassword(LoginActivity login) {
        login.findViewById(R.id.forgot_password).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(VerifyPhoneActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(VerifyPhoneActivity.class, next).setup().get();
    }

    private static void fillSignUp(Activity screen, String user, String phone) {
        ((EditText) screen.findViewById(R.id.signUpUsername)).setText(user);
        ((EditText) screen.findViewById(R.id.signUpPassword)).setText("joined1");
        ((EditText) screen.findViewById(R.id.signUpName)).setText("Broker " + user);
        ((EditText) screen.findViewById(R.id.signUpPhone)).setText(phone);
        ((EditText) screen.findViewById(R.id.signUpEmail)).setText(user + "@example.com");
    }

    private static String uniquePhone() {
        // The result is "97" plus eight zero-padded digits, ten digits in all, e.g. 4321 gives
        // "9700004321".
        return String.format("97%08d", System.nanoTime() % 100000000);
    }

    /** Confirms the number that the screen asks to verify; returns the code of the SMS that the back end sends (to its log). */
    private static String smsCode(VerifyPhoneActivity verify) {
        PrintStream log = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sms, true));
        try {
            clickOk();
            waitFor(() -> verify.findViewById(R.id.verification_layout).isShown());
        } finally {
            System.setOut(log);
        }
        Matcher code = Pattern.compile("your verification code is (\\d+)").matcher(sms.toString());
        assertTrue(code.find());
        return code.group(1);
    }

    /** The pin made on the device, read where the screen keeps it to compare the code typed. */
    private static String pin(Object screen, Class<?> type) throws Exception {
        // getDeclaredField only searches the class given, so callers pass the class that declares
        // genPin, not a subclass.
        Field field = type.getDeclaredField("genPin");
        field.setAccessible(true);
        return (String) field.get(screen);
    }

    private static void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first service of that class started since the last look, or null. */
    private Intent startedService(Class<?> service) {
        // This drains the started-service queue, so intents of other services that come before the
        // match are consumed and lost.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(service.getName())) return next;
        }
        return null;
    }

    private static boolean isShownAlert(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A ProgressDialog is also an AlertDialog, so it is excluded; otherwise the spinner shown
        // during a request could match a title.
        return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing()
                && (text.equals(String.valueOf(shadowOf(dialog).getTitle()))
                || text.equals(String.valueOf(shadowOf(dialog).getMessage())));
    }

    private static Fragment container(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static Dialog dialog(FragmentActivity activity, String tag) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The MainHolderActivity page the screen just started, opened. */
    private static Fragment openedPage(Activity from, int page) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The extra defaults to 0, so a started intent that has no page fails this check.
        assertEquals(page, next.getIntExtra(MainHolderActivity.DISPLAY_PAGE, 0));
        MainHolderActivity holder = Robolectric.buildActivity(MainHolderActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return container(holder);
    }

    @Test
    public void changePasswordRefusesAShortOneLogsNoneAndLogsOutOnAConflict() {
        String user = signUp("chshort");
        logIn(user);
        MainHolderActivity holder = page(MainHolderActivity.USER_PROFILE_FRAGMENT);
        holder.findViewById(R.id.changePwdBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog change = dialog(holder, "changePwd");
        ((EditText) change.findViewById(R.id.currentpwd_et)).setText("secret1");
        EditText newPwd = change.findViewById(R.id.newPwd_et);
        EditText repeat = change.findViewById(R.id.reenterpwd_et);
        newPwd.setText("short");
        repeat.setText("short");
        change.findViewById(R.id.change_pw).performClick();
        // A five-letter password keeps the dialog open and no request is made.
        assertTrue(change.isShowing());

        newPwd.setText("better1");
        repeat.setText("better1");
        token(user); // the same user logs in elsewhere, so the token stored here goes stale
        change.findViewById(R.id.change_pw).performClick();
        // The stale token gets a conflict reply, which the screen answers by showing a
        // SingleButtonCustomDialog.
        waitFor(() -> holder.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SingleButtonCustomDialog));
        // The refused change leaves the old password working.
        assertEquals("1", loginReply(user, "secret1").get("status").getAsString());
        // The new password must not appear in any log line, even when the request fails.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("better1")));
    }

    @Test
    public void aProfileSaveAnsweredAfterTheDialogClosedIsDropped() {
        String user = signUp("late");
        String token = logIn(user);
        MainHolderActivity holder = page(MainHolderActivity.USER_PROFILE_FRAGMENT);
        holder.findViewById(R.id.editProfileBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog edit = dialog(holder, "editProfile");
        ((EditText) edit.findViewById(R.id.username_et)).setText("Late Broker");
        edit.findViewById(R.id.save).performClick();
        // before the reply, the user touches outside the progress dialog, then cancels the form
        ShadowDialog.getLatestDialog().cancel();
        edit.findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The form's fragment is gone before its reply arrives.
        assertNull(holder.getSupportFragmentManager().findFragmentByTag("editProfile"));
        // the back end has saved it, and the reply is on its way to the main looper
        waitFor(() -> "Late Broker".equals(post("/prop/broker/broker_profile", token, "{\"data\":{\"profile_id\":\""
                + user + "\"}}").getAsJsonObject("RSVP").getAsJsonObject("profile").get("name").getAsString())
                && noCallOnItsWay());
        // Running the looper delivers the late reply to the closed form; the test passes if that
        // does not throw.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRefusedLoginLeavesTheScreenOpenForSignUp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(signUp("refused"));
        ((EditText) login.findViewById(R.id.password)).setText("secret2");
        login.findViewById(R.id.login).performClick();
        // The toast comes from the back end's refusal, so the test waits for it.
        waitFor(() -> "Wrong username or Password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.findViewById(R.id.sign_up).isEnabled());
        // Any progress dialog from the login attempt is closed, so the screen can be used right
        // away.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }
}
