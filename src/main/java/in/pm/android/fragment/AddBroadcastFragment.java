/*
 * Collects a property broadcast from a form and posts it to the broker network service. initViews
 * binds every widget and registers this fragment as the listener for the spinners, radio groups,
 * checkboxes and the send button, so each choice is written straight into one shared Broadcast
 * object. The property-type spinner also shows or hides the form sections that fit the chosen
 * type. Free-text fields, the floor number and broker details from preferences are copied in only
 * when the button is pressed, and only after a network check and isAllFieldsComplete both pass.
 * Picking a location suggestion starts a Places lookup, which only logs, and a GetLatLong task,
 * which stores latitude and longitude in the same Broadcast.
 */
package in.pm.android.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.app.AddPropertyFragment;
import in.pm.android.app.GeneralUtil;
import in.pm.android.app.MainHolderActivity;
import in.pm.android.app.PlaceAutocompleteAdapter;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.model.Broadcast;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * The fragment itself is the listener for all four interfaces, so each callback switches on the id
 * of the view that fired it, and a view whose id has no case is ignored.
 */
public class AddBroadcastFragment extends Fragment implements
        RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = AddBroadcastFragment.class.getSimpleName();
    private RadioGroup postingTypeRg, buildingTypeRg, businessTypeRg, servantRoomRg,
            bhkRg, furnishingRg, isBuiltUpRg;
    private EditText floorSizeEditText, depositEditText, rentEditText, ratePerSqftEditText, plotSizeEditText;
    private EditText priceEditText, descriptionEditText, floorNoEt;
    private Spinner propertyTypeSpinner, vaastuSpinner, facingSpinner, citySpinner, powerBackupSpinner;
    private CheckBox carParkingCb, twpCb, securityCb, liftCb, groundCb;
    private Button broadcastBtn;
    private LinearLayout isBuiltupLayout, plotSizeLayout, floorsizeLayout;
    private LinearLayout servantLayout, ammenitiesLayout, powerBackupLayout;
    private LinearLayout rentLayout, priceLayout, depositLayout;
    private LinearLayout ratePerSqftLayout, facingLayout, floorNoLayout;
    private TextView floorLabel, bhkLabel, furnishingLabel;
    /**
     * One model instance is filled over the fragment's whole life. Listeners set values as choices
     * change, and sendBroadcast adds the text fields and serializes the whole object, so a value
     * set earlier stays until a later callback overwrites it.
     */
    private Broadcast broadcast = new Broadcast();
    private View mView;
    /**
     * These hold the last values read from the city and property-type spinners, including
     * placeholder entries starting with "Select", which are never copied into broadcast.
     */
    private String city, propertyType;
    /**
     * The dialog is created once in initViews, shown when sending starts, and dismissed in both
     * the success and failure callbacks.
     */
    private ProgressDialog progressDialog;
    /**
     * These are the two lists for the property-type spinner; the buildingTypeRg handler swaps
     * between them.
     */
    private ArrayAdapter<CharSequence> residentialArrayAdapter, commercialArrayAdapter;
    private Context mContext;
    private AutoCompleteTextView areaAutoCompleteTextView;
    private PlaceAutocompleteAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // mContext must be set before initViews, which builds the progress dialog and both spinner
        // adapters from it.
        mContext = getActivity();
        // The last argument is false because the returned view is attached by the fragment
        // framework, not by the inflater.
        mView = inflater.inflate(R.layout.fragment_add_broadcast, container, false);
        initViews(mView);
        return mView;
    }

    private void initViews(View mView) {
        progressDialog = AddPropertyFragment.createProgressDialog(mContext, "sending Broadcast...");
        postingTypeRg = (RadioGroup) mView.findViewById(R.id.postingTypeRg);
        buildingTypeRg = (RadioGroup) mView.findViewById(R.id.buildingTypeRg);
        businessTypeRg = (RadioGroup) mView.findViewById(R.id.businessTypeRg);
        servantRoomRg = (RadioGroup) mView.findViewById(R.id.servantRoomRg);
        bhkRg = (RadioGroup) mView.findViewById(R.id.bhkSelectRg);
        furnishingRg = (RadioGroup) mView.findViewById(R.id.furnishingRg);
        isBuiltUpRg = (RadioGroup) mView.findViewById(R.id.isBuiltUpRg);
        floorSizeEditText = (EditText) mView.findViewById(R.id.floorSizeEt);
        depositEditText = (EditText) mView.findViewById(R.id.depositEt);
        rentEditText = (EditText) mView.findViewById(R.id.rentEt);
        ratePerSqftEditText = (EditText) mView.findViewById(R.id.ratePerSqftEt);
        plotSizeEditText = (EditText) mView.findViewById(R.id.plotSizeEt);
        priceEditText = (EditText) mView.findViewById(R.id.priceEt);
        descriptionEditText = (EditText) mView.findViewById(R.id.descriptionEt);
        floorNoEt = (EditText) mView.findViewById(R.id.floorNoEt);
        propertyTypeSpinner = (Spinner) mView.findViewById(R.id.propertyTypeSpinner);
        vaastuSpinner = (Spinner) mView.findViewById(R.id.vaastuTypeSpinner);
        facingSpinner = (Spinner) mView.findViewById(R.id.facing_type_spinner);
        powerBackupSpinner = (Spinner) mView.findViewById(R.id.powerBackupSpinner);
        citySpinner = (Spinner) mView.findViewById(R.id.citySpinner);
        areaAutoCompleteTextView = (AutoCompleteTextView) mView.findViewById(R.id.locationActv);

        carParkingCb = (CheckBox) mView.findViewById(R.id.carParkingCb);
        twpCb = (CheckBox) mView.findViewById(R.id.twoWheelerParkCb);
        securityCb = (CheckBox) mView.findViewById(R.id.securityCb);
        liftCb = (CheckBox) mView.findViewById(R.id.liftCb);
        groundCb = (CheckBox) mView.findViewById(R.id.groundCb);
        broadcastBtn = (Button) mView.findViewById(R.id.broadcastBtn);
        isBuiltupLayout = (LinearLayout) mView.findViewById(R.id.isBuiltUpLayout);
        plotSizeLayout = (LinearLayout) mView.findViewById(R.id.plotSizeLayout);
        floorsizeLayout = (LinearLayout) mView.findViewById(R.id.floorsizeLayout);
        servantLayout = (LinearLayout) mView.findViewById(R.id.servantRoomLayout);
        ammenitiesLayout = (LinearLayout) mView.findViewById(R.id.ammenitiesLayout);
        powerBackupLayout = (LinearLayout) mView.findViewById(R.id.powerBackupLayout);
        rentLayout = (LinearLayout) mView.findViewById(R.id.rentLayout);
        depositLayout = (LinearLayout) mView.findViewById(R.id.depositLayout);
        priceLayout = (LinearLayout) mView.findViewById(R.id.priceLayout);
        ratePerSqftLayout = (LinearLayout) mView.findViewById(R.id.ratePerSqftLayout);
        facingLayout = (LinearLayout) mView.findViewById(R.id.facingLayout);
        floorNoLayout = (LinearLayout) mView.findViewById(R.id.floorNoLayout);
        floorLabel = (TextView) mView.findViewById(R.id.floorLabel);
        bhkLabel = (TextView) mView.findViewById(R.id.bhkLabel);
        furnishingLabel = (TextView) mView.findViewById(R.id.furnishingLabel);

        residentialArrayAdapter = ArrayAdapter.createFromResource(mContext, R.array.propertyTpeResidentialSpinner, android.R.layout.simple_spinner_item);
        commercialArrayAdapter = ArrayAdapter.createFromResource(mContext, R.array.propertyTpeCommercialSpinner, android.R.layout.simple_spinner_item);
        residentialArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        commercialArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        // The cast assumes the host is MainHolderActivity, which supplies the GoogleApiClient; any
        // other host throws ClassCastException here. Suggestions are biased to the bounds constant
        // in PropertyManagerApp, and no filter is passed.
        mAdapter = new PlaceAutocompleteAdapter(getActivity(),
                android.R.layout.simple_list_item_1, ((MainHolderActivity) getActivity()).getGoogleApiClient(), PropertyManagerApp.BOUNDS_GREATER_BANGALORE,
                null);
        areaAutoCompleteTextView.setAdapter(mAdapter);
        areaAutoCompleteTextView.setOnItemClickListener(mAutocompleteClickListener);
        // The residential list is shown until the commercial building type is chosen. The listener
        // is attached after setSelection, which is called with animate set to false.
        propertyTypeSpinner.setAdapter(residentialArrayAdapter);
        propertyTypeSpinner.setSelection(Integer.MIN_VALUE, false);
        propertyTypeSpinner.setOnItemSelectedListener(this);

        // All five spinners share onItemSelected, which tells them apart by view id.
        facingSpinner.setOnItemSelectedListener(this);
        citySpinner.setOnItemSelectedListener(this);
        powerBackupSpinner.setOnItemSelectedListener(this);
        vaastuSpinner.setOnItemSelectedListener(this);

        // Radio groups go to the RadioGroup overload of onCheckedChanged, while the checkboxes
        // below go to the CompoundButton overload; the two overloads are picked by parameter type.
        postingTypeRg.setOnCheckedChangeListener(this);
        buildingTypeRg.setOnCheckedChangeListener(this);
        businessTypeRg.setOnCheckedChangeListener(this);
        isBuiltUpRg.setOnCheckedChangeListener(this);
        servantRoomRg.setOnCheckedChangeListener(this);
        furnishingRg.setOnCheckedChangeListener(this);
        bhkRg.setOnCheckedChangeListener(this);

        carParkingCb.setOnCheckedChangeListener(this);
        twpCb.setOnCheckedChangeListener(this);
        securityCb.setOnCheckedChangeListener(this);
        liftCb.setOnCheckedChangeListener(this);
        groundCb.setOnCheckedChangeListener(this);

        broadcastBtn.setOnClickListener(this);
    }

    /**
     * Listener that handles checkbox selections.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each amenity checkbox copies its checked state into the matching boolean of broadcast,
        // and groundCb also controls the floor number field.
        switch (buttonView.getId()) {
            case R.id.groundCb:
                // Checking stores "Ground" as the floor and locks the floor number field.
                // Unchecking only unlocks the field and leaves "Ground" stored, until
                // sendBroadcast replaces it with the typed number.
                if (isChecked) {
                    broadcast.setFloor("Ground");
                    floorNoEt.setEnabled(false);
                } else {
                    floorNoEt.setEnabled(true);
                }
                break;
            case R.id.securityCb:
                if (isChecked) {
                    broadcast.setSecurity(true);
                } else {
                    broadcast.setSecurity(false);
                }
                break;
            case R.id.liftCb:
                if (isChecked) {
                    broadcast.setLift(true);
                } else {
                    broadcast.setLift(false);
                }
                break;
            case R.id.twoWheelerParkCb:
                if (isChecked) {
                    broadcast.setTwoWheelerParking(true);
                } else {
                    broadcast.setTwoWheelerParking(false);
                }
                break;
            case R.id.carParkingCb:
                if (isChecked) {
                    broadcast.setCarParking(true);
                } else {
                    broadcast.setCarParking(false);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.broadcastBtn:
                // The network check runs before validation. Without a connection, only the alert
                // appears and no field messages are shown.
                if (GeneralUtil.isNetworkAvailable(mContext)) {
                    if (isAllFieldsComplete())
                        sendBroadcast();
                } else {
                    GeneralUtil.showInternetDisabledAlertToUser(mContext);
                }
                break;
        }
    }

    private void sendBroadcast() {
        // The dialog is shown before the request and stays up until one of the Retrofit callbacks
        // dismisses it.
        progressDialog.show();
        // Text fields are read only here, at send time, and an empty field is stored as an empty
        // string. Fields inside hidden layouts are still read, so a value typed before the
        // property type changed is sent as well.
        broadcast.setArea(areaAutoCompleteTextView.getText().toString());
        broadcast.setRent(rentEditText.getText().toString());
        broadcast.setDeposit(depositEditText.getText().toString());
        broadcast.setPrice(priceEditText.getText().toString());
        broadcast.setRatePerSqft(ratePerSqftEditText.getText().toString());
        broadcast.setIsShortlisted(false);
        broadcast.setDescription(descriptionEditText.getText().toString());
        broadcast.setPlotSize(plotSizeEditText.getText().toString());
        broadcast.setFloorSize(floorSizeEditText.getText().toString());
        // When ground is checked, the "Ground" value set by the checkbox listener is kept;
        // otherwise the typed floor number overrides whatever was stored.
        if (!groundCb.isChecked()) {
            broadcast.setFloor(floorNoEt.getText().toString());
        }
        // Broker identity fields come from the "broker_preference" file.
        // A missing key is sent as an empty string.
        broadcast.setPpic(getActivity().getSharedPreferences("broker_preference", Context.MODE_PRIVATE).getString
                ("ppic", ""));
        broadcast.setRating(getActivity().getSharedPreferences("broker_preference", Context.MODE_PRIVATE).getString
                ("rating", ""));
        broadcast.setUsername(getActivity().getSharedPreferences("broker_preference", Context.MODE_PRIVATE).getString
                ("user_id", ""));
        broadcast.setName(getActivity().getSharedPreferences("broker_preference", Context.MODE_PRIVATE).getString
                ("name", ""));
        broadcast.setPhone(getActivity().getSharedPreferences("broker_preference", Context.MODE_PRIVATE).getString
                ("phone", ""));
        RetrofitClient retroClient = new RetrofitClient();
        JSONObject body = new JSONObject();

        // Gson turns the model into JSON text, which is parsed back into a JSONObject so that it
        // nests as an object under "data" rather than as an escaped string.
        Gson converter = new Gson();
        String objString = converter.toJson(broadcast);
        JSONObject data = null;
        try {
            data = new JSONObject(objString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // mobile_id sits beside data at the top level, so the body has the form {"mobile_id": ...,
        // "data": {...}}.
        String mobileId = getActivity().getSharedPreferences("broker_preference", Context.MODE_PRIVATE).getString
                ("mobile_id", "");
        try {
            body.put("mobile_id", mobileId);
            body.put("data", data);

            ApiService brokerNetworkApiService = retroClient.getBrokerNetworkApiService();

            TypedInput typedBody = null;
            Log.d(TAG, "json data sending " + data.toString());
            try {
                // The body is passed as raw UTF-8 bytes tagged application/json, so Retrofit sends
                // it as-is instead of running it through a converter.
                typedBody = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The request is authorized with the app-wide token held in PropertyManagerApp, and
            // the result comes back through one of the two callbacks below.
            brokerNetworkApiService.sendBroadcast(PropertyManagerApp.token, typedBody, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    progressDialog.dismiss();
                    // On success the host activity is closed. getActivity() is checked because the
                    // fragment may have been detached while the request was in flight.
                    if (response != null && getActivity() != null) {
                        getActivity().finish();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    progressDialog.dismiss();
                    Log.d(TAG, "error = " + retrofitError.toString());

                    // Only network-kind errors get a toast. HTTP and conversion errors are just
                    // logged and the dialog dismissed, which leaves the form open for another try.
                    if (retrofitError.getKind() != null && retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)
                            && getActivity() != null) {
                        Toast.makeText(getActivity(), "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each case reads the string at the chosen position and returns early on entries starting
        // with "Select", so picking a placeholder leaves any value stored earlier in place.
        switch (parent.getId()) {
            case R.id.propertyTypeSpinner:
                propertyType = (String) parent.getAdapter().getItem(position);
                if (propertyType.startsWith("Select")) return;

                // The blocks below are separate ifs, not else-ifs. Each begins with
                // makeAllFieldsVisible, so when a name passes several tests, only the hiding done
                // by the last matching block remains. The first four tests match whole names and
                // ignore case; the contains tests match case-sensitive substrings.
                broadcast.setPropertyType(propertyType);
                // For an apartment, floor size, floor number and amenities stay visible, while the
                // plot and built-up sections are hidden.
                if (propertyType.equalsIgnoreCase("Multi Storey Apartment")) {
                    makeAllFieldsVisible();
                    isBuiltupLayout.setVisibility(View.GONE);
                    plotSizeLayout.setVisibility(View.GONE);
                }
                if (propertyType.equalsIgnoreCase("Builder Floor")) {
                    makeAllFieldsVisible();
                    floorsizeLayout.setVisibility(View.GONE);
                    isBuiltupLayout.setVisibility(View.GONE);
                }
                // For a house, the floor fields, the lift checkbox and the servant room are
                // hidden. Plot size stays visible.
                if (propertyType.equalsIgnoreCase("Independent House")) {
                    makeAllFieldsVisible();
                    floorsizeLayout.setVisibility(View.GONE);
                    isBuiltupLayout.setVisibility(View.GONE);
                    floorLabel.setVisibility(View.GONE);
                    liftCb.setVisibility(View.GONE);
                    floorNoLayout.setVisibility(View.GONE);
                    servantLayout.setVisibility(View.GONE);
                }
                if (propertyType.equalsIgnoreCase("Plot")) {
                    makeAllFieldsVisible();
                    floorsizeLayout.setVisibility(View.GONE);
                    isBuiltupLayout.setVisibility(View.GONE);
                    floorLabel.setVisibility(View.GONE);
                    floorNoLayout.setVisibility(View.GONE);
                    bhkLabel.setVisibility(View.GONE);
                    bhkRg.setVisibility(View.GONE);
                    servantLayout.setVisibility(View.GONE);
                    ammenitiesLayout.setVisibility(View.GONE);
                    furnishingLabel.setVisibility(View.GONE);
                    furnishingRg.setVisibility(View.GONE);
                    powerBackupLayout.setVisibility(View.GONE);

                }
                // This hides the same sections as Plot, plus price and rate per sqft. For a sale,
                // no amount field is left showing; for rent, rent and deposit stay visible.
                if (propertyType.contains("JV")) {
                    makeAllFieldsVisible();
                    floorsizeLayout.setVisibility(View.GONE);
                    isBuiltupLayout.setVisibility(View.GONE);
                    floorLabel.setVisibility(View.GONE);
                    floorNoLayout.setVisibility(View.GONE);
                    bhkLabel.setVisibility(View.GONE);
                    bhkRg.setVisibility(View.GONE);
                    servantLayout.setVisibility(View.GONE);
                    ammenitiesLayout.setVisibility(View.GONE);
                    furnishingLabel.setVisibility(View.GONE);
                    furnishingRg.setVisibility(View.GONE);
                    powerBackupLayout.setVisibility(View.GONE);

                    priceLayout.setVisibility(View.GONE);
                    ratePerSqftLayout.setVisibility(View.GONE);
                }
                // Unlike Plot, Farm keeps the built-up question and power backup visible but hides
                // plot size and facing.
                if (propertyType.contains("Farm")) {
                    makeAllFieldsVisible();
                    servantLayout.setVisibility(View.GONE);
                    floorLabel.setVisibility(View.GONE);
                    floorNoLayout.setVisibility(View.GONE);
                    floorsizeLayout.setVisibility(View.GONE);
                    bhkLabel.setVisibility(View.GONE);
                    bhkRg.setVisibility(View.GONE);
                    ammenitiesLayout.setVisibility(View.GONE);
                    furnishingLabel.setVisibility(View.GONE);
                    furnishingRg.setVisibility(View.GONE);
                    facingLayout.setVisibility(View.GONE);
                    plotSizeLayout.setVisibility(View.GONE);
                }
                if (propertyType.contains("Industrial")) {
                    makeAllFieldsVisible();
                    bhkLabel.setVisibility(View.GONE);
                    bhkRg.setVisibility(View.GONE);
                }
                if (propertyType.contains("Commercial")) {
                    makeAllFieldsVisible();
                    floorLabel.setVisibility(View.GONE);
                    floorNoLayout.setVisibility(View.GONE);
                    bhkLabel.setVisibility(View.GONE);
                    bhkRg.setVisibility(View.GONE);
                }
                // Office keeps the floor and furnishing sections and hides only plot, built-up and
                // BHK.
                if (propertyType.contains("Office")) {
                    makeAllFieldsVisible();
                    plotSizeLayout.setVisibility(View.GONE);
                    isBuiltupLayout.setVisibility(View.GONE);
                    bhkLabel.setVisibility(View.GONE);
                    bhkRg.setVisibility(View.GONE);
                }
                if (propertyType.contains("Ware")) {        //godown
                    makeAllFieldsVisible();
                    isBuiltupLayout.setVisibility(View.GONE);
                    floorLabel.setVisibility(View.GONE);
                    floorNoLayout.setVisibility(View.GONE);
                    furnishingRg.setVisibility(View.GONE);
                    furnishingLabel.setVisibility(View.GONE);
                    ammenitiesLayout.setVisibility(View.GONE);
                    facingLayout.setVisibility(View.GONE);
                    bhkLabel.setVisibility(View.GONE);
                    bhkRg.setVisibility(View.GONE);
                }
                // "IT" is a case-sensitive substring test, so it matches any type name containing
                // those two capital letters in a row.
                if (propertyType.contains("IT")) {
                    makeAllFieldsVisible();
                    plotSizeLayout.setVisibility(View.GONE);
                    isBuiltupLayout.setVisibility(View.GONE);
                    floorLabel.setVisibility(View.GONE);
                    floorNoLayout.setVisibility(View.GONE);
                    furnishingRg.setVisibility(View.GONE);
                    furnishingLabel.setVisibility(View.GONE);
                    ammenitiesLayout.setVisibility(View.GONE);
                    facingLayout.setVisibility(View.GONE);
                    powerBackupLayout.setVisibility(View.GONE);
                    bhkLabel.setVisibility(View.GONE);
                    bhkRg.setVisibility(View.GONE);
                }
                if (propertyType.contains("Shop")) {
                    makeAllFieldsVisible();
                    plotSizeLayout.setVisibility(View.GONE);
                    isBuiltupLayout.setVisibility(View.GONE);
                    floorLabel.setVisibility(View.GONE);
                    floorNoLayout.setVisibility(View.GONE);
                    furnishingRg.setVisibility(View.GONE);
                    furnishingLabel.setVisibility(View.GONE);
                    ammenitiesLayout.setVisibility(View.GONE);
                    facingLayout.setVisibility(View.GONE);
                    bhkLabel.setVisibility(View.GONE);
                    bhkRg.setVisibility(View.GONE);
                }
                if (propertyType.contains("Retail")) {
                    makeAllFieldsVisible();
                    plotSizeLayout.setVisibility(View.GONE);
                    isBuiltupLayout.setVisibility(View.GONE);
                    floorLabel.setVisibility(View.GONE);
                    floorNoLayout.setVisibility(View.GONE);
                    furnishingRg.setVisibility(View.GONE);
                    furnishingLabel.setVisibility(View.GONE);
                    ammenitiesLayout.setVisibility(View.GONE);
                    facingLayout.setVisibility(View.GONE);

                    bhkLabel.setVisibility(View.GONE);
                    bhkRg.setVisibility(View.GONE);
                }
                break;
            case R.id.citySpinner:
                // City is stored only for a real entry; until one is picked, broadcast's city
                // stays as it was, and isAllFieldsComplete checks for that.
                city = (String) parent.getAdapter().getItem(position);
                if (city.startsWith("Select")) return;
                broadcast.setCity(city);
                break;
            case R.id.powerBackupSpinner:
                // Power backup, vaastu and facing follow the same pattern: a placeholder is
                // skipped, and any other entry is stored as its displayed text.
                String power = (String) parent.getAdapter().getItem(position);
                if (power.startsWith("Select")) return;
                broadcast.setPowerBackup(power);
                break;
            case R.id.vaastuTypeSpinner:
                String vaastu = (String) parent.getAdapter().getItem(position);
                if (vaastu.startsWith("Select")) return;
                broadcast.setVaastu(vaastu);
                break;
            case R.id.facing_type_spinner:
                String facing = (String) parent.getAdapter().getItem(position);
                if (facing.startsWith("Select")) return;
                broadcast.setFacing(facing);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // For text-valued groups, the stored value is the label of the checked button, looked up
        // in mView by checkedId.
        switch (group.getId()) {
            case R.id.postingTypeRg:
                broadcast.setPostingType(((RadioButton) mView.findViewById(checkedId)).getText().toString());
                // The saleRb label flips between "Sale" and "Buy" with the posting type.
                // businessTypeRg stores the button text, so a business type picked after this
                // change stores the new label, while one picked before keeps the old label.
                if (checkedId == R.id.inventoryRb) {
                    ((RadioButton) mView.findViewById(R.id.saleRb)).setText("Sale");
                } else {
                    ((RadioButton) mView.findViewById(R.id.saleRb)).setText("Buy");
                }
                break;
            case R.id.buildingTypeRg:
                // Swapping the adapter changes the listed types, so the property type stored from
                // the old list is dropped until an item is picked from the new one.
                if (checkedId == R.id.commercialRb) {
                    propertyTypeSpinner.setAdapter(commercialArrayAdapter);
                    bhkRg.setVisibility(View.GONE);
                    bhkLabel.setVisibility(View.GONE);
                } else {
                    bhkRg.setVisibility(View.VISIBLE);
                    bhkLabel.setVisibility(View.VISIBLE);
                    propertyTypeSpinner.setAdapter(residentialArrayAdapter);
                }
                broadcast.setAccomodationType(((RadioButton) mView.findViewById(checkedId)).getText().toString());
                broadcast.setPropertyType("");
                break;
            case R.id.businessTypeRg:
                // Rent shows rent and deposit and hides price, and any other choice does the
                // reverse. makeAllFieldsVisible reads the same group, so a later property-type
                // change keeps this split.
                if (checkedId == R.id.rentRb) {
                    priceLayout.setVisibility(View.GONE);
                    rentLayout.setVisibility(View.VISIBLE);
                    depositLayout.setVisibility(View.VISIBLE);
                } else {
                    priceLayout.setVisibility(View.VISIBLE);
                    rentLayout.setVisibility(View.GONE);
                    depositLayout.setVisibility(View.GONE);
                }
                broadcast.setBusinessType(((RadioButton) mView.findViewById(checkedId)).getText().toString());
                break;
            case R.id.bhkSelectRg:
                // Two buttons map to fixed strings, "5" and "1 RK"; every other button stores its
                // label exactly as shown.
                if (checkedId == R.id.fiveBhkRb) {
                    broadcast.setBhk("5");
                }
                else if (checkedId == R.id.oneRkRb) {
                    broadcast.setBhk("1 RK");
                }
                else {
                    broadcast.setBhk(((RadioButton) mView.findViewById(checkedId)).getText().toString());
                    Log.d("house size","size is = "+broadcast.getBhk());
                }
                break;
            case R.id.furnishingRg:
                broadcast.setFurnishing(((RadioButton) mView.findViewById(checkedId)).getText().toString());
                break;
            case R.id.servantRoomRg:
                // Any checked button other than the yes button stores false. The same holds for
                // isBuiltUpRg below.
                if (checkedId == R.id.servantYesRb) {
                    broadcast.setServantRoom(true);
                } else {
                    broadcast.setServantRoom(false);
                }
                break;
            case R.id.isBuiltUpRg:
                if (checkedId == R.id.isBuiltUpYesRb) {
                    broadcast.setIsBuiltUp(true);
                } else {
                    broadcast.setIsBuiltUp(false);
                }
                break;
        }
    }

    /**
     * Resets the fields that the property-type blocks hide, as the baseline for each block. Rent
     * and deposit versus price follow the current business type.
     */
    private void makeAllFieldsVisible() {
        if (businessTypeRg.getCheckedRadioButtonId() == R.id.rentRb) {
            rentLayout.setVisibility(View.VISIBLE);
            depositLayout.setVisibility(View.VISIBLE);
            priceLayout.setVisibility(View.GONE);
        } else {
            rentLayout.setVisibility(View.GONE);
            depositLayout.setVisibility(View.GONE);
            priceLayout.setVisibility(View.VISIBLE);
        }
        // Every view that some property-type block hides is reset here. Rent, deposit and price
        // are handled by the branch above instead, so that reset follows the business type.
        plotSizeLayout.setVisibility(View.VISIBLE);
        isBuiltupLayout.setVisibility(View.VISIBLE);
        floorsizeLayout.setVisibility(View.VISIBLE);
        floorLabel.setVisibility(View.VISIBLE);
        floorNoLayout.setVisibility(View.VISIBLE);
        liftCb.setVisibility(View.VISIBLE);
        servantLayout.setVisibility(View.VISIBLE);
        bhkLabel.setVisibility(View.VISIBLE);
        bhkRg.setVisibility(View.VISIBLE);
        servantLayout.setVisibility(View.VISIBLE);
        ammenitiesLayout.setVisibility(View.VISIBLE);
        furnishingLabel.setVisibility(View.VISIBLE);
        furnishingRg.setVisibility(View.VISIBLE);
        powerBackupLayout.setVisibility(View.VISIBLE);
        ratePerSqftLayout.setVisibility(View.VISIBLE);
        facingLayout.setVisibility(View.VISIBLE);
    }

    private boolean isAllFieldsComplete() {
        // The checks run in a fixed order and stop at the first gap, so one click reports one
        // missing item. For example, with posting and building types chosen but no business type,
        // focus goes to businessTypeRg, that toast appears, and the later checks are not reached.
        boolean allRequiredFieldsAreFilled = false;
        if (postingTypeRg.getCheckedRadioButtonId() == -1) {
            postingTypeRg.requestFocus();
            Toast.makeText(getActivity(), "Select what u want to add for", Toast.LENGTH_SHORT).show();
        } else if (buildingTypeRg.getCheckedRadioButtonId() == -1) {
            buildingTypeRg.requestFocus();
            Toast.makeText(getActivity(), "Select building type", Toast.LENGTH_SHORT).show();
        } else if (businessTypeRg.getCheckedRadioButtonId() == -1) {
            businessTypeRg.requestFocus();
            Toast.makeText(getActivity(), "Select business type", Toast.LENGTH_SHORT).show();
        } else if (areaAutoCompleteTextView.getText().toString().isEmpty()) {
                areaAutoCompleteTextView.setError("Select location");
                areaAutoCompleteTextView.requestFocus();
        } else if (broadcast.getPropertyType().isEmpty()) {
            propertyTypeSpinner.requestFocus();
            Toast.makeText(getActivity(), "Select property type", Toast.LENGTH_SHORT).show();
        } else if (broadcast.getCity().isEmpty()) {
            citySpinner.requestFocus();
            Toast.makeText(getActivity(), "Select city", Toast.LENGTH_SHORT).show();
        } else {
            allRequiredFieldsAreFilled = true;
        }

        return allRequiredFieldsAreFilled;
    }

    /**
     * Listener that handles selections from suggestions from the AutoCompleteTextView that
     * displays Place suggestions.
     * Gets the place id of the selected item and issues a request to the Places Geo Data API
     * to retrieve more details about the place.
     *
     * @see com.google.android.gms.location.places.GeoDataApi#getPlaceById(com.google.android.gms.common.api.GoogleApiClient,
     * String...)
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // One tap starts two independent lookups: the Places request, whose callback only logs
            // or warns, and GetLatLong, which resolves and stores the coordinates.
            final PlaceAutocompleteAdapter.PlaceAutocomplete item = mAdapter.getItem(position);
            final String placeId = String.valueOf(item.placeId);
            final String landmark = String.valueOf(item.description);
            Log.i(TAG, "Autocomplete item selected: " + item.description);

            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(((MainHolderActivity) getActivity()).mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
            // The task runs in the background. Until it finishes, broadcast keeps the lat/lng
            // stored before, and a send in that window carries those values.
            new GetLatLong(landmark, placeId).execute();
            Log.i(TAG, "Called getPlaceById to get Place details for " + item.placeId);
        }
    };

    /**
     * Callback for results from a Places Geo Data API query that logs the first place result.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // The buffer is released on both the failure path and the normal path, as PlaceBuffer
            // holds data that must be freed after use.
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Log.e(TAG, "Place query did not complete. Error: " + places.getStatus().toString
                        ());
                places.release();
                return;
            }

            // places.get(0) may throw for an invalid landmark
            Place place = null;
            try {
                place = places.get(0);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                // The toast is the only feedback for an invalid landmark; the area text and stored
                // coordinates are not cleared here.
                Toast.makeText(getActivity(), "Invalid landmark", Toast.LENGTH_SHORT).show();
            }

            if (place != null) {
                Log.i(TAG, "Place details received: " + place.getName());
            }

            places.release();
        }
    };

    /**
     * Resolves the coordinates for a place id off the main thread and writes them into the
     * enclosing fragment's broadcast when done.
     */
    class GetLatLong extends AsyncTask<String, String, LatLng> {
        String strAddress, place_id;

        public GetLatLong(String strAddress, String place_id) {
            this.strAddress = strAddress;
            this.place_id = place_id;
        }

        @Override
        protected LatLng doInBackground(String... params) {
            Log.d("latlng,doInBackground", "place id = " + place_id);
            return GeneralUtil.getLatLongFromPlaceId(place_id);
        }

        @Override
        protected void onPostExecute(LatLng latLng) {
            // This runs on the main thread, the same thread as the form listeners and
            // sendBroadcast. A null result leaves the previous lat/lng unchanged. Coordinates are
            // stored as decimal strings, so a latitude of 12.97 becomes "12.97".
            super.onPostExecute(latLng);
            Log.d("GetAddrFrmServrTask", "setAddress = " + strAddress);
            if (latLng != null) {
                broadcast.setLat("" + latLng.latitude);
                broadcast.setLng("" + latLng.longitude);
                Log.i("inside address task ", latLng.latitude + "  " + latLng.longitude);
            }
            Log.d("GetLatLong", "setLat=" + broadcast.getLat() + " and setLong=" + broadcast.getLng());
        }
    }

}
