/*
 * Shows a form to add a new customer or edit an existing one, then sends the customer to a server
 * and saves it in a local database. onCreate takes an optional Customer and phone number from the
 * arguments; onCreateView binds the form, attaches place autocomplete, and fills the fields when
 * the customer has a positive id. Radio changes and the picked place's coordinates write straight
 * into the shared mCustomer. The save click copies the text fields, requires coordinates from a
 * picked area, and posts the customer as JSON. On status "1" the customer is stored through the
 * DAO and the host activity finishes.
 */
package in.pm.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.AddCustomerResponse;
import in.pm.android.model.Customer;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class AddCustomerFragment extends Fragment implements View.OnClickListener, RadioGroup
        .OnCheckedChangeListener {
    /**
     * Bundle key for the serialized Customer to edit; the phone number travels under the literal
     * key "number".
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Only getInstance caches into this field. newInstance builds a separate fragment each time
     * and leaves it untouched.
     */
    private static Fragment fragment;
    private static final String TAG = AddCustomerFragment.class.getSimpleName();
    private String mParam1;
    private String mParam2;
    EditText mOwnerName, mOwnerNumber, mRentEntry, mDepositEntry,
            mRoommateCountEntry;
    RadioGroup mBhkSelect, mHouseTypeSelect, mPropertyForSelect;
    RoomysDatabaseHelper dbHelper;
    Dao<Customer, Long> mCustomerDao;
    private View mRootView;
    /**
     * The customer being built or edited. onCreate may swap in the argument customer, and the
     * radio listeners, the place task and the save click all write into this one object, so values
     * set earlier persist until save.
     */
    Customer mCustomer = new Customer();
    Button mSaveCustomer;
    /**
     * Starts empty, but after onCreate it is null when arguments exist without a "number" entry;
     * onCreateView checks for that.
     */
    String mobileNumber = "";
    private ProgressDialog pDialog;
    private AutoCompleteTextView areaAutoCompleteTextView;
    private PlaceAutocompleteAdapter mAdapter;

    /**
     * Lazily creates one shared instance without arguments, so onCreate keeps the default new
     * Customer and no preset number.
     */
    public static Fragment getInstance() {
        if (fragment == null) {
            fragment = new AddCustomerFragment();
        }
        return fragment;
    }

    /**
     * Stores the customer (which may be null) and a phone number in the arguments. A non-null
     * customer replaces the default mCustomer in onCreate.
     */
    public static AddCustomerFragment newInstance(Customer param1, String unknwNumber) {
        AddCustomerFragment fragment = new AddCustomerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        args.putString("number", unknwNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public AddCustomerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            Customer mParam1 = (Customer) getArguments().getSerializable(ARG_PARAM1);
            mobileNumber = getArguments().getString("number");
            // A null customer argument keeps the fresh Customer created with the field.
            if (mParam1 != null) {
                mCustomer = mParam1;
            }
        }
        // The helper opened here is closed in onDestroy; onCreateView takes the customer DAO from
        // it.
        dbHelper = new RoomysDatabaseHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        mCustomerDao = dbHelper.getCustomerDao();
        mRootView = inflater.inflate(R.layout.fragment_add_customer, container, false);
        mOwnerName = (EditText) mRootView.findViewById(R.id.owner_name_entry);
        mOwnerNumber = (EditText) mRootView.findViewById(R.id.owner_number_entry);
        mRentEntry = (EditText) mRootView.findViewById(R.id.required_rent_value);
        mDepositEntry = (EditText) mRootView.findViewById(R.id.required_deposit_value);
        mSaveCustomer = (Button) mRootView.findViewById(R.id.save_customer);
        mRoommateCountEntry = (EditText) mRootView.findViewById(R.id.no_of_people_entry);
        mBhkSelect = (RadioGroup) mRootView.findViewById(R.id.bhk_container);
        mHouseTypeSelect = (RadioGroup) mRootView.findViewById(R.id.house_type_select);
        areaAutoCompleteTextView = (AutoCompleteTextView) mRootView.findViewById(R.id.searchView);
        mSaveCustomer = (Button) mRootView.findViewById(R.id.save_customer);
        mPropertyForSelect = (RadioGroup) mRootView.findViewById(R.id.property_for_select);
        mHouseTypeSelect.setOnCheckedChangeListener(this);
        mBhkSelect.setOnCheckedChangeListener(this);
        mPropertyForSelect.setOnCheckedChangeListener(this);
        mSaveCustomer.setOnClickListener(this);
        //set google places adapter
        areaAutoCompleteTextView.setThreshold(1);
        // The cast means this fragment only works inside MainHolderActivity, which supplies the
        // Google API client used for suggestions.
        mAdapter = new PlaceAutocompleteAdapter(getActivity(),
                android.R.layout.simple_list_item_1, ((MainHolderActivity) getActivity()).getGoogleApiClient(),
                PropertyManagerApp.BOUNDS_GREATER_BANGALORE, null);

        areaAutoCompleteTextView.setAdapter(mAdapter);
        areaAutoCompleteTextView.setOnItemClickListener(mAutocompleteClickListener);
        // A passed-in number prefills the field, but for an existing customer initAllFields runs
        // next and overwrites it with the stored contact.
        if (mobileNumber != null && !mobileNumber.isEmpty()) {
            mOwnerNumber.setText(mobileNumber);
        }
        // A positive id marks an existing customer to edit. A null or non-positive id leaves the
        // form blank.
        if (mCustomer.getId() != null && mCustomer.getId() > 0) {
            initAllFields();
        }
        return mRootView;
    }

    /**
     * Copies mCustomer into the form. House type, property-for and house size must be non-null
     * here, or toLowerCase throws. The radio listeners are already attached, so each check() below
     * also fires onCheckedChanged, which writes a value back into mCustomer.
     */
    private void initAllFields() {
        mOwnerName.setText(mCustomer.getName());
        mOwnerNumber.setText(mCustomer.getContactNo());
        mRentEntry.setText(mCustomer.getRent());
        mDepositEntry.setText(mCustomer.getDeposit());
        mRoommateCountEntry.setText(mCustomer.getRoommateCount());
        areaAutoCompleteTextView.setText(mCustomer.getAddress());

        // Any value other than independent or apartment, such as a stored "Independent/Apartment",
        // falls through to the either button.
        if (mCustomer.getHouseType().toLowerCase().equals("independent")) {
            mHouseTypeSelect.check(R.id.independent);
        } else if (mCustomer.getHouseType().toLowerCase().equals("apartment")) {
            mHouseTypeSelect.check(R.id.apartment);
        } else {
            mHouseTypeSelect.check(R.id.either);
        }
        // Unlike the other two groups, a value matching none of the three leaves this group
        // unchecked, and the save check then asks the user to choose.
        if (mCustomer.getProperty_for().toLowerCase().equals("family")) {
            mPropertyForSelect.check(R.id.family);
        } else if (mCustomer.getProperty_for().toLowerCase().equals("bachelor")) {
            mPropertyForSelect.check(R.id.bachelor);
        } else if (mCustomer.getProperty_for().toLowerCase().equals("either")) {
            mPropertyForSelect.check(R.id._property_for_either);
        }
        // Sizes other than 1 to 4 select five_bhk. For example, a stored "6" checks five_bhk, and
        // the listener then writes "5" back into mCustomer.
        if (mCustomer.getHouseSize().toLowerCase().equals("1")) {
            mBhkSelect.check(R.id.one_bhk);
        } else if (mCustomer.getHouseSize().toLowerCase().equals("2")) {
            mBhkSelect.check(R.id.two_bhk);
        } else if (mCustomer.getHouseSize().toLowerCase().equals("3")) {
            mBhkSelect.check(R.id.three_bhk);
        } else if (mCustomer.getHouseSize().toLowerCase().equals("4")) {
            mBhkSelect.check(R.id.four_bhk);
        } else {
            mBhkSelect.check(R.id.five_bhk);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.bhk_container:
                // Five BHK is stored as "5" whatever its label says. Other sizes store the button
                // text, which initAllFields later compares with "1" to "4".
                if (checkedId == R.id.five_bhk) {
                    mCustomer.setHouseSize("5");
                } else {
                    mCustomer.setHouseSize(((RadioButton) group.findViewById(checkedId)).getText()
                            .toString());
                }
                break;
            case R.id.property_for_select:
                if (mPropertyForSelect.getCheckedRadioButtonId() == R.id._property_for_either) {
                    // Choosing either stores the combined "Bachelor/Family", and the house type
                    // group does the same with "Independent/Apartment".
                    mCustomer.setProperty_for("Bachelor/Family");
                } else {
                    mCustomer.setProperty_for(((RadioButton) group.findViewById(checkedId))
                            .getText().toString());
                }
                break;
            case R.id.house_type_select:
                if (mHouseTypeSelect.getCheckedRadioButtonId() == R.id.either) {
                    mCustomer.setHouseType("Independent/Apartment");
                } else {
                    mCustomer.setHouseType(((RadioButton) group.findViewById(checkedId)).getText()
                            .toString());
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_customer:
                // Without a network nothing is validated or sent; the user sees the
                // disabled-internet alert instead.
                if (GeneralUtil.isNetworkAvailable(getActivity())) {
                    if (isAllFieldsComplete()) {
                        // Text fields are copied into mCustomer only here, after validation
                        // passes, unlike the radio values, which were written when chosen.
                        mCustomer.setName(mOwnerName.getText().toString());
                        mCustomer.setContactNo(mOwnerNumber.getText().toString());
                        mCustomer.setRent(mRentEntry.getText().toString());
                        mCustomer.setDeposit(mDepositEntry.getText().toString());
                        mCustomer.setRoommateCount(mRoommateCountEntry.getText().toString());
                        // The appointment count is reset to "0" on every save, including edits.
                        mCustomer.setAppointmentcount("0");
                        // Latitude is filled only when a picked place's coordinates come back from
                        // GetAddressFromServerTask, so typed area text with no dropdown choice
                        // stops here. getLatitude must be non-null, since isEmpty is called on it.
                        if (mCustomer.getLatitude().isEmpty()) {
                            areaAutoCompleteTextView.setError("Select area from dropdown");
                        } else {
                            // The user_id string from the "broker_preference" preferences becomes
                            // the customer's user_id, or an empty string if it is missing.
                            String username = getActivity().getSharedPreferences("broker_preference",
                                    Context.MODE_PRIVATE).getString("user_id", "");
                            mCustomer.setUser_id(username);
                            uploadUpdateCustomer(mCustomer);
                        }
                    }
                } else {
                    GeneralUtil.showInternetDisabledAlertToUser(getActivity());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in onCreate; the DAO taken from it should not be used after
        // this.
        if (dbHelper != null && dbHelper.isOpen()) {
            dbHelper.close();
        }
    }

    /**
     * Posts the customer and, on success, saves it locally. The body has the form {"type": ...,
     * "data": {customer fields}}, where type is "updating_customer" for a positive id and
     * "posting" otherwise.
     */
    private void uploadUpdateCustomer(final Customer customer) {
        if (mCustomer.getId() != null && mCustomer.getId() > 0) {
            pDialog = AddPropertyFragment.createProgressDialog(getActivity(), "Updating Customer..");
        } else {
            pDialog = AddPropertyFragment.createProgressDialog(getActivity(), "Adding Customer..");
        }
        // The dialog stays up until one of the two Retrofit callbacks dismisses it.
        pDialog.show();
        RetrofitClient retroClient = new RetrofitClient();
        JSONObject body = new JSONObject();
        Gson converter = new Gson();
        // Gson turns the customer into a JSON string, which is parsed back into a JSONObject so it
        // nests under "data" as an object rather than as a quoted string.
        String objString = converter.toJson(customer);
        JSONObject data = null;
        try {
            // If parsing fails, data stays null, and JSONObject.put with a null value leaves the
            // body with no "data" entry.
            data = new JSONObject(objString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (mCustomer.getId() != null && mCustomer.getId() > 0) {
                body.put("type", "updating_customer");
            } else {
                body.put("type", "posting");
            }
            body.put("data", data);
            ApiService brokerNetworkApiService = retroClient.getBrokerNetworkApiService();
            TypedInput typedBody = null;
            try {
                // The body is sent as raw UTF-8 bytes with the application/json content type.
                typedBody = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The request is asynchronous and carries the app-wide token; exactly one of the two
            // callbacks below runs, and each first dismisses the dialog.
            brokerNetworkApiService.addCustomer(PropertyManagerApp.token, typedBody, new Callback<AddCustomerResponse>() {
                @Override
                public void success(AddCustomerResponse addCustomerResponse, Response response) {
                    pDialog.dismiss();
                    if (addCustomerResponse != null) {
                        String status = addCustomerResponse.getStatus();
                        if (status != null) {
                            // Only status "1" counts as success. A null response or null status
                            // does nothing beyond closing the dialog, and any other status shows
                            // "Failed".
                            if (status.equals("1")) {
                                // For a new customer, the server-assigned id is stored in
                                // customerId before the local save; an existing customer is saved
                                // as it is.
                                if (mCustomer.getId() <= 0) {
                                    mCustomer.setCustomerId(addCustomerResponse.getCustomerId());
                                    try {
                                        Dao.CreateOrUpdateStatus createOrUpdateStatus =
                                                mCustomerDao.createOrUpdate(mCustomer);
                                        if (createOrUpdateStatus.getNumLinesChanged() > 0) {
                                            Toast.makeText(getActivity(), "Customer Added", Toast.LENGTH_SHORT).show();
                                        }
                                        getActivity().finish();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        Dao.CreateOrUpdateStatus createOrUpdateStatus =
                                                mCustomerDao.createOrUpdate(mCustomer);
                                        if (createOrUpdateStatus.getNumLinesChanged() > 0) {
                                            Toast.makeText(getActivity(), "Data updated successfully", Toast.LENGTH_SHORT).show();
                                        }
                                        getActivity().finish();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                Toast.makeText(getActivity(), "Failed", Toast
                                        .LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    pDialog.dismiss();
                    Log.d(TAG, "error = " + retrofitError.toString());
                    // Only network-kind errors get a toast; HTTP and conversion errors are only
                    // logged.
                    if (retrofitError.getKind() != null && retrofitError.getKind().equals
                            (RetrofitError.Kind.NETWORK)) {
                        Toast.makeText(getActivity(), "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first one that is missing, marking it
     * and moving focus there; returns true only when all pass. Because the order is fixed, an
     * empty name together with an empty area reports only the name.
     */
    private boolean isAllFieldsComplete() {
        boolean fieldsCompleted = false;
        if (mOwnerName.getText().toString().isEmpty()) {
            mOwnerName.setError("Name is required");
            mOwnerName.requestFocus();
        } else if (mOwnerNumber.getText().toString().isEmpty()) {
            mOwnerNumber.setError("Number is required");
            mOwnerNumber.requestFocus();
        } else if (mRentEntry.getText().toString().isEmpty()) {
            mRentEntry.setError("Rent is required");
            mRentEntry.requestFocus();
        } else if (mDepositEntry.getText().toString().isEmpty()) {
            mDepositEntry.setError("Deposit is required");
            mDepositEntry.requestFocus();
        } else if (mHouseTypeSelect.getCheckedRadioButtonId() == -1) {
            Toast.makeText(getActivity(), "Select house type", Toast.LENGTH_SHORT).show();
            // A RadioGroup is not focusable by default, so requestFocus would have no effect
            // without setFocusable(true).
            mHouseTypeSelect.setFocusable(true);
            mHouseTypeSelect.requestFocus();
        } else if (mBhkSelect.getCheckedRadioButtonId() == -1) {
            Toast.makeText(getActivity(), "Select BHK", Toast.LENGTH_SHORT).show();
            mBhkSelect.setFocusable(true);
            mBhkSelect.requestFocus();
        } else if (mPropertyForSelect.getCheckedRadioButtonId() == -1) {
            Toast.makeText(getActivity(), "Select property for", Toast.LENGTH_SHORT).show();
            mPropertyForSelect.setFocusable(true);
            mPropertyForSelect.requestFocus();
        } else if (mRoommateCountEntry.getText().toString().isEmpty()) {
            mRoommateCountEntry.setError("Enter number of roommates");
            mRoommateCountEntry.requestFocus();
        } else if (areaAutoCompleteTextView.getText().toString().isEmpty()) {
            areaAutoCompleteTextView.setError("Area is required");
            areaAutoCompleteTextView.requestFocus();
        } else {
            fieldsCompleted = true;
        }
        return fieldsCompleted;
    }


    /**
     * Runs when a suggestion is picked. It starts a Places details lookup and, separately, a
     * background task that fetches coordinates for the place id; only that task writes into
     * mCustomer.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final PlaceAutocompleteAdapter.PlaceAutocomplete item = mAdapter.getItem(position);
            final String placeId = String.valueOf(item.placeId);
            final String landmark = String.valueOf(item.description);
            Log.i(TAG, "Autocomplete item selected: " + item.description);

            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(((MainHolderActivity) getActivity()).mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
            // String.valueOf turns a null description into "null", so this check only skips an
            // empty description.
            if (landmark != null && !landmark.isEmpty()) {
                new GetAddressFromServerTask(landmark, placeId).execute();
            }
            Log.i(TAG, "Called getPlaceById to get Place details for " + item.placeId);
        }
    };

    /**
     * Resolves a place id to coordinates off the main thread, then stores the address and
     * coordinates in onPostExecute. The arguments passed to execute are unused; the values come in
     * through the constructor.
     */
    private class GetAddressFromServerTask extends AsyncTask<String, String, LatLng> {
        String strAddress;
        String place_id;

        public GetAddressFromServerTask(String strAddr, String place_id) {
            this.strAddress = strAddr;
            this.place_id = place_id;
        }

        @Override
        protected LatLng doInBackground(String... params) {
            Log.d("latlng,doInBackground", "place id = " + place_id);
            // A null result is handled in onPostExecute, which then leaves mCustomer untouched.
            LatLng latlong = GeneralUtil.getLatLongFromPlaceId(place_id);
            return latlong;
        }

        @Override
        protected void onPostExecute(LatLng latlong) {
            super.onPostExecute(latlong);
            Log.d("GetAddrFrmServrTask", "setAddress = " + strAddress);
            // Address, latitude and longitude are set together only on success, and a failed
            // lookup leaves any earlier values in place. Each coordinate is stored as a string, so
            // latitude 12.97 becomes "12.97".
            if (latlong != null) {
                mCustomer.setAddress(strAddress);
                mCustomer.setLatitude(latlong.latitude + "");
                mCustomer.setLongitude(latlong.longitude + "");
                Log.i("inside address task ", latlong.latitude + "  " + latlong.longitude);
            }
            Log.d("GetAddrFromServerTask", "setLat=" + mCustomer.getLatitude() + " and setLong=" + mCustomer.getLongitude());
        }
    }

    /**
     * Handles the Places details result only to log it or report an invalid landmark; it never
     * changes mCustomer. The buffer is released on every path, as PlaceBuffer requires.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                Log.e(TAG, "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }
            Place place = null;
            try {
                // An IllegalStateException from get(0) is reported to the user as an invalid
                // landmark, and the method still releases the buffer afterwards.
                place = places.get(0);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Invalid landmark", Toast.LENGTH_SHORT).show();
            }
            if (place != null) {
                Log.i(TAG, "Place details received: " + place.getName());
            }
            places.release();
            return;
        }
    };

}
