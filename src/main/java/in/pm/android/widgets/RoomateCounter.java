package in.pm.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import in.pm.android.R;

/**
 * A counter widget showing a value with a decrement and an increment button.
 */
public class RoomateCounter extends FrameLayout implements View.OnClickListener {
    public static final int ANIM_DURATION = 200;
    private TextView mMessageView;
    private TextView mTitleView;
    private View mRoot;
    private OnCounterValueChangeListener mListener = null;
    private Button[] mButtons;
    private String[] mButtonTags;
    /**
     * The value starts at 0. Decrementing never takes it below 0, and incrementing has no upper
     * limit.
     */
    Integer counter_value = 0;

    public interface OnCounterValueChangeListener{
        void onValueChanged(int value);
    }
    public interface OnMessageCardButtonClicked {
        void onMessageCardButtonClicked(String tag);
    }

    public RoomateCounter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public RoomateCounter(Context context) {
        this(context, null, 0);
    }

    public RoomateCounter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this FrameLayout.
        mRoot = inflater.inflate(R.layout.roommate_counter, this, true);
        mTitleView = (TextView) mRoot.findViewById(R.id.display);
        mTitleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only text of 1 to 4 characters is parsed. Empty or longer text keeps the
                // previous value but still notifies the listener. The text must be digits, or
                // Integer.valueOf throws NumberFormatException.
                if(editable.length() > 0 && editable.length()<5){
                    counter_value = Integer.valueOf(editable.toString());
                }
                if(mListener!=null){
                    // onClick and setCounterValue also change this text. A button click therefore
                    // notifies the listener twice: once directly and once from here.
                    mListener.onValueChanged(counter_value);
                }
            }
        });

        mButtons = new Button[2];
        mButtons[0] = (Button) mRoot.findViewById(R.id.button1);
        mButtons[1] = (Button) mRoot.findViewById(R.id.button2);
        mButtonTags = new String[2];
        mButtonTags[0] = "";
        mButtonTags[1] = "";

        for (Button button : mButtons) {
            button.setVisibility(VISIBLE);
            button.setOnClickListener(this);
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MessageCard, 0, 0);
        String title = typedArray.getString(R.styleable.MessageCard_cardTitle);
        setTitle(title);
        String text = typedArray.getString(R.styleable.MessageCard_cardText);

        if(text != null) {
            setText(text);
        }

        String button1text = typedArray.getString(R.styleable.MessageCard_cardButton1Text);
        boolean button1emphasis = typedArray.getBoolean(R.styleable.MessageCard_cardButton1Emphasis, false);
        String button1tag = typedArray.getString(R.styleable.MessageCard_cardButton1Tag);
        String button2text = typedArray.getString(R.styleable.MessageCard_cardButton2Text);
        boolean button2emphasis = typedArray.getBoolean(R.styleable.MessageCard_cardButton2Emphasis, false);
        String button2tag = typedArray.getString(R.styleable.MessageCard_cardButton2Tag);
        int emphasisColor = typedArray.getColor(R.styleable.MessageCard_cardEmphasisColor,
                getResources().getColor(R.color.theme_primary));

        // Button 1 gets colour 0, so setButton falls back to theme_primary if emphasis is on.
        if(button1text!=null)
            setButton(0,button1text,button1tag, button1emphasis,0);
        if(button2text!=null)
            setButton(1,button2text,button2tag, button2emphasis,emphasisColor);

    }

    public void setListener(OnCounterValueChangeListener listener) {
        mListener = listener;
    }

    /**
     * Sets the parameters of a Button
     * @param index
     *          Button Index. Valid Values are 0 and 1
     * @param text
     *          Text for the button
     * @param tag
     *          Tag for button, this is useful in case the same onClickListener is to be used among
     *          multiple message cards. Pass null in case you would like to avoid using this.
     * @param emphasis
     *          If true, the target button will be emphasized using an emphasis color
     * @param emphasisColor
     *          If emphasis is true, target button is emphasized with this emphasis color. Ignored
     *          if emphasis is false
     */
    public void setButton(int index, String text, String tag, boolean emphasis, int emphasisColor){
        // An index outside 0..1 is ignored without any error.
        if((index<0)||(index>=mButtons.length))
            return;
        mButtons[index].setText(text);
        mButtons[index].setVisibility(VISIBLE);
        mButtonTags[index] = tag;
        // Passing false leaves the colour and typeface unchanged, so emphasis set earlier is not
        // undone.
        if(emphasis){
            if(emphasisColor == 0)
                emphasisColor = getResources().getColor(R.color.theme_primary);
            mButtons[index].setTextColor(emphasisColor);
            mButtons[index].setTypeface(null, Typeface.BOLD);
        }
    }

    public void setTitle(String title) {

        if(TextUtils.isEmpty(title)){
        }
    }

    /**
     * Sets the content text for the Message Card. The counter's layout has no message view, so the
     * text is shown only where one is set.
     * @param text Message text for the message card
     */
    public void setText(String text) {
        if (mMessageView != null) {
            mMessageView.setText(text);
        }
    }

    public void overrideBackground(int bgResId) {
    }

    @Override
    public void onClick(View v) {

        if(v.getId()==R.id.button1){
            // At 0 the value stays at 0, but the listener is still notified and the text is reset.
            if(counter_value>0){
                counter_value--;
            }
            if(mListener!=null) {
                mListener.onValueChanged(counter_value);
                }
            mTitleView.setText(counter_value.toString());
        }
        if(v.getId()==R.id.button2){
            counter_value++;
            if(mListener!=null) {
                mListener.onValueChanged(counter_value);
            }
            mTitleView.setText(counter_value.toString());
        }
        if(mListener==null)
            return;
    }

    public int getCounterValue() {
        return counter_value;
    }

    /**
     * No range check is done here. The new text also triggers the watcher, which parses the value
     * again and notifies the listener.
     */
    public void setCounterValue(int roommatesCount) {
        counter_value = roommatesCount;
        mTitleView.setText(counter_value.toString());
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }
}
