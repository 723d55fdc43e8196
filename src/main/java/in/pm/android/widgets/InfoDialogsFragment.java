/*
 * Shows a non-cancelable message dialog with one or two buttons. The content text and button
 * titles come from the arguments Bundle built by newInstance. onCreate reads those arguments, and
 * onCreateView inflates the layout and fills it in. A click on either button runs the one listener
 * set through setLeftListener, if there is one, and then dismisses the dialog. When the
 * single-button flag is set, the right button is hidden.
 */
package in.pm.android.widgets;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import in.pm.android.R;

/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link InfoDialogsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InfoDialogsFragment extends DialogFragment implements View.OnClickListener {

    // the fragment initialization parameters
    static final String CONTENT = "content";
    static final String LEFT = "left";
    static final String RIGHT = "right";
    /**
     * Key for the flag that hides the right button (button2).
     */
    static final String IS_SINGLE = "issingle";

    private String mContentText;
    private String mLeftButtonTitle;
    private String mRightButtonTitle;
    TextView mContent;
    Button mLeftButton;
    Button mRightButton;
    boolean isSingleButton = false;
    /**
     * One listener serves both buttons. It can tell them apart by the clicked view's id: button1
     * is the left button and button2 the right. It is held only in this field, not in the
     * arguments.
     */
    View.OnClickListener mLeftBtnListner;

    public InfoDialogsFragment() {
        // Required empty public constructor
    }


    /**
     * Everything except the listener goes into the arguments Bundle, which is what onCreate reads
     * back.
     */
    public static InfoDialogsFragment newInstance(String content,String left,String right,boolean isSingle) {
        InfoDialogsFragment fragment = new InfoDialogsFragment();
        Bundle args = new Bundle();
        args.putString(CONTENT, content);
        args.putString(LEFT, left);
        args.putString(RIGHT, right);
        args.putBoolean(IS_SINGLE,isSingle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the texts stay null and both buttons are shown.
        if (getArguments() != null) {
            mContentText = getArguments().getString(CONTENT);
            mLeftButtonTitle = getArguments().getString(LEFT);
            mRightButtonTitle = getArguments().getString(RIGHT);
            isSingleButton = getArguments().getBoolean(IS_SINGLE);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle runs before super.onCreateDialog, which builds the Dialog with this style and
        // theme. setCancelable(false) makes the buttons the only way to close it.
        setStyle(STYLE_NO_TITLE, R.style.roomysDialog);
        setCancelable(false);

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View mRootView = inflater.inflate(R.layout.dialog_info, container, false);
        mLeftButton = (Button)mRootView. findViewById(R.id.button1);
        mRightButton =(Button) mRootView. findViewById(R.id.button2);
        mContent = (TextView) mRootView.findViewById(R.id.text);

        mLeftButton.setOnClickListener(this);
        mRightButton.setOnClickListener(this);


        mContent.setText(mContentText);
        mLeftButton.setText(mLeftButtonTitle);
        mRightButton.setText(mRightButtonTitle);

        if(isSingleButton) {
            hideExtraButton();
        }
       return mRootView;
    }

    private void hideExtraButton() {
        mRightButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Both buttons run the same listener and then dismiss, and they still dismiss when no
            // listener is set.
            case R.id.button2 :
                if(mLeftBtnListner != null) {
                    mLeftBtnListner.onClick(view);
                }
                dismiss();
                break;
            case R.id.button1 :
                if(mLeftBtnListner != null) {
                    mLeftBtnListner.onClick(view);
                }
                dismiss();
                break;
        }
    }

    public void setLeftListener(View.OnClickListener listener) {
        mLeftBtnListner = listener;
    }
}
