/*
 * Shows every field of one Property, with a swipeable photo pager and a button that opens the
 * dialer for the owner's number. A factory stores the property, and optionally a no-edit flag, in
 * the arguments; onCreate reads them and decides whether the add and edit menu is offered, and
 * onCreateView fills the pager and the labels. Photos come either from the property's own string
 * list (no-edit) or from Pictures rows queried by property_id, each path with its own pager
 * adapter. Each label shows ": value", or ": Not Mentioned" when the value is empty or null.
 */
package in.pm.android.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import in.pm.android.R;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.fragment.DetailsViewPagerFragment;
import in.pm.android.model.Pictures;
import in.pm.android.model.Property;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * A fragment representing a single Property detail screen.
 */
public class PropertyDetails extends Fragment implements View.OnClickListener {

    RoomysDatabaseHelper dbHelper;
    private static final String ARG_PARAM1 = "property";
    /**
     * Static, so the flag read in the latest onCreate is the one every instance sees in
     * onCreateOptionsMenu and onCreateView.
     */
    private static boolean NO_EDIT_OPTION = false;
    TextView mPropertyType, mFurnishing, mFacing, mBathroomsType, mBathroomsCount, mAvailableFrom,
            mPropertyFor, mFloor, mCp, mTwp, mLift, mSecuirty, mPowerBackup, mFullAmmenities;
    TextView mRent, mDeposit, mArea, mLandmark, mAddress, mBhk, mWaterSupply;
    Button mCall;
    TextView ownerName, ownerNumber;
    ViewPager mPhotosPager;
    /**
     * Photo strings used by the no-edit path, taken from the property itself.
     */
    private ArrayList<String> pics = new ArrayList<>();
    /**
     * Pictures rows used by the edit path, filled from the database in onCreateView.
     */
    private ArrayList<Pictures> picturesList;
    Dao<Pictures, Long> picturesDao;

    // Property this fragment is presenting.
    private Property mProperty;
    private View mRootView;

    /**
     * Stores the property and the no-edit flag; with noEdit true the photos come from the
     * property's string list and no menu items are inflated.
     */
    public static PropertyDetails initDetailsView (Property source, Boolean noEdit){
        PropertyDetails fragment = new PropertyDetails();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_PARAM1, source);
        bundle.putBoolean("noEditOption", noEdit);
        fragment.setArguments(bundle);
        return  fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment PropertyDetails.
     */
    public static PropertyDetails newInstance(Property param1) {
        PropertyDetails fragment = new PropertyDetails();
        Bundle args = new Bundle();
        // No "noEditOption" entry is stored, so onCreate reads false and this fragment takes the
        // database photo path with the menu enabled.
        args.putSerializable(ARG_PARAM1,param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
       // Keeps this fragment instance across activity re-creation, so mProperty and the views'
       // source survive a rotation.
       setRetainInstance(true);
        if (getArguments() != null) {
            if (getArguments().getSerializable(ARG_PARAM1)!=null) {
                mProperty =(Property)getArguments().getSerializable(ARG_PARAM1);

            }
            if (getArguments().getSerializable(ARG_PARAM1)!=null){
                mProperty = (Property)getArguments().getSerializable(ARG_PARAM1);
            }
            // getBoolean gives false when the key is absent, as with newInstance.
            NO_EDIT_OPTION = getArguments().getBoolean("noEditOption");

            Log.d("Property details "," deposit is "+ mProperty.getDeposit());
        }
        super.onCreate(savedInstanceState);


        // A property with a non-empty sharer name gets no options menu; a null or empty name such
        // as "" turns the menu on.
        if (mProperty.getSharedByName()!=null && !mProperty.getSharedByName().isEmpty()) {
            setHasOptionsMenu(false);
        }
        else{
            setHasOptionsMenu(true);
        }

        // Makes the activity rebuild its menu so the choice above takes effect at once.
        getActivity().supportInvalidateOptionsMenu();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MainHolderActivity.currentFragment = 3;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Even with the menu enabled, the no-edit flag leaves it without items.
        if(!NO_EDIT_OPTION) {

            inflater.inflate(R.menu.propertydetail, menu);
        }

    }

    /**
     * Left empty, so the inflated items are shown unchanged each time the menu opens.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result;

        //noinspection SimplifiableIfStatement
        if (id == R.id.addProperty) {
            Intent i = new Intent(getActivity(), MainHolderActivity.class);
            i.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.ADD_PROPERTY_FRAGMENT);
            Property property=new Property();
            i.putExtra("data",property);
            startActivity(i);
            result = true;
        }
        else if (id == R.id.action_edit){
            Intent i = new Intent(getActivity(), MainHolderActivity.class);
            i.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.EDIT_PROPERTY_FRAGMENT);
            i.putExtra("data", mProperty);
            startActivity(i);
            getActivity().finish();
            result = true;
        }
        else result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_property_details, container, false);

        mPhotosPager = (ViewPager)mRootView.findViewById(R.id.pager);

        // The margin is in pixels, leaving a 20 px gap between neighbouring photos while swiping.
        mPhotosPager.setPageMargin(20);
        dbHelper = new RoomysDatabaseHelper(getActivity());
        picturesDao = dbHelper.getPicturesDao();

        // The flag picks the photo source: true uses the string list carried in the property,
        // false uses Pictures rows whose property_id equals this property's id.
        if(NO_EDIT_OPTION){
            pics = mProperty.getPicStringArrayList();
            PhotosPagerAdapter2 picsAdapter = new PhotosPagerAdapter2(getChildFragmentManager());
            picsAdapter.setSource(pics);
            mPhotosPager.setAdapter(picsAdapter);
        }

        else {
            QueryBuilder<Pictures, Long> builder = picturesDao.queryBuilder();

            try {
                builder.where().eq("property_id", mProperty.getId());
                picturesList = (ArrayList<Pictures>) builder.query();
            } catch (SQLException e) {
                // A query failure is only logged, and picturesList is passed on to the adapter as
                // it stands.
                e.printStackTrace();
            }

            PhotosPagerAdapter adapter = new PhotosPagerAdapter(getChildFragmentManager());
            adapter.setSource(picturesList);
            mPhotosPager.setAdapter(adapter);
        }

        mRent = (TextView) mRootView.findViewById(R.id.rent);
        mDeposit = (TextView)mRootView.findViewById(R.id.deposit);
        mArea = (TextView)mRootView.findViewById(R.id.Area);
        mLandmark = (TextView)mRootView.findViewById(R.id.location);
        mAddress = (TextView)mRootView.findViewById(R.id.Address);
        mBhk = (TextView)mRootView.findViewById(R.id.bhk);
        mPropertyType = (TextView)mRootView.findViewById(R.id.property_type);
        mCall = (Button)mRootView.findViewById(R.id.call);
        mCall.setOnClickListener(this);
        mWaterSupply = (TextView) mRootView.findViewById(R.id.water_supply);
        mFurnishing = (TextView) mRootView.findViewById(R.id.furnishing);
        mBathroomsType = (TextView) mRootView.findViewById(R.id.bathrooms);
        mBathroomsCount = (TextView) mRootView.findViewById(R.id.bathrooms_count);
        mAvailableFrom = (TextView) mRootView.findViewById(R.id.available_from);
        mPropertyFor = (TextView) mRootView.findViewById(R.id.property_for);
        mFloor = (TextView) mRootView.findViewById(R.id.floor);
        mCp = (TextView) mRootView.findViewById(R.id.cp_yes_no);
        mTwp = (TextView) mRootView.findViewById(R.id.twp_yes_no);
        mLift = (TextView) mRootView.findViewById(R.id.Lift_yes_no);
        mSecuirty = (TextView) mRootView.findViewById(R.id.security_yes_no);
        mFacing = (TextView) mRootView.findViewById(R.id.facing);
        mPowerBackup = (TextView) mRootView.findViewById(R.id.pb_yes_no);
        mFullAmmenities = (TextView) mRootView.findViewById(R.id.fullAmmenitiesYesNo);
        // Floors "1" to "9" become ordinals such as ": 3rd floor", "ground" becomes ": Ground
        // floor" and "" becomes ": Not Available"; any other value, such as "10", leaves the text
        // the layout gave it.
        switch (mProperty.getFloor()){
            case "1":
                mFloor.setText(": 1st floor");
                break;
            case "2":
                mFloor.setText(": 2nd floor");
                break;
            case "3":
                mFloor.setText(": 3rd floor");
                break;
            case "4":
                mFloor.setText(": 4th floor");
                break;
            case "5":
                mFloor.setText(": 5th floor");
                break;
            case "6":
                mFloor.setText(": 6th floor");
                break;
            case "7":
                mFloor.setText(": 7th floor");
                break;
            case "8":
                mFloor.setText(": 8th floor");
                break;
            case "9":
                mFloor.setText(": 9th floor");
                break;
            case "ground":
                mFloor.setText(": Ground floor");
                break;
            case "":
                mFloor.setText(": Not Available");
                break;
            default:
                break;
        }

        // Each text field follows the same rule: an empty string shows ": Not Mentioned", anything
        // else is shown after ": ".
        if (mProperty.getFacing().isEmpty()){
            mFacing.setText(": Not Mentioned");
        }
        else{
            mFacing.setText(": "+mProperty.getFacing());
        }
        if (mProperty.getRent().isEmpty()){
            mRent.setText(": Not Mentioned");

        }
        else{
            mRent.setText(": " + mProperty.getRent());
        }
        if (mProperty.getDeposit().isEmpty()){
            mDeposit.setText(": Not Mentioned");
        }
        else{
            // Units are appended only here and for area, so a deposit of "5000" reads ": 5000 Rs".
            mDeposit.setText(": "+ mProperty.getDeposit() + " Rs");
        }
        if (mProperty.getArea().isEmpty()){
            mArea.setText(": Not Mentioned");
        }
        else{
            mArea.setText(": "+mProperty.getArea() + " sq.ft");
        }
        if (mProperty.getLandmark().isEmpty()){
            mLandmark.setText(": Not Mentioned");
        }
        else{
            mLandmark.setText(":"+ mProperty.getLandmark());
        }
        if (mProperty.getAddress().isEmpty()){
            mAddress.setText(": Not Mentioned");
        }
        else{
            mAddress.setText(": "+mProperty.getAddress());
        }
        if (mProperty.getHouse_size().isEmpty()){
            mBhk.setText(": Not Mentioned");
        }
        else     if (mProperty.getHouse_size().toLowerCase().equals("0")){
            mBhk.setText(": RK");
        }
        else {
            mBhk.setText(": "+mProperty.getHouse_size());
        }
        if (mProperty.getHouse_type().isEmpty()){
            mPropertyType.setText(": Not Mentioned");
        }
        else{
            mPropertyType.setText(": "+mProperty.getHouse_type());
        }
        if (mProperty.getWater_supply().isEmpty()){
            mWaterSupply.setText(": Not Mentioned");
        }
        else{
            // This match is case-sensitive, so "both" is shown raw; the bathroom check below
            // ignores case.
            if (mProperty.getWater_supply().equals("Both")) {
                mWaterSupply.setText(": Kaveri+Borewell");
            }
            else {
                mWaterSupply.setText(": " + mProperty.getWater_supply());
            }
        }
        if (mProperty.getBathrooms_count().isEmpty()){
            mBathroomsCount.setText(": Not Mentioned");
        }
        else {
            mBathroomsCount.setText(": " + mProperty.getBathrooms_count());
        }
        if (mProperty.getBathrooms_type().isEmpty()){
            mBathroomsType.setText(": Not Mentioned");
        }
        else {
            if (mProperty.getBathrooms_type().equalsIgnoreCase("Both")){
                mBathroomsType.setText(": Attached+Common");
            }
            else {
                mBathroomsType.setText(": " + mProperty.getBathrooms_type());
            }
        }
        if (mProperty.getAvailable_by().isEmpty()){
            mAvailableFrom.setText(": Not Mentioned");
        }
        else{
            mAvailableFrom.setText(": " +mProperty.getAvailable_by());
        }
        if (mProperty.getTenent_type().isEmpty()){
            mPropertyFor.setText(": Not Mentioned");
        }
        else{
            mPropertyFor.setText(": " +mProperty.getTenent_type());
        }
        // Each Boolean field has three states: null gives ": Not Mentioned", true ": Yes" and
        // false ": No".
        if (mProperty.getCar_parking()!=null){
            if (mProperty.getCar_parking()){
                mCp.setText(": Yes");
            }
            else {
                mCp.setText(": No");
            }
        }
        else {
            mCp.setText(": Not Mentioned");
        }
        if (mProperty.getTwo_wheeler_parking() != null){
            if (mProperty.getTwo_wheeler_parking()){
                mTwp.setText(": Yes");
            }
            else {
                mTwp.setText(": No");
            }
        }
        else {
            mTwp.setText(": Not Mentioned");
        }
        if (mProperty.getLift() != null){
            if (mProperty.getLift()){
                mLift.setText(": Yes");
            }
            else {
                mLift.setText(": No");
            }
        }
        else {
            mLift.setText(": Not Mentioned");
        }
        if (mProperty.getSecurity() != null){
            if (mProperty.getSecurity()){
                mSecuirty.setText(": Yes");
            }
            else {
                mSecuirty.setText(": No");
            }
        }
        else {
            mSecuirty.setText(": Not Mentioned");
        }
        if (mProperty.getFurnishing().isEmpty()){
            mFurnishing.setText(": Not Mentioned");
        }
        else {
            // Furnishing is coded: "0" is unfurnished, "1" semi-furnished, and any other non-empty
            // value, such as "2", is shown as furnished.
            if (mProperty.getFurnishing().equals("0")){
                mFurnishing.setText(": Unfurnished");
            }
            else if(mProperty.getFurnishing().equals("1")){
                mFurnishing.setText(": Semi Furnished");
            }
            else{
                mFurnishing.setText(": Furnished");
            }
        }
        if (mProperty.getPowerBackup() !=null){
            if (mProperty.getPowerBackup()){
                mPowerBackup.setText(": Yes");
            }else{
                mPowerBackup.setText(": No");
            }
        }
        else {
            mPowerBackup.setText(": Not Mentioned");
        }
        if (mProperty.getFullAmmenities() !=null){
            if (mProperty.getFullAmmenities()){
                mFullAmmenities.setText(": Yes");
            }
            else {
                mFullAmmenities.setText(": No");
            }
        }
        else {
            mFullAmmenities.setText(": Not Mentioned");
        }
        return mRootView;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.call:

                // ACTION_DIAL only fills in the number in a dialer and places no call. The chooser
                // titled "select" lets the user pick which app handles it.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:"+mProperty.getOwner_number()));
                Intent chooserIntent = Intent.createChooser(callIntent,"select");
                startActivity(chooserIntent);
                break;
        }
    }

    /**
     * One page per Pictures row, each built from the row's picture, server id, row id and
     * position; setSource must run before the pager asks for the count. Being a state adapter, it
     * drops off-screen page fragments and keeps their saved state.
     */
    class PhotosPagerAdapter extends FragmentStatePagerAdapter{
        ArrayList<Pictures> mSource;
        public PhotosPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return ViewPagerItem.newInstance(mSource.get(i).getPic(), mSource.get(i).getServer_id(), mSource.get(i).getId(), i);
        }

        @Override
        public int getCount() {
            return mSource.size();
        }

        public void setSource(ArrayList<Pictures> source) {
            mSource = source;
        }
    }

    /**
     * One page per photo string, each built by DetailsViewPagerFragment; as above, setSource must
     * come before the pager is used.
     */
    class PhotosPagerAdapter2 extends FragmentStatePagerAdapter{
        ArrayList<String> pics;
        public PhotosPagerAdapter2(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return DetailsViewPagerFragment.newInstance(pics.get(i));
        }

        @Override
        public int getCount() {
            return pics.size();
        }

        public void setSource(ArrayList<String> source) {
            pics = source;
        }
    }

}
