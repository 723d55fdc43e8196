/*
 * Binds a list of Property records to listing rows with text fields, a thumbnail and three tap
 * targets, and lets a closed house be reopened. A row tap opens the property details page, and the
 * edit label opens the edit page; the edit label is shown only when the property has a server id.
 * The close-house button asks for confirmation, and on "Yes" updatePropertyStatus posts status 1
 * through Retrofit. When the server accepts, togglePropertyStatus marks the property active,
 * removes it from this list, saves it through the DAO and reports the remaining count to the
 * listener. Thumbnails come from FetchPhotosFromDb, which finds a property's first picture on a
 * background thread and hands its path to Picasso.
 */
package in.pm.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.picasso.Picasso;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.Pictures;
import in.pm.android.model.Property;
import in.pm.android.model.UpdatePropStatusResponse;
import in.pm.android.widgets.InfoDialogsFragment;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class InactiveListingsAdapter extends  BaseAdapter implements View.OnClickListener{


    Context mContext;
    ArrayList<Property> mSource;
    OnListingsCountChanged mListener;
    ViewHolder holder;
    boolean showConfirmationDialog = true;
    boolean mActiveListingsShown=true;
    RoomysDatabaseHelper dbhelper;
    Dao<Property, Long> propertyDao;
    FragmentManager fragmentManager;
    int checkedBtnId;

    /**
     * Keeps a reference to the caller's list, not a copy; togglePropertyStatus later removes
     * entries from that same list. A null source becomes an empty list.
     */
    public InactiveListingsAdapter(Context cont,ArrayList<Property> source,FragmentManager fragmentManager,OnListingsCountChanged listener){

        mContext=cont;
        mSource=source;
        if(source==null){
            mSource = new ArrayList<>();
        }
        dbhelper= new RoomysDatabaseHelper(mContext);
        propertyDao= dbhelper.getPropertyDao();
        this.fragmentManager=fragmentManager;
        mListener=listener;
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View rowView = view;
        if (view == null) {
            rowView = View.inflate(mContext, R.layout.list_item_listings_overview, null);
            holder = new ViewHolder();
            holder.parentContainer=(LinearLayout)rowView.findViewById(R.id.listings_container);

            holder.house_type=(TextView)rowView.findViewById(R.id.house_type);
            holder.bhk = (TextView)rowView.findViewById(R.id.bhk);
            holder.rent=(TextView)rowView.findViewById(R.id.rent);
            holder.deposit=(TextView)rowView.findViewById(R.id.deposit);
            holder.propertyPic = (ImageView) rowView.findViewById(R.id.profilePic);

            holder.editProperty=(TextView)rowView.findViewById(R.id.edit_listing);
            holder.propertyShareTv = (TextView)rowView.findViewById(R.id.propertyShareTv);
            holder.sharedByNameTv =(TextView)rowView.findViewById(R.id.sharedByNameTv);
            holder.openHouseBtn=(TextView)rowView.findViewById(R.id.closeHouseBtn);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Tags are rewritten on each bind because a recycled row keeps the tags of its earlier
        // position. onClick reads them back as Integer positions into mSource.
        holder.parentContainer.setTag(i);
        holder.openHouseBtn.setTag(i);
        holder.editProperty.setTag(i);

        // The share label and the shared-by label are hidden on every row of this list.
        holder.propertyShareTv.setVisibility(View.GONE);
        holder.sharedByNameTv.setVisibility(View.GONE);

        showConfirmationDialog=false;

        showConfirmationDialog=true;
        holder.parentContainer.setOnClickListener(this);
        holder.openHouseBtn.setOnClickListener(this);

        // Each text field falls back to "Not Mentioned" when its value is an empty string.
        if (mSource.get(i).getHouse_type().isEmpty()) {

            holder.house_type.setText("Type : Not Mentioned");
        } else {
            holder.house_type.setText("Type : " + mSource.get(i).getHouse_type());
        }
        if (mSource.get(i).getHouse_size().isEmpty()) {
            holder.bhk.setText("BHK : Not Mentioned");
        } else {

         // A house size of "0" is shown as RK, so "0" becomes "BHK : RK" and "2" becomes "BHK :
         // 2".
         if(mSource.get(i).getHouse_size().toLowerCase().equals("0")){
             holder.bhk.setText("BHK : RK");
         }else{
             holder.bhk.setText("BHK : " + mSource.get(i).getHouse_size());
         }

        }
        if (mSource.get(i).getRent().isEmpty()) {
            holder.rent.setText("Rent : Not Mentioned");
        } else {
            holder.rent.setText("Rent : " + mSource.get(i).getRent());
        }
        if (mSource.get(i).getDeposit().isEmpty()) {
            holder.deposit.setText("Deposit : Not Mentioned");
        } else {
            holder.deposit.setText("Deposit : " + mSource.get(i).getDeposit());
        }

        // A property with no server id has no edit label.
        if (mSource.get(i).getServerId() == null) {
            holder.editProperty.setVisibility(View.GONE);
        } else {
            holder.editProperty.setVisibility(View.VISIBLE);
        }
        /**
         * Sets up the click listener for edit on the property
         */
        holder.editProperty.setOnClickListener(this);
        // The thumbnail is looked up off the UI thread using the local property id. A recycled row
        // first drops its pending load and shows the placeholder until this property's picture comes.
        Picasso.with(mContext).cancelRequest(holder.propertyPic);
        holder.propertyPic.setImageResource(R.drawable.placeholder);
        new FetchPhotosFromDb(holder.propertyPic,mContext).execute(mSource.get(i).getId());
        return rowView;
    }

    /**
     * Dispatches on the id of the tapped view. The position read from the tag was set in getView
     * for that same view.
     */
    @Override
    public void onClick(View v) {


        switch (v.getId()){
            case R.id.listings_container:
                Property prop = mSource.get((Integer)v.getTag());
                Log.d("Listings_container"," property sent is, deposit is "+mSource.get((Integer)v.getTag()).getDeposit());
                Intent intent = new Intent(mContext,MainHolderActivity.class);
                intent.putExtra(MainHolderActivity.DISPLAY_PAGE,MainHolderActivity.PROPERTY_DETAILS_FRAGMENT);
                intent.putExtra("data",prop);
                mContext.startActivity(intent);
                break;

            case R.id.edit_listing:
                Property property = mSource.get((Integer)v.getTag());
                Intent i=new Intent(mContext,MainHolderActivity.class);
                i.putExtra(MainHolderActivity.DISPLAY_PAGE,MainHolderActivity.EDIT_PROPERTY_FRAGMENT);
                i.putExtra("data",property);
                mContext.startActivity(i);

                break;
            case R.id.closeHouseBtn:
                // Held as final so the dialog's listener, which runs after this method has
                // returned, can still reach the chosen property.
                final Property propertyToReopen = mSource.get((Integer) v.getTag());
                 final   InfoDialogsFragment info = InfoDialogsFragment.newInstance("Remove house from closed status. Are you sure about this ?", "Yes", "No", false);
                    info.show(fragmentManager, "");
                    // One listener handles both dialog buttons and tells them apart by id. button1
                    // starts the status update, and button2 only dismisses the dialog.
                    info.setLeftListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The "Yes" button sends status 1 to the server. The property is marked
                            // active locally only once the server accepts it.
                            if(v.getId()==R.id.button1) {
                                updatePropertyStatus(propertyToReopen, 1);
                            }
                            if(v.getId()==R.id.button2){

                                info.dismiss();
                            }
                        }
                    });

                break;

            default:break;
        }
    }

    public interface OnListingsCountChanged{

        void countChanged(int count);
    }

    static class ViewHolder{

        LinearLayout parentContainer;
        TextView house_type,bhk,rent,deposit,editProperty,openHouseBtn,propertyShareTv,sharedByNameTv;
        ImageView propertyPic;
    }
    /**
     * The property passed in comes from mSource, so remove finds that same instance. The list is
     * updated and refreshed before the DAO update. A SQLException is only printed, so the row
     * stays gone from the list even when the database write fails.
     */
    public void togglePropertyStatus(Property property, boolean active_inactive){

        property.setActive(active_inactive);
        mSource.remove(property);
        notifyDataSetChanged();
        try {
            propertyDao.update(property);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The listener gets the size left after the removal. With three closed houses and one
        // reopened, it gets 2.
        mListener.countChanged(mSource.size());
    }

    /**
     * Sends {"type":"status","status":status,"serverId":property's server id} with the app token,
     * and marks the property active locally when the server answers status "1". The progress
     * dialog is dismissed on both success and failure. Only network failures are reported to the
     * user.
     */
    private void updatePropertyStatus(final Property property, int status) {

        // The dialog is shown before the request starts, and each of the two callbacks dismisses
        // it.
        final ProgressDialog progressDialog = AddPropertyFragment.createProgressDialog(mContext,"Closing house..");
        progressDialog.show();
        RetrofitClient retrofitClient = new RetrofitClient();
        JSONObject body = new JSONObject();
        try {
            body.put("type", "status");
            body.put("status", status);
            body.put("serverId", property.getServerId());
            ApiService apiService = retrofitClient.getBrokerNetworkApiService();
            try {
                // The JSON text is sent as UTF-8 bytes with the application/json type. Retrofit 1
                // on Android runs these callbacks on the main thread, so the toast and the list
                // changes below happen on the UI thread.
                TypedInput in = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));
                apiService.updatePropStatus(PropertyManagerApp.token, in, new Callback<UpdatePropStatusResponse>() {
                    @Override
                    public void success(UpdatePropStatusResponse updatePropStatusResponse, Response response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (updatePropStatusResponse != null) {
                            String status = updatePropStatusResponse.getStatus();
                            // A response status of "1" counts as success. Any other value, or a
                            // null response, passes silently and leaves the property closed.
                            if (status != null && status.equals("1")) {
                                togglePropertyStatus(property, true);
                                Toast.makeText(mContext, "Property Deactivated", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (retrofitError.getKind() != null && retrofitError.getKind().equals(RetrofitError.Kind.NETWORK) && mContext != null) {
                            Toast.makeText(mContext, "Bad network connection, try again later", Toast.LENGTH_SHORT).show();
                        }
                    }

                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Looks up a property's thumbnail path off the UI thread. The Long parameter is the local
     * property id. Each task opens its own database helper and closes it in doInBackground's
     * finally block, once the query is done.
     */
    static class FetchPhotosFromDb extends AsyncTask<Long, String, String>{

        Context mContext;
        /**
         * A weak reference lets a row's view be freed while its lookup is still running;
         * onPostExecute then finds null and draws nothing.
         */
        WeakReference<ImageView> imageViewWeakReference;
        RoomysDatabaseHelper dbHelper;
        String imageurl;
        Dao<Pictures, Long> picturesDao;
        Dao<Property, Long> propertyLongDao;

        public FetchPhotosFromDb(ImageView iv, Context cont){

            imageViewWeakReference=new WeakReference<ImageView>(iv);
            // The row's view remembers its latest task, so an earlier task for it shows nothing.
            iv.setTag(this);
            mContext=cont;
            dbHelper = new RoomysDatabaseHelper(mContext);
            picturesDao = dbHelper.getPicturesDao();
            propertyLongDao = dbHelper.getPropertyDao();
        }
        @Override
        protected String doInBackground(Long... params) {
            // Takes the first Pictures row whose property_id matches. If there is none, or the
            // query fails, imageurl stays null and onPostExecute leaves the placeholder.
            QueryBuilder<Pictures, Long> builder = picturesDao.queryBuilder();
            try {
                builder.where().eq("property_id",params[0]);
                Pictures picture = builder.queryForFirst();
                if(picture!=null) {

                    imageurl = picture.getPic();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                dbHelper.close();
            }
            Log.d("pics doinbg for"+params[0],"image url from asdf is = "+imageurl);

            return imageurl;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null path leaves the placeholder that getView set. A row bound again since then
            // belongs to a newer task, so this result is dropped.
            if (imageViewWeakReference != null && s!=null) {
                ImageView imageView = imageViewWeakReference.get();
                if (imageView != null && imageView.getTag() == this) {

                    Log.d("fetch pics onPostexc", "image url from asdf is = "+imageurl+"and s is "+s);
                    // A plain local path needs the file scheme; an address with one loads as it is.
                    if (imageurl.startsWith("http") || imageurl.startsWith("file://")) {
                        Picasso.with(mContext).load(imageurl).into(imageView);
                    } else {
                        Picasso.with(mContext).load("file://" + imageurl).resize(100,100).centerCrop().
                                into(imageView);
                    }

                }
            }

        }
    }
}
