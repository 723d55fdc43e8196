/*
 * Edits an existing property listing. The Property passed in through the arguments fills the form,
 * and its saved pictures are loaded from the local ORMLite database. Each radio group, checkbox,
 * spinner and date pick writes its value straight into mProperty through the listener methods.
 * Photos come either from the camera or from a multi-pick activity, and their paths are kept in
 * picsUrl and newPicsUrl. A landmark picked from Places autocomplete starts a background lookup
 * that fills the latitude and longitude. Saving validates the form, requires those coordinates,
 * writes the row and its new pictures to the database, and hands a copy to the upload helper.
 */
package in.pm.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.picasso.Picasso;

import in.pm.android.R;
import in.pm.android.callbacks.AddressFetchCallBack;
import in.pm.android.customviews.FontTextView;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.Pictures;
import in.pm.android.model.Property;
import in.pm.android.network.GetAddressTask;
import in.pm.android.widgets.RoomateCounter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class EditPropertyFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener,RadioGroup.OnCheckedChangeListener,
        DatePickerFragment.DateSetListner,CompoundButton.OnCheckedChangeListener,AddressFetchCallBack {


    /**
     * Log tag shared by most debug output in this fragment, including the save and address steps.
     */
    protected static final String TAG = "basic-location-sample";

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * South-west and north-east corners passed to PlaceAutocompleteAdapter in onCreateView to bias
     * the landmark suggestions.
     */
    private static final LatLngBounds BOUNDS_GREATER_BANGALORE = new LatLngBounds(
            new LatLng(11.367, 76.5667), new LatLng(13.9667, 78.5667));

    public static final int SHOWCASE_TAG = 3131;


    private Context mContext;

    private static final String ARG_PARAM1 = "param1";

    RadioGroup mWaterSupplySelect, mHouseTypeSelect, mFurnishingSelect, mFloorSelect, tenantSelect;

    Button mSaveProperty, cameraBtn, multiple;
    ImageView mShowCaseView;

    EditText mRent, mDeposit, mArea, mName, mPhone, mMaintenanceCharge;
    TextView  mAddressInput;

    private View mRootView;

    CheckBox mDeposit_negotiable;

    /**
     * Starts as an empty Property. onCreate swaps in the one from the arguments when present, and
     * every listener and the save path write into whichever object is held here.
     */
    Property mProperty = new Property();
    Pictures mPictures = new Pictures();


    private ScrollView mScrollView;
    CheckBox mRent_negotiable,mAvailablenow;
    TextView availableBy,availableByTitle;


    Spinner facing_select;

    LinearLayout mPhotosHolder, showPicker;

    ProgressDialog progressDialog;

    RadioGroup mBhkSelect,mBathroomsSelect, mCarParking_toggle, mTwo_wheeler_parking_toggle,
            mLift_toggle, mSecurity, mPowerBackupToggle, mFullAmmenitiesToggle;

    RoomateCounter bathroomCounter;

    FontTextView mDeleteHighlightedPic;

    FontTextView mAddImages;

    // database stuff
    RoomysDatabaseHelper dbHelper;
    /**
     * Every picture path currently shown as a thumbnail, both those loaded from the database and
     * those added in this session. The form check requires it to be non-empty, and deletion
     * removes paths from it.
     */
    ArrayList<String> picsUrl = new ArrayList<String>();
    /**
     * Only the paths added in this session. addPicsToDb inserts exactly these on save, and the
     * list is then cleared, so loaded pictures are never inserted a second time.
     */
    ArrayList<String> newPicsUrl = new ArrayList<String>();

    Dao<Property, Long> propertyDao;
    Dao<Pictures, Long> picturesDao;

    /**
     * SharedPreferences file and key read on save to fill the property's user id; a missing key
     * gives an empty string.
     */
    private static final String PREFERENCE_NAME = "broker_preference";
    private static final String USER_ID = "user_id";

    /**
     * Request code for the multi-pick activity, matched in onActivityResult against the "all_path"
     * result.
     */
    private static int SELECT_MULTIPLE_IMAGE = 5678;

    // file uri to store image or video in external storage
    private Uri fileUri;

    private static Uri lastImageUri;
    private static String lastImagePath;

    /**
     * Request code for the camera intent; onActivityResult treats a RESULT_OK under this code as a
     * new photo at mCurrentPhotoPath.
     */
    private static final int REQUEST_TAKE_PHOTO = 1234;
    /**
     * Path of the photo being captured or picked. decodeFile, galleryAddPic and addThumnailImage
     * all read it, so it must be set before the result arrives; onSaveInstanceState keeps it
     * across recreation.
     */
    private String mCurrentPhotoPath;
    private static String lastImageName;
    /**
     * File made by createImageFile for the latest capture; addExifData writes the GPS tags into
     * this file.
     */
    public static File iFile;

    Button mAddPics, mAddMultiplePics, mFetchAddress;
    ProgressDialog mDialog;

    private PlaceAutocompleteAdapter mAdapter;

    /**
     * The AutoCompleteTextView.
     */
    private AutoCompleteTextView placesAutoComplete;



    /**
     * Wraps the property in the argument bundle as a Serializable, so the fragment can rebuild its
     * state when the system recreates it from the bundle.
     */
    public static EditPropertyFragment newInstance(Property property) {
        EditPropertyFragment fragment = new EditPropertyFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, property);
        fragment.setArguments(args);
        return fragment;
    }

    public EditPropertyFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Without arguments, or with a null property under the key, the empty Property created at
        // the field stays in use.
        if (getArguments() != null) {
            Property argProperty = (Property) getArguments().getSerializable(ARG_PARAM1);
            if (argProperty != null) {
                mProperty = argProperty;
            }
        }


        // The DAOs must exist before onCreateView, because initializeAllFields queries picturesDao
        // for this property's pictures.
        dbHelper = new RoomysDatabaseHelper(getActivity());
        propertyDao = dbHelper.getPropertyDao();
        picturesDao = dbHelper.getPicturesDao();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.add_property, menu);
    }

    /**
     * The add_property menu item finishes the host activity and is reported as handled; any other
     * item is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        if(item.getItemId()==R.id.addProperty)
        {
            getActivity().finish();
        }
        else
        {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;

    }


    /**
     * Saves the photo lists, the in-progress camera path and the property's location, date and
     * address. A recreated fragment would otherwise lose the pictures picked in this session and
     * the coordinates from the background lookup.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (fileUri != null) {
            outState.putString("fileuri", fileUri.toString());
        }
        if (picsUrl != null) {
            outState.putStringArrayList("picurl", picsUrl);
        }
        outState.putStringArrayList("newpicurl", newPicsUrl);
        if (mCurrentPhotoPath != null) {
            outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
        }
        // Each property value is stored only when non-empty, so onActivityCreated sees null for it
        // and leaves the freshly loaded property value unchanged.
        if (!mProperty.getLong().isEmpty()) {
            outState.putString("longitude", mProperty.getLong());
        }
        if (!mProperty.getLat().isEmpty()) {
            outState.putString("latitude", mProperty.getLat());
        }
        if (!mProperty.getAvailable_by().isEmpty()) {
            outState.putString("available_from", mProperty.getAvailable_by());
        }
        if (!mProperty.getAddress().isEmpty()) {
            outState.putString("address", mProperty.getAddress());
        }
    }

    /**
     * Runs after onCreateView, so the views already hold the values from initializeAllFields; the
     * saved values here overwrite them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            String savedUri = savedInstanceState.getString("fileuri");
            if (savedUri != null) {
                this.lastImageUri = Uri.parse(savedUri);
            }
            ArrayList<String> pics = savedInstanceState.getStringArrayList("picurl");
            if (pics != null) {
                // Replaces picsUrl with the saved list and rebuilds the thumbnails that
                // initializeAllFields already made from it through init().
                picsUrl = pics;
                mPhotosHolder.removeAllViews();
                init();
            }
            ArrayList<String> newPics = savedInstanceState.getStringArrayList("newpicurl");
            if (newPics != null) {
                newPicsUrl = newPics;
            }
            String currentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
            if (currentPhotoPath != null) {
                // The camera writes to this path while the fragment may be recreated.
                mCurrentPhotoPath = currentPhotoPath;
            }
            String longitude = savedInstanceState.getString("longitude");
            if (longitude != null) {
                mProperty.setLong(longitude);
            }
            String latitude = savedInstanceState.getString("latitude");
            if (latitude != null) {
                mProperty.setLat(latitude);
            }
            String available_from = savedInstanceState.getString("available_from");
            if (available_from != null) {
                mProperty.setAvailable_by(available_from);
                availableBy.setText(available_from);
            }
            String address = savedInstanceState.getString("address");
            if (address != null) {
                mProperty.setAddress(address);
                mAddressInput.setText(address);
            }
        }
    }

    /**
     * Builds the form, wires every listener to this fragment, then fills the form from mProperty.
     * The host activity must be a MainHolderActivity, because its GoogleApiClient feeds the
     * autocomplete adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_add_listing, container, false);

        mContext = getActivity();

        mScrollView = (ScrollView) mRootView.findViewById(R.id.form_one_parent);


        // initialize the fields
        bathroomCounter = (RoomateCounter) mRootView.findViewById(R.id.bathrooms_counter);
        mFetchAddress = (Button) mRootView.findViewById(R.id.get_address);
        cameraBtn = (Button) mRootView.findViewById(R.id.cameraBtn);
        multiple = (Button) mRootView.findViewById(R.id.multiple);
        mAddressInput = (TextView) mRootView.findViewById(R.id.address_manual_input);
        mSaveProperty = (Button) mRootView.findViewById(R.id.save_property);
        tenantSelect = (RadioGroup) mRootView.findViewById(R.id.tenant_type_select);
        mBhkSelect = (RadioGroup) mRootView.findViewById(R.id.bhk_container);
        mHouseTypeSelect = (RadioGroup) mRootView.findViewById(R.id.house_type_select);
        mWaterSupplySelect = (RadioGroup) mRootView.findViewById(R.id.select_water_supply);
        mFurnishingSelect = (RadioGroup) mRootView.findViewById(R.id.requirements_furnishing_selection);
        mBathroomsSelect = (RadioGroup) mRootView.findViewById(R.id.bathrooms_type_select);
        mFloorSelect = (RadioGroup) mRootView.findViewById(R.id.floor_container);
        mCarParking_toggle = (RadioGroup) mRootView.findViewById(R.id.car_parking_toggle);
        mTwo_wheeler_parking_toggle = (RadioGroup) mRootView.findViewById(R.id.two_wp_toggle);
        mLift_toggle = (RadioGroup) mRootView.findViewById(R.id.lift_toggle);
        mSecurity = (RadioGroup) mRootView.findViewById(R.id.security_toggle);
        mPowerBackupToggle = (RadioGroup) mRootView.findViewById(R.id.power_backup_toggle);
        mFullAmmenitiesToggle = (RadioGroup) mRootView.findViewById(R.id.fullAmmenitiesToggle);
        availableBy = (TextView) mRootView.findViewById(R.id.available_by);
        availableByTitle = (TextView) mRootView.findViewById(R.id.available_by_title);

        mMaintenanceCharge = (EditText) mRootView.findViewById(R.id.maintenance_charge);

        placesAutoComplete = (AutoCompleteTextView)
                mRootView.findViewById(R.id.landmark_input);
        // A threshold of 1 asks the adapter for suggestions as soon as one character is typed.
        placesAutoComplete.setThreshold(1);

        mAdapter = new PlaceAutocompleteAdapter(getActivity(), android.R.layout.simple_list_item_1,
                ((MainHolderActivity)getActivity()).getGoogleApiClient(), BOUNDS_GREATER_BANGALORE, null);

        placesAutoComplete.setAdapter(mAdapter);
        placesAutoComplete.setOnItemClickListener(mAutocompleteClickListener);

        mRent = (EditText) mRootView.findViewById(R.id.required_rent_value);
        mDeposit = (EditText) mRootView.findViewById(R.id.required_deposit_value);
        mArea = (EditText) mRootView.findViewById(R.id.areaEditText);
        showPicker = (LinearLayout) mRootView.findViewById(R.id.showpicker);
        mAvailablenow = (CheckBox) mRootView.findViewById(R.id.available_now);
        mDeleteHighlightedPic = (FontTextView) mRootView.findViewById(R.id.delete_image);
        mPhotosHolder = (LinearLayout) mRootView.findViewById(R.id.photos_holder);
        mShowCaseView = (ImageView) mRootView.findViewById(R.id.showcase_pic);
        mRent_negotiable = (CheckBox) mRootView.findViewById(R.id.rent_negotiable);
        mDeposit_negotiable = (CheckBox) mRootView.findViewById(R.id.deposit_negotiable);
        facing_select = (Spinner) mRootView.findViewById(R.id.facing_type_spinner);
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.facing_spinner,
                android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(R.layout.custom_spinner_list);
        facing_select.setAdapter(arrayAdapter);

        // Listeners are registered before initializeAllFields. Its check() and setChecked() calls
        // therefore also fire onCheckedChanged, which writes the restored choices back into
        // mProperty in this fragment's own encoding.
        mRent_negotiable.setOnCheckedChangeListener(this);
        mDeposit_negotiable.setOnCheckedChangeListener(this);
        mDeleteHighlightedPic.setOnClickListener(this);
        mAvailablenow.setOnCheckedChangeListener(this);
        showPicker.setOnClickListener(this);
        tenantSelect.setOnCheckedChangeListener(this);
        mBhkSelect.setOnCheckedChangeListener(this);
        mHouseTypeSelect.setOnCheckedChangeListener(this);
        mWaterSupplySelect.setOnCheckedChangeListener(this);
        mFurnishingSelect.setOnCheckedChangeListener(this);
        mBathroomsSelect.setOnCheckedChangeListener(this);
        mFloorSelect.setOnCheckedChangeListener(this);
        mCarParking_toggle.setOnCheckedChangeListener(this);
        mTwo_wheeler_parking_toggle.setOnCheckedChangeListener(this);
        mLift_toggle.setOnCheckedChangeListener(this);
        mSecurity.setOnCheckedChangeListener(this);
        mPowerBackupToggle.setOnCheckedChangeListener(this);
        mFullAmmenitiesToggle.setOnCheckedChangeListener(this);

        facing_select.setOnItemSelectedListener(this);

        mSaveProperty.setOnClickListener(this);
        mFetchAddress.setOnClickListener(this);
        cameraBtn.setOnClickListener(this);
        multiple.setOnClickListener(this);


        // Runs before the TextWatchers below are attached, so a loaded rent, deposit or area that
        // starts with "0" does not show the leading-zero error when the form opens.
        initializeAllFields();

        // Each edit first clears the error, then sets it again if the text starts with "0". For
        // example "0500" shows the error and "500" clears it. isFormComplete still strips leading
        // zeros when it copies the value.
        mRent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                mRent.setError(null);

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().startsWith("0")) {
                    mRent.setError("Value cannot start with zero!!");
                }

            }
        });

        mDeposit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mDeposit.setError(null);

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().startsWith("0")) {
                    mDeposit.setError("Value cannot start with zero!!");
                }

            }
        });

        mArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                    mArea.setError(null);


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().startsWith("0")) {
                    mArea.setError("Value cannot start with zero!!");
                }

            }
        });

        return mRootView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sets MainHolderActivity's static currentFragment marker to 1 as soon as this fragment
        // attaches.
        MainHolderActivity.currentFragment = 1;

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Dispatches every click this fragment registered: the date row, the address fetch, the camera
     * and multi-pick buttons, deletion of the shown picture, and save.
     */
    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.showpicker:
                showDatePicker();
                break;
            case R.id.get_address:
                // With no cached location, the last known fused location is fetched, and both
                // network and the GPS provider must be on before the address task runs. With a
                // cached location, the else branch uses it directly without those checks.
                if (PropertyManagerApp.mLocation == null) {
                    PropertyManagerApp.mLocation = LocationServices.FusedLocationApi.getLastLocation(((MainHolderActivity) getActivity()).mGoogleApiClient);
                    if (GeneralUtil.isNetworkAvailable(getActivity())) {
                        LocationManager locationManager = (LocationManager)getActivity().getSystemService( Context.LOCATION_SERVICE );

                        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                        {
                            GeneralUtil.showGPSDisabledAlertToUser(getActivity());
                        }
                        else {
                            if (PropertyManagerApp.mLocation != null) {
                                PropertyManagerApp.addressLat = String.valueOf(PropertyManagerApp.mLocation.getLatitude());
                                PropertyManagerApp.addressLong = String.valueOf(PropertyManagerApp.mLocation.getLongitude());

                                Log.d(TAG, "address lat and address long " + PropertyManagerApp.addressLat + ", " + PropertyManagerApp.addressLong);
                                // Stored as "latitude, longitude", for example "12.97, 77.59",
                                // built from the two strings just saved in PropertyManagerApp.
                                mProperty.setAddressLoc(PropertyManagerApp.addressLat + ", " + PropertyManagerApp.addressLong);
                                progressDialog = AddPropertyFragment.createProgressDialog(mContext, "Getting address...");
                                progressDialog.show();


                                // GetAddressTask reports back through onAddressFetched on this
                                // fragment, which fills the address field and dismisses the dialog
                                // shown above.
                                new GetAddressTask(mContext, this).execute(PropertyManagerApp.mLocation);


                            } else {
                                Toast.makeText(getActivity(), "Location not available.Try after sometime.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        GeneralUtil.showInternetDisabledAlertToUser(getActivity());
                    }
                } else {

                    // The cached-location path shows the same dialog and starts the same task as
                    // the branch above.
                    progressDialog = AddPropertyFragment.createProgressDialog(mContext, "Getting address...");
                    progressDialog.show();

                    PropertyManagerApp.addressLat = String.valueOf(PropertyManagerApp.mLocation.getLatitude());
                    PropertyManagerApp.addressLong = String.valueOf(PropertyManagerApp.mLocation.getLongitude());

                    mProperty.setAddressLoc(PropertyManagerApp.addressLat +", "+PropertyManagerApp.addressLong);

                    Log.d(TAG, "address lat and address long " + PropertyManagerApp.addressLat + ", " + PropertyManagerApp.addressLong);

                    new GetAddressTask(mContext, this).execute(PropertyManagerApp.mLocation);
                }


                break;
            case R.id.cameraBtn:
                // Camera and multi-pick are mutually exclusive: each disables the other. Both are
                // enabled again when the last thumbnail is deleted. The verified flag records 1
                // for camera photos and 0 for picked ones.
                multiple.setEnabled(false);
                mProperty.setIsVerified(1);
                Log.d("on click", "loc is " + PropertyManagerApp.mLocation);
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // Create the File where the photo should go
                try {
                    File f = setUpPhotoFile();


                    // setUpPhotoFile already stored the bare absolute path; this assignment keeps
                    // that form. The extra tells the camera to write the full image into this
                    // file.
                    mCurrentPhotoPath = f.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));

                } catch (IOException e) {
                    e.printStackTrace();
                    mCurrentPhotoPath = null;
                }

                // Starts even when the file could not be created, in which case mCurrentPhotoPath
                // is null and no output file is passed.
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);

                break;

            case R.id.multiple:
                cameraBtn.setEnabled(false);
                mProperty.setIsVerified(0);
                // Launches whatever activity answers this action string; onActivityResult expects
                // its result under SELECT_MULTIPLE_IMAGE with the paths in the "all_path" extra.
                Intent launchMultiGallery = new Intent("luminous.ACTION_MULTIPLE_PICK");
                startActivityForResult(launchMultiGallery, SELECT_MULTIPLE_IMAGE);

                break;
            case R.id.delete_image:

                // The showcase tag is the same ShowcaseImageTag object as the tag on the thumbnail
                // it shows, so its position is that thumbnail's index in mPhotosHolder. A null tag
                // means nothing is shown and the click does nothing.
                ShowcaseImageTag tag = (ShowcaseImageTag) mShowCaseView.getTag();

                Log.d("delete image","tag value is = "+tag);

                int photosCount = mPhotosHolder.getChildCount();

                if (tag != null) {

                    Log.i("tag position", tag.position + "");

                    if (photosCount == 0) {

                        mShowCaseView.setImageResource(android.R.color.darker_gray);
                        mShowCaseView.setTag(null);
                    } else if (tag.position == photosCount - 1) {

                        // The deleted picture is the last thumbnail. If it is also the only one,
                        // the showcase is cleared; otherwise it moves to the previous thumbnail.
                        if (tag.position == 0) {
                            mShowCaseView.setImageResource(0);
                            mShowCaseView.setTag(null);
                        } else {

                            ShowcaseImageTag showcaseImageTag = (ShowcaseImageTag) mPhotosHolder.getChildAt(tag.position - 1).getTag();
                            mShowCaseView.setTag(showcaseImageTag);
                            Picasso.with(getActivity()).load(showcaseImageTag.imagePath).fit().into(mShowCaseView);
                        }

                    } else if (tag.position < photosCount - 1) {

                        // The deleted picture is not the last, so the showcase moves to the next
                        // thumbnail. For example, with positions 0, 1 and 2, deleting 1 shows the
                        // picture at 2.
                        ShowcaseImageTag showcaseImageTag = (ShowcaseImageTag) mPhotosHolder.getChildAt(tag.position + 1).getTag();
                        mShowCaseView.setTag(showcaseImageTag);
                        if (showcaseImageTag.imagePath.startsWith("http") || tag.imagePath.startsWith("file://")) {

                            Picasso.with(getActivity()).load(showcaseImageTag.imagePath).into(mShowCaseView);
                        } else {
                            File file = new File(showcaseImageTag.imagePath);

                            Picasso.with(getActivity()).load(Uri.fromFile(file)).fit().centerCrop().into(mShowCaseView);
                        }

                    }

                    // Removal is by position in the view and by path in both lists;
                    // List.remove(Object) drops only the first entry that is equal to the path.
                    mPhotosHolder.removeViewAt(tag.position);
                    picsUrl.remove(tag.imagePath);
                    newPicsUrl.remove(tag.imagePath);
                    // Once no thumbnails remain, the showcase is reset and both photo sources are
                    // enabled again, because the mutual exclusion only applies while pictures
                    // exist.
                    if (mPhotosHolder.getChildCount() == 0) {
                        mShowCaseView.setImageResource(android.R.color.darker_gray);
                        mShowCaseView.setTag(null);
                        cameraBtn.setEnabled(true);
                        multiple.setEnabled(true);
                    }

                    // Renumbers the remaining tags so that positions match child indexes again. In
                    // the example above, the picture that was at 2 becomes 1, and the showcase
                    // sees this through the shared tag.
                    resetImageTags();

                }

                break;

            case R.id.save_property:
                // Save requires network, a complete form, rent not above deposit, and coordinates.
                // Each failure shows a message and stops at that step.
                if (GeneralUtil.isNetworkAvailable(mContext)) {
                    Log.d(TAG, "on clicklat is " + mProperty.getLat() + " and long is " + mProperty.getLong());
                    if (isFormComplete()) {
                        mProperty.setMaintenance(mMaintenanceCharge.getText().toString());
                        mProperty.setAddress(mAddressInput.getText().toString());

                        // Compares the zero-stripped values that isFormComplete just stored. For
                        // example, rent 15000 with deposit 12000 is refused with the toast and
                        // focus moves to rent.
                        if (Integer.parseInt(mProperty.getRent())>Integer.parseInt(mProperty.getDeposit()))
                        {
                            Toast.makeText(getActivity(),"Rent cannot be more then Deposit !",Toast.LENGTH_SHORT).show();
                            mRent.requestFocus();
                            mRent.setFocusable(true);
                        }
                        else if (!mProperty.getLat().isEmpty() && !mProperty.getLong().isEmpty()) {

                            mProperty.setUser_id(mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(USER_ID, ""));
                            // A fresh UUID is assigned on every save that reaches this point.
                            mProperty.setUnique_id(UUID.randomUUID().toString());

                            // Only a property that already has an id is written and uploaded; with
                            // a null id nothing after this point runs.
                            if (mProperty.getId() != null) {

                                try {

                                    // createOrUpdate writes the row; addPicsToDb then inserts one
                                    // Pictures row per path in newPicsUrl, using the same id.
                                    propertyDao.createOrUpdate(mProperty);
                                    addPicsToDb(mProperty.getId());

                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                Log.d(TAG, "Save new entry");

                                // The save location is set after the database write, so only the
                                // object passed to the upload call carries it.
                                if(PropertyManagerApp.mLocation != null) {

                                    PropertyManagerApp.saveLat = String.valueOf(PropertyManagerApp.mLocation.getLatitude());
                                    PropertyManagerApp.saveLong = String.valueOf(PropertyManagerApp.mLocation.getLongitude());

                                    Log.d(TAG, "save lat and save long " + PropertyManagerApp.saveLat + ", " + PropertyManagerApp.saveLong);

                                    mProperty.setSaveLoc(PropertyManagerApp.saveLat + ", " + PropertyManagerApp.saveLong);
                                }

                                // The upload reads its own copy of the paths; once stored and sent, the
                                // pictures are no longer new, so a second save adds them no more.
                                GeneralUtil.uploadUpdateProperty(mContext, mProperty, new ArrayList<String>(newPicsUrl), mPictures, "updating");
                                // Clearing here keeps the invariant that newPicsUrl holds only the
                                // pictures not yet stored.
                                newPicsUrl.clear();

                                Toast.makeText(mContext, "Property Updated", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            // Shown when the coordinates are empty, that is, when no autocomplete
                            // suggestion has been chosen yet.
                            placesAutoComplete.setError("Select address from list");
                        }
                    }
                } else {
                    GeneralUtil.showInternetDisabledAlertToUser(mContext);
                }


                break;
        }
    }

    /**
     * createImageFile leaves mCurrentPhotoPath as "file:" plus the path; this method replaces it
     * with the bare absolute path. That is the form BitmapFactory.decodeFile and galleryAddPic's
     * File constructor expect.
     */
    private File setUpPhotoFile() throws IOException {

        File f = createImageFile();

        mCurrentPhotoPath = f.getAbsolutePath();

        return f;
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Gives names such as "JPEG_" + a yyyyMMdd_HHmmss stamp + "_". createTempFile adds a
        // unique suffix and ".jpg", so two captures in the same second still get different files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Photos go into a "ListingPhotos" folder under the shared public Pictures directory,
        // which mkdirs creates on first use.
        File storageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                ),
                "ListingPhotos"
        );
        // Create the storage directory if it does not exist
        if (!storageDir.exists()) {
            // When the directory cannot be created the caller gets an IOException and starts
            // the camera without an output file.
            if (!storageDir.mkdirs()) {
                Log.d("ListingPhotos", "failed to create directory");
                throw new IOException("failed to create directory " + storageDir);
            }
        }

        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        // Kept in a static, so addExifData finds this file without a parameter; each capture
        // replaces it.
        iFile = image;

        return image;
    }


    /**
     * Inserts one row per path added in this session. The same mPictures object is refilled with
     * the property id and path before each create. A failed insert is printed and the loop moves
     * on to the next path.
     */
    private void addPicsToDb(long propertyid) {

        for (int i = 0; i < newPicsUrl.size(); i++) {


            Log.d("addpicstoDb", "runs");
            mPictures.setProperty_id(propertyid);
            mPictures.setPic(newPicsUrl.get(i));

            try {
                picturesDao.create(mPictures);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void deleteOldPhotosWhileEdititng() {
        DeleteBuilder<Pictures, Long> builder = picturesDao.deleteBuilder();

        try {
            builder.where().eq("property_id", mProperty.getId());
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }



    /**
     * Maps each radio group's checked button into mProperty. Most groups store the button's
     * visible text; BHK, furnishing and the yes/no toggles use the encodings below, which
     * initializeAllFields reverses.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch (group.getId()) {

            case R.id.bhk_container:
                // BHK is stored as a digit: "5" for the five button, "0" for the RK button, and
                // otherwise the button's text, such as "2" for the two button.
                if(checkedId==R.id.five_bhk)
                {
                    mProperty.setHouse_size("5");
                }
                else if(checkedId==R.id.one_rk)
                {
                    mProperty.setHouse_size("0");
                }
                else {
                    RadioButton tempButton = (RadioButton) mRootView.findViewById(checkedId);
                    mProperty.setHouse_size(tempButton.getText().toString());

                    Log.d("house size", "size is = " + mProperty.getHouse_size());
                }
                break;

            case R.id.house_type_select:

                RadioButton houseTypeButton = (RadioButton) mRootView.findViewById(checkedId);

                mProperty.setHouse_type(houseTypeButton.getText().toString());


                break;

            case R.id.tenant_type_select:

                RadioButton tenantButton = (RadioButton) mRootView.findViewById(checkedId);

                mProperty.setTenent_type(tenantButton.getText().toString());

                break;

            case R.id.floor_container:
                RadioButton floorButton = (RadioButton) mRootView.findViewById(checkedId);
                mProperty.setFloor(floorButton.getText().toString());
                break;

            case R.id.select_water_supply:
                RadioButton waterSupplyButton = (RadioButton) mRootView.findViewById(checkedId);
                mProperty.setWater_supply(waterSupplyButton.getText().toString());

                break;

            case R.id.requirements_furnishing_selection:
                // Furnishing is coded "0" for unfurnished, "1" for semi-furnished, and "2" for any
                // other button.
                if (checkedId == R.id.unfurnished)
                    mProperty.setFurnishing("0");
                else if (checkedId == R.id.semi_furnished)
                    mProperty.setFurnishing("1");
                else
                    mProperty.setFurnishing("2");

                break;

            case R.id.bathrooms_type_select:
                RadioButton bathroomsTypeButton = (RadioButton) mRootView.findViewById(checkedId);
                mProperty.setBathrooms_type(bathroomsTypeButton.getText().toString());
                break;

            case R.id.car_parking_toggle:
                // Car and two-wheeler parking change only on their yes or no ids, so a cleared
                // group (id -1) leaves the stored value. Lift, power backup, security and full
                // amenities store false for any id other than yes.
                if (checkedId == R.id.cp_yes)
                    mProperty.setCar_parking(true);
                else if (checkedId == R.id.cp_no)
                    mProperty.setCar_parking(false);
                break;

            case R.id.two_wp_toggle:

                if (checkedId == R.id.two_wp_yes)
                    mProperty.setTwo_wheeler_parking(true);
                else if (checkedId == R.id.two_wp_no)
                    mProperty.setTwo_wheeler_parking(false);

                break;

            case R.id.lift_toggle:

                if (checkedId == R.id.lift_yes)
                    mProperty.setLift(true);
                else
                    mProperty.setLift(false);

                break;

            case R.id.power_backup_toggle:
                if (checkedId == R.id.pb_yes)
                    mProperty.setPowerBackup(true);
                else
                    mProperty.setPowerBackup(false);
                break;

            case R.id.security_toggle:

                if (checkedId == R.id.security_yes)
                    mProperty.setSecurity(true);
                else
                    mProperty.setSecurity(false);

                break;
            case R.id.fullAmmenitiesToggle:
                if (checkedId == R.id.fa_yes)
                    mProperty.setFullAmmenities(true);
                else
                    mProperty.setFullAmmenities(false);

                break;

        }
    }

    /**
     * listens for rent_negotiable,deposit_negotiable,
     * available_now check boxes
     * @param buttonView
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Handles the two negotiable checkboxes and the available-now box. initializeAllFields
        // calls setChecked on the negotiable boxes, so they also pass through here when the form
        // opens.
        switch (buttonView.getId()) {

            case R.id.rent_negotiable:
                if (isChecked)
                    mProperty.setRent_negotiable(true);
                else
                    mProperty.setRent_negotiable(false);

                break;

            case R.id.deposit_negotiable:
                if (isChecked)
                    mProperty.setDeposit_negotiable(true);
                else
                    mProperty.setDeposit_negotiable(false);
                break;

            case R.id.available_now:

                // Checking available-now disables the date picker row and stores today's date as
                // the available date.
                if (isChecked) {
                    showPicker.setEnabled(false);
                    availableBy.setEnabled(false);
                    availableByTitle.setEnabled(false);
                    mProperty.setAvailability("true");
                    Calendar c = Calendar.getInstance();
                    // Calendar.MONTH counts from 0, hence the +1. Day and month are not
                    // zero-padded, so the fifth day of the first month gives "5/1/" followed by
                    // the year.
                    int correctMonth = c.get(Calendar.MONTH) + 1;
                    String avaialbeDate = c.get(Calendar.DAY_OF_MONTH) + "/" + correctMonth + "/" + c.get(Calendar.YEAR);
                    availableBy.setText(avaialbeDate);
                    mProperty.setAvailable_by(avaialbeDate);

                } else {
                    showPicker.setEnabled(true);
                    availableBy.setEnabled(true);
                    availableByTitle.setEnabled(true);
                    // Unchecking re-enables the picker but leaves the date already stored and
                    // shown.
                    mProperty.setAvailability("false");
                }
                break;


        }

    }

    /**
     * @return Boolean
     * checks if all Mandatory fields are not empty
     */
    private boolean isFormComplete() {


        // Checks fields in a fixed order and reports only the first failure, by error text or
        // toast. The values are copied into mProperty only when every check passes.
        boolean returnValue = false;
        // Length acts as a minimum value: rent and deposit need at least 4 characters and area at
        // least 3. For example, rent "950" is rejected and "1200" is accepted.
        if (mRent.getText().toString().isEmpty()) {
            mRent.setError("Enter Rent");
            mRent.requestFocus();
        } else if(mRent.getText().toString().length()<4) {
            mRent.setError("Invalid rent");
            mRent.requestFocus();
        } else if (mDeposit.getText().toString().isEmpty()) {
            mDeposit.setError("Enter Deposit Amount");
            mDeposit.requestFocus();
        }else if(mDeposit.getText().toString().length()<4){
            mDeposit.setError("Invalid deposit");
            mDeposit.requestFocus();
        }

        else if (mArea.getText().toString().isEmpty()) {
            mArea.setError("Enter Area");
            mArea.requestFocus();
        } else if(mArea.getText().toString().length()<3){
            mArea.setError("Invalid area");
            mArea.requestFocus();
        } else if (mBhkSelect.getCheckedRadioButtonId() == -1) {
            mBhkSelect.requestFocus();
            Toast.makeText(mContext, "select BHK", Toast.LENGTH_SHORT).show();
        } else if (tenantSelect.getCheckedRadioButtonId() == -1) {
            tenantSelect.requestFocus();
            Toast.makeText(mContext, "select Tenant", Toast.LENGTH_SHORT).show();
        } else if (mHouseTypeSelect.getCheckedRadioButtonId() == -1) {
            mHouseTypeSelect.requestFocus();
            Toast.makeText(mContext, "select House Type", Toast.LENGTH_SHORT).show();
        } else if (mFloorSelect.getCheckedRadioButtonId() == -1) {
            mFloorSelect.requestFocus();
            Toast.makeText(mContext, "select which floor", Toast.LENGTH_SHORT).show();
        } else if (mWaterSupplySelect.getCheckedRadioButtonId() == -1) {
            Toast.makeText(mContext, "select water supply", Toast.LENGTH_SHORT).show();
        } else if (mFurnishingSelect.getCheckedRadioButtonId() == -1) {
            mFurnishingSelect.requestFocus();
            Toast.makeText(mContext, "select Furnishing", Toast.LENGTH_SHORT).show();
        } else if (mBathroomsSelect.getCheckedRadioButtonId() == -1) {
            mBathroomsSelect.requestFocus();
            Toast.makeText(mContext, "select Bathroom type", Toast.LENGTH_SHORT).show();
        } else if (mCarParking_toggle.getCheckedRadioButtonId() == -1) {
            mCarParking_toggle.requestFocus();
            Toast.makeText(mContext, "select Car Parking type", Toast.LENGTH_SHORT).show();
        } else if (mTwo_wheeler_parking_toggle.getCheckedRadioButtonId() == -1) {
            mTwo_wheeler_parking_toggle.requestFocus();
            Toast.makeText(mContext, "select Bike parking", Toast.LENGTH_SHORT).show();
        } else if (mLift_toggle.getCheckedRadioButtonId() == -1) {
            Toast.makeText(mContext, "select Lift type", Toast.LENGTH_SHORT).show();
        } else if (mSecurity.getCheckedRadioButtonId() == -1) {
            mSecurity.requestFocus();
            Toast.makeText(mContext, "select Security type", Toast.LENGTH_SHORT).show();
        } else if (mPowerBackupToggle.getCheckedRadioButtonId() == -1) {
            mPowerBackupToggle.requestFocus();
            Toast.makeText(mContext, "select Power backup type", Toast.LENGTH_SHORT).show();
        } else if (mFullAmmenitiesToggle.getCheckedRadioButtonId() == -1) {
            mFullAmmenitiesToggle.requestFocus();
            Toast.makeText(mContext, "select Full Amneties", Toast.LENGTH_SHORT).show();
        } else if (facing_select.getSelectedItemPosition()==-1) {
            facing_select.requestFocus();
            Toast.makeText(mContext, "select House Facing", Toast.LENGTH_SHORT).show();
        } else if (availableBy.getText().toString().isEmpty()) {
            availableBy.requestFocus();
            Toast.makeText(mContext, "select Available Date", Toast.LENGTH_SHORT).show();
        } else if (placesAutoComplete.getText().toString().isEmpty()) {
            placesAutoComplete.requestFocus();
            Toast.makeText(mContext, "select landmark", Toast.LENGTH_SHORT).show();
        } else if(picsUrl.isEmpty()){
            mShowCaseView.requestFocus();
            Toast.makeText(mContext,"Add Photos",Toast.LENGTH_SHORT).show();
        } else if(bathroomCounter.getCounterValue()<=0){
            bathroomCounter.requestFocus();
            Toast.makeText(mContext,"select No of bathrooms",Toast.LENGTH_SHORT).show();
        }else {
            returnValue=true;


            // Removes leading zeros but keeps at least one digit, because the lookahead refuses to
            // match the whole string. For example "007500" becomes "7500" and "000" becomes "0".
            String rent = mRent.getText().toString().replaceFirst("^0+(?!$)", "");
            String deposit = mDeposit.getText().toString().replaceFirst("^0+(?!$)", "");
            String area = mArea.getText().toString().replaceFirst("^0+(?!$)", "");

            mProperty.setRent(rent);
            mProperty.setDeposit(deposit);
            mProperty.setArea(area);
            // The counter is stored as text, and initializeAllFields parses it back with
            // Integer.parseInt.
            mProperty.setBathrooms_count(bathroomCounter.getCounterValue() + "");
            mProperty.setAddress(mAddressInput.getText().toString());


        }

        return returnValue;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper opened in onCreate is closed here, at the end of the fragment's life.
        if (dbHelper.isOpen()) {
            dbHelper.close();
        }


    }



    void showDatePicker() {


        DialogFragment picker = new DatePickerFragment();
        // The picker gets this fragment as its target; the chosen date comes back through
        // onDateSet from the DateSetListner interface this class implements.
        picker.setTargetFragment(EditPropertyFragment.this, 1010);
        picker.show(getFragmentManager(), "Available from");
    }

    /**
     * The date string is shown and stored exactly as the picker formats it.
     */
    @Override
    public void onDateSet(String date) {

        availableBy.setText(date);
        mProperty.setAvailable_by(date);

    }

    /**
     * creates a Progress Dialog
     *
     * @param cont
     * @param message
     * @return progressdialog
     */
    public static ProgressDialog createProgressDialog(Context cont, String message) {
        // Builds a dialog that neither the back key nor an outside touch can dismiss, so the
        // caller must dismiss it.
        ProgressDialog dialog = new ProgressDialog(cont);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Listens for selection of House Facing Spinner
     * stores the direction in a string setfacing
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Stores the adapter item's text, so facing is saved as the label shown in the spinner
        // list.
        String facing = parent.getAdapter().getItem(position).toString();
        mProperty.setFacing(facing);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Copies mProperty into the form. Text fields take the stored strings, and radio groups are
     * checked from the stored codes. Because listeners are already registered, each check also
     * writes back through onCheckedChanged. Also loads this property's pictures into picsUrl and
     * the thumbnail strip.
     */
    public void initializeAllFields() {


        mRent.setText(mProperty.getRent());
        mDeposit.setText(mProperty.getDeposit());
        mArea.setText(mProperty.getArea());
        availableBy.setText(mProperty.getAvailable_by());
        mAddressInput.setText(mProperty.getAddress());
        placesAutoComplete.setText(mProperty.getLandmark());
        mMaintenanceCharge.setText(mProperty.getMaintenance());

        if (mProperty.isRent_negotiable())
            mRent_negotiable.setChecked(true);
        else
            mRent_negotiable.setChecked(false);

        if (mProperty.isDeposit_negotiable())
            mDeposit_negotiable.setChecked(true);
        else
            mDeposit_negotiable.setChecked(false);

        // populate picsurl member and view holder.

        picturesDao = dbHelper.getPicturesDao();
        // Reassigns the DAO from the helper and queries the pictures whose property_id column
        // equals this property's id.
        QueryBuilder<Pictures, Long> builder = picturesDao.queryBuilder();

        try {
            builder.where().eq("property_id", mProperty.getId());

            ArrayList<Pictures> picturesList = (ArrayList<Pictures>) builder.query();

            Log.d("initializeAllFields", "init, picture size of property id " + mProperty.getId() + " is " + picturesList.size());
            for (int i = 0; i < picturesList.size(); i++) {
                // Loaded paths join picsUrl only, not newPicsUrl, so saving does not insert them
                // again.
                picsUrl.add(picturesList.get(i).getPic());
            }
            // Builds the thumbnails only after the query succeeds; a SQLException leaves the strip
            // empty and picsUrl as far as it was filled.
            init();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Each block compares case-insensitively and sends unmatched values to the group's last
        // option. For example, bathrooms type "Attached" checks the attached button and anything
        // other than common or attached checks both.
        if (!mProperty.getBathrooms_type().isEmpty()) {

            if (mProperty.getBathrooms_type().toLowerCase().equals("common"))
                mBathroomsSelect.check(R.id.common);
            else if (mProperty.getBathrooms_type().toLowerCase().equals("attached"))
                mBathroomsSelect.check(R.id.attached);
            else
                mBathroomsSelect.check(R.id.bathroom_both);

        }


        // Reverses the furnishing code from onCheckedChanged: "0" is unfurnished, "2" is
        // furnished, and any other value is semi-furnished.
        if (!mProperty.getFurnishing().isEmpty()) {

            if (mProperty.getFurnishing().toLowerCase().equals("0"))
                mFurnishingSelect.check(R.id.unfurnished);
            else if (mProperty.getFurnishing().toLowerCase().equals("2"))
                mFurnishingSelect.check(R.id.furnished);
            else
                mFurnishingSelect.check(R.id.semi_furnished);
        }

        if (!mProperty.getWater_supply().isEmpty()) {

            if (mProperty.getWater_supply().toLowerCase().equals("kaveri"))
                mWaterSupplySelect.check(R.id.kaveri);
            else if (mProperty.getWater_supply().toLowerCase().equals("borewell"))
                mWaterSupplySelect.check(R.id.borewell);
            else
                mWaterSupplySelect.check(R.id.both);

        }

        if (!mProperty.getHouse_type().isEmpty()) {

            if (mProperty.getHouse_type().toLowerCase().equals("independent"))
                mHouseTypeSelect.check(R.id.independent);
            else if (mProperty.getHouse_type().toLowerCase().equals("apartment"))
                mHouseTypeSelect.check(R.id.apartment);
            else
                mHouseTypeSelect.check(R.id.individual);
        }

        if (!mProperty.getTenent_type().isEmpty()) {

            if (mProperty.getTenent_type().toLowerCase().equals("bachelor"))
                tenantSelect.check(R.id.bachelor);
            else if (mProperty.getTenent_type().toLowerCase().equals("family"))
                tenantSelect.check(R.id.family);
            else
                tenantSelect.check(R.id.tenent_either);
        }

        // "0" checks RK and "1" to "4" check the matching BHK button; any other non-empty value
        // checks five.
        if(!mProperty.getHouse_size().isEmpty()) {

            if (mProperty.getHouse_size().toLowerCase().equals("0"))
                mBhkSelect.check(R.id.one_rk);

            else if(mProperty.getHouse_size().toLowerCase().equals("1"))
                mBhkSelect.check(R.id.one_bhk);

            else if(mProperty.getHouse_size().toLowerCase().equals("2"))
                mBhkSelect.check(R.id.two_bhk);

            else if(mProperty.getHouse_size().toLowerCase().equals("3"))
                mBhkSelect.check(R.id.three_bhk);

            else if(mProperty.getHouse_size().toLowerCase().equals("4"))
                mBhkSelect.check(R.id.four_bhk);

            else
                mBhkSelect.check(R.id.five_bhk);
        }
        // Only "ground" and "1" to "9" match; any other floor value leaves the group unchecked,
        // and isFormComplete then asks for a floor.
        if(!mProperty.getFloor().isEmpty()){

            if (mProperty.getFloor().toLowerCase().equals("ground"))
                mFloorSelect.check(R.id.ground);

            else if(mProperty.getFloor().toLowerCase().equals("1"))
                mFloorSelect.check(R.id.floor_one);

            else if(mProperty.getFloor().toLowerCase().equals("2"))
                mFloorSelect.check(R.id.floor_two);

            else if(mProperty.getFloor().toLowerCase().equals("3"))
                mFloorSelect.check(R.id.floor_three);

            else if(mProperty.getFloor().toLowerCase().equals("4"))
                mFloorSelect.check(R.id.floor_four);

            else if(mProperty.getFloor().toLowerCase().equals("5"))
                mFloorSelect.check(R.id.floor_five);

            else if(mProperty.getFloor().toLowerCase().equals("6"))
                mFloorSelect.check(R.id.floor_six);

            else if(mProperty.getFloor().toLowerCase().equals("7"))
                mFloorSelect.check(R.id.floor_seven);

            else if(mProperty.getFloor().toLowerCase().equals("8"))
                mFloorSelect.check(R.id.floor_eight);

            else if(mProperty.getFloor().toLowerCase().equals("9"))
                mFloorSelect.check(R.id.floor_nine);
        }
        // Expects a plain integer string, as written by isFormComplete.
        if(!mProperty.getBathrooms_count().isEmpty()){
            bathroomCounter.setCounterValue(Integer.parseInt(mProperty.getBathrooms_count()));
        }

        // The yes/no values are Boolean objects. A null leaves its group unchecked, and the form
        // check then blocks save until the user picks a choice.
        if(mProperty.getCar_parking()!=null){
            if(mProperty.getCar_parking())
                mCarParking_toggle.check(R.id.cp_yes);
            else
                mCarParking_toggle.check(R.id.cp_no);
        }

        if(mProperty.getTwo_wheeler_parking()!=null)
        {
            if(mProperty.getTwo_wheeler_parking())
                mTwo_wheeler_parking_toggle.check(R.id.two_wp_yes);
            else
                mTwo_wheeler_parking_toggle.check(R.id.two_wp_no);
        }

        if(mProperty.getLift()!=null)
        {
            if(mProperty.getLift())
                mLift_toggle.check(R.id.lift_yes);
            else
                mLift_toggle.check(R.id.lift_no);
        }

        if(mProperty.getSecurity()!=null)
        {
            if(mProperty.getSecurity())
                mSecurity.check(R.id.security_yes);
            else
                mSecurity.check(R.id.secuirty_no);
        }

        if(mProperty.getPowerBackup()!=null)
        {
            if(mProperty.getPowerBackup())
                mPowerBackupToggle.check(R.id.pb_yes);
            else
                mPowerBackupToggle.check(R.id.pb_no);
        }

        if(mProperty.getFullAmmenities()!=null){
            if(mProperty.getFullAmmenities())
                mFullAmmenitiesToggle.check(R.id.fa_yes);
            else
                mFullAmmenitiesToggle.check(R.id.fa_no);
        }




    }




    /**
     * Handles three request codes: camera capture, multi-pick and single image pick. Each ends by
     * adding the new picture paths to the lists and thumbnails.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            // The emptiness check runs before the new photo is added, so it reads the list as it
            // was before this capture. A cancelled capture leaves the multi-pick button disabled.
            if (picsUrl.isEmpty())
                multiple.setEnabled(true);


            mScrollView.fullScroll(View.FOCUS_DOWN);

            // Get the dimensions of the View
            int targetW = mShowCaseView.getWidth();
            int targetH = mShowCaseView.getHeight();

            // Get the dimensions of the bitmap
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // First pass reads only the image's dimensions without allocating pixels.
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;

            // Decode the image file into a Bitmap sized to fill the View
            bmOptions.inJustDecodeBounds = false;
            // Second pass decodes at one eighth of each dimension, so a 4000x3000 photo becomes
            // 500x375 for the showcase preview.
            bmOptions.inSampleSize = 8;
            bmOptions.inPurgeable = true;

            Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
            mShowCaseView.setImageBitmap(bitmap);


            // addExifData goes on to scan the file, add it to the lists and thumbnails, and tag it
            // with the location.
            if (mCurrentPhotoPath != null) {
                addExifData(Uri.parse(mCurrentPhotoPath));
            }

        }

        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_MULTIPLE_IMAGE && data != null) {
            if (picsUrl.isEmpty())
                cameraBtn.setEnabled(true);

            // The multi-pick result carries absolute paths as a String array under "all_path";
            // each path becomes a thumbnail and a new picture.
            List<String> pics = Arrays.asList(data.getStringArrayExtra("all_path"));

            addMultiThumbnail(pics);
        }


        if (requestCode == IMAGE_PICKER_SELECT && resultCode == Activity.RESULT_OK) {

            if (data.getData() != null) {
                Uri selectedImage = data.getData();
                String imagePath;
                if (selectedImage.toString().startsWith("content")) {
                    imagePath = getRealPathFromURI(getActivity(), selectedImage);
                } else {
                    imagePath = selectedImage.toString();
                }

                mCurrentPhotoPath = imagePath;

                Log.i("galleryimage uri ", "" + imagePath);

                addThumnailImage();

            }
        }


    }

    private int IMAGE_PICKER_SELECT = 10001;

    /**
     * Reads the DATA column of the first row for the URI. The cursor is closed in the finally
     * block whether or not the read succeeds.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Adds one thumbnail per picked path without clearing the strip. Each tag's position is the
     * child count before addView, that is, the index the view gets. Each path also goes into both
     * picsUrl and newPicsUrl.
     */
    private void addMultiThumbnail(List<String> pics) {

        for (String pic : pics) {

            // Thumbnails are 50dp squares; the margin and padding are in raw pixels, as the margin
            // comment says.
            float pixel50 = GeneralUtil.convertDpToPixel(50, getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) pixel50, (int) pixel50);
            params.rightMargin = 10; // DISTANCE IN PIXELS
            ImageView imageView = new ImageView(getActivity());
            imageView.setPadding(20, 20, 20, 20);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            Log.i("holder count", "" + mPhotosHolder.getChildCount());
            Log.i("last image path", pic);

            final ShowcaseImageTag tag = new ShowcaseImageTag(pic, mPhotosHolder.getChildCount());

            imageView.setLayoutParams(params);
            imageView.setTag(tag);

            // Tapping a thumbnail shows its picture in the showcase and sets the showcase tag to
            // this same tag object, which delete_image then reads.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowcaseImageTag tag = (ShowcaseImageTag) v.getTag();
                    if (tag.imagePath.startsWith("http") || tag.imagePath.startsWith("file://")) {
                        Picasso.with(getActivity()).load(tag.imagePath).into(mShowCaseView);
                    } else {
                        File file = new File(tag.imagePath);

                        Picasso.with(getActivity()).load(Uri.fromFile(file)).fit().centerCrop().into(mShowCaseView);
                    }

                    mShowCaseView.setTag(tag);

                }
            });
            imageView.setBackgroundResource(R.drawable.card_bg2);

            if (pic.startsWith("http") || pic.startsWith("file://")) {
                Picasso.with(getActivity()).load(pic).into(imageView);
            } else {
                File file = new File(pic);
                Picasso.with(getActivity()).load(Uri.fromFile(file)).fit().centerCrop().into(imageView);
            }


            // Each path is also loaded into the showcase, so after the loop it shows the last
            // picked picture and carries its tag.
            if (pic.startsWith("http") || pic.startsWith("file://")) {
                Picasso.with(getActivity()).load(pic).into(mShowCaseView);
            } else {
                File file = new File(pic);
                Picasso.with(getActivity()).load(Uri.fromFile(file)).fit().centerCrop().into(mShowCaseView);
            }

            mShowCaseView.setTag(tag);


            mPhotosHolder.addView(imageView);

            // Multi-picked images join picsUrl, which the form check and deletion read, and
            // newPicsUrl, which is what addPicsToDb inserts on save.
            picsUrl.add(pic);
            newPicsUrl.add(pic);
            Log.d(TAG, "new pics size is " + newPicsUrl.size());

        }
    }


    /**
     * Links a thumbnail to its picture path and its index in mPhotosHolder. One instance is shared
     * by a thumbnail and, while shown, the showcase, so renumbering in resetImageTags updates
     * both.
     */
    public class ShowcaseImageTag {

        String imagePath;
        int position;

        public ShowcaseImageTag(String imagePath, int position) {
            this.imagePath = imagePath;
            this.position = position;

        }

    }

    // this method handles, when pictures are already there on selection of a property from list
    private void init() {


        // Builds one thumbnail per entry in picsUrl, in list order, appended after any existing
        // children; callers clear the strip first when rebuilding.
        for (int i = 0; i < picsUrl.size(); i++) {

            float pixel50 = GeneralUtil.convertDpToPixel(50, getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) pixel50, (int) pixel50);
            params.rightMargin = 10; // DISTANCE IN PIXELS
            ImageView iv = new ImageView(getActivity());
            iv.setPadding(20, 20, 20, 20);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

            Log.i("holder count", "" + mPhotosHolder.getChildCount());
            // The tag takes the child count before addView, so with an empty strip the positions
            // run 0, 1, 2, and so on, in step with picsUrl.
            final ShowcaseImageTag tag = new ShowcaseImageTag(picsUrl.get(i), mPhotosHolder.getChildCount());

            iv.setLayoutParams(params);
            iv.setTag(tag);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowcaseImageTag tag = (ShowcaseImageTag) v.getTag();
                    if (tag.imagePath.startsWith("http") || tag.imagePath.startsWith("file://")) {
                        Picasso.with(getActivity()).load(tag.imagePath).centerInside().fit().into(mShowCaseView);
                    } else {
                        Picasso.with(getActivity()).load("file://" + tag.imagePath).centerInside().fit().into(mShowCaseView);
                    }

                    mShowCaseView.setTag(tag);
                }
            });
            iv.setBackgroundResource(R.drawable.card_bg2);

            if (picsUrl.get(i).startsWith("http") || picsUrl.get(i).startsWith("file://")) {
                Picasso.with(getActivity()).load(picsUrl.get(i)).centerInside().fit().into(iv);

            } else {
                Picasso.with(getActivity()).load("file://" + picsUrl.get(i)).centerInside().fit().into(iv);

            }
            Picasso.with(getActivity()).load("file://" + Uri.parse(tag.imagePath)).into(mShowCaseView);

            // Repeated for every entry, so the showcase ends on the last picture; unlike the other
            // builders, its tag is not set here.
            if (tag.imagePath.startsWith("http") || tag.imagePath.startsWith("file://")) {
                Picasso.with(getActivity()).load(tag.imagePath).centerInside().fit().into(mShowCaseView);
            } else {
                Picasso.with(getActivity()).load("file://" + tag.imagePath).centerInside().fit().into(mShowCaseView);
            }

            mPhotosHolder.addView(iv);


        }
    }

    /**
     * Called for a camera photo after the capture result, with mCurrentPhotoPath already pointing
     * at the file.
     */
    private void addExifData(Uri lastImageUri) {

        // Runs whether or not tagging happens, so every captured photo is scanned and added to
        // the lists. addThumnailImage re-encodes the file, and a Bitmap.compress output carries
        // no EXIF, so the GPS tags are written after it.
        galleryAddPic();
        addThumnailImage();

        // When the client is not connected, connect() is only started, so this call uses whatever
        // location PropertyManagerApp already holds.
        if (((MainHolderActivity)getActivity()).mGoogleApiClient.isConnected()) {
            if (PropertyManagerApp.mLocation == null) {
                PropertyManagerApp.mLocation = LocationServices.FusedLocationApi.getLastLocation(((MainHolderActivity)getActivity()).mGoogleApiClient);
                Log.d("addExifData", "curr loc is = " + PropertyManagerApp.mLocation);
                if (PropertyManagerApp.mLocation != null) {
                    Log.i("latitude", PropertyManagerApp.mLocation.getLatitude() + "");
                    Log.i("longitude", PropertyManagerApp.mLocation.getLongitude() + "");
                }

            }
        } else {

            ((MainHolderActivity)getActivity()).mGoogleApiClient.connect();
        }

        // Without a location no GPS tags are written, but the media scan and thumbnail steps above
        // still run.
        if (PropertyManagerApp.mLocation != null) {
            String today;
            String currentTime;

            today = GeneralUtil.giveDate();

            currentTime = GeneralUtil.giveTime();
            Log.i("today", currentTime);

            double latitude = PropertyManagerApp.mLocation.getLatitude();

            // Splits decimal degrees into whole degrees, whole minutes, and seconds in
            // thousandths. For example 12.9716 gives 12, floor(58.296) = 58, and (12.9716 −
            // 12.96667) × 3600000 ≈ 17760, written as 17760/1000, about 17.76 seconds.
            int num1Lat = (int) Math.floor(latitude);
            int num2Lat = (int) Math.floor((latitude - num1Lat) * 60);
            double num3Lat = (latitude - ((double) num1Lat + ((double) num2Lat / 60))) * 3600000;

            double longitude = PropertyManagerApp.mLocation.getLongitude();

            int num1Lon = (int) Math.floor(longitude);
            int num2Lon = (int) Math.floor((longitude - num1Lon) * 60);
            double num3Lon = (longitude - ((double) num1Lon + ((double) num2Lon / 60))) * 3600000;

            final File imageFile = new File(lastImageUri.getPath());

            Log.d("add exif", "\n\nimage file path is " + imageFile.toString() + "and \n iFile path is " + iFile);

            // The tags go into iFile, the file createImageFile made for the latest capture, and
            // saveAttributes rewrites that file.
            if (iFile != null && !iFile.getAbsolutePath().isEmpty()) {
                try {
                    ExifInterface exifInterface = new ExifInterface(iFile.getAbsolutePath());
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, num1Lat + "/1," + num2Lat + "/1," + num3Lat + "/1000");
                    // Only strictly positive values count as north or east; a latitude of exactly
                    // 0 is written as "S".
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude > 0 ? "N" : "S");
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, num1Lon + "/1," + num2Lon + "/1," + num3Lon + "/1000");
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude > 0 ? "E" : "W");
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, today);
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, currentTime);
                    exifInterface.saveAttributes();

                    Log.d("addExifData", "\n\nlatitude on pic =" + exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE)
                                    + "\nLongitude on pic =" + exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
                } catch (IOException e) {
                    Log.i("editing exif", e.getMessage());
                    e.printStackTrace();
                }
            }
            // Location updates are stopped only after a location was available and the tagging
            // step ran.
            if (((MainHolderActivity)getActivity()).mGoogleApiClient.isConnected()) {
                ((MainHolderActivity)getActivity()).stopLocationUpdates();
            }
        }
    }

    /**
     * Tells the media scanner about the new file through a broadcast with its file URI, so gallery
     * apps can list it.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);

    }

    /**
     * Decodes a downsized, upright bitmap, writes it back over the original file as JPEG, records
     * the path in both lists and rebuilds the thumbnail strip.
     */
    private void addThumnailImage() {

        String filename = mCurrentPhotoPath;
        // A bare absolute path, as set by setUpPhotoFile, contains no "file:/" and passes through
        // unchanged.
        File filePath = new File(filename.replace("file:/", ""));

        Log.d(TAG, "file ready to decoded " + filename);
        Bitmap bitmap = decodeFile(filePath);
        // When decoding fails the path is still added to both lists, but the strip is not rebuilt,
        // so no thumbnail shows for it.
        if (bitmap == null) {
            Log.e(TAG, "Some problem while rotating image " + mCurrentPhotoPath);
            picsUrl.add(mCurrentPhotoPath);
            newPicsUrl.add(mCurrentPhotoPath);

        } else {
            mShowCaseView.setImageBitmap(bitmap);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Quality 90 re-encodes the quarter-size, already rotated pixels. Once written, the
            // file on disk is the smaller upright version, for example 1000x750 instead of
            // 4000x3000.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            byte[] bitmapdata = bos.toByteArray();
            //write the bytes in file
            try {
                // Overwrites the file in place; a failed write is printed and the path is still
                // recorded below.
                FileOutputStream fos = new FileOutputStream(filePath);
                fos.write(bitmapdata);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            picsUrl.add(mCurrentPhotoPath);
            newPicsUrl.add(mCurrentPhotoPath);


            // Rebuilds the whole strip from picsUrl, so loaded, picked and captured pictures
            // appear together in list order.
            addThumbNailToListView();

        }
    }

    private void addThumbNailToListView() {

        // Clearing first makes each tag's position equal to the picture's index in picsUrl.
        mPhotosHolder.removeAllViews();
        for (String imagePath : picsUrl) {
            float pixel50 = GeneralUtil.convertDpToPixel(50, mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) pixel50, (int) pixel50);
            params.rightMargin = 10; // DISTANCE IN PIXELS
            ImageView imageView = new ImageView(mContext);
            imageView.setPadding(20, 20, 20, 20);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            Log.d(TAG, "holder count" + mPhotosHolder.getChildCount());
            Log.d(TAG, "last image path" + imagePath.toString());

            // The position is taken before addView, so it equals this path's index in picsUrl.
            final ShowcaseImageTag tag = new ShowcaseImageTag(imagePath, mPhotosHolder.getChildCount());

            imageView.setLayoutParams(params);
            imageView.setTag(tag);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowcaseImageTag tag = (ShowcaseImageTag) v.getTag();

                    if (tag.imagePath.startsWith("http") || tag.imagePath.startsWith("file:")) {
                        Picasso.with(mContext).load(tag.imagePath).fit().centerCrop().into(mShowCaseView);
                    } else {
                        File file = new File(tag.imagePath);
                        Picasso.with(mContext).load(Uri.fromFile(file)).fit().centerCrop().into(mShowCaseView);
                    }
                    mShowCaseView.setTag(tag);
                }
            });

            imageView.setBackgroundResource(R.drawable.card_bg2);

            if (imagePath.startsWith("http") || imagePath.startsWith("file:")) {

                Picasso.with(mContext).load(imagePath).fit().centerCrop().into(imageView);
            } else {
                File file = new File(imagePath);

                Picasso.with(mContext).load(file).fit().centerCrop().into(imageView);
            }


            if (imagePath.startsWith("http") || imagePath.startsWith("file:")) {

                Picasso.with(mContext).load(imagePath).fit().centerCrop().into(mShowCaseView);
            } else {

                File file = new File(imagePath);
                Picasso.with(mContext).load(Uri.fromFile(file)).fit().centerCrop().into(mShowCaseView);

            }


            mShowCaseView.setTag(tag);

            mPhotosHolder.addView(imageView);
            Log.d(TAG, "photos holder, count is " + mPhotosHolder.getChildCount());

        }

    }

    /**
     * Called after a thumbnail is removed. It sets each child's tag position to its current index,
     * changing the tag objects in place, so the showcase's shared tag follows too.
     */
    private void resetImageTags() {

        for (int i = 0; i < mPhotosHolder.getChildCount(); i++) {

            ShowcaseImageTag tag = (ShowcaseImageTag) mPhotosHolder.getChildAt(i).getTag();
            tag.position = i;
            mPhotosHolder.getChildAt(i).setTag(tag);

        }
    }

    /**
     * Returns a bitmap decoded at a quarter of each side and rotated upright from the file's EXIF
     * orientation, or null if a step throws. The sampled decode reads mCurrentPhotoPath, while the
     * fallback and the EXIF read use the given file.
     */
    public Bitmap decodeFile(File path) {
        if(path == null) {
            return null;
        }
        else
        {
            try {

            /*
                 * Decode image size
                 */
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                // Bounds-only pass: no pixels are allocated, only outWidth and outHeight are
                // filled.
                BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
                int photoW = bmOptions.outWidth;
                int photoH = bmOptions.outHeight;
                // A sample size of 4 divides each side by 4, so a 4000x3000 photo decodes to
                // 1000x750.
                int scaleFactor = 4;
                bmOptions.inJustDecodeBounds = false;
                bmOptions.inSampleSize = scaleFactor;
                bmOptions.inPurgeable = true;
                Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
                // If the sampled decode gives nothing, the full file is decoded and copied through
                // a matrix that maps the image rectangle onto itself, leaving it at full size.
                if(bitmap == null) {
                    Bitmap originalBitmap = BitmapFactory.decodeFile(path.getAbsolutePath());
                    Matrix matrix = new Matrix();
                    matrix.setRectToRect(new RectF(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight()), new RectF(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight()), Matrix.ScaleToFit.CENTER);
                    bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
                }
                // Orientation is read from the file on disk; a file without the tag counts as
                // normal and is returned unrotated.
                ExifInterface exif = new ExifInterface(path.getAbsolutePath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                Log.e(TAG, "rotation =" + orientation);
                Log.e("orientation", orientation+"");
                Matrix m = new Matrix();
                // Rotates the pixels by the EXIF angle with filtering; a 1000x750 bitmap turned by
                // 90 or 270 degrees becomes 750x1000.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    m.postRotate(180);
                    Log.e(TAG, "in orientation" + orientation);

                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            m, true);
                    return bitmap;
                }
                else
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    m.postRotate(90);
                    Log.e(TAG, "in orientation" + orientation);

                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            m, true);
                    return bitmap;
                }
                else
                if(orientation==ExifInterface.ORIENTATION_ROTATE_270)
                {
                    m.postRotate(270);
                    Log.e(TAG, "in orientation" + orientation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            m, true);
                    return bitmap;
                }
                return bitmap;

            } catch (Exception e) {
                // Any failure, including a missing file or an unreadable EXIF block, ends here and
                // the method returns null.
                Log.d(TAG,"bitmap exception,null");
                e.printStackTrace();
            }

        }
        return null;

    }

    @Override
    public void onAddressFetched(String address) {
        // A null address (none found) leaves the address as it was; the user may tap again.
        if(address != null){
            mAddressInput.setText(address);
            mProperty.setAddress(address);
        }
        // The dialog is dismissed whether or not an address was found.
        if(progressDialog!=null)
            progressDialog.dismiss();
    }

    /**
     * Resolves a place id to coordinates off the main thread and writes them into mProperty on the
     * main thread; save needs these before it will proceed.
     */
    class GetAddressFromServerTask extends AsyncTask<String, String, LatLng>{

        /**
         * The address text is only logged; the coordinates come from the place id alone.
         */
        String strAddress;
        String place_id;

        public GetAddressFromServerTask(String strAddress, String place_id) {
            this.strAddress = strAddress;
            this.place_id = place_id;
        }

        @Override
        protected LatLng doInBackground(String... params) {

            Log.d("latlng,doInBackground", "place id = "+place_id);

            // The varargs passed to execute are ignored; the place id given to the constructor is
            // used instead.
            return GeneralUtil.getLatLongFromPlaceId(place_id);
        }

        @Override
        protected void onPostExecute(LatLng latLng) {
            super.onPostExecute(latLng);

            Log.d("GetAddrFrmServrTask", "setAddress = " + strAddress);
            // A null result leaves any earlier latitude and longitude in place, so a failed lookup
            // after a previous success keeps the older coordinates.
            if(latLng!=null){
                mProperty.setLat(latLng.latitude + "");
                mProperty.setLong(latLng.longitude + "");
                Log.i("inside address task ", latLng.latitude + "  " + latLng.longitude);
            }
            Log.d("GetAddrFromServerTask", "setLat="+mProperty.getLat()+" and setLong="+mProperty.getLong());
        }
    }

    /**
     * Runs when the user picks a suggestion. It stores the landmark text at once, requests place
     * details, and starts the coordinate lookup that save depends on.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The adapter item supplies both the place id for the lookups and the description
            // saved as the landmark.
            final PlaceAutocompleteAdapter.PlaceAutocomplete item = mAdapter.getItem(position);
            final String placeId = String.valueOf(item.placeId);
            final String landmark = String.valueOf(item.description);

            Log.i(TAG, "Autocomplete item selected: " + item.description);

 /*
             Issue a request to the Places Geo Data API to retrieve a Place object with additional
             details about the place.
              */
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(((MainHolderActivity)getActivity()).mGoogleApiClient, placeId);

            // This callback only logs the place; the coordinates used on save come from
            // GetAddressFromServerTask below.
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);

            //setting landmark as soon as we get the ref.
            mProperty.setLandmark(landmark);
            // The landmark is set before either lookup finishes, so a failed lookup still leaves
            // the description stored.
            Log.i(TAG, "landmark set is " + mProperty.getLandmark());


                // Runs alongside the Places request; neither waits for the other.
                new GetAddressFromServerTask(landmark, placeId).execute();

            Log.i(TAG, "Called getPlaceById to get Place details for " + item.placeId);

        }
    };

    /**
     * Callback for results from a Places Geo Data API query; logs the first place result.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // On a failed status the buffer is released and nothing else happens.
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Log.e(TAG, "Place query did not complete. Error: " + places.getStatus().toString());

                places.release();
                return;
            }
            // Get the Place object from the buffer.
            final Place place = places.get(0);

            Log.i(TAG, "Place details received: " + place.getName());

            // The place's name is read before release, because the buffer's contents must not be
            // used after release.
            places.release();
        }
    };

}
