/*
 * Lets the user switch handling of calls from unknown numbers on or off with one checkbox. The
 * choice is stored as "settingState" in the "settingsPreference" preferences and applied by
 * enabling or disabling the UnknownCallReceiver component through the package manager. Like the
 * tab fragments, one instance is shared through getInstance().
 */
package in.pm.android.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import in.pm.android.R;
import in.pm.android.receiver.UnknownCallReceiver;

public class UnknownNumberFragment extends Fragment  {

    private Context mContext;
    private static final String TAG = UnknownNumberFragment.class.getSimpleName();
    private CheckBox disableCb;
    private TextView descrTv;
    private boolean savedSettingState;
    private static Fragment fragment;
    private SharedPreferences settingsPreferences;


    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static Fragment getInstance(){
        if(fragment == null){
            fragment = new UnknownNumberFragment();
        }
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContext = getActivity();
        View mView = inflater.inflate(R.layout.fragment_settings_layout, container, false);
        disableCb = (CheckBox) mView.findViewById(R.id.enableDisableCb);
        descrTv = (TextView) mView.findViewById(R.id.settingsDescriptionTv);
        settingsPreferences = mContext.getSharedPreferences("settingsPreference", Context.MODE_PRIVATE);
        // Defaults to false when nothing has been saved, so the box starts unchecked and the
        // component state is not touched when the view opens.
        savedSettingState = settingsPreferences.getBoolean("settingState", false);
        Log.d(TAG, "settings saved state is " + savedSettingState);
        // The box is restored before the listener is attached, so restoring it does not fire
        // onCheckedChanged and apply the component setting again.
        if(savedSettingState){
            disableCb.setChecked(true);
        }

        disableCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // DONT_KILL_APP keeps the app process running while the receiver's enabled
                    // state changes.
                    mContext.getPackageManager().setComponentEnabledSetting(
                            new ComponentName(mContext,
                                    UnknownCallReceiver.class),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                    settingsPreferences.edit().putBoolean("settingState", true).apply();
                    // apply() writes to disk in the background but updates the in-memory value at
                    // once, so this log already shows the new state.
                    Log.d(TAG, "settings saved state after change is " + settingsPreferences.getBoolean("settingState", true));

                } else {
                    mContext.getPackageManager().setComponentEnabledSetting(
                           new ComponentName(mContext,
                                    UnknownCallReceiver.class),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                    settingsPreferences.edit().putBoolean("settingState", false).apply();
                    Log.d(TAG, "settings saved state after change is " + settingsPreferences.getBoolean("settingState", true));

                }
            }
        });

        return mView;
    }
}
