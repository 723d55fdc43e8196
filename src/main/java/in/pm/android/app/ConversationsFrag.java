/*
 * Lists chat conversations and opens the tapped one in a child fragment. The host must be an
 * XmppActivity, because onCreateView casts to it and passes it to ConversationAdapter. A tap
 * stores the selected conversation, reinitialises the one ConversationFragment with it, refreshes
 * the list and puts that fragment into R.id.container; onConversationUpdated refreshes the list
 * when data changes elsewhere.
 */
package in.pm.android.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import de.timroes.android.listview.EnhancedListView;

import in.pm.android.R;
import in.pm.android.callbacks.OnConversationUpdated;
import in.pm.android.chat.entities.Conversation;
import in.pm.android.chat.ui.ConversationFragment;
import in.pm.android.chat.ui.XmppActivity;
import in.pm.android.chat.ui.adapter.ConversationAdapter;

public class ConversationsFrag extends Fragment implements
        OnConversationUpdated,
        AdapterView.OnItemClickListener {


    /**
     * Holds one shared instance for the whole process; getInstance creates it only on the first
     * call.
     */
    private static Fragment fragment;
    private Conversation mSelectedConversation = null;

    private ConversationAdapter listAdapter;
    private EnhancedListView listView;
    private XmppActivity mActivity;
    /**
     * Created on each view creation and reused for every tap; reInit swaps in the conversation to
     * show.
     */
    private ConversationFragment mConversationFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;


    public static Fragment getInstance(){
      if(fragment == null){
          fragment = new ConversationsFrag();
      }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mActivity=(XmppActivity) getActivity();
        // With a null root, the layout_ attributes on the layout's root are not applied; the
        // framework attaches the returned view.
        View view=inflater.inflate(R.layout.fragment_chatting_layout,null,false);
        initViews(view);
        initFragmentManager();
        return view;
    }

    private void initFragmentManager() {
        mConversationFragment=new ConversationFragment();
        // A child manager, so R.id.container is looked up inside this fragment's own view.
        fragmentManager=getChildFragmentManager();
    }

    private void initViews(View view)
    {
        listView=(EnhancedListView)view. findViewById(R.id.list);
        listAdapter=new ConversationAdapter(mActivity);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

    }


    private void openConversation() {
        this.getSelectedConversation();
        listAdapter.notifyDataSetChanged();
    }

    public Conversation getSelectedConversation() {
        return this.mSelectedConversation;
    }

    public void setSelectedConversation(Conversation mSelectedConversation) {
        this.mSelectedConversation = mSelectedConversation;
    }

    @Override
    public void onConversationUpdated()
    {
        // Redraws the rows from the adapter's current data.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("jsmith","onItemClick ... ");
        // The item at the tapped position must be a Conversation, or this cast throws.
        setSelectedConversation((Conversation) parent.getItemAtPosition(position));
        mConversationFragment.reInit(getSelectedConversation());
        openConversation();
        // Puts the conversation fragment into R.id.container.
        fragmentTransaction=fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container,mConversationFragment);
        // No addToBackStack, so Back does not return to a previously opened conversation.
        fragmentTransaction.commit();
    }
}
