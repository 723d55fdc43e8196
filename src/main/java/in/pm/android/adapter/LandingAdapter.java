/*
 * Builds the navigation drawer rows: position 0 is a profile header showing the first list entry
 * as the user's name beside their picture, and later positions are icon-and-label items whose icon
 * is chosen by fixed position. The picture location is read once, in the constructor, from the
 * "ppic" preference. convertView is never reused, so each call inflates a fresh row from one of
 * two layouts.
 */
package in.pm.android.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import in.pm.android.R;
import in.pm.android.customviews.FontTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for left navDrawer
 */
public class LandingAdapter extends BaseAdapter {

    private List<String> listings = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private Context context;
    /**
     * Picture location captured at construction; a later change to the preference shows only once
     * a new adapter is built.
     */
    private String pic;
    private SharedPreferences userPreferences;

    public LandingAdapter(Context context, List<String> listings) {
        this.context = context;
        this.listings = listings;
        mLayoutInflater = LayoutInflater.from(context);
        userPreferences = context.getSharedPreferences("broker_preference", Context.MODE_PRIVATE);
        pic = userPreferences.getString("ppic", "");
        Log.d("LandingAdapter", "pic is " + pic);
    }

    @Override
    public int getCount() {
        return listings.size();
    }

    @Override
    public Object getItem(int position) {
        return listings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        FontTextView iconTv;
        TextView descTv;

        // Position 0 is always the header, so the first entry of listings must be the user's name
        // and the rest drawer labels.
        if (position == 0) {
            v = mLayoutInflater.inflate(R.layout.profile_item, null);
            ImageView profileIv = (ImageView) v.findViewById(R.id.profilePic);
            TextView agentNameTv = (TextView) v.findViewById(R.id.profileName);
            agentNameTv.setText(listings.get(position));
            // A missing or empty picture leaves the layout's default image.
            if (pic != null && !pic.isEmpty()) {
                if (pic.startsWith("http") || pic.startsWith("file:")) {
                    Picasso.with(context)
                            .load(pic)
                            .placeholder(R.drawable.profile)
                            .error(R.drawable.profile)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .fit()
                            .centerCrop()
                            .into(profileIv);
                } else {
                    File imgFile = new File(pic);
                    Picasso.with(context)
                            .load(Uri.fromFile(imgFile))
                            .placeholder(R.drawable.profile)
                            .error(R.drawable.profile)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .fit()
                            .centerCrop()
                            .into(profileIv);
                }
            }
        } else {
            v = mLayoutInflater.inflate(R.layout.drawer_item, null);
            iconTv = (in.pm.android.customviews.FontTextView) v.findViewById(R.id.navigaion_item_icon);
            descTv = (TextView) v.findViewById(R.id.navigaion_item_desc);

            // Icons are bound to fixed positions 1 to 6, so reordering listings moves labels but
            // not icons, and any position past 6 keeps the layout's default icon text.
            if (position == 1) {
                iconTv.setText(R.string.font_home);
            } else if (position == 2) {
                iconTv.setText(R.string.font_user);
            } else if (position == 3) {
                iconTv.setText(R.string.font_close);
            } else if (position == 4) {
                iconTv.setText(R.string.font_inactive_listing);
            } else if (position == 5) {
                iconTv.setText(R.string.font_appointment);
            } else if (position == 6) {
                iconTv.setText(R.string.font_logout);
            }
            descTv.setText(listings.get(position));
        }

        return v;
    }
}
