/*
 * Feeds a list view with the conversations of the activity's XmppConnectionService, reading that
 * list again on every call instead of keeping a copy, so each redraw shows the service's current
 * state. Rows are recycled through convertView and filled with the conversation's name and its
 * latest message body.
 */
package in.pm.android.chat.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.pm.android.R;
import in.pm.android.chat.entities.Conversation;
import in.pm.android.chat.entities.Message;
import in.pm.android.chat.ui.XmppActivity;

/**
 * The conversations of the activity's XmppConnectionService (none until it is bound), each with
 * its contact and latest message.
 */
public class ConversationAdapter extends BaseAdapter {

	private final XmppActivity activity;

	public ConversationAdapter(XmppActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// Zero before the service is bound, so the list never asks for items while getItem has no
		// service to read from.
		return activity.xmppConnectionService == null ? 0 : activity.xmppConnectionService.getConversations().size();
	}

	@Override
	public Conversation getItem(int position) {
		return activity.xmppConnectionService.getConversations().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a row the list hands back and inflates conversation_list_row only when there is
		// none; attachToRoot is false because the list adds the row itself.
		View view = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(R.layout.conversation_list_row, parent, false);
		Conversation conversation = getItem(position);
		Message latest = conversation.getLatestMessage();
		((TextView) view.findViewById(R.id.conversation_name)).setText(conversation.getName());
		((TextView) view.findViewById(R.id.conversation_lastmsg)).setText(latest == null ? "" : latest.getBody());
		return view;
	}
}
