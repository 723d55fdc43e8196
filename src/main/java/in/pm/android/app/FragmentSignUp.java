/*
 * Runs sign-up as three server calls chained through callbacks. After local checks on the form,
 * checkUsername asks whether the username is free. On status 1, sendOtp sends a four-digit pin
 * made on the device and swaps the form for the pin layout, and a matching pin entered there
 * triggers signUp. Each request is wrapped by body into a JSON envelope and answered through a
 * StatusCallback, which dismisses that call's progress dialog and passes the server's status on
 * only while the fragment is attached. genPin and picPath carry state between the steps, and
 * either the picture upload's broadcast or signUp itself ends in showAccountCreated.
 */
package in.pm.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.jobs.UploadProfPicService;
import in.pm.android.model.UpdatePwdRSVP;
import in.pm.android.model.UpdatePwdResponse;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * Registration: the username is checked on the server, the phone is verified with a pin made
 * on the device and sent by SMS, then the account is registered and the optional picture is
 * uploaded by UploadProfPicService, whose "show.dialog" broadcast tells that the account is made.
 */
public class FragmentSignUp extends Fragment implements View.OnClickListener {

    /**
     * Request code for the gallery pick; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int SELECT_PROFILE_PIC = 4321;
    private Context mContext;
    private EditText usernameEt, passwordEt, nameEt, phoneEt, emailEt, otpEt;
    private LinearLayout formLayout, otpLayout;
    private ImageView profilePic;
    /**
     * Set by sendOtp and compared with the entered code; each new sendOtp call replaces it, so
     * only the latest pin matches.
     */
    private String genPin = "";
    /**
     * File path of the picked picture, or null when none was picked or its path could not be
     * found; signUp uploads a picture only when this is set.
     */
    private String picPath;
    /**
     * Kept as a field rather than a local so the broadcast receiver can dismiss it when the upload
     * finishes.
     */
    private ProgressDialog uploadDialog;

    /**
     * Receives the "show.dialog" action from the upload service, ending the wait that signUp
     * started for the picture upload.
     */
    private final BroadcastReceiver showDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (uploadDialog != null && uploadDialog.isShowing()) uploadDialog.dismiss();
            showAccountCreated();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached for the network callbacks, which run later, and for registering and unregistering
        // the receiver.
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        formLayout = (LinearLayout) view.findViewById(R.id.signUpFormLayout);
        otpLayout = (LinearLayout) view.findViewById(R.id.otpLayout);
        profilePic = (ImageView) view.findViewById(R.id.signUpPic);
        usernameEt = (EditText) view.findViewById(R.id.signUpUsername);
        passwordEt = (EditText) view.findViewById(R.id.signUpPassword);
        nameEt = (EditText) view.findViewById(R.id.signUpName);
        phoneEt = (EditText) view.findViewById(R.id.signUpPhone);
        emailEt = (EditText) view.findViewById(R.id.signUpEmail);
        otpEt = (EditText) view.findViewById(R.id.otpEt);
        profilePic.setOnClickListener(this);
        ((Button) view.findViewById(R.id.signUpBtn)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.verifyOtpBtn)).setOnClickListener(this);
        // Registered here and unregistered in onDestroyView, so the receiver lives only as long as
        // the view does.
        mContext.registerReceiver(showDialogReceiver, new IntentFilter("show.dialog"));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must match the registration in onCreateView with the same receiver instance, since
        // unregisterReceiver throws for a receiver that is not registered.
        mContext.unregisterReceiver(showDialogReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signUpPic:
                // Asks a gallery app for one image from external storage; the answer arrives in
                // onActivityResult.
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pick, SELECT_PROFILE_PIC);
                break;
            case R.id.signUpBtn:
                // The checks run in order and stop at the first failure: network, empty required
                // fields (email may stay empty), password length, then phone length. For example,
                // a 6-character password with a 9-digit phone passes the password check and gets
                // the phone error.
                if (!GeneralUtil.isNetworkAvailable(mContext)) {
                    GeneralUtil.showInternetDisabledAlertToUser(mContext);
                } else if (text(usernameEt).isEmpty() || text(passwordEt).isEmpty()
                        || text(nameEt).isEmpty() || text(phoneEt).isEmpty()) {
                    Toast.makeText(mContext, "Fields cannot be empty", Toast.LENGTH_SHORT).show();
                } else if (text(passwordEt).length() < 6) {
                    passwordEt.setError("Minimum 6 characters !!");
                    passwordEt.requestFocus();
                } else if (text(phoneEt).length() < 10) {
                    phoneEt.setError("Enter valid 10 digit mobile number");
                    phoneEt.requestFocus();
                } else {
                    // Only a form that passed every check starts the server chain.
                    checkUsername();
                }
                break;
            case R.id.verifyOtpBtn:
                if (text(otpEt).isEmpty()) {
                    Toast.makeText(mContext, "Enter verification code", Toast.LENGTH_SHORT).show();
                } else if (text(otpEt).equals(genPin)) {
                    Toast.makeText(mContext, "Number Verified", Toast.LENGTH_SHORT).show();
                    signUp();
                } else {
                    Toast.makeText(mContext, "Verification code doesn't match", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four conditions must hold. A cancelled pick returns RESULT_CANCELLED and is dropped,
        // leaving any earlier picPath as it was.
        if (requestCode == SELECT_PROFILE_PIC && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            Uri uri = data.getData();
            picPath = uri.toString().startsWith("content") ? getRealPathFromURI(uri) : uri.getPath();
            // picPath is null when the media store gave no path; no preview is shown then, and
            // signUp skips the picture upload.
            if (picPath != null) {
                Picasso.with(mContext).load(new File(picPath)).fit().centerCrop().into(profilePic);
            }
        }
    }

    /**
     * Reads the DATA column of the first row for the address; returns null when the query gives no
     * cursor or no rows.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(contentUri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) return null;
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } finally {
            // The finally block closes the cursor on every path, including the early return.
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Trimmed, so input made only of spaces counts as empty in the form checks.
     */
    private static String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Status 1 means the username is free.
     */
    private void checkUsername() {
        JSONObject data = new JSONObject();
        try {
            data.put("username", text(usernameEt));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each request shows its own dialog and hands it to its StatusCallback, which dismisses it
        // on both success and failure.
        final ProgressDialog progressDialog = AddPropertyFragment.createProgressDialog(mContext, "Checking username...");
        progressDialog.show();
        new RetrofitClient().getBrokerNetworkApiService().checkForUsername(body("validate_user", data),
                new StatusCallback(progressDialog) {
                    @Override
                    void onStatus(int status) {
                        // Status 1 moves on to the phone step; every other value is reported as a
                        // taken username.
                        if (status == 1) {
                            sendOtp();
                        } else {
                            usernameEt.setError("Username already taken");
                            usernameEt.requestFocus();
                            Toast.makeText(mContext, "Username already taken", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Four-digit one-time code, sent by SMS and checked on the device.
     */
    private void sendOtp() {
        // nextInt(9000) gives 0 to 8999, so adding 1000 gives 1000 to 9999; for example, 0 becomes
        // 1000.
        final int pin = new SecureRandom().nextInt(9000) + 1000;
        // Stored before the request goes out; the verify button compares the entered code with
        // this value.
        genPin = String.valueOf(pin);
        JSONObject data = new JSONObject();
        try {
            data.put("phone", text(phoneEt));
            data.put("pin", pin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final ProgressDialog progressDialog = AddPropertyFragment.createProgressDialog(mContext, "Verifying phone number...");
        progressDialog.show();
        new RetrofitClient().getBrokerNetworkApiService().sendOtp(body("send_otp", data),
                new StatusCallback(progressDialog) {
                    @Override
                    void onStatus(int status) {
                        // On status 1 the form is hidden and the pin entry is shown, whose button
                        // then leads to signUp.
                        if (status == 1) {
                            formLayout.setVisibility(View.GONE);
                            otpLayout.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(mContext, "Phone number already registered !!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void signUp() {
        // Read once into a final local so the callback hands the upload service the same username
        // that was sent for registration.
        final String username = text(usernameEt);
        JSONObject data = new JSONObject();
        try {
            data.put("username", username);
            data.put("pwd", text(passwordEt));
            data.put("name", text(nameEt));
            data.put("phone", text(phoneEt));
            data.put("email", text(emailEt));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final ProgressDialog progressDialog = AddPropertyFragment.createProgressDialog(mContext, "Creating account...");
        progressDialog.show();
        ApiService apiService = new RetrofitClient().getBrokerNetworkApiService();
        apiService.signUpUser(body("register", data), new StatusCallback(progressDialog) {
            @Override
            void onStatus(int status) {
                // There are three outcomes: a failure toast; a picture upload whose dialog stays
                // open until the service's broadcast; or the account dialog at once.
                if (status != 1) {
                    Toast.makeText(mContext, "Registration failed, try again", Toast.LENGTH_SHORT).show();
                } else if (picPath != null) {
                    uploadDialog = AddPropertyFragment.createProgressDialog(mContext, "Uploading profile picture...");
                    uploadDialog.show();
                    // rsvp was set by StatusCallback.success just before onStatus ran, so it holds
                    // this response's signup id.
                    UploadProfPicService.actionUploadProfPic(mContext, username, rsvp.getSignup_id(), picPath);
                } else {
                    showAccountCreated();
                }
            }
        });
    }

    private void showAccountCreated() {
        // Stops a broadcast or callback that arrives after the fragment has left its activity from
        // building a dialog with nothing to attach to.
        if (!isAdded()) return;
        new AlertDialog.Builder(mContext)
                .setTitle("Account created")
                .setMessage("Your account has been created.")
                .setCancelable(false)
                .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Back to the login screen, which logs the new user in with these.
                        Intent login = new Intent(mContext, LoginActivity.class);
                        // The fields are read again at click time; they still hold what was
                        // registered, because the form layout is only hidden.
                        login.putExtra("user_id", text(usernameEt));
                        login.putExtra("password", text(passwordEt));
                        // CLEAR_TOP brings back an existing login screen and drops the activities
                        // above it, and finish then closes this screen's activity.
                        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(login);
                        getActivity().finish();
                    }
                }).show();
    }

    /**
     * Builds {"type": type, "App_Key": …, "data": data} as UTF-8 JSON bytes. Both checked
     * exceptions are rethrown unchecked, since UTF-8 is a charset Java must support and every key
     * is non-null.
     */
    private static TypedInput body(String type, JSONObject data) {
        JSONObject body = new JSONObject();
        try {
            body.put("type", type);
            body.put("App_Key", "YOUR_APP_KEY");
            body.put("data", data);
            return new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));
        } catch (JSONException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Dismisses the progress dialog and hands on RSVP.status; network errors are told.
     */
    private abstract class StatusCallback implements Callback<UpdatePwdResponse> {
        /**
         * One dialog per request; this callback is responsible for dismissing it.
         */
        private final ProgressDialog progressDialog;
        /**
         * Set on success before onStatus runs, so subclasses such as the one in signUp can read
         * fields beyond the status.
         */
        UpdatePwdRSVP rsvp;

        StatusCallback(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        /**
         * Called only with a non-null RSVP and only while the fragment is attached.
         */
        abstract void onStatus(int status);

        @Override
        public void success(UpdatePwdResponse response, Response raw) {
            // The dialog is dismissed first, so it closes even when the answer is then dropped.
            if (progressDialog.isShowing()) progressDialog.dismiss();
            // An empty response, or an answer that arrives after the fragment detached, ends here
            // without any message.
            if (!isAdded() || response == null || response.getRSVP() == null) return;
            rsvp = response.getRSVP();
            onStatus(rsvp.getStatus());
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            // Only network errors get a message; HTTP and conversion errors just close the dialog.
            if (progressDialog.isShowing()) progressDialog.dismiss();
            if (isAdded() && retrofitError.getKind() != null
                    && retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                Toast.makeText(mContext, "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
