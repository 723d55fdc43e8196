/*
 * Lists stored broker connect requests, the content of the Requests tab. onCreate opens the
 * database helper and DAO, and onCreateView loads all rows with queryForAll. That same list goes
 * to NotificationListAdapter, which removes accepted or rejected rows from it directly. Tapping a
 * row stores the request's username in PropertyManagerApp.otherProfileId and opens the profile
 * page.
 */
package in.pm.android.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import in.pm.android.R;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.BrokerRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NotificationListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = NotificationListFragment.class.getSimpleName();
    private Context mContext;
    private TextView emptyTextView;
    private ListView notificationListView;
    private List<BrokerRequest> brokerRequestList = new ArrayList<>();
    private NotificationListAdapter adapter;
    /**
     * The DAO is created in onCreate, so it exists before onCreateView queries it.
     */
    Dao<BrokerRequest, Long> brokerRequestLongDao;
    RoomysDatabaseHelper dbHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        dbHelper = new RoomysDatabaseHelper(mContext);
        brokerRequestLongDao = dbHelper.getBrokerRequestLongDao();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View mView = inflater.inflate(R.layout.fragment_notification_layout, container, false);


        notificationListView = (ListView) mView.findViewById(R.id.notificationListview);
        emptyTextView = (TextView) mView.findViewById(R.id.emptyTv);
        try {
            // Rows are read once per view creation; requests stored later show only when the view
            // is rebuilt.
            brokerRequestList = brokerRequestLongDao.queryForAll();
            adapter = new NotificationListAdapter(mContext, brokerRequestList, getFragmentManager());
            notificationListView.setAdapter(adapter);
        } catch (SQLException e) {
            // On a query failure no adapter is attached and the error is only logged.
            e.printStackTrace();
        }

        // The emptyTv view is shown in place of the list whenever it has no rows.
        notificationListView.setEmptyView(emptyTextView);
        notificationListView.setOnItemClickListener(this);

        return mView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent profileScreen = new Intent(mContext, MainHolderActivity.class);
        // The adapter removes items from this same list, so positions here stay in step with the
        // rows on screen.
        PropertyManagerApp.otherProfileId = brokerRequestList.get(position).getUsername();
        profileScreen.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.PROFILE_FRAGMENT);
        mContext.startActivity(profileScreen);

    }
}
