/*
 * Runs a two-step phone check for a password reset. The user enters a mobile number and confirms
 * it in a dialog, then the activity posts a "send_otp" JSON request; a status of "1" hides the
 * number layout and shows the code layout. The entered code is then posted with the confirmed
 * number as a "forgot_pwd" request, and a status of "1" shows a dialog whose button closes the
 * activity. Both requests build the same type, App_Key and data envelope, send it as UTF-8 JSON
 * through the API service, and dismiss their progress dialog in both the success and failure
 * callbacks.
 */
package in.pm.android.widgets;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.app.AddPropertyFragment;
import in.pm.android.model.ForgotPwdOtpRSVP;
import in.pm.android.model.ForgotPwdOtpResponse;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * The activity is the click listener for both buttons; onClick tells them apart by view id.
 */
public class VerifyPhoneActivity extends ActionBarActivity implements View.OnClickListener {

    private EditText mVerifcationCode;
    /**
     * Static, so it is shared by every instance of this activity. It is written only when the user
     * confirms the number dialog and is read by requestNewPwd, so the second request carries the
     * number that was confirmed.
     */
    private static String phone = "";
    LinearLayout mVerificationLayout;
    LinearLayout mMobileNumberLayout;
    Button mVerifyNumber;
    Button mVerifyCode;
    EditText mobile_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up below, or the casts and listener calls that
        // follow have nothing to work on.
        setContentView(R.layout.activity_verify_phone);

        mVerificationLayout = (LinearLayout) findViewById(R.id.verification_layout);
        mMobileNumberLayout = (LinearLayout) findViewById(R.id.mobile_no_layout);

        mobile_number = (EditText) findViewById(R.id.mobile_number);

        mVerifyNumber = (Button) findViewById(R.id.verify_number);
        mVerifcationCode = (EditText) findViewById(R.id.verification_code);
        mVerifyCode = (Button) findViewById(R.id.verify_code);

        // Both buttons route to this activity's onClick.
        mVerifyNumber.setOnClickListener(this);
        mVerifyCode.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verify_number:
                // Only the character count is checked, and only as a lower bound: "12345" gets the
                // error and focus, while "9876543210" and any longer text go on to the dialog.
                if(mobile_number.getText().length() < 10){
                    mobile_number.setError("Enter valid 10 digit mobile number");
                    mobile_number.requestFocus();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle("Confirm Mobile number")
                            .setMessage("We will verify your mobile number " + mobile_number.getText().toString() +  " now.Do you want to proceed ? \n")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The number is saved before the request so that the later
                                    // code request uses this confirmed value rather than rereading
                                    // the field.
                                    VerifyPhoneActivity.phone = mobile_number.getText().toString();
                                    requestForgotPwdOtp();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }

                break;
            case R.id.verify_code:
                // An empty code shows a toast and sends nothing.
                if (!mVerifcationCode.getText().toString().isEmpty()) {
                    // The server compares the code with the one it sent by SMS.
                    requestNewPwd();
                }
                else {
                    Toast.makeText(this, "Enter verification code", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    private void requestForgotPwdOtp(){
        // Final so the asynchronous callbacks below can dismiss it when the call finishes.
        final ProgressDialog progressDialog = AddPropertyFragment.createProgressDialog(VerifyPhoneActivity.this, "Verifying phone number...");
        progressDialog.show();

        RetrofitClient retrofitClient = new RetrofitClient();
        ApiService apiService = retrofitClient.getBrokerNetworkApiService();
        JSONObject dataJson = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {

            dataJson.put("phone",mobile_number.getText().toString());

            // The body sent is {"type":"send_otp","App_Key":…,"data":{"phone":…}}.
            jsonObject.put("type", "send_otp");
            jsonObject.put("App_Key", "YOUR_APP_KEY");
            jsonObject.put("data", dataJson);


            try {
                // Wrapping the bytes in a TypedByteArray with an application/json type makes
                // Retrofit send this exact body instead of converting an object.
                TypedInput in = new TypedByteArray("application/json", jsonObject.toString().getBytes("UTF-8"));
                // The call is asynchronous, so this method returns at once and the outcome is
                // handled only in the callbacks.
                apiService.forgotPasswordOtp(in, new Callback<ForgotPwdOtpResponse>() {
                    @Override
                    public void success(ForgotPwdOtpResponse forgotPwdOtpResponse, Response response) {
                        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

                        if(forgotPwdOtpResponse != null) {
                            ForgotPwdOtpRSVP responseRSVP = forgotPwdOtpResponse.getRSVP();

                            if (responseRSVP != null ) {
                                String status = responseRSVP.getStatus();
                                if (status != null) {
                                    // Only the string "1" counts as success and swaps the layouts.
                                    // Any other non-null status shows the toast, while a null
                                    // response, RSVP or status leaves the screen as it is with no
                                    // message.
                                    if (status.equals("1")) {
                                        mMobileNumberLayout.setVisibility(View.GONE);
                                        mVerificationLayout.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        Toast.makeText(VerifyPhoneActivity.this, "Phone number doesn't exists !!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                        // Only network-kind errors get a toast; other kinds just close the
                        // progress dialog.
                        if (retrofitError.getKind() != null && retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                            Toast.makeText(VerifyPhoneActivity.this, "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, the request is not sent and the error is only logged.
                e.printStackTrace();
            }
        } catch (JSONException e) {
            // A failure to build the JSON also stops the request before anything is sent.
            e.printStackTrace();
        }
    }

    private void requestNewPwd(){
        final ProgressDialog progressDialog = AddPropertyFragment.createProgressDialog(VerifyPhoneActivity.this, "Sending new password...");
        progressDialog.show();

        RetrofitClient retrofitClient = new RetrofitClient();
        ApiService apiService = retrofitClient.getBrokerNetworkApiService();

        JSONObject dataJson = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {

            // The static phone is used here rather than the text field, pairing the pin with the
            // number confirmed in step one.
            dataJson.put("phone",phone);
            dataJson.put("pin", mVerifcationCode.getText().toString());

            // Same envelope as the first request, with type "forgot_pwd" and data holding both
            // phone and pin.
            jsonObject.put("type", "forgot_pwd");
            jsonObject.put("App_Key", "YOUR_APP_KEY");
            jsonObject.put("data", dataJson);


            try {
                TypedInput in = new TypedByteArray("application/json", jsonObject.toString().getBytes("UTF-8"));
                apiService.requestNewPwdSms(in, new Callback<ForgotPwdOtpResponse>() {
                    @Override
                    public void success(ForgotPwdOtpResponse forgotPwdOtpResponse, Response response) {
                        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

                        if(forgotPwdOtpResponse != null) {
                            ForgotPwdOtpRSVP responseRSVP = forgotPwdOtpResponse.getRSVP();

                            if (responseRSVP != null ) {
                                String status = responseRSVP.getStatus();
                                if (status != null) {
                                    // A status of "1" means the server accepted the code; the user
                                    // must tap Ok to leave.
                                    if (status.equals("1")) {
                                        final AlertDialog.Builder diBuilder = new AlertDialog.Builder(VerifyPhoneActivity.this);
                                        diBuilder.setMessage("Number Verified. You will receive a sms shortly having new login password");
                                        diBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Closing the activity after success returns the
                                                // user to the previous screen.
                                                finish();
                                            }
                                        });
                                        diBuilder.create().show();
                                    }
                                    else {
                                        // Any non-"1" status is reported as a mismatched code.
                                        Toast.makeText(VerifyPhoneActivity.this, "Verification code doesn't match", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                        // As in the first request, only network-kind failures are reported to the
                        // user.
                        if (retrofitError.getKind() != null && retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                            Toast.makeText(VerifyPhoneActivity.this, "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave straight away; it opens a confirmation dialog first.
        final InfoDialogsFragment infoDialogsFragment = InfoDialogsFragment.newInstance("Password will not be reset.Are you sure about this ?", "No", "Yes", false);
        infoDialogsFragment.show((getSupportFragmentManager()), "");
        // This single listener handles both dialog buttons by checking the view id.
        infoDialogsFragment.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.button1) {
                    // button1 only closes the dialog and keeps the user on this screen.
                    infoDialogsFragment.dismiss();
                }
                if( v.getId() == R.id.button2){
                    // Going through VerifyPhoneActivity.super reaches the base back handling from
                    // inside the anonymous listener; calling onBackPressed() here would open this
                    // dialog again.
                    VerifyPhoneActivity.super.onBackPressed();
                }
            }
        });
    }
}
