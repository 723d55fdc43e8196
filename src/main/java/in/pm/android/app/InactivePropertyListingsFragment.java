/*
 * Fragment that lists closed houses. When its view is created, it queries the properties whose
 * active flag is false, newest id first, and gives them to InactiveListingsAdapter. It then sets
 * the title to "Closed Houses (n)". The fragment is the adapter's count listener, so when a house
 * is reopened the title shows the count the adapter reports. The database helper is opened in
 * onCreateView and closed in onDestroy.
 */
package in.pm.android.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import in.pm.android.R;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.Property;

import java.sql.SQLException;
import java.util.ArrayList;

public class InactivePropertyListingsFragment extends Fragment implements InactiveListingsAdapter.OnListingsCountChanged
{
    private View 								rootView;
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Cache used only by getInstance; newInstance ignores it and builds a new fragment on each
     * call.
     */
    private static Fragment fragment ;
    private InactiveListingsAdapter mInactiveListingsAdapter;
    private ArrayList<Property> mInactivePropertyList;
    TextView inactive_title;
    ListView mListingsList;
    RoomysDatabaseHelper dbHelper;
    Dao<Property, Long> propertyDao;
    int inactiveListingsCount,activeListingsCount;


    /**
     * Creates the fragment on the first call and returns that same instance on every later call.
     */
    public static  Fragment getInstance(){

        if(fragment==null){

            fragment = new InactivePropertyListingsFragment();
        }
        return fragment;
    }

    public static InactivePropertyListingsFragment newInstance(int sectionNumber) {
        InactivePropertyListingsFragment fragment = new InactivePropertyListingsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_inactive_listings, container, false);
        inactive_title = (TextView)rootView.findViewById(R.id.inactive_title);
        dbHelper = new RoomysDatabaseHelper(getActivity());
        mListingsList = (ListView)rootView.findViewById(R.id.post_listview);
        propertyDao = dbHelper.getPropertyDao();
        // Ordering by id with ascending set to false puts the highest id first, so ids 5, 9 and 7
        // are listed as 9, 7, 5.
        QueryBuilder<Property, Long> builderInActive = propertyDao.queryBuilder();
        builderInActive.orderBy("id", false);
        try {
            builderInActive.where().eq("active", false);
            // If the query throws, mInactivePropertyList stays null, and the adapter replaces null
            // with an empty list.
            mInactivePropertyList = (ArrayList<Property>) builderInActive.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        mInactiveListingsAdapter = new InactiveListingsAdapter(getActivity(),mInactivePropertyList
                , getFragmentManager(),this);
        mListingsList.setAdapter(mInactiveListingsAdapter);
        // The title count comes from a second query, not from the list just loaded.
        setInactive_title();

        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MainHolderActivity.currentFragment = 2;

    }


    /**
     * Runs the same inactive-property query again and shows its size. Three closed houses give
     * "Closed Houses (3)". On a SQLException the title is left unchanged.
     */
    private void setInactive_title(){

        QueryBuilder<Property, Long> builderInActive = propertyDao.queryBuilder();
        builderInActive.orderBy("id", false);
        try {
            builderInActive.where().eq("active", false);
            ArrayList<Property> tempPropertyList = (ArrayList<Property>) builderInActive.query();
            inactive_title.setText("Closed Houses ("+tempPropertyList.size()+")");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the adapter's togglePropertyStatus once per reopened house, with the adapter's
     * remaining list size. Each call also adds one to activeListingsCount.
     */
    @Override
    public void countChanged(int count) {
        inactiveListingsCount = count;
        activeListingsCount++;
        inactive_title.setText("Closed Houses ("+inactiveListingsCount+")");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the helper that onCreateView opened.
        dbHelper.close();
    }
}
