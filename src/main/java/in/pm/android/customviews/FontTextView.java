package in.pm.android.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn with the FontAwesome icon font from the assets, so that icon strings show as
 * icons.
 */
public class FontTextView extends TextView {

    private static Typeface fontAwesome;

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (fontAwesome == null) {
            fontAwesome = Typeface.createFromAsset(context.getAssets(), "FontAwesome.otf");
        }
        setTypeface(fontAwesome);
    }
}
