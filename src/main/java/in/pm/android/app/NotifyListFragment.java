/*
 * Shows the stored GeneralNotify records in a list, highest Id first. onCreate opens the database
 * helper and takes its DAO, onCreateView queries every row and binds it through NotifyListAdapter,
 * and onDestroy closes the helper, so the DAO is only usable between those two calls.
 */
package in.pm.android.app;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import in.pm.android.model.GeneralNotify;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NotifyListFragment extends Fragment {


    private ListView notifyLv;
    private Context mContext;
    RoomysDatabaseHelper dbHelper;
    Dao<GeneralNotify, Long> generalNotifyLongDao;
    private List<GeneralNotify> generalNotifyList = new ArrayList<>();
    private NotifyListAdapter adapter;
    private TextView emptyTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbHelper= new RoomysDatabaseHelper(getActivity());
        generalNotifyLongDao = dbHelper.getGeneralNotifyLongDao();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContext = getActivity();
        View mView = inflater.inflate(R.layout.fragment_notify_layout, container, false);
        notifyLv = (ListView) mView.findViewById(R.id.notifyLv);
        emptyTextView = (TextView) mView.findViewById(R.id.emptyTv);

        try {
            QueryBuilder<GeneralNotify,Long> queryBuilder=generalNotifyLongDao.queryBuilder();
            // Passing false sorts descending, so a row with Id 12 is listed above one with Id 7.
            queryBuilder.orderBy("Id", false);
            queryBuilder.orderBy("Id", false);

            // The query returns every row, and the result replaces the empty list the field
            // started with.
            generalNotifyList=queryBuilder.query();
            adapter = new NotifyListAdapter(mContext, generalNotifyList, getFragmentManager());

            notifyLv.setAdapter(adapter);

        } catch (SQLException e) {
            // On failure no adapter is set, and the ListView then counts as empty.
            e.printStackTrace();
        }

        // Set after the try so it applies on both paths: the ListView shows emptyTextView while
        // its adapter is missing or has no rows.
        notifyLv.setEmptyView(emptyTextView);

            return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isOpen check keeps close from running on a helper that is not open.
        if (dbHelper!=null && dbHelper.isOpen()){
            dbHelper.close();
        }
    }

}
