/*
 * Shows a change-password dialog that checks its fields locally and then sends the change to the
 * server. The current password is compared with the one stored under PWD in the user preferences,
 * read once when the dialog is created. Text watchers flag a short new password or a mismatched
 * re-entry while the user types, and the click handler repeats those checks before sending. A
 * server status of 1 stores the new password; any other status offers a logout. The form is
 * dismissed before the request starts, so results are reported through the saved activity context.
 */
package in.pm.android.widgets;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.app.AddPropertyFragment;
import in.pm.android.app.GeneralUtil;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.model.UpdatePwdRSVP;
import in.pm.android.model.UpdatePwdResponse;
import in.pm.android.utils.Constansts;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * Class renders the Change Password Dialog
 */
public class ChangePwdDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = ChangePwdDialog.class.getSimpleName();
    Button changePwdButton, cancelButton;
    EditText currPwd, newPwd, renewPwd;
    /**
     * Last new password of at least 6 characters seen by the watcher, and the value the re-entry
     * watcher compares against. It keeps that value when the text later becomes shorter.
     */
    String newPwdentered = "";
    /**
     * Copy of the stored password, read once in onCreateDialog; "" if none is stored.
     */
    String actualPwd = "";
    SharedPreferences userPreferences;
    private Context mContext;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        Dialog dialog = new Dialog(getActivity(), R.style.roomysDialog);
        dialog.setContentView(R.layout.change_pwd_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // updatePwd and its callbacks use this saved activity, not getActivity(), for the progress
        // dialog, toasts, preferences and the logout dialog.
        mContext = getActivity();

        changePwdButton = (Button) dialog.findViewById(R.id.change_pw);
        cancelButton = (Button) dialog.findViewById(R.id.cancelpwd);

        currPwd = (EditText) dialog.findViewById(R.id.currentpwd_et);
        newPwd = (EditText) dialog.findViewById(R.id.newPwd_et);
        renewPwd = (EditText) dialog.findViewById(R.id.reenterpwd_et);

        changePwdButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        userPreferences = getActivity().getSharedPreferences(Constansts.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // If nothing is stored this is "". Empty fields are rejected before this comparison, so no
        // current password can then match.
        actualPwd = userPreferences.getString(Constansts.PWD, "");

        //Add textChangedListener to the newPwd so that password length must be at least 6 characters
        newPwd.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                // Example: typing "abc12" shows the error, while "abc123" is stored in
                // newPwdentered.
                if (s.length() < 6) {
                    newPwd.setError("Minimum 6 characters !!");
                } else {
                    newPwdentered = String.valueOf(s);
                    Log.d("afterTextChanged", "new password accepted");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clearing the error on every edit leaves afterTextChanged alone to decide whether
                // an error shows.
                newPwd.setError(null);
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                newPwd.setError(null);
            }
        });
        renewPwd.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Compares with newPwdentered, not the live field, so after the new password is
                // cut below 6 characters the re-entry is still checked against the last accepted
                // value.
                if (!(s.toString().equals(newPwdentered))) {
                    renewPwd.setError("Password don't match !!");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                renewPwd.setError(null);
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                renewPwd.setError(null);
            }
        });

        return dialog;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.cancelpwd:
                getDialog().dismiss();
                break;

            case R.id.change_pw:

                // The checks run in order: network, empty fields, current password, new password
                // length, then match.
                // The first failure stops the chain, and only that field gets an error.
                if (GeneralUtil.isNetworkAvailable(getActivity())) {

                    if (currPwd.getText().toString().isEmpty() || newPwd.getText().toString().isEmpty() || renewPwd.getText().toString().isEmpty()) {

                        Toast.makeText(getActivity(), "All fields are compulsory", Toast.LENGTH_SHORT).show();

                    } else if (!(currPwd.getText().toString().equals(actualPwd))) {
                        currPwd.setError("Current Password Wrong !!");
                        currPwd.requestFocus();
                    } else if (newPwd.getText().length() < 6) {
                        newPwd.setError("Minimum 6 characters !!");
                        newPwd.requestFocus();
                    } else if (!(renewPwd.getText().toString().equals(newPwd.getText().toString()))) {
                        renewPwd.setError("Password doesn't match");
                        renewPwd.requestFocus();
                    } else {
                        //its all OK
                        getDialog().dismiss();
                        // Runs after the dismiss; the field objects stay readable, and updatePwd
                        // and its callback still take the passwords from them.
                        updatePwd();
                    }
                } else {
                    GeneralUtil.showInternetDisabledAlertToUser(getActivity());
                }
                break;
        }
    }

    private void updatePwd() {
        final ProgressDialog progressDialog = AddPropertyFragment.createProgressDialog(mContext, "Updating password..");
        progressDialog.show();

        RetrofitClient retroClient = new RetrofitClient();
        String userName = PropertyManagerApp.userName;
        String mobileId = PropertyManagerApp.mobile_id;
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            // Both values come from in-memory app state. With org.json, putting a null value
            // removes the key, so a null user name or mobile id is left out of the body.
            data.put(Constansts.USERNAME, userName);
            data.put(Constansts.MOBILE_ID, mobileId);
            data.put(Constansts.OLD_PWD, currPwd.getText().toString());
            data.put(Constansts.NEW_PWD, renewPwd.getText().toString());

            // Body shape:
            // {"type":"pass_change","App_Key":ROOMYS_APP_KEY,"data":{username,mobile_id,old_pass,new_pass}}.
            // The new password is taken from the re-entry field, which equals the new field once
            // the checks have passed.
            jsonObject.put(Constansts.TYPE, "pass_change");
            jsonObject.put(Constansts.APP_KEY, Constansts.ROOMYS_APP_KEY);
            jsonObject.put(Constansts.DATA, data);

            final ApiService retrofitService = retroClient.getBrokerNetworkApiService();
            TypedInput in = null;
            Log.d(TAG, "sending password change request");
            try {
                in = new TypedByteArray("application/json", jsonObject.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            retrofitService.updatePwd(PropertyManagerApp.token, in, new Callback<UpdatePwdResponse>() {

                @Override
                public void success(UpdatePwdResponse updatePwdResponse, Response response) {

                    // Dismissed before anything else, so every success outcome, including a null
                    // response, clears the progress dialog.
                    progressDialog.dismiss();
                    if (null != updatePwdResponse) {
                        UpdatePwdRSVP rsvp = updatePwdResponse.getRSVP();
                        // Any status other than 1 is treated as a login conflict and leads to the
                        // logout offer instead of an error message.
                        if (rsvp.getStatus() == 1) {
                            Toast.makeText(mContext, "Password updated successfully", Toast.LENGTH_SHORT).show();
                            // Kept for the next change, whose current password is checked against it.
                            userPreferences.edit().putString(Constansts.PWD, renewPwd.getText().toString()).apply();
                        } else {
                            final SingleButtonCustomDialog logoutDialog = SingleButtonCustomDialog.newInstance("Login Conflicts !!", "You will be logged out, login back to continue using the app.", "Logout");
                            // This dialog was dismissed before the request, so it has no fragment
                            // manager of its own any more; the activity's shows the logout dialog.
                            logoutDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "");
                            // The listener is attached after show and reacts only to a click on
                            // okBtn, which logs out through GeneralUtil with the saved activity.
                            logoutDialog.setBtnListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (v.getId() == R.id.okBtn) {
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
                    // As in the logout task, only NETWORK errors show a message; other kinds are
                    // only logged, and the stored password stays unchanged.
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
