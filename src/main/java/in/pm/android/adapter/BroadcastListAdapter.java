/*
 * Renders a feed of broadcast posts as list rows, binding each Broadcast to a recycled row and
 * choosing which sections appear from its type and posting type. Rows of type "joined" show a
 * one-line announcement, while "requirement" rows show business type, property type, area, BHK and
 * a grouped price. Each row's shortlist toggle restyles itself, logs an analytics event and posts
 * the change through shortlistFeed, whose success calls the listener given to the constructor so
 * the owner can refresh. Chat, connect and call buttons lead to a conversation, a profile page or
 * a phone call; the chat row is hidden on posts whose username equals the stored user id.
 */
package in.pm.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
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
 * Adapter to show Broadcast items to the broker
 */
public class BroadcastListAdapter extends BaseAdapter {

    private static final String TAG = BroadcastListAdapter.class.getSimpleName();
    private Context mContext;
    private List<Broadcast> broadcastList = new ArrayList<>();
    /**
     * Only the interval after the last separator counts in a DecimalFormat pattern, so this groups
     * by three with no decimals: 125000.0 prints as 125,000 and 12000.6 rounds to 12,001.
     */
    private DecimalFormat formatter = new DecimalFormat("##,##,##,##,##,##,##0");
    /**
     * Scratch strings with the grouping commas removed, overwritten on every bind and read only
     * within that bind.
     */
    private String rentTrimmed, depositTrimmed, priceTrimmed;
    /**
     * Icon font whose glyphs are the thumbs-up strings shown on the shortlist checkbox.
     */
    private Typeface likeTypeface;
    /**
     * Called after a shortlist request succeeds, so the owner can reload the list.
     */
    private UpdateShortlistListener shortlistListener;
    /**
     * Analytics tracker shared through the application object; each button and checkbox action
     * sends one event to it.
     */
    private Tracker mTracker;

    /**
     * The list is stored by reference, so changes the caller makes to it appear only after
     * notifyDataSetChanged or swapItems. The icon font is loaded from assets once here rather than
     * on every bind.
     */
    public BroadcastListAdapter(Context context, List<Broadcast> broadcastList, UpdateShortlistListener shortlistListener) {
        this.shortlistListener = shortlistListener;
        mContext = context;
        this.broadcastList = broadcastList;
        likeTypeface = Typeface.createFromAsset(context.getResources().getAssets(), "FontAwesome.otf");
        PropertyManagerApp application = PropertyManagerApp.getInstance();
        mTracker = application.getDefaultTracker();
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
        // The position doubles as the id, so an item's id changes whenever items are inserted or
        // removed above it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A row is inflated only when there is no view to recycle; its child views are looked up
        // once and cached in a ViewHolder tag so later binds skip findViewById.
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
        // With an empty list the row is returned unbound and without listeners.
        if (broadcastList.size() > 0) {
            final Broadcast broadcast = broadcastList.get(position);
            holder.shortlistCb.setTypeface(likeTypeface);
            // The old listener must be cleared before setChecked: on a recycled row it still
            // captures the previous item, so restoring this item's state would otherwise fire it,
            // showing a toast and sending a shortlist request for the wrong feed id.
            holder.shortlistCb.setOnCheckedChangeListener(null);
            holder.shortlistCb.setTypeface(likeTypeface);
            if (broadcast.isShortlisted()) {
                //Display that the current shortlisted item is already in shortlist
                holder.shortlistCb.setText(R.string.font_thumbs_up_selected);
                holder.shortlistCb.setTextColor(mContext.getResources().getColor(R.color.event_color_02));
                holder.shortlistCb.setChecked(true);
            } else {
                holder.shortlistCb.setText(R.string.font_thumbs_up);
                holder.shortlistCb.setTextColor(mContext.getResources().getColor(android.R.color.darker_gray));
                holder.shortlistCb.setChecked(false);
            }
            // The new listener captures this row's broadcast, so a tap sends that item's feed id;
            // it restyles the box at once, before the server answers.
            holder.shortlistCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        //Tracker Code
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Checkbox")
                                .setAction("shortlist done")
                                .build());
                        buttonView.setText(R.string.font_thumbs_up_selected);
                        buttonView.setTextColor(mContext.getResources().getColor(R.color.event_color_02));
                        Toast.makeText(mContext, "Added to shortlists", Toast.LENGTH_SHORT).show();
                        // The Broadcast's own shortlisted flag is not changed here, so a rebind of
                        // this item still reads the earlier value until the list is refreshed or
                        // swapped.
                        shortlistFeed(true, broadcast.getFeedid());
                    } else {
                        //Tracker Code
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Checkbox")
                                .setAction("shortlist removed")
                                .build());
                        buttonView.setText(R.string.font_thumbs_up);
                        buttonView.setTextColor(mContext.getResources().getColor(android.R.color.darker_gray));
                        Toast.makeText(mContext, "Removed from shortlists", Toast.LENGTH_SHORT).show();
                        shortlistFeed(false, broadcast.getFeedid());
                    }
                }
            });

            // A null time leaves the text the recycled row already had.
            if (broadcast.getTime() != null) {
                holder.feedTimeTv.setText(broadcast.getTime());
            }
            if (broadcast.getPostingType() != null) {
                // Any posting type other than "inventory", compared ignoring case, shows the
                // requirement label; a null posting type leaves both labels as they were.
                if (broadcast.getPostingType().equalsIgnoreCase("inventory")) {
                    holder.requirementTv.setVisibility(View.GONE);
                    holder.inventoryTv.setVisibility(View.VISIBLE);
                } else {
                    holder.inventoryTv.setVisibility(View.GONE);
                    holder.requirementTv.setVisibility(View.VISIBLE);
                }
            }

            // The signed-in user id is read from preferences on every bind and compared with the
            // post's username to spot the user's own posts.
            SharedPreferences pref = mContext.getSharedPreferences("broker_preference", Context.MODE_PRIVATE);

            String uname = pref.getString("user_id", "");

            if (broadcast.getUsername() != null) {
                if (broadcast.getUsername().equals(uname)) {
                    // Setting the model invisible lasts for this Broadcast object, so its chat row
                    // stays hidden on every later bind, not only this one.
                    broadcast.setVisible(false);
                }
            }
            if (!broadcast.isVisible()) {
                holder.chatLinearLayout.setVisibility(View.GONE);
            } else {
                holder.chatLinearLayout.setVisibility(View.VISIBLE);
            }

            // Only the types "joined" and "requirement", compared ignoring case, bind the body
            // views below.
            if (broadcast.getType() != null && !broadcast.getType().isEmpty()) {
                if (broadcast.getType().equalsIgnoreCase("joined")) {
                    //The person has joined messages, so will show the whole name message
                    Log.d(TAG, "position of joined, " + position + " and name is " + broadcast.getName());
                    // Joined rows hide the for, price and area sections and show the announcement
                    // line in their place, with the author name prefixed by "By : ".
                    holder.joinedAgentNameTv.setVisibility(View.VISIBLE);
                    holder.forLayout.setVisibility(View.GONE);
                    holder.priceLayout.setVisibility(View.GONE);
                    holder.agentAreaTv.setVisibility(View.GONE);
                    holder.joinedAgentNameTv.setText("Agent " + broadcast.getName() + " joined Roomys agent network");
                    if (broadcast.getName() != null) {
                        holder.agentNameTv.setText("By : " + broadcast.getName());
                    }
                    // The picture is requested only when the URL is neither the literal text
                    // "null" nor empty; otherwise the image view keeps its current drawable.
                    // skipMemoryCache makes Picasso neither read nor store this image in its
                    // memory cache.
                    if (!broadcast.getPpic().equals("null") && !broadcast.getPpic().isEmpty()) {
                        Picasso.with(mContext).load(broadcast.getPpic())
                                .placeholder(R.drawable.profile)
                                .error(R.drawable.profile)
                                .skipMemoryCache()
                                .into(holder.agentPic);
                    }
                } else if (broadcast.getType().equalsIgnoreCase("requirement")) {
                    //The person needs something and have rent, deposit etc to inform. Will not display joining info in this case
                    holder.joinedAgentNameTv.setVisibility(View.GONE);
                    // Requirement rows reverse the joined layout: the announcement is hidden, the
                    // for, price and area sections are shown, and the author name appears without
                    // a prefix.
                    holder.forLayout.setVisibility(View.VISIBLE);
                    holder.priceLayout.setVisibility(View.VISIBLE);
                    holder.agentAreaTv.setVisibility(View.VISIBLE);
                    if (broadcast.getName() != null) {
                        holder.agentNameTv.setText(broadcast.getName());
                    }
                    if (!broadcast.getPpic().equals("null") && !broadcast.getPpic().isEmpty()) {
                        Picasso.with(mContext).load(broadcast.getPpic())
                                .placeholder(R.drawable.profile)
                                .error(R.drawable.profile)
                                .skipMemoryCache()
                                .into(holder.agentPic);
                    }
                    if (broadcast.getBusinessType() != null) {
                        // Matches are substring, case-sensitive and tried in order, so the first
                        // hit wins: "Rent/Lease" gives "For rent". A value that matches none
                        // leaves the previous text.
                        if (broadcast.getBusinessType().contains("Rent")) {
                            holder.businessTypeTv.setText("For rent");
                        } else if (broadcast.getBusinessType().contains("Lease")) {
                            holder.businessTypeTv.setText("For Lease");
                        } else if (broadcast.getBusinessType().contains("Buy")) {
                            holder.businessTypeTv.setText("To Buy");
                        } else if (broadcast.getBusinessType().contains("Sale")) {
                            holder.businessTypeTv.setText("For Sale");
                        }

                    }
                    if (broadcast.getAccomodationType() != null) {
                        holder.buildingTypeTv.setText("Type : " + broadcast.getAccomodationType());
                        // Commercial property has no BHK line, so it is hidden for that type,
                        // compared ignoring case, and shown for any other.
                        if (broadcast.getAccomodationType().equalsIgnoreCase("Commercial")) {
                            holder.bhkTv.setVisibility(View.GONE);
                        } else {
                            holder.bhkTv.setVisibility(View.VISIBLE);
                        }
                    }
                    if (broadcast.getArea() != null) {
                        holder.agentAreaTv.setText("Area : " + broadcast.getArea());
                    }
                    // Price fields are tried in priority: rent with deposit, then rent alone, then
                    // deposit alone, then price, then the placeholder. Price is therefore shown
                    // only when both rent and deposit are null or empty.
                    if ((broadcast.getRent() != null && !broadcast.getRent().isEmpty()) && (broadcast.getDeposit() != null && !broadcast.getDeposit().isEmpty())) {
                        // Grouping commas are removed before parsing, so "12,000" becomes 12000.0
                        // and prints as 12,000. Any other non-numeric text is shown as it came.
                        rentTrimmed = broadcast.getRent().replaceAll(",", "");
                        depositTrimmed = broadcast.getDeposit().replaceAll(",", "");
                        try {
                            // If either value fails to parse, the catch shows both raw strings,
                            // including the one that did parse.
                            double rent = Double.parseDouble(rentTrimmed);
                            double deposit = Double.parseDouble(depositTrimmed);
                            // Html.fromHtml turns the rupee_symbol resource into displayable text,
                            // and string concatenation keeps just its characters.
                            holder.priceTv.setText("Rent : " + Html.fromHtml(mContext.getResources().getString(R.string.rupee_symbol) + formatter.format(rent) + " , Deposit : " + Html.fromHtml(mContext.getResources().getString(R.string.rupee_symbol) + formatter.format(deposit))));
                        } catch (NumberFormatException e) {
                            holder.priceTv.setText("Rent : " + broadcast.getRent() + " , Deposit : " + broadcast.getDeposit());
                        }
                    } else if (broadcast.getRent() != null && !broadcast.getRent().isEmpty()) {
                        // Example: rent "8,500" with no deposit is stripped to 8500, parsed as
                        // 8500.0 and shown as Rent : followed by the rupee sign and 8,500.
                        rentTrimmed = broadcast.getRent().replaceAll(",", "");
                        try {
                            double rent = Double.parseDouble(rentTrimmed);
                            holder.priceTv.setText("Rent : " + Html.fromHtml(mContext.getResources().getString(R.string.rupee_symbol) + formatter.format(rent)));
                        } catch (NumberFormatException e) {
                            holder.priceTv.setText("Rent : " + broadcast.getRent());
                        }
                    } else if (broadcast.getDeposit() != null && !broadcast.getDeposit().isEmpty()) {
                        depositTrimmed = broadcast.getDeposit().replaceAll(",", "");
                        try {
                            double deposit = Double.parseDouble(depositTrimmed);
                            holder.priceTv.setText("Deposit : " + Html.fromHtml(mContext.getResources().getString(R.string.rupee_symbol) + formatter.format(deposit)));
                        } catch (NumberFormatException e) {
                            holder.priceTv.setText("Deposit : " + broadcast.getDeposit());
                        }
                    } else if (broadcast.getPrice() != null && !broadcast.getPrice().isEmpty()) {
                        priceTrimmed = broadcast.getPrice().replaceAll(",", "");
                        try {
                            // Example: price "1,25,00,000" is stripped to 12500000 and, since the
                            // formatter groups by three, prints as 12,500,000.
                            double price = Double.parseDouble(priceTrimmed);
                            holder.priceTv.setText("Price : " + Html.fromHtml(mContext.getResources().getString(R.string.rupee_symbol) + formatter.format(price)));
                        } catch (NumberFormatException e) {
                            holder.priceTv.setText("Price : " + broadcast.getPrice());
                        }
                    } else {
                        holder.priceTv.setText("Price : Not available");
                    }

                    // A null BHK leaves the previous text and an empty one shows the placeholder.
                    // The exact value "RK" becomes "1 RK"; any other value gets a " BHK" suffix,
                    // so "2" shows "2 BHK".
                    if (broadcast.getBhk() != null) {
                        if (!broadcast.getBhk().isEmpty()) {
                            if (broadcast.getBhk().equals("RK")) {
                                holder.bhkTv.setText("1 RK");
                            } else {
                                holder.bhkTv.setText(broadcast.getBhk() + " BHK");
                            }
                        } else {
                            holder.bhkTv.setText("BHK : Not available");
                        }
                    }
                }
            }

            /**
             * OnClick listeners
             */
            holder.agentChatBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Click listeners are reattached on every bind, so each one captures the
                    // broadcast of the row as it is now bound.
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("button")
                            .setAction("chat from list")
                            .build());
                    Intent intent = new Intent(mContext, StartConversationActivity.class);
                    // Without a username the conversation screen opens with no friendId extra.
                    if (broadcast.getUsername() != null) {
                        intent.putExtra("friendId", broadcast.getUsername());
                    }
                    mContext.startActivity(intent);
                }
            });

            holder.agentConnectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("button")
                            .setAction("connect agent from list")
                            .build());
                    Intent intent = new Intent(mContext, MainHolderActivity.class);
                    // The profile to show is handed over through the static
                    // PropertyManagerApp.otherProfileId rather than an intent extra, so it must be
                    // assigned before startActivity; it is shared app-wide and overwritten by each
                    // connect tap.
                    PropertyManagerApp.otherProfileId = broadcast.getUsername();
                    Log.d("jdoe", "otherProfileId : " + PropertyManagerApp.otherProfileId);
                    // DISPLAY_PAGE selects which page the holder activity opens, here the profile
                    // page.
                    intent.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.PROFILE_FRAGMENT);
                    mContext.startActivity(intent);

                }
            });

            holder.agentCallBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only a non-null phone is dialled, and the analytics event is sent only then.
                    // ACTION_CALL places the call directly instead of opening the dialer, which on
                    // Android requires the phone-call permission.
                    if (broadcast.getPhone() != null) {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("button")
                                .setAction("call agent from list")
                                .build());
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + broadcast.getPhone()));
                        mContext.startActivity(callIntent);
                    } else {
                        Toast.makeText(mContext, "Phone number not available", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
        return convertView;
    }

    /**
     * Replaces the backing list by reference and redraws; getView then reads from the new list.
     */
    public void swapItems(List<Broadcast> broadcastList) {
        this.broadcastList = broadcastList;
        notifyDataSetChanged();
    }

    /**
     * Implemented by the list's owner; called only from a successful shortlist request.
     */
    public interface UpdateShortlistListener {
        public void updateShortlist();
    }

    /**
     * Row view cache stored in each inflated row's tag, so recycled rows reuse these references.
     */
    private class ViewHolder {
        CheckBox shortlistCb;
        TextView agentNameTv, agentAreaTv, feedTimeTv, bhkTv, joinedAgentNameTv, inventoryTv, requirementTv, businessTypeTv, buildingTypeTv, priceTv, agentChatBtn, agentConnectBtn, agentCallBtn;
        CircleImageView agentPic;
        LinearLayout chatLinearLayout, forLayout, priceLayout;
    }


    /**
     * Builds a JSON body with the new flag, the feed id and the stored user and mobile ids, then
     * posts it with the app-wide token through Retrofit's asynchronous callback form, so this
     * returns before the server answers.
     */
    private void shortlistFeed(boolean isShortlist, String feedId) {
        RetrofitClient retrofitClient = new RetrofitClient();
        ApiService apiService = retrofitClient.getBrokerNetworkApiService();

        SharedPreferences pref = mContext.getSharedPreferences("broker_preference", Context.MODE_PRIVATE);
        String mobileId = pref.getString("mobile_id", "");
        String username = pref.getString("user_id", "");

        JSONObject object = new JSONObject();
        try {
            object.put("isShortlisted", isShortlist);
            object.put("feedId", feedId);
            object.put("username", username);
            object.put("mobileId", mobileId);

            try {
                // The body is sent as UTF-8 JSON bytes; UTF-8 support is required of every Java
                // platform, so this catch does not run in practice.
                TypedInput typedInput = new TypedByteArray("application/json", object.toString().getBytes("UTF-8"));

                apiService.shortlistFeed(PropertyManagerApp.token, typedInput, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {

                        // Only a non-null response triggers the owner's refresh.
                        if (response != null) {
                            //We have the feed in the shortlisted, so calling the update, so that the item in the list can be updated
                            shortlistListener.updateShortlist();
                        }
                    }

                    // On failure the listener is not called and the checkbox keeps the state it
                    // was toggled to.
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
}
