/*
 * Shows one customer's details and, below them, a list of stored properties within a chosen radius
 * of that customer's coordinates. The customer arrives through the fragment arguments, and
 * onCreate opens the database helper whose property DAO the view code queries. onCreateView loads
 * the active properties, filters them by great-circle distance in propertySuggestions, and renders
 * a card for each in addSuggestedProperties. Changing the radius spinner refetches, clears and
 * rebuilds both the list and the container. Each card's photo is read from the pictures table on a
 * background task and loaded into its image view.
 */
package in.pm.android.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.picasso.Picasso;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.ConnectionsData;
import in.pm.android.model.ConnectionsRSVP;
import in.pm.android.model.ConnectionsResponse;
import in.pm.android.model.Customer;
import in.pm.android.model.Pictures;
import in.pm.android.model.Property;
import in.pm.android.model.SharePropPojo;
import in.pm.android.model.SharePropRSVP;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CustomerDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CustomerDetailFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
	private static final String ARG_PARAM1 = "customer";
	/**
	 * Log tag used by the network callbacks below.
	 */
	private static final String TAG=CustomerDetailFragment.class.getSimpleName();
	private Customer mCustomer;
	private View mRootView;
	private TextView mCustomerName, mCustomerContact, mRent, mDeposit, mRoommatesCount, mHouseType, mBhk, mLocation, mPropertyFor;
	private Button mCall;
	private LinearLayout mSuggestionsContainer;
	private RoomysDatabaseHelper dbHelper;
	private Dao<Property, Long> mPropertyDao;
	private ArrayList<Property> mSuggestedPropertyList = new ArrayList<Property>();
	private ArrayList<Property> mAllPropertyList = new ArrayList<Property>();
	private Spinner mRadiusSelect;
	private Context mContext;
	/**
	 * Search radius in kilometres; it starts at 5 and is overwritten from the spinner's selected
	 * entry.
	 */
	int mRadius = 5;
	/**
	 * Connection entries from the last connections response; a picked dialog index is looked up in
	 * this list.
	 */
	private List<ConnectionsData> connectionsDataList=new ArrayList<>();
	/**
	 * Broker names shown in the selection dialog, kept in the same order as connectionsDataList.
	 */
	private List<String> namesArrayList = new ArrayList<>();
	private ProgressDialog progressDialog;



	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @return A new instance of fragment CustomerDetailFragment.
	 */
	public static CustomerDetailFragment newInstance(Customer param1) {
		// The customer is stored as a Serializable under the "customer" key, so it survives
		// fragment recreation and is read back in onCreate.
		CustomerDetailFragment fragment = new CustomerDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_PARAM1,param1);
		fragment.setArguments(args);
		return fragment;
	}

	public CustomerDetailFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps mCustomer, the DAO and the lists across configuration
		// changes; onDestroy, which closes the helper, is then not run for those changes.
		setRetainInstance(true);
		if (getArguments() != null) {
			mCustomer = (Customer) getArguments().getSerializable(ARG_PARAM1);
		}
		dbHelper = new RoomysDatabaseHelper(getActivity());
		mPropertyDao = dbHelper.getPropertyDao();
		// The options menu is offered only when the customer was not shared by someone else, that
		// is, when the shared-by name is null or empty.
		if (mCustomer.getSharedByName()!=null && !mCustomer.getSharedByName().isEmpty())
			setHasOptionsMenu(false);
		else
			setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.customer_detail, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// Both menu items open the same add-customer page; this one passes a blank Customer, so
		// the page starts empty.
		if (id == R.id.addProperty) {
			Intent i = new Intent(getActivity(), MainHolderActivity.class);
			i.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.ADD_CUSTOMER_FRAGMENT);
			i.putExtra("data", new Customer());
			startActivity(i);
			return true;
		} else if (id==R.id.action_edit){
			// Passing the current customer opens the same page pre-filled for editing; this branch
			// then falls through to the superclass result.
			Intent i = new Intent(getActivity(), MainHolderActivity.class);
			i.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.ADD_CUSTOMER_FRAGMENT);
			i.putExtra("data", mCustomer);
			startActivity(i);
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mRootView = inflater.inflate(R.layout.fragment_customer_details, container, false);
		mContext = getActivity();
		// Only created here; the connection lookup below dismisses it when its response or failure
		// arrives.
		progressDialog = createProgressDialog(mContext,"Loading Connections...");

		mSuggestionsContainer = (LinearLayout) mRootView.findViewById(R.id.suggestions_container);
		// The suggestions are rebuilt in onItemSelected whenever the user changes the radius.
		try {
			// Only properties whose "active" column is true are loaded for the first pass.
			QueryBuilder<Property, Long> builder = mPropertyDao.queryBuilder();
			builder.where().eq("active",true);
			mAllPropertyList = (ArrayList<Property>) builder.query();
			// Order matters: the suggestion list must be computed before the cards are inflated
			// from it.
			propertySuggestions();
			addSuggestedProperties();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		mRadiusSelect = (Spinner) mRootView.findViewById(R.id.radius_spinner);
		// Position radius-1 is selected, so the default 5 selects position 4. The listener is
		// attached only after this call.
		mRadiusSelect.setSelection(mRadius-1);
		mRadiusSelect.setOnItemSelectedListener(this);
		mCustomerName = (TextView) mRootView.findViewById(R.id.owner_name);
		mCustomerContact = (TextView) mRootView.findViewById(R.id.owner_number);
		mRent = (TextView) mRootView.findViewById(R.id.rent);
		mDeposit = (TextView) mRootView.findViewById(R.id.deposit);
		mRoommatesCount = (TextView) mRootView.findViewById(R.id.no_of_roommates);
		mHouseType = (TextView) mRootView.findViewById(R.id.property_type);
		mBhk = (TextView) mRootView.findViewById(R.id.house_size);
		mLocation = (TextView) mRootView.findViewById(R.id.location);
		mCall = (Button) mRootView.findViewById(R.id.call);
		mPropertyFor = (TextView) mRootView.findViewById(R.id.property_for);
		mCall.setOnClickListener(this);
		// Customer text is filled last, after every TextView has been looked up.
		initCustomerFields();
		return mRootView;
	}
	/**
	 * The dialog can be dismissed with back or by touching outside, so a slow request never locks
	 * the screen.
	 */
	public static ProgressDialog createProgressDialog(Context cont, String message) {
		ProgressDialog dialog = new ProgressDialog(cont);
		dialog.setMessage(message);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Appends one card per suggested property to mSuggestionsContainer without removing earlier
	 * ones, so callers must clear the container first, as onItemSelected does.
	 */
	private void addSuggestedProperties() {
		Log.d("addSuggestedProperties","runs");
		for (Property property : mSuggestedPropertyList) {
			FrameLayout view = (FrameLayout) View.inflate(getActivity(), R.layout.list_item_listings_overview, null);
			LinearLayout parentContainer = (LinearLayout) view.findViewById(R.id.listings_container);
			TextView house_type = (TextView) view.findViewById(R.id.house_type);
			TextView bhk = (TextView) view.findViewById(R.id.bhk);
			TextView rent = (TextView) view.findViewById(R.id.rent);
			View divider = view.findViewById(R.id.divider);
			TextView deposit = (TextView) view.findViewById(R.id.deposit);
			ImageView propertyPic = (ImageView) view.findViewById(R.id.profilePic);
			TextView editProperty = (TextView) view.findViewById(R.id.edit_listing);
			TextView propertyShareTv = (TextView) view.findViewById(R.id.propertyShareTv);
			TextView sharedByNameTv = (TextView) view.findViewById(R.id.sharedByNameTv);
			TextView closeHouseBtn = (TextView) view.findViewById(R.id.closeHouseBtn);

			// Share, close, edit and divider controls belong to the owner's listing view and are
			// hidden on these read-only suggestion cards.
			propertyShareTv.setVisibility(View.GONE);
			closeHouseBtn.setVisibility(View.GONE);
			// With a null shared-by name the label keeps its layout default visibility. An empty
			// name hides it, and any other name is shown.
			if(property.getSharedByName()!=null) {
				if (property.getSharedByName().isEmpty())
					sharedByNameTv.setVisibility(View.GONE);
				else {
					sharedByNameTv.setVisibility(View.VISIBLE);
					sharedByNameTv.setText("Shared By : " + property.getSharedByName());
				}
			}
			house_type.setText("Type : " + property.getHouse_type());
			// A house size of "0" is shown as "1 RK". For example, "2" shows "BHK : 2".
			if (property.getHouse_size().equals("0"))
				bhk.setText("BHK : 1 RK ");
			else
				bhk.setText("BHK : " + property.getHouse_size());
			rent.setText("Rent : " + property.getRent());
			deposit.setText("Deposit : " + property.getDeposit());
			editProperty.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);

			// The property is kept as the container's tag, so the click handler reads the clicked
			// card's own property rather than the loop variable.
			parentContainer.setTag(property);
			parentContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Property prop = (Property) v.getTag();
					// Replaces this fragment in R.id.container with that property's details,
					// without adding the transaction to the back stack.
					getFragmentManager().beginTransaction().replace(R.id.container, PropertyDetails.newInstance(prop)).commit();
				}
			});
			// Photo lookup runs off the main thread, keyed by the property id; the card is added
			// now and its image is filled in later.
			new FetchPhotosFromDb(propertyPic, getActivity()).execute(property.getId());

			// 8 dp of bottom padding, converted to pixels for the current screen density,
			// separates consecutive cards.
			view.setPadding(0, 0, 0, (int) GeneralUtil.convertDpToPixel(8, getActivity()));

			mSuggestionsContainer.addView(view);

		}
	}

	/**
	 * Every value gets a ": " prefix. Roommate count, house type and address show "Not mentioned"
	 * without that prefix when empty, so those three getters must not return null.
	 */
	private void initCustomerFields() {
		mCustomerName.setText(": "+mCustomer.getName());
		mCustomerContact.setText(": "+mCustomer.getContactNo());
		mRent.setText(": "+mCustomer.getRent());
		mDeposit.setText(": " + mCustomer.getDeposit());
		if(mCustomer.getRoommateCount().isEmpty()) {
			mRoommatesCount.setText("Not mentioned");

		}
		else {
			mRoommatesCount.setText(": " + mCustomer.getRoommateCount());
		}
		if(mCustomer.getHouseType().isEmpty())
			mHouseType.setText("Not mentioned");
		else {

			mHouseType.setText(": " + mCustomer.getHouseType());
		}
		mBhk.setText(": " + mCustomer.getHouseSize());
		if(mCustomer.getAddress().isEmpty())
			mLocation.setText("Not mentioned");
		else {
			mLocation.setText(": " + mCustomer.getAddress());
		}
		mPropertyFor.setText(": " + mCustomer.getProperty_for());
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.call:
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				// The customer's own number: the displayed text carries the ": " label prefix.
				callIntent.setData(Uri.parse("tel:" + mCustomer.getContactNo()));
				// Wrapping the intent in a chooser lets the user pick among the apps that handle
				// the dial action.
				Intent chooserIntent=Intent.createChooser(callIntent,"select");
				startActivity(chooserIntent);
				break;
			default:
				break;
		}
	}

	/**
	 * Adds to mSuggestedPropertyList without clearing it, so calling it twice without a clear
	 * duplicates entries.
	 */
	public void propertySuggestions() {
		for (int i = 0; i < mAllPropertyList.size(); i++) {
			// A property with a null or empty coordinate is measured from 0.0 on that axis.
			double venueLat = 0.0, venueLng = 0.0;
			if (mAllPropertyList.get(i).getLat() != null && !mAllPropertyList.get(i).getLat().isEmpty())
				venueLat = Double.parseDouble(mAllPropertyList.get(i).getLat());
			if (mAllPropertyList.get(i).getLong() != null && !mAllPropertyList.get(i).getLong().isEmpty())
				venueLng = Double.parseDouble(mAllPropertyList.get(i).getLong());

			// If either customer coordinate fails to parse, both end at 0, because userLng is
			// never assigned once its parse throws or latitude's parse has thrown.
			double userLat = 0, userLng = 0;
			try {
				userLat = Double.parseDouble(mCustomer.getLatitude());
				userLng = Double.parseDouble(mCustomer.getLongitude());
			} catch (NumberFormatException e) {
				userLat = 0;
			}
			// Haversine distance in kilometres
			double latDistance = Math.toRadians(userLat - venueLat);
			double lngDistance = Math.toRadians(userLng - venueLng);

			double a = (Math.sin(latDistance / 2) * Math.sin(latDistance / 2)) +
					(Math.cos(Math.toRadians(userLat))) *
							(Math.cos(Math.toRadians(venueLat))) *
							(Math.sin(lngDistance / 2)) *
							(Math.sin(lngDistance / 2));

			// c is the central angle in radians, and 6371 km is the Earth's mean radius. For
			// example, c = 0.001 gives 6.371 km, which is excluded at the default radius of 5.
			double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
			double dist = 6371 * c;
			// The active check is repeated here because onItemSelected reloads every property,
			// including inactive ones.
			if (dist < mRadius && mAllPropertyList.get(i).isActive())
				mSuggestedPropertyList.add(mAllPropertyList.get(i));
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The spinner's items must be strings holding integers; for example, selecting "10" sets
		// the radius to 10 km.
		mRadius = Integer.parseInt((String) parent.getAdapter().getItem(position));
		try {
			mAllPropertyList = (ArrayList<Property>) mPropertyDao.queryForAll();
			// The list and container views are cleared before recomputing, because both
			// propertySuggestions and addSuggestedProperties only append.
			mSuggestedPropertyList.clear();
			mSuggestionsContainer.removeAllViews();
			propertySuggestions();
			addSuggestedProperties();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		//Nothing happens here.
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the helper opened in onCreate; the DAO obtained from it is not used after this.
		dbHelper.close();
	}


	private void sendSharedProp(String propId, String sharingUname) {
		RetrofitClient retroClient = new RetrofitClient();
		final JSONObject body = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("username", PropertyManagerApp.userName);
			data.put("user2",sharingUname);
			data.put("mobile_id", PropertyManagerApp.mobile_id);
			data.put("property_id",propId);
			body.put("App_Key", "YOUR_APP_KEY");
			body.put("data", data);

			ApiService brokerNetworkApiService =retroClient.getBrokerNetworkApiService();
			TypedInput typedBody= null;
			Log.d(TAG, "json data sending " + data.toString());
			try {
				typedBody = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			brokerNetworkApiService.sendShareProperty(PropertyManagerApp.token, typedBody, new Callback<SharePropPojo>() {
				@Override
				public void success(SharePropPojo sharePropPojo, Response response) {
					Log.d(TAG,"rsvp is "+sharePropPojo.toString());
					SharePropRSVP rsvp=sharePropPojo.getRSVP();
					if(rsvp!=null){
						String status=rsvp.getStatus();
						if(status.equals("1")) {
							Toast.makeText(mContext, "Property shared successfully", Toast.LENGTH_SHORT).show();
						}
						else if(status.equals("0")) {
							Toast.makeText(mContext, "Property already shared !!!", Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void failure(RetrofitError retrofitError) {
					Log.d(TAG, "error = " + retrofitError.toString());
					if (retrofitError.getKind() != null && retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
						Toast.makeText(getActivity(), "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void fetchConnectedBroker(final String pid) {
		namesArrayList.clear();
		RetrofitClient retroClient = new RetrofitClient();
		final JSONObject body = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("username", PropertyManagerApp.userName);
			data.put("mobile_id", PropertyManagerApp.mobile_id);

			body.put("App_Key", "YOUR_APP_KEY");
			body.put("data", data);

			ApiService brokerNetworkApiService =retroClient.getBrokerNetworkApiService();
			TypedInput typedBody= null;
			Log.d(TAG, "json data sending " + data.toString());
			try {
				typedBody = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			brokerNetworkApiService.getConnections(PropertyManagerApp.token, typedBody, new Callback<ConnectionsResponse>() {
				@Override
				public void success(ConnectionsResponse connectionsResponse, Response response) {
					progressDialog.dismiss();

					if(connectionsResponse!=null && connectionsResponse.getRSVP()!=null) {
						Log.d(TAG, "rsvp is " + connectionsResponse.toString());
						ConnectionsRSVP rsvp = connectionsResponse.getRSVP();
						if (rsvp != null) {
							int status = rsvp.getStatus();
							if (status == 0)
								Toast.makeText(mContext, "Mobile id invalid,Logout and login again", Toast.LENGTH_SHORT).show();
							if (status == 1) {

								if (rsvp.getComments().equals("No Connections Found"))
									Toast.makeText(mContext, "Sorry No connected agents", Toast.LENGTH_SHORT).show();
								else {
									connectionsDataList = rsvp.getData();
									if (connectionsDataList != null && connectionsDataList.size() != 0) {
										for(int i=0;i<connectionsDataList.size();i++) {
											String brokerName = connectionsDataList.get(i).getName();
											Log.d(TAG, "for loop, name is " + brokerName);
											namesArrayList.add(brokerName);
										}
										if (namesArrayList.size() == 0)
											Toast.makeText(mContext, "No connected agents", Toast.LENGTH_SHORT).show();
										final CharSequence[] names = namesArrayList.toArray(new CharSequence[namesArrayList.size()]);
										Log.d(TAG, "list is " + names.toString());

										android.app.AlertDialog.Builder listBuilder = new android.app.AlertDialog.Builder(mContext);
										listBuilder.setTitle("Select an agent");
										listBuilder.setItems(names, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												namesArrayList.clear();
												Toast.makeText(mContext, "Property will be shared with " + names[which], Toast.LENGTH_SHORT).show();
												sendSharedProp(pid,connectionsDataList.get(which).getUsername());

											}
										});

										listBuilder.create().show();

									}
									else {
										progressDialog.dismiss();
									}
								}

							}
						}
					}
				}

				@Override
				public void failure(RetrofitError retrofitError) {
					Log.d(TAG, "error = " + retrofitError.toString());
					progressDialog.dismiss();
					if (retrofitError.getKind() != null && retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
						Toast.makeText(getActivity(), "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "list inside is " + namesArrayList.toString());
	}

	/**
	 * Static, so a running task holds no reference to the fragment. The ImageView is held weakly
	 * so a discarded card can still be garbage-collected while the query runs.
	 */
	static class FetchPhotosFromDb extends AsyncTask<Long, String, String> {
		WeakReference<ImageView> imageViewWeakReference;
		Context mContext;
		RoomysDatabaseHelper dbHelper;
		Dao<Pictures, Long> picturesDao;
		String imageurl;

		public FetchPhotosFromDb(ImageView iv, Context cont) {
			imageViewWeakReference = new WeakReference<ImageView>(iv);
			mContext = cont;
			// Each task opens its own helper and closes it in doInBackground's finally block, so
			// the helper serves exactly one query.
			dbHelper = new RoomysDatabaseHelper(mContext);
			picturesDao = dbHelper.getPicturesDao();
		}

		@Override
		protected String doInBackground(Long... params) {
			// Only the first picture row for the property id is used; with no rows the result
			// stays null and no image is loaded.
			QueryBuilder<Pictures, Long> builder = picturesDao.queryBuilder();
			try {
				builder.where().eq("property_id", params[0]);
				Pictures picture = builder.queryForFirst();
				if (picture != null) imageurl = picture.getPic();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
			return imageurl;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (imageViewWeakReference != null && s != null) {
				final ImageView imageView = imageViewWeakReference.get();
				if (imageView != null) {
					// Values starting with "http" or "file:" are passed to Picasso as they are.
					// Anything else is treated as a local path and turned into a file Uri, so
					// "/sdcard/a.jpg" becomes a "file:" Uri.
					if (imageurl.startsWith("http")||imageurl.startsWith("file:"))
						Picasso.with(mContext).load(imageurl).fit().centerCrop().into(imageView);
					else {
						File file = new File(imageurl);
						// fit() with centerCrop() scales the image to the view's measured size and
						// crops the overflow, so the view must have non-zero dimensions when it is
						// laid out.
						Picasso.with(mContext).load(Uri.fromFile(file)).fit().centerCrop().into(imageView);
					}
				}
			}
		}

	}

}
