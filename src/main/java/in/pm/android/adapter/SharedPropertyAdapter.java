/*
 * Backs a list view of shared properties, where each row shows a picture loaded with Picasso plus
 * house type, BHK, deposit and rent labels. getView inflates a row layout once, caches its image
 * and four text views in a Holder set as the view tag, and on reuse fills the cached views from
 * the item at that position. swapItems replaces the list reference and notifies observers so the
 * visible rows rebuild.
 */
package in.pm.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.pm.android.R;
import in.pm.android.model.SharedProperty;

import java.util.List;

public class SharedPropertyAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is held by reference and read on every adapter call. It must not be null, since
     * getCount calls size() on it.
     */
    private List<SharedProperty> sharedPropertyList;

    public SharedPropertyAdapter(Context context, List<SharedProperty> sharedPropertyList) {
        this.context = context;
        this.sharedPropertyList = sharedPropertyList;
    }

    @Override
    public int getCount() {
        return sharedPropertyList.size();
    }

    @Override
    public Object getItem(int position) {
        return sharedPropertyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids change whenever the list is swapped or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder h;
        // A null convertView means a fresh row; otherwise the recycled view's tag supplies the
        // cached Holder, so its views are not looked up again.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_shared_prop, null);
            h = new Holder();
            h.propPicIv = (ImageView)convertView.findViewById(R.id.propertyPicIv);
            h.houseTypeTextView = (TextView)convertView.findViewById(R.id.houseTypeTv);
            h.bhkTextView = (TextView)convertView.findViewById(R.id
                    .bhkTv);
            h.depositTextView = (TextView)convertView.findViewById(R.id
                    .depositTv);
            h.rentTextView = (TextView)convertView.findViewById(R.id.rentTv);
            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }
        SharedProperty sharedProperty = sharedPropertyList.get(position);
        // A null or empty picture URL skips loading, and the row drops any pending load and shows
        // the placeholder. Otherwise the placeholder shows while loading and on failure, and fit()
        // scales the image to the ImageView's measured size. A null value leaves its label empty.
        if (sharedProperty.getPic() != null && !sharedProperty.getPic().isEmpty()) {
            Picasso.with(context).load(sharedProperty.getPic()).placeholder(R.drawable.placeholder).
                    error(R.drawable.placeholder).fit().into(h.propPicIv);
        } else {
            // Cancelling matters on a reused row: a load started for the previous item could
            // otherwise finish later and put the wrong picture over the placeholder.
            Picasso.with(context).cancelRequest(h.propPicIv);
            h.propPicIv.setImageResource(R.drawable.placeholder);
        }
        // Each label gets a prefix, so a rent of 12000 shows as "Rent : 12000". The else branches
        // clear text left behind by the row's previous item.
        if (sharedProperty.getHouseType() != null) {
            h.houseTypeTextView.setText("House Type : " + sharedProperty.getHouseType());
        } else {
            h.houseTypeTextView.setText("");
        }
        if (sharedProperty.getBhk() != null) {
            h.bhkTextView.setText("BHK : " + sharedProperty.getBhk());
        } else {
            h.bhkTextView.setText("");
        }
        if (sharedProperty.getDeposit() != null) {
            h.depositTextView.setText("Deposit : " + sharedProperty.getDeposit());
        } else {
            h.depositTextView.setText("");
        }
        if (sharedProperty.getRent() != null) {
            h.rentTextView.setText("Rent : " + sharedProperty.getRent());
        } else {
            h.rentTextView.setText("");
        }
        return convertView;
    }

    /**
     * Replaces the list reference and notifies, so getCount and getView read the new list on the
     * next pass. Passing null makes getCount throw.
     */
    public void swapItems(List<SharedProperty> sharedProperties) {
        this.sharedPropertyList = sharedProperties;
        notifyDataSetChanged();
    }

    /**
     * One Holder is created per inflated row and attached with setTag, so getView can refill a
     * recycled row without any lookups.
     */
    private class Holder {
        TextView houseTypeTextView, bhkTextView, depositTextView, rentTextView;
        ImageView propPicIv;
    }
}
