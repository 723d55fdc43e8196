/*
 * Binds a list of Broadcast feed items into rows of the list_item_broadcast layout, one ViewHolder
 * per row view. getView fills the shared header (time, posting-type label, chat buttons), then
 * branches on the broadcast type: "joined" rows show a one-line join notice, and "requirement"
 * rows show business type, building type, area, price and BHK. Each bind also rewires the chat,
 * profile and call buttons to the broadcast at that position. swapItems replaces the backing list
 * and refreshes the view. shortlistFeed posts a shortlist change to the server and, on a response,
 * asks the host through UpdateShortlistListener to refresh.
 */
package in.pm.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.pm.android.R;
import in.pm.android.Retrofit.ApiService;
import in.pm.android.Retrofit.RetrofitClient;
import in.pm.android.app.MainHolderActivity;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.chat.ui.StartConversationActivity;
import in.pm.android.model.Broadcast;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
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
 * Rows are recycled, so every view that one branch changes must be set again by the other
 * branches, or it keeps the values of the item it showed before.
 */
public class MyBroadcastFeedsAdapter extends BaseAdapter {

    private static final String TAG = MyBroadcastFeedsAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Called after a shortlist request gets a response, so the host can reload its data.
     */
    private UpdateShortlistListener shortlistListener;

    /**
     * Holds the list passed in rather than a copy. Changes the caller makes to that list show up
     * after the next notifyDataSetChanged.
     */
    private List<Broadcast> broadcastList = new ArrayList<>();

    private Typeface likeTypeface;

    /**
     * DecimalFormat groups by the interval after the last comma, which is three digits here, and
     * prints no fraction digits, rounding half-even. For example, 1234567 formats as "1,234,567"
     * and 2500.5 formats as "2,500".
     */
    private DecimalFormat formatter = new DecimalFormat("##,##,##,##,##,##,##0");

    public interface UpdateShortlistListener {
        void updateShortlist();
    }

    public MyBroadcastFeedsAdapter(Context mContext, List<Broadcast> broadcastList, UpdateShortlistListener shortlistListener) {
        this.shortlistListener = shortlistListener;
        this.mContext = mContext;
        this.broadcastList = broadcastList;
        // Loads the FontAwesome.otf asset once for each adapter instance. createFromAsset throws
        // if that asset is missing from the APK.
        this.likeTypeface = Typeface.createFromAsset(mContext.getResources().getAssets(), "FontAwesome.otf");
    }

    @Override
    public int getCount() {
        return broadcastList.size();
    }

    @Override
    public Object getItem(int position) {
        return broadcastList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so ids are not stable across swapItems or removals.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only freshly inflated rows pay for the findViewById lookups. Recycled rows take their
        // cached holder from the view tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.list_item_broadcast, null);
            holder.agentPic = (CircleImageView) convertView.findViewById(R.id.agentPic);
            holder.agentNameTv = (TextView) convertView.findViewById(R.id.agentNametv);
            holder.agentAreaTv = (TextView) convertView.findViewById(R.id.broadcastAreaTv);
            holder.feedTimeTv = (TextView) convertView.findViewById(R.id.feedTimeTv);
            holder.bhkTv = (TextView) convertView.findViewById(R.id.bhkTv);
            holder.joinedAgentNameTv = (TextView) convertView.findViewById(R.id.joinedAgentNameTv);
            holder.inventoryTv = (TextView) convertView.findViewById(R.id.postingTypeInventoryTv);
            holder.requirementTv = (TextView) convertView.findViewById(R.id.postingTypeRequirementTv);
            holder.businessTypeTv = (TextView) convertView.findViewById(R.id.businessTypeTv);
            holder.buildingTypeTv = (TextView) convertView.findViewById(R.id.buildingTypeTv);
            holder.priceTv = (TextView) convertView.findViewById(R.id.priceTv);
            holder.agentChatBtn = (TextView) convertView.findViewById(R.id.agentChatBtn);
            holder.agentConnectBtn = (TextView) convertView.findViewById(R.id.agentConnectBtn);
            holder.agentCallBtn = (TextView) convertView.findViewById(R.id.agentCalltBtn);
            holder.chatLinearLayout = (LinearLayout) convertView.findViewById(R.id.chatLayout);
            holder.forLayout = (LinearLayout) convertView.findViewById(R.id.forLayout);
            holder.priceLayout = (LinearLayout) convertView.findViewById(R.id.priceLayout);
            holder.shortlistCb = (CheckBox) convertView.findViewById(R.id.shortListFeedCb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position must be below getCount(), which reads the same list.
        final Broadcast broadcast = broadcastList.get(position);

        // shortlisting is disabled, so the checkbox is hidden
        holder.shortlistCb.setVisibility(View.GONE);

        if (broadcast.getTime() != null)
            holder.feedTimeTv.setText(broadcast.getTime());

        // Any posting type other than "inventory" (in any letter case) shows the requirement
        // label. A null type leaves both labels as the recycled row had them.
        if (broadcast.getPostingType() != null) {
            if (broadcast.getPostingType().equalsIgnoreCase("inventory")) {
                holder.requirementTv.setVisibility(View.GONE);
                holder.inventoryTv.setVisibility(View.VISIBLE);
            } else {
                holder.inventoryTv.setVisibility(View.GONE);
                holder.requirementTv.setVisibility(View.VISIBLE);
            }
        }

        /**
         * hiding user's own broadcast
         */
        String uname = mContext.getSharedPreferences("broker_preference", Context.MODE_PRIVATE).getString("user_id", "");
        // Compares the poster with the "user_id" in broker_preference, which defaults to empty. A
        // match sets visible to false on the shared Broadcast object itself. Nothing here sets it
        // back to true, so the item stays hidden while that object lives.
        if (broadcast.getUsername() != null) {
            if (broadcast.getUsername().equals(uname)) {
                broadcast.setVisible(false);
            }
        }

        // The chat, connect and call buttons are removed for hidden items, so users cannot contact
        // themselves.
        if (broadcast.isVisible() == false) {
            holder.chatLinearLayout.setVisibility(View.GONE);
        } else {
            holder.chatLinearLayout.setVisibility(View.VISIBLE);
        }

        // A null or empty type, or a type other than "joined" or "requirement", gets only the
        // header set above, and its other views keep their recycled content.
        if (broadcast.getType() != null && !broadcast.getType().isEmpty()) {

            if (broadcast.getType().equalsIgnoreCase("joined")) {

                Log.d(TAG, "position of joined, " + position + " and name is " + broadcast.getName());

                holder.joinedAgentNameTv.setVisibility(View.VISIBLE);
                holder.forLayout.setVisibility(View.GONE);
                holder.priceLayout.setVisibility(View.GONE);
                holder.agentAreaTv.setVisibility(View.GONE);

                // When getName() is null, string concatenation inserts the text "null" here. Only
                // the name line below checks for null.
                holder.joinedAgentNameTv.setText("Agent " + broadcast.getName() + " joined Roomys agent network");

                // Joined rows prefix the name with "By : ". Requirement rows show the bare name.
                if (broadcast.getName() != null)
                    holder.agentNameTv.setText("By : " + broadcast.getName());

                // getPpic() must not return null here. An empty value or the text "null" shows the
                // placeholder, and a load still on its way to this recycled row is cancelled.
                // skipMemoryCache makes Picasso load the picture again on each bind instead of
                // reading its memory cache.
                if (!broadcast.getPpic().equals("null") && !broadcast.getPpic().isEmpty()) {
                    Picasso.with(mContext).load(broadcast.getPpic()).placeholder(R.drawable.profile)
                            .error(R.drawable.profile).skipMemoryCache().into(holder.agentPic);
                } else {
                    Picasso.with(mContext).cancelRequest(holder.agentPic);
                    holder.agentPic.setImageResource(R.drawable.profile);
                }

            } else if (broadcast.getType().equalsIgnoreCase("requirement")) {

                holder.joinedAgentNameTv.setVisibility(View.GONE);
                holder.forLayout.setVisibility(View.VISIBLE);
                holder.priceLayout.setVisibility(View.VISIBLE);
                holder.agentAreaTv.setVisibility(View.VISIBLE);

                if (broadcast.getName() != null)
                    holder.agentNameTv.setText(broadcast.getName());

                // Same picture rules as the joined branch: getPpic() must be non-null, and "null"
                // or an empty value falls back to the profile placeholder.
                if (!broadcast.getPpic().equals("null") && !broadcast.getPpic().isEmpty()) {
                    Picasso.with(mContext).load(broadcast.getPpic()).placeholder(R.drawable.profile)
                            .error(R.drawable.profile).skipMemoryCache().into(holder.agentPic);
                } else {
                    Picasso.with(mContext).cancelRequest(holder.agentPic);
                    holder.agentPic.setImageResource(R.drawable.profile);
                }

                // The gate checks the posting type, but the tests read the business type, which
                // must then be non-null. The tests run in order, so a value containing both "Rent"
                // and "Sale" shows "For rent".
                if (broadcast.getPostingType() != null) {

                    if(broadcast.getBusinessType().contains("Rent")){
                        holder.businessTypeTv.setText("For rent");
                    } else if(broadcast.getBusinessType().contains("Lease")) {
                        holder.businessTypeTv.setText("For Lease");
                    } else if(broadcast.getBusinessType().contains("Buy")){
                        holder.businessTypeTv.setText("To Buy");
                    } else if(broadcast.getBusinessType().contains("Sale")){
                        holder.businessTypeTv.setText("For Sale");
                    }

                }

                if (broadcast.getAccomodationType() != null)
                    holder.buildingTypeTv.setText("Type : " + broadcast.getAccomodationType());

                if (broadcast.getArea() != null)
                    holder.agentAreaTv.setText("Area : " + broadcast.getArea());

                // The price text is chosen in order: rent with deposit, rent alone, deposit alone,
                // price, and otherwise "Not available". For example, rent "25000" with an empty
                // deposit takes the second case and shows "Rent : " + rupee_symbol + "25,000".
                // Each chosen value must parse as a number, because Double.parseDouble throws
                // NumberFormatException otherwise.
                if ((broadcast.getRent() != null && !broadcast.getRent().isEmpty())
                        && (broadcast.getDeposit() != null && !broadcast.getDeposit().isEmpty())) {
                    double rent = Double.parseDouble(broadcast.getRent());
                    double deposit = Double.parseDouble(broadcast.getDeposit());

                    // Html.fromHtml turns the rupee_symbol resource into displayable characters.
                    // Joining the result with + keeps only its text, so any styling is lost.
                    holder.priceTv.setText("Rent : "
                            + Html.fromHtml(mContext.getResources().getString(R.string.rupee_symbol) + formatter.format(rent))
                            + " , Deposit : "
                            + Html.fromHtml(mContext.getResources().getString(R.string.rupee_symbol) + formatter.format(deposit)));
                } else if (broadcast.getRent() != null && !broadcast.getRent().isEmpty()) {
                    double rent = Double.parseDouble(broadcast.getRent());

                    holder.priceTv.setText("Rent : "
                            + Html.fromHtml(mContext.getResources().getString(R.string.rupee_symbol) + formatter.format(rent)));
                } else if (broadcast.getDeposit() != null && !broadcast.getDeposit().isEmpty()) {
                    double deposit = Double.parseDouble(broadcast.getDeposit());

                    holder.priceTv.setText("Deposit : "
                            + Html.fromHtml(mContext.getResources().getString(R.string.rupee_symbol) + formatter.format(deposit)));
                } else if (broadcast.getPrice() != null && !broadcast.getPrice().isEmpty()) {
                    double price = Double.parseDouble(broadcast.getPrice());

                    holder.priceTv.setText("Price : "
                            + Html.fromHtml(mContext.getResources().getString(R.string.rupee_symbol) + formatter.format(price)));
                } else {
                    holder.priceTv.setText("Price : Not available");
                }

                // A BHK of "0" displays as "1 RK", "2" displays as "2 BHK", and an empty value
                // displays as not available. A null BHK leaves the previous row's text.
                if (broadcast.getBhk() != null) {

                    if (!broadcast.getBhk().isEmpty()) {

                        if (broadcast.getBhk().equals("0"))
                            holder.bhkTv.setText("1 RK");
                        else
                            holder.bhkTv.setText(broadcast.getBhk() + " BHK");
                    } else {
                        holder.bhkTv.setText("BHK : Not available");
                    }
                }
            }
        }

        // Listeners are set again on every bind and capture the final broadcast, so a recycled
        // button always acts on the item now at this position.
        holder.agentChatBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, StartConversationActivity.class);
                if(broadcast.getUsername() != null) {
                    // Without a username, the conversation screen starts with no friendId extra.
                    intent.putExtra("friendId", broadcast.getUsername());
                }
                mContext.startActivity(intent);
            }
        });

        holder.agentConnectBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MainHolderActivity.class);
                // The profile to open is passed through the static
                // PropertyManagerApp.otherProfileId, not through the intent. Only DISPLAY_PAGE
                // travels as an extra.
                PropertyManagerApp.otherProfileId= broadcast.getUsername();
                Log.d("devlog", "otherProfileId : " + PropertyManagerApp.otherProfileId);
                intent.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.PROFILE_FRAGMENT);
                mContext.startActivity(intent);
            }
        });

        holder.agentCallBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (broadcast.getPhone() != null) {
                    // ACTION_CALL dials at once and needs the CALL_PHONE permission to have been
                    // granted.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + broadcast.getPhone()));
                    mContext.startActivity(callIntent);
                } else {
                    Toast.makeText(mContext, "Phone number not available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return convertView;
    }

    public void swapItems(List<Broadcast> broadcastList) {
        // Takes the new list by reference and redraws the list through notifyDataSetChanged.
        this.broadcastList = broadcastList;
        notifyDataSetChanged();
    }

    /**
     * Sends the shortlist state of one feed as a JSON body with the fields isShortlisted, feedId,
     * username and mobileId. The username and mobileId come from broker_preference and default to
     * empty strings. The request is authorised with PropertyManagerApp.token.
     */
    private void shortlistFeed(boolean isShortlist, String feedId) {

        RetrofitClient retrofitClient = new RetrofitClient();
        ApiService apiService = retrofitClient.getBrokerNetworkApiService();

        String mobileId = mContext.getSharedPreferences("broker_preference", Context.MODE_PRIVATE).getString("mobile_id", "");
        String username = mContext.getSharedPreferences("broker_preference", Context.MODE_PRIVATE).getString("user_id", "");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isShortlisted", isShortlist);
            jsonObject.put("feedId", feedId);
            jsonObject.put("username", username);
            jsonObject.put("mobileId", mobileId);

            try {
                TypedInput body = new TypedByteArray("application/json", jsonObject.toString().getBytes("UTF-8"));
                apiService.shortlistFeed(PropertyManagerApp.token, body, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {

                        // Any non-null response triggers the host refresh, whatever its HTTP
                        // status. Failures produce no callback to the host.
                        if (response != null) {
                            shortlistListener.updateShortlist();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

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
     * Caches the row's child views so that a bind does no lookups. Each instance is stored as the
     * tag of its row view.
     */
    private class ViewHolder {

        CircleImageView agentPic;
        TextView joinedAgentNameTv;
        TextView inventoryTv;
        TextView requirementTv;
        TextView agentNameTv;
        TextView agentAreaTv;
        TextView businessTypeTv;
        TextView buildingTypeTv;
        TextView bhkTv;
        TextView priceTv;
        TextView feedTimeTv;
        TextView agentChatBtn;
        TextView agentConnectBtn;
        TextView agentCallBtn;
        LinearLayout chatLinearLayout;
        LinearLayout forLayout;
        LinearLayout priceLayout;
        CheckBox shortlistCb;
    }
}
