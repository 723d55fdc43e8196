/*
 * Binds a list of ConnectionsData to rows of connected_broker_item_layout, reusing recycled rows
 * through the Holder kept in each row's tag. getView loads the profile picture with Picasso when
 * there is a usable address, otherwise it sets the default drawable. It shows the rating as a
 * score out of 5, or a placeholder text. swapItems replaces the whole list and redraws. The
 * adapter keeps the caller's list, not a copy.
 */
package in.pm.android.brokerNetwork;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.pm.android.R;
import in.pm.android.model.ConnectionsData;

import java.util.List;

/**
 * Rows of the user's connections, in the same row layout as the broker search.
 */
public class BrokerNetworkListAdapter extends BaseAdapter {

    private List<ConnectionsData> connectionsDataList;
    private Context mContext;

    public BrokerNetworkListAdapter(Context context, List<ConnectionsData> connectionsData) {
        mContext = context;
        this.connectionsDataList = connectionsData;
    }

    @Override
    public int getCount() {
        return connectionsDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return connectionsDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across swapItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row is inflated and its views looked up once; a recycled row reuses the Holder
        // stored in its tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mContext, R.layout.connected_broker_item_layout, null);
            holder.profileImage = (CircleImageView) convertView.findViewById(R.id.profile_image);
            holder.brokerName = (TextView) convertView.findViewById(R.id.brokerName);
            holder.brokerArea = (TextView) convertView.findViewById(R.id.brokerArea);
            holder.brokerPhone = (TextView) convertView.findViewById(R.id.brokerPhone);
            holder.brokerRating = (TextView) convertView.findViewById(R.id.brokerRaing);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ConnectionsData data = connectionsDataList.get(position);
        // "null" from the server, or no value, means there is no picture.
        if (data.getPpic() != null && !data.getPpic().isEmpty() && !data.getPpic().equals("null")) {
            // The default profile drawable shows while the image loads and again if the load
            // fails.
            Picasso.with(mContext).load(data.getPpic()).placeholder(R.drawable.profile)
                    .error(R.drawable.profile).into(holder.profileImage);
        } else {
            // Setting the drawable here replaces any picture a recycled row still shows from its
            // earlier position.
            holder.profileImage.setImageResource(R.drawable.profile);
        }
        holder.brokerName.setText(data.getName());
        holder.brokerArea.setText(data.getArea());
        holder.brokerPhone.setText(data.getPhone());
        // For example, a rating of "4" shows "Rating : 4/5". A null rating, or the text "null" in
        // any letter case, shows "Not available".
        if (data.getRating() != null && !data.getRating().equalsIgnoreCase("null"))
            holder.brokerRating.setText("Rating : " + data.getRating() + "/5");
        else
            holder.brokerRating.setText("Not available");
        return convertView;
    }

    /**
     * The new list is used as given; the adapter redraws from it at once.
     */
    public void swapItems(List<ConnectionsData> connectionsData) {
        this.connectionsDataList = connectionsData;
        notifyDataSetChanged();
    }

    static class Holder {
        CircleImageView profileImage;
        TextView brokerName;
        TextView brokerArea;
        TextView brokerPhone;
        TextView brokerRating;
    }
}
