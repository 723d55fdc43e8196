/*
 * Signs a user in through a web login call and then attaches a chat account for the same user. The
 * login button, or prefilled "user_id" and "password" extras, leads to doLogin, which posts the
 * credentials and sends the reply to parseResponse. On status "1", parseResponse saves the profile
 * and token to preferences and app statics, stores pending requests through the DAO, and posts
 * loginChat. loginChat creates or updates an XMPP account on the bound service. From there,
 * onAccountUpdate starts an avatar check whose callback opens LandingActivity; pwdTrimmed must be
 * set before doLogin, because parseResponse persists it.
 */
package in.pm.android.app;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.chat.entities.Account;
import in.pm.android.chat.services.XmppConnectionService;
import in.pm.android.chat.ui.UiCallback;
import in.pm.android.chat.ui.XmppActivity;
import in.pm.android.chat.xmpp.jid.InvalidJidException;
import in.pm.android.chat.xmpp.jid.Jid;
import in.pm.android.chat.xmpp.pep.Avatar;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.BrokerRequest;
import in.pm.android.model.LoginRSVP;
import in.pm.android.model.LoginResponse;
import in.pm.android.model.PendingReq;
import in.pm.android.utils.Constansts;
import in.pm.android.widgets.VerifyPhoneActivity;

import io.fabric.sdk.android.Fabric;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * This is the activity where a user proceed with login.
 * Here he enters his username and password after which he logs in.
 * USer information along with these are saved here
 */
public class LoginActivity extends XmppActivity implements
        XmppConnectionService.OnAccountUpdate, View.OnClickListener {


    public static String LOGIN_ID = "";
    /**
     * Set only by the login button, with every whitespace character removed (for example "jo hn "
     * becomes "john"); later it is only logged.
     */
    public static String unameTrimmed = "";
    /**
     * Static, so it keeps its value across activity instances; parseResponse writes it to
     * preferences as "password", so each caller sets it before doLogin.
     */
    public static String pwdTrimmed = "";

    private static final String TAG = LoginActivity.class.getSimpleName();
    private ProgressDialog mProgressDialog;
    private View mRootView;
    private Context mContext;
    private EditText userNameEt;
    private EditText passwordEt;
    private TextView forgot_pwd;
    private TextView copyright;
    private Button mLogin;
    private Button signUpButton;
    /**
     * Parsed from the "jid" extra in onStart; null means a fresh login, while non-null switches
     * the button to save/connect labels and makes loginChat finish the activity.
     */
    private Jid jidToEdit;
    /**
     * Chat account being set up; stays null until loginChat creates one or onBackendConnected
     * finds the one named by jidToEdit.
     */
    private Account mAccount;
    private SharedPreferences platformPreferences;
    private Handler handler = new Handler();
    /**
     * Becomes true once checkForAvatar has been started, so the check runs at most once; in
     * onAccountUpdate it also sends the user to LandingActivity if the account then leaves ONLINE.
     */
    private boolean mFetchingAvatar = false;
    /**
     * Replaced on login success by Boolean.parseBoolean of the server flag, which yields true only
     * for "true" in any case, and false for null or any other text; passed to the account as
     * OPTION_REGISTER.
     */
    private boolean registerNewAccount = true;
    private RetrofitClient retrofitClient;
    private ApiService apiService;
    /**
     * Read from the intent in onCreate; when true, onBackendConnected deletes the first chat
     * account before anything else.
     */
    private boolean isLogoutNeeded = false;
    private RoomysDatabaseHelper dbHelper;
    private Dao<BrokerRequest, Long> brokerRequestLongDao;


    /**
     * Only onTextChanged acts: every edit to either field re-evaluates the login button's label
     * and enabled state.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            updateSaveButton();
        }
    };
    /**
     * All three outcomes lead to finishInitialSetup, so the landing screen opens whether the
     * avatar is found, needs user input, or fails.
     */
    private final UiCallback<Avatar> mAvatarFetchCallback = new UiCallback<Avatar>() {

        @Override
        public void userInputRequried(PendingIntent pi, Avatar avatar) {
            finishInitialSetup(avatar);
        }

        @Override
        public void success(Avatar avatar) {

            finishInitialSetup(avatar);
        }

        @Override
        public void error(int errorCode, Avatar avatar) {
            finishInitialSetup(avatar);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**
         * First we initialize login layout and get the action bar
         * and hide it. Here we take all the views at first and
         * set the click listeners to different buttons.
         **/

        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        mContext = this;
        getSupportActionBar().hide();
        // The field changes only when the extra is present and true; otherwise it keeps its false
        // default.
        if (getIntent().hasExtra("isLogoutNeeded") &&
                getIntent().getBooleanExtra("isLogoutNeeded", false)) {
            isLogoutNeeded = getIntent().getBooleanExtra("isLogoutNeeded", false);
        }
        // The DAO must exist before initViews, because the auto-login path there can reach
        // setBrokerRequestValues.
        dbHelper = new RoomysDatabaseHelper(mContext);
        brokerRequestLongDao = dbHelper.getBrokerRequestLongDao();
        Fabric.with(this, new Crashlytics());
        initViews();
    }

    private void initViews() {
        // Created before the prefill check below, which may show it at once.
        mProgressDialog = AddPropertyFragment.createProgressDialog(
                mContext, "Logging in");

        userNameEt = (EditText) findViewById(R.id.username);
        passwordEt = (EditText) findViewById(R.id.password);
        copyright = (TextView) findViewById(R.id.copyright);
        forgot_pwd = (TextView) findViewById(R.id.forgot_password);
        mLogin = (Button) findViewById(R.id.login);
        signUpButton = (Button) findViewById(R.id.sign_up);

        mLogin.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        forgot_pwd.setOnClickListener(this);

        String copyrightText = "Copyright &#169; Sample Holdings Co.";

        String forgt_pwd = "Forgot Password ?";

        forgot_pwd.setText(Html.fromHtml("<u>" + forgt_pwd + "</u>"));

        copyright.setText(Html
                .fromHtml("<font color = \"#2e5f3f\">" + copyrightText
                        + "</font>"));
        // Watchers are attached before the extras fill the fields, so the prefill text also runs
        // updateSaveButton; mLogin is already bound by then.
        userNameEt.addTextChangedListener(mTextWatcher);
        passwordEt.addTextChangedListener(mTextWatcher);


        // Auto-login: when both extras produce non-empty fields, the login request starts without
        // a tap, with sign-up disabled as on a button press.
        if (getIntent() != null) {
            if (getIntent().getStringExtra("user_id") != null) {
                userNameEt.setText(getIntent().getStringExtra("user_id"));

            }
            if (getIntent().getStringExtra("password") != null) {
                passwordEt.setText(getIntent().getStringExtra("password"));
            }
            if (!userNameEt.getText().toString().isEmpty() &&
                    !passwordEt.getText().toString().isEmpty()) {
                mProgressDialog.show();
                signUpButton.setEnabled(false);
                // The login reply stores pwdTrimmed, so it is set here as the login button sets it.
                pwdTrimmed = passwordEt.getText().toString().replaceAll("\\s+", "");
                doLogin();
            }
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    /**
     * The addProperty item is consumed without any action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.addProperty) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                // The username is trimmed at both ends and written back into the field, because
                // doLogin and loginChat read the field, not this local.
                final String userNameString = userNameEt.getText().toString().trim();
                userNameEt.getText().clear();
                userNameEt.getText().append(userNameString);
                // Only emptiness is checked, so a password made of spaces passes.
                if (!userNameEt.getText().toString().isEmpty() &&
                        !passwordEt.getText().toString().isEmpty()) {
                    // Connectivity is checked before anything else; without it a toast and an
                    // alert are shown and no request is sent.
                    if (GeneralUtil.isNetworkAvailable(mContext)) {
                        mProgressDialog.show();
                        String uname = userNameEt.getText().toString();
                        String pwd = passwordEt.getText().toString();
                        // Unlike trim, \s+ removes inner whitespace too; for example " a b "
                        // becomes "ab".
                        unameTrimmed = uname.replaceAll("\\s+", "");
                        pwdTrimmed = pwd.replaceAll("\\s+", "");
                        System.out.println("after removing spaces, uname is " + unameTrimmed
                                + "verify");
                        // Disabled while the request runs; failure, or status "0" or "2", enables
                        // it again.
                        signUpButton.setEnabled(false);
                        doLogin();
                    } else {
                        Toast.makeText(mContext, "Sorry !!, No internet Access",
                                Toast.LENGTH_SHORT).show();
                        GeneralUtil.showInternetDisabledAlertToUser(
                                mContext);
                    }
                } else {
                    Toast.makeText(mContext, " username and password cannot be empty", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.sign_up:
                // Sign-up is a fragment inside MainHolderActivity, chosen by the DISPLAY_PAGE
                // extra.
                Intent signUpScreen = new Intent(mContext, MainHolderActivity.class);
                signUpScreen.putExtra(MainHolderActivity.DISPLAY_PAGE,MainHolderActivity.
                        SIGN_UP_FRAGMENT);
                startActivity(signUpScreen);
                break;
            case R.id.forgot_password:
                Intent fpd = new Intent(mContext, VerifyPhoneActivity.class);
                startActivity(fpd);
                break;

            default:
                break;

        }
    }


    /**
     * Builds a new client on each call and sends {"data":{"username":..,"pwd":..}} as UTF-8 JSON;
     * the reply is handled asynchronously in the callback.
     */
    private void doLogin() {
        retrofitClient = new RetrofitClient();
        apiService = retrofitClient.getBrokerNetworkApiService();

        try {
            JSONObject body = new JSONObject();
            JSONObject request = new JSONObject();
            request.put("username", userNameEt.getText().toString().trim());
            // trim here removes only leading and trailing whitespace, unlike the \s+ removal
            // applied to pwdTrimmed.
            request.put("pwd", passwordEt.getText().toString().trim());
            body.put("data", request);
            TypedInput typedInput = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));

            apiService.login(typedInput, new Callback<LoginResponse>() {

                @Override
                public void success(LoginResponse loginResponse, Response response) {
                    // With a null body, neither parseResponse nor any dismissal runs, so the
                    // dialog stays up and sign-up stays disabled.
                    if(loginResponse != null) {
                    parseResponse(loginResponse);

                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    // Any failure dismisses the dialog and enables sign-up again, but only a
                    // NETWORK kind shows a toast; HTTP or conversion errors stay silent.
                    Log.d("devuser", "some problem");
                    mProgressDialog.dismiss();
                    signUpButton.setEnabled(true);
                    if(error.getKind() != null && error.getKind().equals(RetrofitError.Kind.NETWORK)) {
                        Toast.makeText(mContext, "Bad network connection, try again later",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dispatches on the RSVP status string: "0" is wrong credentials, "2" is verification pending,
     * "1" is success; any other value changes nothing, so the dialog keeps showing.
     */
    public void parseResponse(LoginResponse response) {
        if (response != null) {
            LoginRSVP loginRSVP = response.getRSVP();

            if (loginRSVP.getStatus().equalsIgnoreCase("0")) {
                mProgressDialog.dismiss();
                signUpButton.setEnabled(true);
                // The handler was created on the main thread at field initialisation, so the
                // posted toast runs on the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "Wrong username or Password", Toast.LENGTH_SHORT).show();
                    }
                });

            } else if (loginRSVP.getStatus().equalsIgnoreCase("2")) {
                mProgressDialog.dismiss();
                signUpButton.setEnabled(true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "User Verification Pending!,Please try after" +
                                " some time", Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (loginRSVP.getStatus().equalsIgnoreCase("1")) {
                String name = loginRSVP.getName();
                String email = loginRSVP.getEmail();
                String phone = loginRSVP.getPhone();
                String pic = loginRSVP.getPpic();
                // Read before loginChat runs, so the new value reaches OPTION_REGISTER on the chat
                // account.
                registerNewAccount = Boolean.parseBoolean(loginRSVP.getRegistrationRequired());
                Log.d(TAG, "pic url = " + pic);
                // Each key is committed through its own apply call on the private
                // "broker_preference" file.
                SharedPreferences userPreferences = mContext.getSharedPreferences(
                        "broker_preference", Context.MODE_PRIVATE);
                userPreferences.edit().putString("name", name).apply();
                userPreferences.edit().putString("email", email).apply();
                userPreferences.edit().putString("phone", phone).apply();
                Log.d(TAG, "parse response, uname trimmed is " + unameTrimmed);
                // Stores the static pwdTrimmed from before doLogin, not the reply's data.
                userPreferences.edit().putString("password", pwdTrimmed).apply();
                userPreferences.edit().putString("user_id", loginRSVP.getUsername()).apply();
                userPreferences.edit().putString("ppic", pic).apply();
                userPreferences.edit().putString("token", loginRSVP.getToken()).apply();
                // The token and username are also kept in PropertyManagerApp statics for other
                // screens.
                PropertyManagerApp.token = loginRSVP.getToken();
                PropertyManagerApp.userName = loginRSVP.getUsername();
                // Pending requests are copied to the app list and then persisted row by row.
                if (loginRSVP.getPendingReq() != null) {
                    PropertyManagerApp.mPendingReqList = loginRSVP.getPendingReq();
                    setBrokerRequestValues();
                }

                // The dialog is not dismissed here; onAccountUpdate dismisses it once the chat
                // account reports a change.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loginChat();
                    }
                });

            }
        }
    }

    /**
     * Maps each PendingReq to a BrokerRequest marked not accepted; each create inserts a new row,
     * so one login with three pending requests adds three rows.
     */
    private void setBrokerRequestValues() {
        for (int i = 0; i < PropertyManagerApp.mPendingReqList.size(); i++) {
            PendingReq pendingReq = PropertyManagerApp.mPendingReqList.get(i);
            BrokerRequest brokerRequest = new BrokerRequest();
            brokerRequest.setName(pendingReq.getName());
            brokerRequest.setPhone(pendingReq.getPhone());
            brokerRequest.setArea(pendingReq.getArea());
            brokerRequest.setUsername(pendingReq.getUsername());
            brokerRequest.setIsAccepted(false);
            brokerRequest.setProfilePic(pendingReq.getPpic());
            brokerRequest.setRating(pendingReq.getRating());
            try {
                brokerRequestLongDao.create(brokerRequest);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called by the connection service on account changes, so the work is moved to the UI thread.
     * The order matters: if an avatar check is under way and the account is no longer ONLINE, go
     * to LandingActivity; a fresh login that reaches ONLINE starts the avatar check once; any
     * other state only refreshes the button.
     */
    @Override
    public void onAccountUpdate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();

                // Dismissed on every update, including the first one after loginChat.
                mProgressDialog.dismiss();
                if (mAccount != null
                        && mAccount.getStatus() != Account.State.ONLINE
                        && mFetchingAvatar) {
                    startActivity(new Intent(getApplicationContext(),
                            LandingActivity.class));
                    finish();
                } else if (jidToEdit == null && mAccount != null && mAccount.getStatus() == Account.State.ONLINE) {
                    if (!mFetchingAvatar) {
                        mFetchingAvatar = true;
                        xmppConnectionService.checkForAvatar(mAccount, mAvatarFetchCallback);
                    }
                } else {
                    updateSaveButton();
                }
                if (mAccount != null) {
                    updateAccountInformation();
                }
            }
        });
    }

    /**
     * Runs once the chat service is bound: an optional logout deletes the first account, then an
     * edit target is looked up, or with no accounts the home navigation is turned off.
     */
    @Override
    public void onBackendConnected() {
        if (isLogoutNeeded && xmppConnectionService.getAccounts().size() > 0) {
            List<Account> accounts = xmppConnectionService.getAccounts();
            Account selectedAccount = accounts.get(0);
            xmppConnectionService.deleteAccount(selectedAccount);

        }
        if (jidToEdit != null) {
            this.mAccount = xmppConnectionService.findAccountByJid(jidToEdit);
            updateAccountInformation();
        } else if (xmppConnectionService.getAccounts().size() == 0 &&
                getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setHomeButtonEnabled(false);
        }
        updateSaveButton();
    }

    /**
     * Branches are checked in priority order, and the text is white in each case. For example, an
     * account in CONNECTING, or one with an avatar check under way, gives a disabled "connecting"
     * label; with no account and no jidToEdit, the label is an enabled login label.
     */
    protected void updateSaveButton() {
        if (accountInfoEdited() && this.jidToEdit != null) {
            this.mLogin.setText(R.string.save);
            this.mLogin.setEnabled(true);
            this.mLogin.setTextColor(getResources().getColor(android.R.color.white));
        } else if (this.mAccount != null && (this.mAccount.getStatus() == Account.State.CONNECTING || this.mFetchingAvatar)) {
            this.mLogin.setEnabled(false);
            this.mLogin.setTextColor(getResources().getColor(android.R.color.white));
            this.mLogin.setText(R.string.account_status_connecting);
        } else if (this.mAccount != null && this.mAccount.getStatus() == Account.State.DISABLED) {
            this.mLogin.setEnabled(true);
            this.mLogin.setTextColor(getResources().getColor(android.R.color.white));
            this.mLogin.setText(R.string.enable);
        } else {
            this.mLogin.setEnabled(true);
            this.mLogin.setTextColor(getResources().getColor(android.R.color.white));
            if (this.jidToEdit != null) {
                if (this.mAccount != null && this.mAccount.isOnlineAndConnected()) {
                    this.mLogin.setText(R.string.save);
                    if (!accountInfoEdited()) {
                        this.mLogin.setEnabled(false);
                        this.mLogin.setTextColor(getResources().getColor(android.R.color.white));
                    }
                } else {
                    this.mLogin.setText(R.string.connect);
                }
            } else {
                this.mLogin.setText(R.string.login);
            }
        }
    }

    /**
     * False when no account exists; otherwise true if the bare JID text differs from the username
     * field or the password differs, so account john@host compared with field text john counts as
     * edited.
     */
    protected boolean accountInfoEdited() {
        return this.mAccount != null &&
                (!this.mAccount.getJid().toBareJid().toString().equals(this.userNameEt.getText().toString())
                        || !this.mAccount.getPassword().equals(this.passwordEt.getText().toString()));
    }

    /**
     * Runs on every start; a missing "jid" extra passes null to Jid.fromString, and the resulting
     * NullPointerException is caught like an invalid JID, leaving jidToEdit null.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (getIntent() != null) {
            try {
                this.jidToEdit = Jid.fromString(getIntent().getStringExtra("jid"));
            } catch (final InvalidJidException | NullPointerException e) {
                this.jidToEdit = null;
            }
            if (this.jidToEdit != null) {
                if (getActionBar() != null) {
                    getActionBar().setTitle(getString(R.string.account_details));
                }
            } else {
                if (getActionBar() != null) {
                    getActionBar().setTitle(R.string.action_add_account);
                }
            }
        }
    }

    /**
     * Needs mAccount to be non-null; each caller checks this or has just assigned it.
     */
    private void updateAccountInformation() {
        if (this.jidToEdit != null) {
        }

        if (!mAccount.isOptionSet(Account.OPTION_REGISTER)) {
            Log.d(TAG, "Online connected now");
        }
        // The online path runs only before an avatar check starts; an error status logs the
        // readable status and moves focus to the username field, and any other state clears the
        // field error.
        if (mAccount.isOnlineAndConnected() && !mFetchingAvatar) {
            Log.d(TAG, "Online connected now");
            mAccount.getOtrFingerprint();

        } else if (mAccount.errorStatus()) {
            Log.d(TAG, "logn, chat account error = " + getString(mAccount.getStatus().getReadableId()));
            userNameEt.requestFocus();
        } else {
            userNameEt.setError(null);

        }
    }

    /**
     * An existing disabled account with unchanged details is simply re-enabled. Otherwise the JID
     * is built from the username with spaces removed, for example "jo hn" gives "john@" followed
     * by CHAT_BASE_URL.
     */
    public void loginChat() {
        if (mAccount != null && mAccount.getStatus() == Account.State.DISABLED
                && !accountInfoEdited()) {
            mAccount.setOption(Account.OPTION_DISABLED, false);
            xmppConnectionService.updateAccount(mAccount);
        } else {
            Jid jid;
            try {
                jid = Jid.fromString(userNameEt.getText().toString().
                        replace(" ", "") + "@" + Constansts.CHAT_BASE_URL);
            } catch (final InvalidJidException e) {
                userNameEt.setError(getString(R.string.invalid_jid));
                userNameEt.requestFocus();
                return;
            }
            // A domain-only JID has no local part, so it is rejected as invalid.
            if (jid.isDomainJid()) {
                userNameEt.setError(getString(R.string.invalid_jid));
                userNameEt.requestFocus();
            } else {
                final String password = passwordEt.getText().toString();
                if (mAccount != null) {
                    // getLocalpart and getDomainpart can throw InvalidJidException, which silently
                    // ends the call.
                    try {
                        mAccount.setUsername(jid.hasLocalpart() ? jid.getLocalpart(): "");
                        mAccount.setServer(jid.getDomainpart());
                    } catch (final InvalidJidException e) {
                        return;
                    }
                    userNameEt.setError(null);
                    mAccount.setPassword(password);
                    mAccount.setOption(Account.OPTION_REGISTER, registerNewAccount);
                    xmppConnectionService.updateAccount(mAccount);
                } else {

                    // The lookup only logs a match; account creation below goes ahead either way.
                    try {
                        if (xmppConnectionService.findAccountByJid(Jid.fromString(userNameEt.getText().
                                toString() + "@" + Constansts.CHAT_BASE_URL)) != null) {
                            Log.d(TAG, "account already exists");
                        }
                    } catch (InvalidJidException e) {
                        return;
                    }
                    // A new account uses the bare JID; OPTION_REGISTER follows the server's
                    // registration flag.
                    mAccount = new Account(jid.toBareJid(), password);
                    mAccount.setOption(0, true);
                    mAccount.setOption(3, true);
                    mAccount.setOption(Account.OPTION_REGISTER, registerNewAccount);
                    xmppConnectionService.createAccount(mAccount);
                }
                // When editing, the activity closes right away; for a fresh login it refreshes the
                // UI and waits for onAccountUpdate.
                if (jidToEdit != null) {
                    finish();
                } else {
                    updateSaveButton();
                    updateAccountInformation();
                }
            }

        }

    }

    /**
     * The callback may arrive off the UI thread, hence runOnUiThread. Both branches open
     * LandingActivity, and "init" is added only when an avatar exists and the service holds
     * exactly one account.
     */
    protected void finishInitialSetup(final Avatar avatar) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                if (avatar != null) {
                    intent = new Intent(getApplicationContext(), LandingActivity.class);
                    if (xmppConnectionService != null && xmppConnectionService.getAccounts().size() == 1) {
                        intent.putExtra("init", true);
                    }
                } else {
                    intent = new Intent(getApplicationContext(), LandingActivity.class);
                }
                startActivity(intent);
                finish();
            }
        });
    }


}
