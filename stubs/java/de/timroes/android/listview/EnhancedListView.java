// Stand-in for de.timroes EnhancedListView: a plain ListView (its caller uses only ListView's members).
package de.timroes.android.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class EnhancedListView extends ListView {

    public EnhancedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
