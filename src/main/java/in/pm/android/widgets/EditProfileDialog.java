/*
 * Shows a dialog for editing the user's name, phone and email, prefilled from the
 * "broker_preference" shared preferences. On Save the fields are checked, copied into the name,
 * phone and email fields, and sent as a JSON "profile_up" request through the broker network API
 * service, together with the app's stored user name, mobile id and token. A reply with status 1
 * writes the copied values back to the preferences, broadcasts "update_profile" and closes the
 * dialog. Any other status opens a single-button logout dialog. onCreate must run before
 * onCreateDialog, because initForm reads the preferences loaded there.
 */
package in.pm.android.widgets;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.app.AddPropertyFragment;
import in.pm.android.app.GeneralUtil;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.model.UpdatePwdRSVP;
import in.pm.android.model.UpdatePwdResponse;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class EditProfileDialog extends DialogFragment implements View.OnClickListener{

    private static final String PARAM1 = "param";
    private static final String TAG = EditProfileDialog.class.getSimpleName();
    public static final String DISMISS_DIALOG = "dismiss_dialog";

    private Button cancelButton, saveProfileButton;
    private EditText nameEditText, phoneEditText, emailEditText;
    private SharedPreferences userPreferences;
    private Context mContext;
    private String name;
    private String phone;
    private String email;
    private ProgressDialog pd;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once here so that initForm can read the stored name, email and phone. The success
        // callback writes the new values to a preferences file of the same name.
        userPreferences = getActivity().getSharedPreferences("broker_preference", Context.MODE_PRIVATE);
        // Kept for the network callback, which uses it for the progress dialog, the broadcast, the
        // logout and the network error toast.
        mContext = getActivity();

    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Dialog dialog = new Dialog(getActivity(),R.style.roomysDialog);
        dialog.setContentView(R.layout.edit_profile_dialog);
        // Called on the window after setContentView, so the dialog fills the screen width and its
        // height wraps the form.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        saveProfileButton = (Button) dialog.findViewById(R.id.save);
        cancelButton = (Button) dialog.findViewById(R.id.cancel);
        nameEditText = (EditText) dialog.findViewById(R.id.username_et);
        phoneEditText = (EditText) dialog.findViewById(R.id.userphone_et);
        emailEditText = (EditText) dialog.findViewById(R.id.useremail_et);

        saveProfileButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Must come after the findViewById calls, because initForm writes into the three
        // EditTexts.
        initForm();

        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // With no network, the click does nothing and shows no message.
                if (GeneralUtil.isNetworkAvailable(getActivity())) {
                    // Name and phone are required. Email may be left empty and is not checked.
                    if (nameEditText.getText().toString().isEmpty() || phoneEditText.getText().toString().isEmpty()) {
                        Toast.makeText(getActivity(), "Fields cannot be empty", Toast.LENGTH_SHORT).show();
                    } else if (phoneEditText.getText().length() < 10) {
                        phoneEditText.setError("Enter valid 10 digit mobile number");
                        phoneEditText.requestFocus();
                    } else {
                        // The success callback saves these copies to preferences, so they must be
                        // taken before updateProfile starts the request.
                        name = nameEditText.getText().toString();
                        phone = phoneEditText.getText().toString();
                        email = emailEditText.getText().toString();
                        updateProfile();
                    }
                }
                break;
            case R.id.cancel:
                getDialog().dismiss();
                break;
        }
    }
    private void initForm()
    {
        // The default is an empty string, so a first run shows blank fields.
        String name = userPreferences.getString("name","");
        String email = userPreferences.getString("email","");
        String phone = userPreferences.getString("phone","");
        nameEditText.setText(name);
        phoneEditText.setText(phone);
        emailEditText.setText(email);
    }

    /**
     * The progress dialog shown here is dismissed in both the success and the failure callback. A
     * success that arrives after this dialog was closed is dropped.
     */
    private void updateProfile() {
        // Stays on screen until one of the two callbacks dismisses it.
        final ProgressDialog progressDialog = AddPropertyFragment.createProgressDialog(mContext, "Updating profile..");
        progressDialog.show();
        RetrofitClient retroClient = new RetrofitClient();

        // The user name and mobile id identify the account inside the data object. The token is
        // sent separately, as the first argument of updateProfile.
        String userName = PropertyManagerApp.userName;
        String mobile_id = PropertyManagerApp.mobile_id;

        JSONObject body = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("username", userName);
            data.put("mobile_id", mobile_id);
            data.put("name",nameEditText.getText().toString());
            data.put("phone",phoneEditText.getText().toString().trim());
            data.put("email",emailEditText.getText().toString().trim());
            // The request is one object holding "type", "App_Key" and the "data" object built
            // above.
            body.put("type", "profile_up");
            body.put("App_Key", "YOUR_APP_KEY");
            body.put("data", data);

            ApiService brokerNetworkApiService = retroClient.getBrokerNetworkApiService();
            TypedInput typedInput = null;
            try {
                // The JSON text is sent as a raw UTF-8 byte body with content type
                // application/json.
                typedInput = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            brokerNetworkApiService.updateProfile(PropertyManagerApp.token, typedInput, new Callback<UpdatePwdResponse>() {
                @Override
                public void success(UpdatePwdResponse updatePwdResponse, Response response) {
                    // Closing the dialog drops it before the fragment leaves its activity.
                    if (getDialog() == null) return;
                    progressDialog.dismiss();
                    if (updatePwdResponse != null) {
                        UpdatePwdRSVP rsvp = updatePwdResponse.getRSVP();
                        // Only status 1 counts as success. Any other status is treated as a login
                        // conflict and leads to the logout dialog.
                        if (rsvp.getStatus() == 1) {
                            SharedPreferences userPreferences = getActivity().getSharedPreferences("broker_preference", Context.MODE_PRIVATE);
                            userPreferences.edit().putString("name", name).apply();
                            userPreferences.edit().putString("phone", phone).apply();
                            userPreferences.edit().putString("email", email).apply();
                            // Broadcast so that receivers registered for "update_profile" can
                            // react to the new values.
                            mContext.sendBroadcast(new Intent("update_profile"));
                            Toast.makeText(getActivity(), "Profile Updated", Toast.LENGTH_SHORT).show();
                            getDialog().dismiss();
                        }
                        else {
                            SingleButtonCustomDialog logoutDialog = SingleButtonCustomDialog.newInstance("Login Conflicts !!", "You will be logged out, login back to continue using the app.", "Logout");
                            logoutDialog.show(getFragmentManager(), "");
                            // The listener is set after show. This order works because the
                            // single-button dialog reads its listener only when the button is
                            // clicked.
                            logoutDialog.setBtnListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(v.getId()==R.id.okBtn)
                                    {
                                        GeneralUtil.performLogout(mContext);
                                    }

                                }
                            });
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.d(TAG, "error = " + retrofitError.toString());
                    progressDialog.dismiss();
                    // Only network failures get a toast. Other failure kinds are just logged.
                    if (retrofitError.getKind() != null && retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                        Toast.makeText(mContext, "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



}
