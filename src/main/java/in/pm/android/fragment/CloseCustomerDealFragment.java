/*
 * Shows one customer's requirement (name, phone, tenancy type, house type, size and area) and lets
 * the broker record a closed deal with rent, deposit and token amount. newInstance packs the
 * Customer into the arguments and onCreate reads it back. onCreateView builds the views and the
 * display strings. A button click runs the network check, then the field check, then
 * saveClosedCustomer. That method writes a ClosedCustomer row locally and then posts the same
 * object to the server, so the local row exists whatever the server answers; the activity is
 * finished only when the reply's status is "1".
 */
package in.pm.android.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.app.AddPropertyFragment;
import in.pm.android.app.GeneralUtil;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.CloseCustomerResponse;
import in.pm.android.model.ClosedCustomer;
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

public class CloseCustomerDealFragment extends Fragment{

    private static final String TAG = CloseCustomerDealFragment.class.getSimpleName();
    private Context mContext;
    private View view;
    private ProgressDialog progressDialog;
    private RoomysDatabaseHelper databaseHelper;
    private Dao<ClosedCustomer, Long> closedCustomerLongDao;
    private Customer customer;
    private Button submitDealBtn;
    private TextView nameTv, phoneTv, propertyForTv, houseTypeTv, bhkTv, areaTv;
    private String propertyFor, houseType;
    private EditText tokenAmntEt, rentEt, depositEt;

    /**
     * Stores the customer as a Serializable under "model"; onCreate reads it back with the same
     * key, so the key must match in both places and Customer must be Serializable.
     */
    public static Fragment newInstance(Customer model) {
        CloseCustomerDealFragment fragment = new CloseCustomerDealFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is the hosting activity, used for dialogs, toasts and the database helper; it
        // is taken in onCreate so it is set before onCreateView uses it.
        mContext = getActivity();
        if (getArguments() != null) {
            customer = (Customer) getArguments().getSerializable("model");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The dialog is only built here; saveClosedCustomer shows it and the Retrofit callbacks
        // dismiss it.
        progressDialog = AddPropertyFragment.createProgressDialog(mContext, "Closing Customer");
        databaseHelper = new RoomysDatabaseHelper(mContext);
        closedCustomerLongDao = databaseHelper.getClosedCustomerLongDao();
        view = inflater.inflate(R.layout.fragment_close_customer, container, false);
        nameTv = (TextView) view.findViewById(R.id.nameTv);
        phoneTv = (TextView) view.findViewById(R.id.phoneTv);
        propertyForTv = (TextView) view.findViewById(R.id.propertyForTv);
        houseTypeTv = (TextView) view.findViewById(R.id.houseTypeTv);
        bhkTv = (TextView) view.findViewById(R.id.bhkTv);
        areaTv = (TextView) view.findViewById(R.id.areaTv);
        rentEt = (EditText) view.findViewById(R.id.rentEt);
        depositEt = (EditText) view.findViewById(R.id.depositEt);
        tokenAmntEt = (EditText) view.findViewById(R.id.tokenAmntEt);
        submitDealBtn = (Button) view.findViewById(R.id.closeDealBtn);
        // customer must be non-null here because getProperty_for() and getHouseType() are called
        // without a check, so the fragment has to be made through newInstance. The value "either"
        // is shown as both choices joined by a slash; for example, "either" becomes
        // "Bachelor/Family", and any other value is shown as stored.
        if (customer.getProperty_for().equalsIgnoreCase("either")) {
            propertyFor = "Bachelor/Family";
        } else {
            propertyFor = customer.getProperty_for();
        }

        if (customer.getHouseType().equalsIgnoreCase("either")) {
            houseType = "Independent/Apartment";
        } else {
            houseType = customer.getHouseType();
        }

        initViews();

        return view;
    }

    private void initViews() {
        nameTv.setText(customer.getName());
        phoneTv.setText(customer.getContactNo());
        if (propertyFor != null) {
            propertyForTv.setText(propertyFor);
        }
        bhkTv.setText(customer.getHouseSize());
        if (houseType != null) {
            houseTypeTv.setText(houseType);
        }
        areaTv.setText(customer.getAddress());
        submitDealBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked before validation, so with no connection the user sees
                // the internet alert even if fields are empty, and nothing is saved locally.
                if (GeneralUtil.isNetworkAvailable(mContext)) {
                    if (isAllFieldsFilled()) {
                        saveClosedCustomer(customer);
                    }
                } else {
                    GeneralUtil.showInternetDisabledAlertToUser(mContext);
                }
            }
        });

    }

    /**
     * Checks rent, deposit and token amount in that order and sets an error only on the first
     * empty one; for example, with rent filled and the other two empty, only deposit is marked and
     * false is returned. It returns true only when all three are non-empty, and whitespace-only
     * text counts as filled here even though saveClosedCustomer trims it.
     */
    private boolean isAllFieldsFilled() {
        boolean isAllFilled = false;

        if (rentEt.getText().toString().isEmpty()) {
            rentEt.setError("Rent is required");
        } else if (depositEt.getText().toString().isEmpty()) {
            depositEt.setError("Deposit is required");
        } else if (tokenAmntEt.getText().toString().isEmpty()) {
            tokenAmntEt.setError("Token Amount is required");
        } else {
            isAllFilled = true;
        }

        return isAllFilled;
    }

    private void saveClosedCustomer(Customer customer) {
        progressDialog.show();
        // If closingTime is null, timeOfClosing keeps whatever default the model has.
        String closingTime = GeneralUtil.giveDate2();
        // The entered amounts go to rent, deposit and tokenAmount, while the customer's own
        // asked-for values go to actualRent and actualDeposit. The raw property_for and houseType
        // are saved, not the "Bachelor/Family" style display strings.
        ClosedCustomer model = new ClosedCustomer();
        model.setCustomerName(customer.getName());
        model.setCustomerPhone(customer.getContactNo());
        model.setRent(rentEt.getText().toString().trim());
        model.setDeposit(depositEt.getText().toString().trim());
        model.setBhk(customer.getHouseSize());
        // Every deal closed from this screen is marked as closed by the broker.
        model.setClosedByBroker(true);
        model.setTokenAmount(tokenAmntEt.getText().toString().trim());
        model.setPropertyFor(customer.getProperty_for());
        model.setHouseType(customer.getHouseType());
        model.setAddress(customer.getAddress());
        // The customer's user_id is what gets stored as the broker id.
        model.setBroker_id(customer.getUser_id());
        model.setCustomerId(customer.getCustomerId());
        model.setActualRent(customer.getRent());
        model.setActualDeposit(customer.getDeposit());
        if (closingTime != null) {
            model.setTimeOfClosing(closingTime);
        }

        // A failed insert is only logged, and the server request below is still sent.
        try {
            closedCustomerLongDao.create(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        sendClosedCustomerToServer(model);
    }

    /**
     * Serialises the ClosedCustomer with Gson and parses that string back into a JSONObject so it
     * can be nested under "data". mobileId and username are added beside it, and the body is sent
     * as UTF-8 JSON with the stored token.
     */
    private void sendClosedCustomerToServer(ClosedCustomer closedCustomer) {
        RetrofitClient retroClient = new RetrofitClient();
        ApiService apiService = retroClient.getBrokerNetworkApiService();
        JSONObject body = new JSONObject();
        Gson converter = new Gson();
        String objString = converter.toJson(closedCustomer);
        try {
            JSONObject data = new JSONObject(objString);
            body.put("data", data);
            body.put("mobileId", PropertyManagerApp.mobile_id);
            body.put("username", PropertyManagerApp.userName);
            // If UTF-8 encoding throws, typedInput stays null and closeCustomer is called with
            // null as the body.
            TypedInput typedInput = null;
            try {
                typedInput = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            apiService.closeCustomer(PropertyManagerApp.token, typedInput, new Callback<CloseCustomerResponse>() {
                @Override
                public void success(CloseCustomerResponse closeCustomerResponse, Response response) {
                    // The reply can arrive after the fragment has left its activity; returning on
                    // a null activity keeps getActivity().finish() and the toast from running on a
                    // detached fragment.
                    if (getActivity() == null) return;
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (closeCustomerResponse == null) {
                        return;
                    }
                    String status = closeCustomerResponse.getStatus();
                    // Only status "1" counts as success; any other status, or a null response,
                    // leaves the screen open with the dialog dismissed and no message.
                    if (status != null && status.equals("1")) {
                        Toast.makeText(mContext, "Customer Closed successfully", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Only NETWORK failures produce a toast; other kinds just dismiss the dialog.
                    if (retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                        if (mContext != null) {
                            Toast.makeText(mContext, "Bad network connection.Try again later.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // A JSON failure while building the body means closeCustomer is never called and
            // neither callback runs.
            e.printStackTrace();
        }

    }
}
