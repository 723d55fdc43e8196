/*
 * Backs a list of properties, showing type, BHK, rent, deposit and a thumbnail in each row.
 * getView reuses row views through a ViewHolder stored as the view's tag, and it tags the row
 * container and edit label with the row position. For each bind it starts a FetchPhotosFromDb task
 * that looks up the property's first picture in the local database and loads it with Picasso. A
 * row click reads the position tag back and opens MainHolderActivity on its property-details page
 * with that Property attached. setSource swaps the list and refreshes the rows.
 */
package in.pm.android.app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.picasso.Picasso;

import in.pm.android.R;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.Pictures;
import in.pm.android.model.Property;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;

public class SuggestedPropertyAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Reassigned on every getView call, so it only refers to the row being bound during that call.
     */
    ViewHolder holder;
    Context mContext;
    ArrayList<Property> mSource;
    boolean showConfirmationDialog = true;
    boolean mActiveListingsShown = true;
    int checkedBtnId;
    RoomysDatabaseHelper dbhelper;
    Dao<Property, Long> propertyDao;
    FragmentManager fragmentManager;


    public SuggestedPropertyAdapter(Context cont, ArrayList<Property> source, FragmentManager fragmentManager) {
        mContext = cont;
        mSource = source;
        // A null list becomes empty, so getCount returns 0 instead of throwing.
        if (mSource == null)
            mSource = new ArrayList<Property>();
        dbhelper = new RoomysDatabaseHelper(mContext);
        propertyDao = dbhelper.getPropertyDao();
        this.fragmentManager = fragmentManager;

    }

    @Override
    public int getCount() {
        return mSource.size();
    }

    @Override
    public Object getItem(int i) {
        return mSource.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The ID is just the position, so it changes when the list changes.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        // Only a row with no recycled view inflates and looks up its children; a recycled row
        // reuses the holder kept in its tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_item_listings_overview, null);
            holder = new ViewHolder();
            holder.parentContainer = (LinearLayout) convertView.findViewById(R.id.listings_container);
            holder.house_type = (TextView) convertView.findViewById(R.id.house_type);
            holder.bhk = (TextView) convertView.findViewById(R.id.bhk);
            holder.rent = (TextView) convertView.findViewById(R.id.rent);
            holder.deposit = (TextView) convertView.findViewById(R.id.deposit);
            holder.propertyPic = (ImageView) convertView.findViewById(R.id.profilePic);
            holder.editProperty = (TextView) convertView.findViewById(R.id.edit_listing);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position is stored on the view itself because a recycled view may be bound to a
        // different row; onClick reads it back.
        holder.parentContainer.setTag(i);
        holder.editProperty.setTag(i);
        showConfirmationDialog = false;
        showConfirmationDialog = true;
        holder.parentContainer.setOnClickListener(this);
        holder.house_type.setText("Type : " + mSource.get(i).getHouse_type());
        holder.bhk.setText("BHK : " + mSource.get(i).getHouse_size());
        holder.rent.setText("Rent : " + mSource.get(i).getRent());
        holder.deposit.setText("Deposit : " + mSource.get(i).getDeposit());
        holder.editProperty.setOnClickListener(this);

        // Each bind starts its own lookup, keyed by the property's ID. A recycled row first drops its
        // pending load and shows the placeholder, which stays when the property has no picture.
        Picasso.with(mContext).cancelRequest(holder.propertyPic);
        holder.propertyPic.setImageResource(R.drawable.placeholder);
        // The property's database ID is the task's single parameter; the constructor tags the
        // ImageView with the task before it runs.
        new FetchPhotosFromDb(holder.propertyPic, mContext).execute(mSource.get(i).getId());

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.listings_container:
                // The tag is the Integer set in getView, unboxed back to the row index.
                int position = (int) v.getTag();
                Property props = mSource.get(position);
                Intent i = new Intent(mContext, MainHolderActivity.class);
                i.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.PROPERTY_DETAILS_FRAGMENT);
                // The whole Property goes along under "data" for the details page.
                i.putExtra("data", props);
                mContext.startActivity(i);
                break;
            default:
                break;
        }
    }

    static class ViewHolder {
        LinearLayout parentContainer;
        TextView house_type;
        TextView bhk;
        TextView rent;
        TextView deposit;
        TextView contact;
        ImageView propertyPic;
        TextView editProperty;
    }

    /**
     * The list is replaced, not copied, and notifyDataSetChanged rebinds the visible rows against
     * it.
     */
    public void setSource(ArrayList<Property> source, boolean active_inactive) {
        mSource = source;
        notifyDataSetChanged();
        mActiveListingsShown = active_inactive;
    }

    /**
     * Finds the first Pictures row whose property_id matches and loads its URL into the given
     * ImageView, unless the view has been bound again since.
     */
    static class FetchPhotosFromDb extends AsyncTask<Long, String, String> {
        /**
         * A weak reference, so a pending task does not keep a scrolled-away row view in memory.
         */
        WeakReference<ImageView> imageViewWeakReference;
        Context mContext;
        /**
         * Stays null when no picture matches or the query throws, and then onPostExecute loads
         * nothing.
         */
        String imageurl;
        /**
         * Each task opens its own helper, which doInBackground closes when it finishes.
         */
        RoomysDatabaseHelper dbHelper;
        Dao<Pictures, Long> picturesDao;

        public FetchPhotosFromDb(ImageView iv, Context cont) {
            imageViewWeakReference = new WeakReference<ImageView>(iv);
            // The row's view remembers its latest task, so an earlier task for it shows nothing.
            iv.setTag(this);
            mContext = cont;
            dbHelper = new RoomysDatabaseHelper(mContext);
            picturesDao = dbHelper.getPicturesDao();
        }

        @Override
        protected String doInBackground(Long... params) {
            QueryBuilder<Pictures, Long> builder = picturesDao.queryBuilder();
            Pictures picture;
            try {
                // Filters on the "property_id" column with the ID given to execute; only the first
                // match is used.
                builder.where().eq("property_id", params[0]);
                picture = builder.queryForFirst();
                if (picture != null) {
                    imageurl = picture.getPic();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                // Closed whether or not the query succeeds, so the helper cannot be reused by this
                // task.
                dbHelper.close();
            }
            return imageurl;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // With a null result the placeholder set in getView stays.
            if (imageViewWeakReference != null && s != null) {
                ImageView imageView = imageViewWeakReference.get();
                if (imageView != null && imageView.getTag() == this) {
                    // Loads are scaled to 100x100 and centre-cropped to fit the list thumbnail. A
                    // plain local path needs the file scheme; an address with one loads as it is.
                    Picasso.with(mContext).load(imageurl.startsWith("http") || imageurl.startsWith("file://")
                            ? imageurl : "file://" + imageurl).resize(100, 100)
                            .centerCrop().into(imageView);
                }
            }
        }
    }
}
