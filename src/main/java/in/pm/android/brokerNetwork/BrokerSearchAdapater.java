/*
 * Binds a list of BrokerData to rows that show a photo, name, area, phone and rating for the
 * broker search screen. getView inflates a row once, caches its views in a Holder stored as the
 * row's tag, and fills them on every bind. swapItems replaces the backing list and asks the
 * ListView to redraw.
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
import in.pm.android.model.BrokerData;

import java.util.ArrayList;
import java.util.List;

public class BrokerSearchAdapater extends BaseAdapter {

    /**
     * The constructor replaces this initial list with the caller's list object without copying it,
     * so changes the caller makes appear after notifyDataSetChanged.
     */
    private List<BrokerData> brokerDataList = new ArrayList<>();
    private Context mContext;
    private static final String TAG = BrokerSearchAdapater.class.getSimpleName();

    public BrokerSearchAdapater(Context context, List<BrokerData> brokerData) {
        mContext = context;
        this.brokerDataList = brokerData;
    }

    @Override
    public int getCount() {
        // The list must not be null, because its size is read directly.
        return brokerDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return brokerDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row is inflated only when the ListView has no recycled view to offer, and its
        // Holder is stored in the tag for later reuse.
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
        // The literal string "null" from the server, or no value, means there is no picture: no
        // image load is started and the row shows the placeholder.
        if (brokerDataList.get(position).getPpic() != null && !brokerDataList.get(position).getPpic().equals("null"))
            Picasso.with(mContext).load(brokerDataList.get(position).getPpic()).
                    placeholder(R.drawable.profile).error(R.drawable.profile).skipMemoryCache().into(holder.profileImage);
        else {
            // Cancelling first stops an earlier load, started while this recycled row showed
            // another broker, from replacing the placeholder later.
            Picasso.with(mContext).cancelRequest(holder.profileImage);
            holder.profileImage.setImageResource(R.drawable.profile);
        }
        holder.brokerName.setText(brokerDataList.get(position).getName());
        holder.brokerArea.setText(brokerDataList.get(position).getArea());
        holder.brokerPhone.setText(brokerDataList.get(position).getPhone());
        // The rating uses the same "null" rule, compared without regard to case. A rating of "4"
        // shows "Rating : 4/5".
        if (brokerDataList.get(position).getRating() != null && !brokerDataList.get(position).getRating().equalsIgnoreCase("null"))
            holder.brokerRating.setText("Rating : " +  brokerDataList.get(position).getRating() + "/5");
        else
            holder.brokerRating.setText("Not available");
        return convertView;
    }

    /**
     * Stores the given list object as is, so the caller and the adapter share it from then on.
     */
    public void swapItems(List<BrokerData> brokerDatas) {
        this.brokerDataList = brokerDatas;
        notifyDataSetChanged();
    }

    /**
     * Holds the five row views found once per inflated row, so binding needs no findViewById
     * calls.
     */
    static class Holder {
        CircleImageView profileImage;
        TextView brokerName;
        TextView brokerArea;
        TextView brokerPhone;
        TextView brokerRating;
    }

}
