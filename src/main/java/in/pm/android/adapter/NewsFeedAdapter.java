/*
 * Shows RSS news items in rows of list_item_news_feed, each with an optional picture, title,
 * description, date and source. getView reuses row views through a Holder kept in the view tag.
 * Every text field falls back to a "Not available" label, so a recycled row never keeps old text.
 * swapItems replaces the backing list and redraws.
 */
package in.pm.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import in.pm.android.R;
import in.pm.android.model.RSSFeedData;

import java.util.ArrayList;
import java.util.List;

public class NewsFeedAdapter extends BaseAdapter {

    List<RSSFeedData> rssFeedDataList = new ArrayList<>();

    Context mContext;

    public NewsFeedAdapter(Context mContext, List<RSSFeedData> rssFeedDataList) {
        this.mContext = mContext;
        this.rssFeedDataList = rssFeedDataList;
    }

    @Override
    public int getCount() {
        return rssFeedDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return rssFeedDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index and changes when the list is swapped.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;

        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mContext, R.layout.list_item_news_feed, null);
            holder.picIv = (ImageView) convertView.findViewById(R.id.picIv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
            holder.descrTv = (TextView) convertView.findViewById(R.id.descrpTv);
            holder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
            holder.sourceTv = (TextView) convertView.findViewById(R.id.sourceTv);
            convertView.setTag(holder);
        } else
            holder = (Holder) convertView.getTag();

        final RSSFeedData rssFeedData = rssFeedDataList.get(position);

        // Rows without a picture hide the ImageView completely. fit().centerCrop() scales the
        // image to the measured view size. MemoryPolicy.NO_CACHE makes Picasso skip its memory
        // cache both when reading and when storing, so each bind loads the image again.
        if (rssFeedData.getPic() != null && !rssFeedData.getPic().isEmpty()) {
            holder.picIv.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(rssFeedData.getPic()).placeholder(R.drawable.default_placeholder)
                    .fit().centerCrop().error(R.drawable.default_placeholder).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.picIv);
        } else {
            holder.picIv.setVisibility(View.GONE);
        }

        if (rssFeedData.getTitle() != null && !rssFeedData.getTitle().isEmpty()) {
            holder.titleTv.setText(rssFeedData.getTitle());
        } else {
            holder.titleTv.setText("Headline : Not available");
        }

        if (rssFeedData.getDescription() != null && !rssFeedData.getDescription().isEmpty()) {
            holder.descrTv.setText(rssFeedData.getDescription());
        } else {
            holder.descrTv.setText("Info : Not available");
        }

        if (rssFeedData.getDate() != null && !rssFeedData.getDate().isEmpty()) {
            // Shows only the text before the first space. For example, "X Y Z" displays as "X". A
            // value with no spaces is shown whole.
            String[] dates = rssFeedData.getDate().split(" ");
            holder.dateTv.setText(dates[0]);
        } else {
            holder.dateTv.setText("Date : Not available");
        }

        if (rssFeedData.getSource() != null && !rssFeedData.getSource().isEmpty()) {
            holder.sourceTv.setText(rssFeedData.getSource());
        } else {
            holder.sourceTv.setText("Source : Not available");
        }

        return convertView;
    }

    public void swapItems(List<RSSFeedData> rssFeedDatas) {
        // Keeps the caller's list by reference and redraws all rows.
        this.rssFeedDataList = rssFeedDatas;
        notifyDataSetChanged();
    }

    private class Holder {
        ImageView picIv;
        TextView titleTv;
        TextView descrTv;
        TextView dateTv;
        TextView sourceTv;
    }
}
