/*
 * Displays the user's name, phone, email and picture from the broker_preference shared
 * preferences, with buttons to edit the profile, change the password, or open the settings and
 * inactive-customer pages in MainHolderActivity. showProfile rereads the preferences each time it
 * runs: once when the view is created and again on every update_profile broadcast while the view
 * exists. The receiver is registered in onCreateView and unregistered in onDestroyView, so those
 * two calls must stay paired.
 */
package in.pm.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.pm.android.R;
import in.pm.android.app.MainHolderActivity;
import in.pm.android.widgets.ChangePwdDialog;
import in.pm.android.widgets.EditProfileDialog;

/**
 * The logged-in user's own profile, read from "broker_preference" as LoginActivity stored it.
 * EditProfileDialog's "update_profile" broadcast refreshes it.
 */
public class UserProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Static holder behind getInstance, kept for as long as the process lives.
     */
    private static Fragment fragment;
    /**
     * Set in onCreateView from getActivity; showProfile, openPage and the receiver registration
     * all use it.
     */
    private Context mContext;
    private ImageView profilePic;
    private TextView nameTv, phoneTv, emailTv;

    /**
     * Reloads the profile on each update_profile broadcast, but only between onCreateView and
     * onDestroyView, while the views it fills exist.
     */
    private final BroadcastReceiver updateProfileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showProfile();
        }
    };

    public static Fragment getInstance() {
        // Created on the first call; every later call returns the same object.
        if (fragment == null) {
            fragment = new UserProfileFragment();
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        profilePic = (ImageView) view.findViewById(R.id.userProfilePic);
        nameTv = (TextView) view.findViewById(R.id.userNameTv);
        phoneTv = (TextView) view.findViewById(R.id.userPhoneTv);
        emailTv = (TextView) view.findViewById(R.id.userEmailTv);
        view.findViewById(R.id.editProfileBtn).setOnClickListener(this);
        view.findViewById(R.id.changePwdBtn).setOnClickListener(this);
        view.findViewById(R.id.settingsBtn).setOnClickListener(this);
        view.findViewById(R.id.inactiveCustomersBtn).setOnClickListener(this);
        // Runs only after the views above are found, because it writes into them.
        showProfile();
        // Registered once per created view, matching the one unregister in onDestroyView.
        mContext.registerReceiver(updateProfileReceiver, new IntentFilter("update_profile"));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same context as the registration; Android throws IllegalArgumentException for a
        // receiver that is not registered.
        mContext.unregisterReceiver(updateProfileReceiver);
    }

    private void showProfile() {
        SharedPreferences userPreferences = mContext.getSharedPreferences("broker_preference", Context.MODE_PRIVATE);
        // Missing keys read as empty strings, so a profile that was never saved shows blank
        // fields.
        nameTv.setText(userPreferences.getString("name", ""));
        phoneTv.setText(userPreferences.getString("phone", ""));
        emailTv.setText(userPreferences.getString("email", ""));
        String ppic = userPreferences.getString("ppic", "");
        // The server sends "null" when there is no picture.
        if (ppic != null && !ppic.isEmpty() && !ppic.equals("null")) {
            Picasso.with(mContext).load(ppic).placeholder(R.drawable.profile)
                    .error(R.drawable.profile).into(profilePic);
        } else {
            profilePic.setImageResource(R.drawable.profile);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with other ids do nothing.
        switch (v.getId()) {
            case R.id.editProfileBtn:
                new EditProfileDialog().show(getFragmentManager(), "editProfile");
                break;
            case R.id.changePwdBtn:
                new ChangePwdDialog().show(getFragmentManager(), "changePwd");
                break;
            case R.id.settingsBtn:
                openPage(MainHolderActivity.SETTINGS_FRAGMENT);
                break;
            case R.id.inactiveCustomersBtn:
                openPage(MainHolderActivity.INACTIVE_CUSTOMERS_LISTINGS);
                break;
        }
    }

    private void openPage(int page) {
        // The page code travels in the DISPLAY_PAGE extra, and MainHolderActivity picks the screen
        // from it.
        Intent intent = new Intent(mContext, MainHolderActivity.class);
        intent.putExtra(MainHolderActivity.DISPLAY_PAGE, page);
        startActivity(intent);
    }
}
