/*
 * Shows a non-cancelable dialog with a title, a message and one button, all three texts taken from
 * the arguments Bundle filled by newInstance. onCreate reads these texts, and onCreateView
 * inflates the layout and sets them. A button click is passed to the listener set through
 * setBtnListener. The dialog dismisses itself only after a listener has handled the click.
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
 * Used for implementing a custom dialog that can be used consistently across the app. This Custom
 * Dialog can have and only supports single button.
 * DONT use this dialog if two buttons are required,For that use {@link InfoDialogsFragment}
 */
public class SingleButtonCustomDialog extends DialogFragment implements View.OnClickListener {

    // the fragment initialization parameters
    private static final String DIALOG_TITLE = "dialogTitle";
    private static final String DIALOG_MSG = "dialogMsg";
    private static final String BTN_NAME = "btnName";

    private String msgText;
    private String dialogTitleText;
    private String btnName;
    private Button mSingleButton;
    private TextView titleTv;
    private TextView msgTv;
    private View.OnClickListener mBtnListener;

    public SingleButtonCustomDialog() {
        // Required empty public constructor
    }

    public static SingleButtonCustomDialog newInstance(String dialogTitle, String bodyContent, String btnName) {
        SingleButtonCustomDialog fragment = new SingleButtonCustomDialog();
        Bundle args = new Bundle();
        args.putString(DIALOG_TITLE, dialogTitle);
        args.putString(DIALOG_MSG, bodyContent);
        args.putString(BTN_NAME, btnName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            msgText = getArguments().getString(DIALOG_MSG);
            dialogTitleText = getArguments().getString(DIALOG_TITLE);
            btnName = getArguments().getString(BTN_NAME);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle runs before super.onCreateDialog, which builds the Dialog with this style and
        // theme. Back press and outside touches do not close it.
        setStyle(STYLE_NO_TITLE, R.style.roomysDialog);
        setCancelable(false);

        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mRootView = inflater.inflate(R.layout.fragment_single_btn_dialog, container, false);
        mSingleButton = (Button) mRootView.findViewById(R.id.okBtn);
        titleTv = (TextView) mRootView.findViewById(R.id.titleTv);
        msgTv = (TextView) mRootView.findViewById(R.id.dialogMsgTv);

        mSingleButton.setText(btnName);
        mSingleButton.setOnClickListener(this);

        titleTv.setText(dialogTitleText);
        msgTv.setText(msgText);

        return mRootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okBtn:
                // With no listener, the click is ignored and the dialog stays open. Because the
                // dialog is not cancelable, a listener is needed to close it.
                if (mBtnListener != null) {
                    mBtnListener.onClick(v);
                    dismiss();
                }
                break;
        }
    }

    /**
     * May be set after show, since the listener is read only at click time. It is kept only in
     * this field, not in the arguments.
     */
    public void setBtnListener(View.OnClickListener listener) {
        mBtnListener = listener;
    }
}
