/*
 * Builds one rental property listing from a long form and posts it. Radio groups, check boxes, the
 * facing spinner and the date picker write into mProperty as the user picks. Rent, deposit, area,
 * bathroom count and address are copied in only when isFormComplete passes on save. Photos come
 * from the camera (a file from createImageFile that is rotated, re-encoded and GPS-tagged) or from
 * a multiple-pick activity, with each path kept in picsUrl in thumbnail order. Picking a place
 * suggestion starts GetAddressFromServerTask, which fills the latitude and longitude that saving
 * requires, while the fetch-address button fills the address text through GetAddressTask and
 * onAddressFetched.
 */
package in.pm.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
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

/**
 * Acts as its own listener for every widget it wires up, so each handler switches on the view or
 * group id; it also gets dates from DatePickerFragment through onDateSet and addresses from
 * GetAddressTask through onAddressFetched.
 */
public class AddPropertyFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener, DatePickerFragment.DateSetListner, CompoundButton.OnCheckedChangeListener, AddressFetchCallBack {

    private static final String ARG_PARAM1 = "param1";
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    private static final int REQUEST_TAKE_PHOTO = 1234;
    public static final int SHOWCASE_TAG=3131;
    protected static final String TAG = "basic-location-sample";
    private static Fragment fragment;
    private static String lastImageName;
    private static String lastImagePath;
    /**
     * South-west and north-east corners of the box that PlaceAutocompleteAdapter uses to bias
     * place suggestions.
     */
    private static final LatLngBounds BOUNDS_GREATER_BANGALORE = new LatLngBounds(
            new LatLng(11.3670, 76.5667), new LatLng(13.9667, 78.5667));
    private static int SELECT_MULTIPLE_IMAGE = 5678;
    TextView availableBy, availableByTitle;
    RadioGroup mBhkSelect, mFloorSelect, mTwo_wheeler_parking_toggle, mBathroomsSelect, mLift_toggle, mPowerBackupToggle, mFullAmmenitiesToggle, mSecurity, mCarParking_toggle,mFurnishingSelect,mWaterSupplySelect,mHouseTypeSelect;
    RadioGroup tenantSelect;
    LinearLayout showPicker,mPhotosHolder;
    Button multiple;
    RoomateCounter bathroomCounter;
    Spinner facing_select;
    CheckBox mAvailablenow, mRent_negotiable,mDeposit_negotiable;
    /**
     * Listing under construction: listeners write into it as the user picks, and save copies the
     * remaining text fields in before posting.
     */
    Property mProperty = new Property();
    EditText mMaintenanceCharge, mRent, mDeposit, mArea, mName, mPhone;
    Button mSaveProperty, mFetchAddress;
    ProgressDialog mDialog;
    FontTextView mAddImages,mDeleteHighlightedPic;
    Button cameraBtn;
    /**
     * Camera output file set by createImageFile; it is static, and addExifData writes GPS tags
     * into it after the photo returns.
     */
    public static File iFile;
    TextView mAddressInput;
    /**
     * A single Pictures object reused for every insert in addPicsToDb and also passed to the
     * upload call.
     */
    Pictures mPictures = new Pictures();
    boolean isNewEntry = true;
    ImageView mShowCaseView;
    RoomysDatabaseHelper dbHelper;
    /**
     * Paths or URLs of the listing's photos, in the same order as the thumbnails in mPhotosHolder;
     * it is kept in the saved state, and an empty list blocks saving.
     */
    ArrayList<String> picsUrl = new ArrayList<>();
    private Uri fileUri;
    /**
     * Absolute path of the file the camera writes to; it is kept in the saved state so it outlives
     * a recreation of the fragment while the camera app is open.
     */
    private String mCurrentPhotoPath;
    Dao<Property, Long> propertyDao;
    Dao<Pictures, Long> picturesDao;
    ProgressDialog progressDialog;
    private PlaceAutocompleteAdapter mAdapter;
    private int IMAGE_PICKER_SELECT=10001;
    private AutoCompleteTextView placesAutoComplete;
    private ScrollView mScrollView;
    private View mRootView;
    private Context mContext;
    /**
     * Filled from the "fileuri" bundle entry in onActivityCreated.
     */
    private  static Uri lastImageUri;
    
    public AddPropertyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is opened here for the fragment's lifetime and closed in onDestroy; both DAOs
        // come from it.
        dbHelper = new RoomysDatabaseHelper(getActivity());
        propertyDao = dbHelper.getPropertyDao();
        picturesDao = dbHelper.getPicturesDao();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restore runs here rather than in onCreate because onCreateView has already bound
        // availableBy and mAddressInput, which the restore writes into.
        if (savedInstanceState != null) {
            String savedUri = savedInstanceState.getString("fileuri");
            if (savedUri != null) {
            	lastImageUri = Uri.parse(savedUri);
            }

            ArrayList<String> pics = savedInstanceState.getStringArrayList("picurl");
            if (pics != null) {
                // Only the list is restored here; this method does not rebuild the thumbnail
                // views.
                picsUrl = pics;
            }

            String longitude = savedInstanceState.getString("longitude");
            if (longitude != null) {
                mProperty.setLong(longitude);
            }

            String latitude = savedInstanceState.getString("latitude");
            if (longitude != null) {
                mProperty.setLat(latitude);
            }

            // The restored date goes to both the model and the screen, so isFormComplete, which
            // reads the screen text, still passes.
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
            
            String currentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
            if(currentPhotoPath!=null)
            {
            	mCurrentPhotoPath=currentPhotoPath;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fileUri != null) {
            outState.putString("fileuri", fileUri.toString());
        }
        if (picsUrl != null) {
            outState.putStringArrayList("picurl", picsUrl);
        }

        // Only non-empty location, date and address values are written, so on restore
        // onActivityCreated finds null for the rest and leaves the model as it is.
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
        
        if (mCurrentPhotoPath != null) {
            outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the form and binds every widget; all listeners below point back at this
        // fragment.
        mRootView = inflater.inflate(R.layout.fragment_add_listing, container, false);
        mContext=getActivity();
        mDialog = createProgressDialog(getActivity(), "Loading");
        mScrollView = (ScrollView) mRootView.findViewById(R.id.form_one_parent);
        bathroomCounter = (RoomateCounter) mRootView.findViewById(R.id.bathrooms_counter);
        mFetchAddress = (Button) mRootView.findViewById(R.id.get_address);
        cameraBtn=(Button) mRootView.findViewById(R.id.cameraBtn);
        multiple=(Button)mRootView.findViewById(R.id.multiple);
        mAddressInput = (TextView) mRootView.findViewById(R.id.address_manual_input);
        mSaveProperty = (Button) mRootView.findViewById(R.id.save_property);
        tenantSelect = (RadioGroup) mRootView.findViewById(R.id.tenant_type_select);
        mBhkSelect = (RadioGroup) mRootView.findViewById(R.id.bhk_container);
        mHouseTypeSelect=(RadioGroup) mRootView.findViewById(R.id.house_type_select);
        mWaterSupplySelect=(RadioGroup)mRootView.findViewById(R.id.select_water_supply);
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

        //Retrieve the AutoCompleteTextView from the layout.
        placesAutoComplete = (AutoCompleteTextView) mRootView.findViewById(R.id.landmark_input);
        // Suggestions start after one typed character.
        placesAutoComplete.setThreshold(1);

        // Register a listener that receives callbacks when a suggestion has been selected
        placesAutoComplete.setOnItemClickListener(mAutocompleteClickListener);
        // Set up the adapter that will retrieve suggestions from the Places Geo Data API,
        // biased to Greater Bangalore.
        mAdapter = new PlaceAutocompleteAdapter(getActivity(), android.R.layout.simple_list_item_1,
                ((MainHolderActivity)getActivity()).getGoogleApiClient(), BOUNDS_GREATER_BANGALORE, null);
        placesAutoComplete.setAdapter(mAdapter);

        mRent = (EditText) mRootView.findViewById(R.id.required_rent_value);
        mDeposit = (EditText) mRootView.findViewById(R.id.required_deposit_value);
        mArea = (EditText) mRootView.findViewById(R.id.areaEditText);
        showPicker = (LinearLayout) mRootView.findViewById(R.id.showpicker);
        mAvailablenow = (CheckBox) mRootView.findViewById(R.id.available_now);
        mDeleteHighlightedPic=(FontTextView)mRootView.findViewById(R.id.delete_image);
        mPhotosHolder = (LinearLayout) mRootView.findViewById(R.id.photos_holder);
        mShowCaseView = (ImageView) mRootView.findViewById(R.id.showcase_pic);
        mRent_negotiable = (CheckBox) mRootView.findViewById(R.id.rent_negotiable);
        mDeposit_negotiable = (CheckBox) mRootView.findViewById(R.id.deposit_negotiable);

        facing_select = (Spinner) mRootView.findViewById(R.id.facing_type_spinner);
        // Facing choices come from a string array resource; onItemSelected stores the chosen
        // label.
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.facing_spinner, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(R.layout.custom_spinner_list);
        facing_select.setAdapter(arrayAdapter);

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

        // Rent, deposit and area each clear their error on every edit and then flag a leading zero
        // once the edit has landed. onTextChanged runs before afterTextChanged, so typing "05"
        // clears the error and then sets it again, while "50" ends with no error. isFormComplete
        // strips leading zeros in any case.
        mRent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mRent.setError(null);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().startsWith("0"))
				{
					mRent.setError("Value cannot start with zero!!");
				}
			}
		});
        
        mDeposit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mDeposit.setError(null);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().startsWith("0"))
				{
					mDeposit.setError("Value cannot start with zero!!");
				}
			}
		});
        
        mArea.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mArea.setError(null);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().startsWith("0"))
				{
					mArea.setError("Value cannot start with zero!!");
				}
			}
		});

        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Marks this fragment as current through a static field on MainHolderActivity.
        MainHolderActivity.currentFragment=1;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; every clickable widget in the form uses this
        // fragment as its listener.
        switch (v.getId()) {
            case R.id.showpicker:
                showDatePicker();
                break;
            case R.id.get_address:
                // With no cached location, asks the fused provider for its last fix, and needs
                // network and the GPS provider on before starting the reverse lookup. With a
                // cached location those checks are skipped and the lookup starts at once.
                if (PropertyManagerApp.mLocation == null) {
                    PropertyManagerApp.mLocation = LocationServices.FusedLocationApi
                            .getLastLocation(((MainHolderActivity) getActivity()).mGoogleApiClient);
                    if (GeneralUtil.isNetworkAvailable(getActivity())) {
                    	
                    	LocationManager lm=(LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                		boolean gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                		
                		if(gps_enabled)
                		{
                			 if (PropertyManagerApp.mLocation != null) {
                                 // Coordinates go to app-wide fields and into the property's
                                 // address location as "lat, long", e.g. "12.5, 77.25", before the
                                 // lookup runs.
                                 PropertyManagerApp.addressLat = String.valueOf(PropertyManagerApp.mLocation.getLatitude());
                                 PropertyManagerApp.addressLong = String.valueOf(PropertyManagerApp.mLocation.getLongitude());
                                 Log.d(TAG, "address lat and address long " + PropertyManagerApp.addressLat + ", " + PropertyManagerApp.addressLong);
                                 mProperty.setAddressLoc(PropertyManagerApp.addressLat + ", " + PropertyManagerApp.addressLong);
                                 progressDialog = createProgressDialog(mContext, "Getting address...");
                                 progressDialog.show();
                                 // GetAddressTask reports back through onAddressFetched, which
                                 // fills the address field and dismisses this dialog.
                                 new GetAddressTask(mContext, this).execute(PropertyManagerApp.mLocation);
                             } else {
                                 Toast.makeText(
                                         getActivity(), "Location not available.Try after sometime.", Toast.LENGTH_SHORT).show();
                             }
                		}
                		else
                		{
                			GeneralUtil.showGPSDisabledAlertToUser(getActivity());
                		}
                       
                    } else {
                    	GeneralUtil.showInternetDisabledAlertToUser(getActivity());
                    }
                } else {
                    progressDialog = createProgressDialog(mContext, "Getting address...");
                    progressDialog.show();
                    PropertyManagerApp.addressLat = String.valueOf(PropertyManagerApp.mLocation.getLatitude());
                    PropertyManagerApp.addressLong = String.valueOf(PropertyManagerApp.mLocation.getLongitude());
                    mProperty.setAddressLoc(PropertyManagerApp.addressLat + ", " + PropertyManagerApp.addressLong);
                    Log.d(TAG, "address lat and address long " + PropertyManagerApp.addressLat + ", " + PropertyManagerApp.addressLong);
                    new GetAddressTask(mContext, this).execute(PropertyManagerApp.mLocation);
                }
                break;
            case R.id.cameraBtn:
            	// Camera photos mark the listing as verified (1), and the multi-pick button stays
            	// disabled until the photo list is empty again.
            	mProperty.setIsVerified(1);
            	multiple.setEnabled(false);
            	Log.d(TAG, "on click loc is "+PropertyManagerApp.mLocation);
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                	// mCurrentPhotoPath and iFile are set here, before the camera app starts. If
                	// file creation throws, the intent is still launched without EXTRA_OUTPUT and
                	// with no path, so an earlier photo is not added again.
                	takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
                } catch (IOException ex) {
                    ex.printStackTrace();
                    mCurrentPhotoPath = null;
                }
                // When no output file was set, onActivityResult only redraws the existing
                // thumbnails from picsUrl.
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                break;
            case R.id.multiple:
            	// Gallery photos mark the listing unverified (0) and disable the camera button;
            	// the result comes back under SELECT_MULTIPLE_IMAGE with the paths in the
            	// "all_path" string-array extra.
            	mProperty.setIsVerified(0);
            	cameraBtn.setEnabled(false);
            	Intent launchMultiGallery=new Intent("luminous.ACTION_MULTIPLE_PICK");
            	startActivityForResult(launchMultiGallery, SELECT_MULTIPLE_IMAGE);
            	break;
            case R.id.delete_image:
                // The showcase view's tag names the picture on display and its thumbnail index;
                // with no tag, delete does nothing.
                ShowcaseImageTag tag=(ShowcaseImageTag)mShowCaseView.getTag();
                Log.d("delete image", "tag value is = "+tag);
                int photosCount = mPhotosHolder.getChildCount();
                if(tag!=null)
                {
                	Log.i("tag position", ""+tag.position);
                	 // Before removing, moves the showcase to a neighbour: the previous thumbnail
                	 // when the last one is deleted, the next one otherwise, and nothing when it
                	 // was the only one. With thumbnails 0 to 2 and 1 on show, 2 is displayed and
                	 // 1 is removed.
                	 if (photosCount == 0) {
                         mShowCaseView.setImageResource(android.R.color.darker_gray);
                         mShowCaseView.setTag(null);
                     } else if (tag.position == (photosCount - 1)) {
                         if (tag.position == 0) {
                             mShowCaseView.setImageResource(0);
                             mShowCaseView.setTag(null);
                         } else {
                             ShowcaseImageTag showcaseImageTag = (ShowcaseImageTag) mPhotosHolder.getChildAt(tag.position - 1).getTag();
                             mShowCaseView.setTag(showcaseImageTag);
                             Picasso.with(getActivity()).load(showcaseImageTag.imagePath).fit().into(mShowCaseView);
                         }
                     } else if (tag.position < (photosCount - 1)) {
                    	  ShowcaseImageTag showcaseImageTag=(ShowcaseImageTag)mPhotosHolder.getChildAt(tag.position+1).getTag();
                          mShowCaseView.setTag(showcaseImageTag);
                          if (showcaseImageTag.imagePath.startsWith("http") || tag.imagePath.startsWith("file://")) {
                              Picasso.with(getActivity()).load(showcaseImageTag.imagePath).into(mShowCaseView);
                          } else {
                              File file = new File(showcaseImageTag.imagePath);
                              Picasso.with(getActivity()).load(Uri.fromFile(file)).fit().centerCrop().into(mShowCaseView);
                          }
                     }
                	 
                	 // Removes the thumbnail by index and its path by value; picsUrl.remove drops
                	 // only the first matching entry.
                	 mPhotosHolder.removeViewAt(tag.position);
                     picsUrl.remove(tag.imagePath);
                     // An empty strip re-enables both photo sources, so the user may switch
                     // between camera and gallery.
                     if (mPhotosHolder.getChildCount() == 0) {
                         mShowCaseView.setImageResource(android.R.color.darker_gray);
                         mShowCaseView.setTag(null);
                         cameraBtn.setEnabled(true);
                         multiple.setEnabled(true);
                     }
                     // Renumbers the remaining tags so each position again equals its child index,
                     // which the next delete relies on; in the example above the former 2 becomes
                     // 1.
                     resetImageTags();
                }
               
                break;
            case R.id.save_property:
            	
            // Saving needs network, a complete form, rent not above deposit, and a latitude and
            // longitude filled by picking a landmark suggestion; each failed step shows its own
            // message and stops.
            if(GeneralUtil.isNetworkAvailable(mContext))
            {
            	Log.d(TAG, "on clicklat is "+mProperty.getLat()+" and long is "+mProperty.getLong());
                if (isFormComplete()) {
                    mProperty.setMaintenance(mMaintenanceCharge.getText().toString());
                    mProperty.setAddress(mAddressInput.getText().toString());
                    // Compares the cleaned values that isFormComplete stored: rent 15000 with
                    // deposit 10000 is refused, and equal values pass.
                    if(Integer.parseInt(mProperty.getRent())>Integer.parseInt(mProperty.getDeposit()))
                    {
                    	Toast.makeText(getActivity(), "Rent cannot be more then Deposit !", Toast.LENGTH_SHORT).show();
                    	mRent.requestFocus();
                    	mRent.setFocusable(true);
                    }
                    else
                    {
                    	if (!mProperty.getLat().isEmpty() && !mProperty.getLong().isEmpty()) {
                    		// The owner id comes from the "broker_preference" shared preferences,
                    		// or an empty string if it is absent, and each save gets a fresh
                    		// random UUID as its unique id.
                    		mProperty.setUser_id(mContext.getSharedPreferences("broker_preference", Context.MODE_PRIVATE).getString("user_id",""));
                    		mProperty.setUnique_id(UUID.randomUUID().toString());
                    		showPlatformSelectDialog(mContext);
                    	} else {
                    		// Empty coordinates mean no suggestion was picked or its lookup has
                    		// not returned yet, so the error goes on the landmark field.
                    		placesAutoComplete.setError("Select address from list");
                    	}
                    }
                    
                }
            }
            else
            {
            	GeneralUtil.showInternetDisabledAlertToUser(mContext);
            }
                

                break;
        }

    }

	private File createImageFile() throws IOException {
        // Names the file from the current time to the second, as "JPEG_" plus the yyyyMMdd_HHmmss
        // stamp plus "_.jpg"; two shots in the same second get the same name, and the existing
        // file is reused.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The file sits in a folder under the shared Pictures directory, which galleryAddPic later
        // asks the media scanner to index.
        File storageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "PropChamp"
        );
        File image = null;
        if (storageDir.exists() || storageDir.mkdirs()) {
            image = new File(storageDir + "/" + imageFileName + ".jpg");
            if (!image.exists()) {
                image.createNewFile();
            }
            // Both mCurrentPhotoPath and iFile point to this file, and onActivityResult and
            // addExifData read them after the camera returns.
            mCurrentPhotoPath = image.getAbsolutePath();
            Log.d(TAG, "create file path" + mCurrentPhotoPath);
            iFile = image;
        } else {
            Log.d(TAG, "failed to create directory");
            // The caller then starts the camera without an output file.
            throw new IOException("failed to create directory " + storageDir);
        }
        return image;
    }

    private void addPicsToDb(long propertyid) {
        // Inserts one row per photo path under the given property id, reusing mPictures each time;
        // a failed insert is logged and the loop goes on.
        for (int i = 0; i < picsUrl.size(); i++) {
            mPictures.setProperty_id(propertyid);
            mPictures.setPic(picsUrl.get(i));
            try {
                picturesDao.create(mPictures);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
       
    }
    
 
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each group writes its choice into mProperty at once, so the model follows the form
        // before save; isFormComplete only checks that each group has a selection.
        switch (group.getId()) {
            case R.id.bhk_container:
                // Five BHK is stored as "5" and the RK option as "0"; any other button's visible
                // label is stored as it is.
                if (checkedId == R.id.five_bhk) {
                    mProperty.setHouse_size("5");
                } else if (checkedId == R.id.one_rk) {
                    mProperty.setHouse_size("0");
                } else {
                    mProperty.setHouse_size(((RadioButton) mRootView.findViewById(checkedId)).getText().toString());
                    Log.d("house size", "size is = " + mProperty.getHouse_size());
                }
                break;
            case R.id.house_type_select:
                mProperty.setHouse_type(((RadioButton)mRootView.findViewById(checkedId)).getText().toString());
                break;

            case R.id.tenant_type_select:
                mProperty.setTenent_type(((RadioButton) mRootView.findViewById(checkedId)).getText().toString());
                break;

            case R.id.floor_container:
                mProperty.setFloor(((RadioButton) mRootView.findViewById(checkedId)).getText().toString());
                break;
            case R.id.select_water_supply:
            mProperty.setWater_supply(((RadioButton) mRootView.findViewById(checkedId)).getText().toString());
            break;
            case R.id.requirements_furnishing_selection:
                // Furnishing is coded 0 for unfurnished, 1 for semi-furnished and 2 for any other
                // choice.
                if (checkedId == R.id.unfurnished) {
                    mProperty.setFurnishing("0");
                } else if (checkedId == R.id.semi_furnished) {
                    mProperty.setFurnishing("1");
                } else {
                    mProperty.setFurnishing("2");
                }
                break;

            case R.id.bathrooms_type_select:
                mProperty.setBathrooms_type(((RadioButton) mRootView.findViewById(checkedId)).getText().toString());
                break;

            case R.id.car_parking_toggle:
                // Only the two known ids change car and two-wheeler parking, and any other id
                // leaves the value as it was; the lift, power backup, security and amenities
                // toggles treat any other id as no.
                if (checkedId == R.id.cp_yes) {
                    mProperty.setCar_parking(true);
                } else if(checkedId==R.id.cp_no){
                    mProperty.setCar_parking(false);
                }
                break;

            case R.id.two_wp_toggle:
                if (checkedId == R.id.two_wp_yes) {
                    mProperty.setTwo_wheeler_parking(true);
                } else if(checkedId==R.id.two_wp_no){
                    mProperty.setTwo_wheeler_parking(false);
                }
                break;

            case R.id.lift_toggle:
                if (checkedId == R.id.lift_yes) {
                    mProperty.setLift(true);
                } else {
                    mProperty.setLift(false);
                }
                break;

            case R.id.power_backup_toggle:
                if (checkedId == R.id.pb_yes) {
                    mProperty.setPowerBackup(true);
                } else {
                    mProperty.setPowerBackup(false);
                }
                break;

            case R.id.security_toggle:
                if (checkedId == R.id.security_yes) {
                    mProperty.setSecurity(true);
                } else {
                    mProperty.setSecurity(false);
                }
                break;
            case R.id.fullAmmenitiesToggle:
                if (checkedId == R.id.fa_yes) {
                    mProperty.setFullAmmenities(true);
                } else {
                    mProperty.setFullAmmenities(false);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.rent_negotiable:
                if (isChecked) {
                    mProperty.setRent_negotiable(true);
                } else {
                    mProperty.setRent_negotiable(false);
                }
                break;
            case R.id.deposit_negotiable:
                if (isChecked) {
                    mProperty.setDeposit_negotiable(true);
                } else {
                    mProperty.setDeposit_negotiable(false);
                }
                break;
            case R.id.available_now:
                // Available now locks the date picker and fills today's date as day/month/year
                // with no padding. Calendar months start at 0, hence the +1, so the fifth of March
                // gives "5/3/" and then the year.
                if (isChecked) {
                    showPicker.setEnabled(false);
                    availableBy.setEnabled(false);
                    availableByTitle.setEnabled(false);
                    mProperty.setAvailability("true");
                    Calendar c = Calendar.getInstance();
                    int correctMonth = c.get(Calendar.MONTH) + 1;
                    String avaialbeDate = c.get(Calendar.DAY_OF_MONTH) + "/" + correctMonth + "/" + c.get(Calendar.YEAR);
                    availableBy.setText(avaialbeDate);
                    mProperty.setAvailable_by(avaialbeDate);
                } else {
                    // Unchecking re-enables the picker but keeps the date already filled in, which
                    // still satisfies isFormComplete.
                    showPicker.setEnabled(true);
                    availableBy.setEnabled(true);
                    availableByTitle.setEnabled(true);
                    mProperty.setAvailability("false");
                }
                break;
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first gap, showing an inline error or a
     * toast and focusing the widget. Only when every check passes are rent, deposit, area,
     * bathroom count and address copied into mProperty and true returned.
     */
    private boolean isFormComplete() {
        boolean isComplete = false;
            if (mRent.getText().toString().isEmpty()) {
                mRent.setError("Enter Rent");
                mRent.requestFocus();
            }  else if (mRent.getText().toString().length()<4) {
                mRent.setError("Invalid rent");
                mRent.requestFocus();
            } else if (mDeposit.getText().toString().isEmpty()) {
                mDeposit.setError("Enter Deposit Amount");
                mDeposit.requestFocus();
            } else if (mDeposit.getText().toString().length()<4) {
                mDeposit.setError("Invalid deposit");
                mDeposit.requestFocus();
            } else if (mArea.getText().toString().isEmpty()) {
                mArea.setError("Enter Area");
                mArea.requestFocus();
            } else if(mArea.getText().toString().length()<3){
                mArea.setError("Invalid area");
                mArea.requestFocus();
            } else if (mBhkSelect.getCheckedRadioButtonId() == -1) {
                mBhkSelect.requestFocus();
                Toast.makeText(mContext, "select BHK", Toast.LENGTH_SHORT).show();
            } else if(tenantSelect.getCheckedRadioButtonId()==-1){
                tenantSelect.requestFocus();
                Toast.makeText(mContext, "select Tenant", Toast.LENGTH_SHORT).show();
            }
            else if(mHouseTypeSelect.getCheckedRadioButtonId()==-1){
            	mHouseTypeSelect.requestFocus();
            	Toast.makeText(mContext, "select House Type", Toast.LENGTH_SHORT).show();
            }
            else if (mFloorSelect.getCheckedRadioButtonId() == -1) {
                mFloorSelect.requestFocus();
                Toast.makeText(mContext, "select which floor", Toast.LENGTH_SHORT).show();
            }
            else if(mWaterSupplySelect.getCheckedRadioButtonId()==-1)
            {
            	Toast.makeText(mContext, "select water supply", Toast.LENGTH_SHORT).show();
            }
            else if(mFurnishingSelect.getCheckedRadioButtonId()==-1)
            {
            	mFurnishingSelect.requestFocus();
            	Toast.makeText(mContext, "select Furnishing", Toast.LENGTH_SHORT).show();
            }
            else if(mBathroomsSelect.getCheckedRadioButtonId()==-1)
            {
            	mBathroomsSelect.requestFocus();
            	Toast.makeText(mContext, "select Bathroom type", Toast.LENGTH_SHORT).show();
            }
            
            else if (mCarParking_toggle.getCheckedRadioButtonId() == -1) {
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
            }else if (facing_select.getSelectedItemPosition() == -1) {
                facing_select.requestFocus();
                Toast.makeText(mContext, "select House Facing", Toast.LENGTH_SHORT).show();
            }else if (availableBy.getText().toString().isEmpty()) {
                availableBy.requestFocus();
                Toast.makeText(mContext, "select Available Date", Toast.LENGTH_SHORT).show();
            } else if(placesAutoComplete.getText().toString().isEmpty()){
                placesAutoComplete.requestFocus();
                Toast.makeText(mContext, "select landmark", Toast.LENGTH_SHORT).show();
            } 
             else if (picsUrl.isEmpty()) {
                mShowCaseView.requestFocus();
                Toast.makeText(mContext, "Add Photos", Toast.LENGTH_SHORT).show();
            } else if(bathroomCounter.getCounterValue()<=0){
            	bathroomCounter.requestFocus();
            	Toast.makeText(mContext, "select No of bathrooms", Toast.LENGTH_SHORT).show();
            	
            }
            
            else {
            	// Strips leading zeros but keeps a lone zero: "007500" becomes "7500" and "000"
            	// becomes "0", because the lookahead stops the match short of the last character
            	// when every character is zero.
            	String tempRent=mRent.getText().toString().replaceFirst("^0+(?!$)", "");
            	String tempDeposit=mDeposit.getText().toString().replaceFirst("^0+(?!$)", "");
            	String tempArea=mArea.getText().toString().replaceFirst("^0+(?!$)", "");
            	mProperty.setRent(tempRent);
            	mProperty.setDeposit(tempDeposit);
            	mProperty.setArea(tempArea);
            	mProperty.setBathrooms_count(bathroomCounter.getCounterValue()+"");
                mProperty.setAddress(mAddressInput.getText().toString());
                isComplete = true;
            }

        return isComplete;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in onCreate only if it is still open.
        if(dbHelper.isOpen())
        {
        	dbHelper.close();
        }
        
    }

    private void showDatePicker() {
        DialogFragment picker = new DatePickerFragment();
        // Targets this fragment so DatePickerFragment can return the chosen date through
        // onDateSet.
        picker.setTargetFragment(this, 1010);
        picker.show(getFragmentManager(), "Available from");
    }

    @Override
    public void onDateSet(String date) {
        // A picked date goes to both the screen and the model; isFormComplete checks the screen
        // text.
        availableBy.setText(date);
        mProperty.setAvailable_by(date);
    }

    public static ProgressDialog createProgressDialog(Context cont, String message) {
        ProgressDialog dialog = new ProgressDialog(cont);
        dialog.setMessage(message);
        // The user can cancel it with back or an outside touch, which is why onAddressFetched
        // checks isShowing before dismissing.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the spinner's label text, not its position.
        String facing = (String) parent.getItemAtPosition(position);
        mProperty.setFacing(facing);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    private void resetImageTags() {
        // Sets each thumbnail tag's position to its current child index after a removal.
        for (int i = 0; i < mPhotosHolder.getChildCount(); i++) {
            ShowcaseImageTag tag = (ShowcaseImageTag) mPhotosHolder.getChildAt(i).getTag();
            tag.position = i;
            mPhotosHolder.getChildAt(i).setTag(tag);
        }
    }

    @Override
    public void onAddressFetched(String address) {
        // A null address (none found) leaves the address as it was; the user may tap again.
        if (address != null) {
            // Writes the address to both the field and the model; save reads the field again, so
            // any manual edit made after this is the one kept.
            mAddressInput.setText(address);
            mProperty.setAddress(address);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: a null path means no output file was made, so only the strip is redrawn;
        // otherwise addExifData scans, re-encodes, lists and GPS-tags the new photo.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            if (mCurrentPhotoPath == null) {
                Log.d(TAG, "mCurrentPhotoPath null");
                addThumbNailToListView();
                return;
            } else {
                if (mCurrentPhotoPath != null)
                    addExifData(Uri.parse(mCurrentPhotoPath));
            }
        }
        // Multi-pick result: the picked paths arrive as a string array under "all_path" and are
        // appended after any existing thumbnails.
        if(resultCode==Activity.RESULT_OK && requestCode==SELECT_MULTIPLE_IMAGE && data!=null)
          {
        	List<String> pics=Arrays.asList(data.getStringArrayExtra("all_path"));
          	addMultiThumbnail(pics);
        
          }
            // Single-image result: a content URI is turned into a file path through the media
            // store, and any other URI is kept as its string form.
            if (requestCode == IMAGE_PICKER_SELECT && resultCode == Activity.RESULT_OK) {
                if (data.getData() != null) {
                    Uri selectedImage = data.getData();
                    mCurrentPhotoPath = selectedImage.toString().startsWith("content") ? getRealPathFromURI(getActivity(), selectedImage) : selectedImage.toString();
                    Log.i("galleryimage uri ", "" + mCurrentPhotoPath);
                    addThumnailImage();
                }
            }

    }
    
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            // Reads the DATA column of the first row; the finally block closes the cursor whether
            // the read succeeds or throws.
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
	    
    private void addMultiThumbnail(List<String> pics) {
    	// Appends one thumbnail per path without clearing the strip. Each tag's position is the
    	// child count before adding, so new tags continue the existing numbering, and the showcase
    	// ends on the last path.
    	for(String pic:pics)
    	{
    		// A 50 dp square, converted to pixels on every pass.
    		float pixel = GeneralUtil.convertDpToPixel(50, getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) pixel, (int) pixel);
            params.rightMargin = 10;
            ImageView imageView = new ImageView(getActivity());
            imageView.setPadding(20, 20, 20, 20);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Log.i("holder count", ""+mPhotosHolder.getChildCount());
            Log.i("last image path", pic);
            ShowcaseImageTag tag = new ShowcaseImageTag(pic, mPhotosHolder.getChildCount());
            imageView.setLayoutParams(params);
            imageView.setTag(tag);
            // Tapping a thumbnail shows its image in the showcase and moves its tag there, where
            // the delete button reads it.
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
         if (pic.startsWith("http") || pic.startsWith("file://")) {
                Picasso.with(getActivity()).load(pic).into(mShowCaseView);
            } else {
                File file = new File(pic);
                Picasso.with(getActivity()).load(Uri.fromFile(file)).fit().centerCrop().into(mShowCaseView);
            }
            mShowCaseView.setTag(tag);
            mPhotosHolder.addView(imageView);
            picsUrl.add(pic);
    	}
    }

    private void addThumnailImage() {
        // Decodes the camera file, shows it in the showcase, overwrites the file with a quality-90
        // JPEG of the decoded bitmap, adds the path to picsUrl and redraws the strip.
        String filename=mCurrentPhotoPath;
        // Removes any "file:/" text from the path before opening it.
        File filePath=new File(filename.replace("file:/", ""));
        Log.d(TAG,"file ready to decoded "+filename);
        Bitmap bitmap=decodeFile(filePath);
        // A failed decode still adds the path to picsUrl but does not redraw the strip.
        if(bitmap==null){
        	Log.e(TAG, "Some problem while rotating image "+mCurrentPhotoPath);
        	picsUrl.add(mCurrentPhotoPath);
        }else{
        	mShowCaseView.setImageBitmap(bitmap);
        	ByteArrayOutputStream bos=new ByteArrayOutputStream();
        	// When the sampled decode worked, the stored file holds the half-size, rotated bitmap
        	// from decodeFile, so a 4000x3000 photo is saved as 2000x1500.
        	bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        	byte[] bitmapdata=bos.toByteArray();
        	try {
        		FileOutputStream fos=new FileOutputStream(filePath);
        		fos.write(bitmapdata);
        		fos.flush();
        		fos.close();
        	} catch (FileNotFoundException e1) {
        		e1.printStackTrace();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        	picsUrl.add(mCurrentPhotoPath); 
        	addThumbNailToListView(); 
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables both photo buttons whenever no photo is listed, e.g. after backing out of the
        // camera without taking a shot.
        if (picsUrl.isEmpty()) {
            cameraBtn.setEnabled(true);
            multiple.setEnabled(true);
        }
    }

    private void galleryAddPic() {
        // Asks the media scanner to index the new photo so it shows in the device gallery.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        mContext.sendBroadcast(mediaScanIntent);
    }

    private void addExifData(Uri lastImageUri) {
        // Order matters: the file is scanned and re-encoded by addThumnailImage first, and only
        // then gets its GPS tags, so the tags end up in the final file and are not lost in the
        // re-encode.
        galleryAddPic();
        addThumnailImage();
        // Uses the cached location and asks the fused provider only when none is cached; a
        // disconnected client is only told to connect, so this photo can stay without GPS tags.
        if (((MainHolderActivity) getActivity()).mGoogleApiClient.isConnected()) {
            if (PropertyManagerApp.mLocation == null) {
                PropertyManagerApp.mLocation = LocationServices.FusedLocationApi
                        .getLastLocation(((MainHolderActivity) getActivity()).mGoogleApiClient);
                if (PropertyManagerApp.mLocation != null) {
                    Log.i("latitude", PropertyManagerApp.mLocation.getLatitude() + "");
                    Log.i("longitude", PropertyManagerApp.mLocation.getLongitude() + "");
                }
            }
        } else {
            ((MainHolderActivity) getActivity()).mGoogleApiClient.connect();
        }
        Log.d("addExifData", "curr loc is = " + PropertyManagerApp.mLocation);
        if (PropertyManagerApp.mLocation != null) {
            // Date and time strings for the GPS stamp come from GeneralUtil.
            String today = GeneralUtil.giveDate();
            String currentTime = GeneralUtil.giveTime();
            Log.i("today", currentTime);
            double latitude = PropertyManagerApp.mLocation.getLatitude();
            double longitude = PropertyManagerApp.mLocation.getLongitude();
            // EXIF stores unsigned degrees/minutes/seconds; the hemisphere goes in the *Ref tags
            int num1Lat = (int) Math.floor(Math.abs(latitude));
            // Degrees, whole minutes and thousandths of a second: latitude 12.9716 gives 12, 58
            // and a value near 17760, written as 12/1, 58/1 and that value over 1000, which is
            // 17.76 seconds.
            int num2Lat = (int) Math.floor((Math.abs(latitude) - num1Lat) * 60);
            double num3Lat = (Math.abs(latitude) - (num1Lat + ((double) num2Lat / 60))) * 3600000;
            int num1Lon = (int) Math.floor(Math.abs(longitude));
            int num2Lon = (int) Math.floor((Math.abs(longitude) - num1Lon) * 60);
            double num3Lon = (Math.abs(longitude) - (num1Lon + ((double) num2Lon / 60))) * 3600000;
            // The uri passed in only feeds this log; the tags are written to iFile, the file
            // createImageFile made for this shot.
            File imagefile = new File(lastImageUri.getPath());
            Log.d("add exif", "\n\nimage file path is " + imagefile.toString() + "and \niFile path is " + iFile);
            if (iFile != null && !iFile.getAbsolutePath().isEmpty()) {
                try {
                    // Opens the camera file's EXIF data; an IOException is logged and leaves the
                    // photo untagged.
                    ExifInterface exifInterface = new ExifInterface(iFile.getAbsolutePath());
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE,
                            num1Lat + "/1," + num2Lat + "/1," + num3Lat + "/1000");
                    // Only a strictly positive latitude gets N and only a strictly positive
                    // longitude gets E; zero gets S and W.
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,
                            latitude > 0 ? "N" : "S");
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
                            num1Lon + "/1," + num2Lon + "/1," + num3Lon + "/1000");
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,
                            longitude > 0 ? "E" : "W");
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
            // Location updates are stopped once a photo has been tagged.
            if (((MainHolderActivity) getActivity()).mGoogleApiClient.isConnected()) {
                ((MainHolderActivity) getActivity()).stopLocationUpdates();
            }
        }
    }
    
    /**
     * Resolves a place id to coordinates off the UI thread through GeneralUtil, then stores them
     * in mProperty on the UI thread, where the save step checks for them.
     */
    class GetAddressFromServerTask extends AsyncTask<String, String, LatLng> {
    	String strAddress,place_id;
    	public GetAddressFromServerTask(String strAddress,String place_id) {
    		this.strAddress=strAddress;
    		this.place_id=place_id;
    	}
    	@Override
    	protected LatLng doInBackground(String... params) {
    	Log.d("latlng,doInBackground", "place id = "+place_id);
    		return GeneralUtil.getLatLongFromPlaceId(place_id);
    	}
    	
    	@Override
    	protected void onPostExecute(LatLng latLng) {
    		super.onPostExecute(latLng);
    		Log.d("GetAddrFrmServrTask", "setAddress = "+strAddress);
    		 // A null result leaves the old latitude and longitude, so save still refuses if none
    		 // were ever set.
    		 if(latLng!=null){
    			 mProperty.setLat(""+latLng.latitude);
    			 mProperty.setLong(""+latLng.longitude);
    			 Log.i("inside address task ", ""+latLng.latitude+"  "+latLng.longitude);
    		 }
    		 
    		 Log.d("GetAddrFromServerTask", "setLat="+mProperty.getLat()+" and setLong="+mProperty.getLong());
    	}
    }


    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Selecting a suggestion asks Places for details, which the callback only logs, stores
            // the suggestion text as the landmark, and starts GetAddressFromServerTask for the
            // coordinates.
            final PlaceAutocompleteAdapter.PlaceAutocomplete item = mAdapter.getItem(position);
            final String placeId = String.valueOf(item.placeId);
            final String landmark=String.valueOf(item.description);
            Log.i(TAG, "Autocomplete item selected: " + item.description);

            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(((MainHolderActivity) getActivity()).mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
           mProperty.setLandmark(landmark);
            Log.i(TAG, "landmark set is "+mProperty.getLandmark());
            new GetAddressFromServerTask(landmark,placeId).execute();
            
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
            // Every path through onResult releases the buffer.
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Log.e(TAG, "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }
            // Get the Place object from the buffer.
            Place place=null;
            try{
            	// If reading the first place throws IllegalStateException, a toast is shown; the
            	// landmark already set on click is kept.
            	place = places.get(0);
            }catch(IllegalStateException e)
            {
            	e.printStackTrace();
            	Toast.makeText(getActivity(), "Invalid landmark", Toast.LENGTH_SHORT).show();
            }
            
            if(place!=null)
            {
            	Log.i(TAG, "Place details received: " + place.getName());
            }
            places.release();
        }
    };

    private static Spanned formatPlaceDetails(Resources res, CharSequence name, String id,
                                              CharSequence address, CharSequence phoneNumber, Uri websiteUri) {
        return Html.fromHtml(res.getString(R.string.app_name, name, id, address, phoneNumber,
                websiteUri));
    }
    
    
    /**
     * Tag on each thumbnail and on the showcase: the image path and the thumbnail's index in
     * mPhotosHolder, which must equal its child index for delete to remove the right view.
     */
    public class ShowcaseImageTag {
        String imagePath;
        int position;

        public ShowcaseImageTag(String imagePath, int position) {
            this.imagePath = imagePath;
            this.position = position;
        }

    }
    
    /**
     * Returns the camera photo as an upright bitmap, or null when the path is null or any
     * exception is thrown.
     */
    public Bitmap decodeFile(File path)
    {
    	if(path==null)
    	{
    		return null;
    	}
    	else
    	{
    		try {
    			int scaleFactor=2;
    			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
    			bmOptions.inJustDecodeBounds = true;
    			// A bounds-only pass fills outWidth and outHeight without allocating pixels.
    			BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
    			int photoW = bmOptions.outWidth;
    			int photoH = bmOptions.outHeight;


    			// Decode the image file into a Bitmap at half resolution
    			bmOptions.inJustDecodeBounds = false;
    			// For example, 4000x3000 decodes to 2000x1500, a quarter of the pixels. This pass
    			// and the bounds pass read mCurrentPhotoPath, while the fallback and the EXIF read
    			// use the path argument.
    			bmOptions.inSampleSize = scaleFactor;
    			bmOptions.inPurgeable = true;

    			Bitmap bit = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
    			// If the sampled decode fails, decodes the full-size file instead; the matrix maps
    			// the bitmap's rectangle onto the same rectangle.
    			if(bit==null)
    			{
    				Bitmap originalBitmap = BitmapFactory.decodeFile(path.getAbsolutePath());
        			Matrix m = new Matrix();
        			m.setRectToRect(new RectF(0, 0, originalBitmap.getWidth(),originalBitmap.getHeight()), new RectF(0, 0, originalBitmap.getWidth(),originalBitmap.getHeight()), Matrix.ScaleToFit.CENTER);
        			bit = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), m, true);
    			}
    			ExifInterface exif = new ExifInterface(path.getAbsolutePath());
    			// A missing orientation counts as normal. Rotations of 90, 180 and 270 are undone
    			// by rotating the bitmap, so a 2000x1500 bitmap tagged ROTATE_90 comes back
    			// 1500x2000, and any other value returns it unchanged.
    			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    			Log.e(TAG,"rotation ="+orientation);
    			Log.e("orientation", "" + orientation);
    			Matrix m = new Matrix();
    			if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
    				m.postRotate(180);
    				Log.e(TAG,"in orientation" +orientation);
    				bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), m, true);
    				return bit; 
    			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {

    				m.postRotate(90);
    				Log.e(TAG,"in orientation" +orientation);
    				bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), m, true);
    				return bit; 
    			}
    			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {

    				m.postRotate(270);
    				Log.e(TAG,"in orientation" +orientation);
    				bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), m, true);
    				return bit; 
    			}
    			
    			return bit;
    		} catch (Exception e) {
    			Log.d(TAG, "bitmap exception,null");
    			e.printStackTrace();
    			return null;
    		}
    	}
    }
    private void addThumbNailToListView() {
        // Rebuilds the whole strip from picsUrl, so each tag's position is its list index, and the
        // showcase ends showing the last photo.
        mPhotosHolder.removeAllViews();
        for (String imagePath : picsUrl) {
            float pixel = GeneralUtil.convertDpToPixel(50, mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) pixel, (int) pixel);
            params.rightMargin = 10;
            ImageView imageView = new ImageView(mContext);
            imageView.setPadding(20, 20, 20, 20);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Log.d(TAG, "holder count" + mPhotosHolder.getChildCount());
            Log.d(TAG, "last image path" + imagePath.toString());
            ShowcaseImageTag tag = new ShowcaseImageTag(imagePath, mPhotosHolder.getChildCount());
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
        }
    }

    public void showPlatformSelectDialog(Context context) {
        // Writes to the local database only when the property already has an id, inserting its
        // pictures under that id. The save location is set after that write, so it reaches the
        // upload but not the local row written here. The upload and the toast run in every case.
        if (mProperty.getId() != null) {
            try {
                propertyDao.createOrUpdate(mProperty);
                addPicsToDb(mProperty.getId());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "Save new entry");
            if (PropertyManagerApp.mLocation != null) {
                PropertyManagerApp.saveLat = String.valueOf(PropertyManagerApp.mLocation.getLatitude());
                PropertyManagerApp.saveLong = String.valueOf(PropertyManagerApp.mLocation.getLongitude());
                Log.d(TAG, "save lat and save long " + PropertyManagerApp.saveLat + ", " + PropertyManagerApp.saveLong);
                mProperty.setSaveLoc(PropertyManagerApp.saveLat + ", " + PropertyManagerApp.saveLong);
            }
        }
        
        // The upload gets the property, all photo paths and the shared Pictures object, with the
        // "posting" mode string.
        GeneralUtil.uploadUpdateProperty(mContext, mProperty, picsUrl, mPictures, "posting");
        Toast.makeText(mContext,"Property listed",Toast.LENGTH_SHORT).show();
    }

}
