/*
 * Shows stored general notifications in two row layouts chosen by each item's type. Type 0 is an
 * "agent joined your network" row with the agent's photo; every other type shows free message text
 * and a picture. Binding a row marks its record as seen and writes it to the database. The row's
 * remove label slides the row out, then deletes the item from the list and from the table. Agent
 * rows are deleted by matching name and other rows by matching message.
 */
package in.pm.android.app;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.squareup.picasso.Picasso;

import in.pm.android.R;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.GeneralNotify;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Like NotificationListAdapter, it keeps the caller's list rather than a copy, so removals show up
 * in the caller's list too.
 */
public class NotifyListAdapter extends BaseAdapter {

    private static final String TAG = NotifyListAdapter.class.getSimpleName();
    private List<GeneralNotify> generalNotifyList = new ArrayList<>();

    /**
     * These values serve as both the type codes compared with GeneralNotify.getType() and the view
     * type indexes, which must lie in 0..getViewTypeCount()-1.
     */
    private static int NOTIFY_BROKER_VIEW_TYPE = 0, GENERAL_NOTIFY_VIEW_TYPE = 1;

    private NotifyBrokerHolder notifyBrokerHolder;
    private GeneralNotifyHolder generalNotifyHolder;
    private Context mContext;
    private Dao<GeneralNotify, Long> generalNotifyLongDao;
    private RoomysDatabaseHelper databaseHelper;

    public NotifyListAdapter(Context context, List<GeneralNotify> generalNotifyList, FragmentManager fragmentManager) {
        mContext = context;
        this.generalNotifyList = generalNotifyList;
        databaseHelper = new RoomysDatabaseHelper(mContext);
        generalNotifyLongDao = databaseHelper.getGeneralNotifyLongDao();
    }

    public int getCount() {
        return generalNotifyList.size();
    }

    public Object getItem(int position) {
        return generalNotifyList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per layout: the agent-joined row and the general row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than 0 maps to the general layout; for example, type 5 gives view type 1.
        return generalNotifyList.get(position).getType() == NOTIFY_BROKER_VIEW_TYPE ? NOTIFY_BROKER_VIEW_TYPE
                : GENERAL_NOTIFY_VIEW_TYPE;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            if (getItemViewType(position) == NOTIFY_BROKER_VIEW_TYPE) {
                notifyBrokerHolder = new NotifyBrokerHolder();
                convertView = View.inflate(mContext, R.layout.notify_list_item_layout, null);
                notifyBrokerHolder.brokerName = (TextView) convertView.findViewById(R.id.msgTv);
                notifyBrokerHolder.brokerProfIv = (ImageView) convertView.findViewById(R.id.brokerPic);
                notifyBrokerHolder.removeTv = (TextView) convertView.findViewById(R.id.removeTv);
                convertView.setTag(notifyBrokerHolder);
            } else {
                generalNotifyHolder = new GeneralNotifyHolder();
                convertView = View.inflate(mContext, R.layout.list_item_general_notify, null);
                generalNotifyHolder.message = (TextView) convertView.findViewById(R.id.msgTv);
                generalNotifyHolder.pic = (ImageView) convertView.findViewById(R.id.picIv);
                generalNotifyHolder.removeTv = (TextView) convertView.findViewById(R.id.removeTv);
                convertView.setTag(generalNotifyHolder);
            }
        } else {

            // ListView passes back only a recycled view of the same view type, so the tag cast
            // matches the holder class set for that layout.
            if (getItemViewType(position) == NOTIFY_BROKER_VIEW_TYPE) {
                notifyBrokerHolder = (NotifyBrokerHolder) convertView.getTag();
            } else {
                generalNotifyHolder = (GeneralNotifyHolder) convertView.getTag();
            }
        }

        // A final copy of the row view lets the click and animation listeners start the slide-out
        // on it.
        final View finalConvertView = convertView;
        final GeneralNotify generalNotify = generalNotifyList.get(position);
        if (getItemViewType(position) == NOTIFY_BROKER_VIEW_TYPE) {

            // The agent name is shown in bold through Html.fromHtml. With no name, the text view
            // is left unchanged.
            if (generalNotify.getName() != null && !generalNotify.getName().isEmpty()) {
                notifyBrokerHolder.brokerName.setText(Html.fromHtml("Agent <b>" + generalNotify.getName() + "</b> has joined your network"));
            }
            if (generalNotify.getProfilePic() != null && !generalNotify.getProfilePic().isEmpty()) {
                // fit() with centerCrop() scales the picture to the ImageView's own size; the
                // placeholder covers loading and errors.
                Picasso.with(mContext).load(generalNotify.getProfilePic()).placeholder(R.drawable.default_placeholder).fit().centerCrop().error(R.drawable.default_placeholder).into(notifyBrokerHolder.brokerProfIv);
            } else {
                // Cancelling first keeps a load started for an earlier row that used this recycled
                // ImageView from finishing here.
                Picasso.with(mContext).cancelRequest(notifyBrokerHolder.brokerProfIv);
                notifyBrokerHolder.brokerProfIv.setImageResource(R.drawable.default_placeholder);
            }
            // The row is removed only in onAnimationEnd, after the 250 ms slide-out, so it stays
            // in the list while it animates.
            notifyBrokerHolder.removeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_out_right);
                    finalConvertView.startAnimation(animation);
                    animation.setDuration(250);
                    finalConvertView.startAnimation(animation);

                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The item is removed by object, not position, so a shifted position
                            // does not matter, and removing an item already gone changes nothing.
                            if (generalNotifyList.size() > 0) {
                                generalNotifyList.remove(generalNotify);
                                notifyDataSetChanged();
                                DeleteBuilder<GeneralNotify, Long> deleteBuilder = generalNotifyLongDao.deleteBuilder();
                                try {
                                    // The delete matches on name, so every stored notification
                                    // with the same agent name is removed. Two join notices for
                                    // one name both go.
                                    deleteBuilder.where().eq("name", generalNotify.getName());
                                    deleteBuilder.delete();
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }
            });
            // The seen flag is written on every bind, not just the first display.
            generalNotify.setIsSeen(true);//mark notification as seen in db
            try {
                generalNotifyLongDao.update(generalNotify);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        } else if (getItemViewType(position) == GENERAL_NOTIFY_VIEW_TYPE) {

            // With no message, the text view is left unchanged.
            if (generalNotify.getMessage() != null && !generalNotify.getMessage().isEmpty()) {
                generalNotifyHolder.message.setText(generalNotify.getMessage());
            }
            if (generalNotify.getPic() != null && !generalNotify.getPic().isEmpty()) {
                Picasso.with(mContext).load(generalNotify.getPic()).placeholder(R.drawable.default_placeholder).fit().centerCrop().error(R.drawable.default_placeholder).into(generalNotifyHolder.pic);
            } else {
                Picasso.with(mContext).cancelRequest(generalNotifyHolder.pic);
                generalNotifyHolder.pic.setImageResource(R.drawable.default_placeholder);
            }
            // Same slide-out-then-remove sequence as the agent row, with the duration set before
            // the animation starts.
            generalNotifyHolder.removeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_out_right);
                    animation.setDuration(250);
                    finalConvertView.startAnimation(animation);

                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (generalNotifyList.size() > 0) {
                                generalNotifyList.remove(generalNotify);
                                notifyDataSetChanged();
                                DeleteBuilder<GeneralNotify, Long> deleteBuilder = generalNotifyLongDao.deleteBuilder();
                                try {
                                    // Matching on message text deletes every stored notification
                                    // with identical text, not only this one.
                                    deleteBuilder.where().eq("message", generalNotify.getMessage());
                                    deleteBuilder.delete();
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }
            });
            // Same per-bind seen update as for agent rows.
            generalNotify.setIsSeen(true);//mark notification as seen in db
            try {
                generalNotifyLongDao.update(generalNotify);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
        return convertView;

    }

    /**
     * Child views of an agent-joined row, kept as that row's tag.
     */
    static class NotifyBrokerHolder {
        ImageView brokerProfIv;
        TextView brokerName;
        TextView removeTv;
    }

    /**
     * Child views of a general notification row, kept as that row's tag.
     */
    private class GeneralNotifyHolder {
        ImageView pic;
        TextView message;
        TextView removeTv;
    }
}
