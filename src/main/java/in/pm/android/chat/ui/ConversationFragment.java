/*
 * Shows one conversation's messages and sends typed text through XmppConnectionService. reInit
 * sets the conversation before or after the view exists. showMessages builds an adapter directly
 * over the conversation's live message list, so notifyDataSetChanged is enough to show new
 * messages. While resumed, the fragment listens for conversation updates, reaching the service
 * through the hosting XmppActivity's field.
 */
package in.pm.android.chat.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.pm.android.R;
import in.pm.android.callbacks.OnConversationUpdated;
import in.pm.android.chat.entities.Conversation;
import in.pm.android.chat.entities.Message;
import in.pm.android.chat.services.XmppConnectionService;

/**
 * One conversation's messages and a box to send one. Hosted by an XmppActivity.
 */
public class ConversationFragment extends Fragment implements OnConversationUpdated {

	private Conversation conversation;
	private ListView messagesView;
	private EditText textInput;
	private ArrayAdapter<Message> messageAdapter;

	/**
	 * Before the view exists, as in StartConversationActivity, this only stores the conversation;
	 * onCreateView then shows it.
	 */
	public void reInit(Conversation conversation) {
		this.conversation = conversation;
		if (messagesView != null) {
			showMessages();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_conversation, container, false);
		messagesView = (ListView) view.findViewById(R.id.messages_view);
		textInput = (EditText) view.findViewById(R.id.textinput);
		view.findViewById(R.id.textSendButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
		showMessages();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		XmppConnectionService service = ((XmppActivity) getActivity()).xmppConnectionService;
		if (service != null) {
			// The service field is null before binding; the fragment is then not registered and
			// misses updates until its next resume.
			service.addOnConversationUpdateListener(this);
		}
		// Refreshes at once to show messages that arrived while the fragment was paused.
		onConversationUpdated();
	}

	@Override
	public void onPause() {
		super.onPause();
		XmppConnectionService service = ((XmppActivity) getActivity()).xmppConnectionService;
		if (service != null) {
			service.removeOnConversationUpdateListener(this);
		}
	}

	@Override
	public void onConversationUpdated() {
		if (messageAdapter != null) {
			messageAdapter.notifyDataSetChanged();
			// Scrolls to the newest message, at the end of the list.
			messagesView.setSelection(messageAdapter.getCount() - 1);
		}
	}

	private void showMessages() {
		if (conversation == null) {
			return;
		}
		// ArrayAdapter wraps the conversation's list without copying it, so messages added through
		// Conversation.add appear on the next notifyDataSetChanged.
		messageAdapter = new ArrayAdapter<Message>(getActivity(), R.layout.message_row, R.id.message_body,
				conversation.getMessages()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView body = (TextView) super.getView(position, convertView, parent);
				boolean incoming = getItem(position).isIncoming();
				// Incoming messages sit at the start edge on grey; the user's own sit at the end
				// edge on green.
				body.setGravity(incoming ? Gravity.START : Gravity.END);
				body.setBackgroundColor(incoming ? Color.parseColor("#EEEEEE") : Color.parseColor("#C8E6C9"));
				return body;
			}
		};
		messagesView.setAdapter(messageAdapter);
	}

	private void sendMessage() {
		String body = textInput.getText().toString().trim();
		XmppConnectionService service = ((XmppActivity) getActivity()).xmppConnectionService;
		// Blank text after trimming, no conversation or an unbound service does nothing and leaves
		// the typed text in place.
		if (body.isEmpty() || conversation == null || service == null) {
			return;
		}
		if (service.sendMessage(conversation, body)) {
			// The box is cleared only after a successful send, so text that failed to send can be
			// retried.
			textInput.setText("");
		} else {
			Toast.makeText(getActivity(), "Chat is offline, try again later", Toast.LENGTH_SHORT).show();
		}
	}
}
