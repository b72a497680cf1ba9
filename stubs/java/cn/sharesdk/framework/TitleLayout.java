package cn.sharesdk.framework;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Share SDK stand-in: the title bar of the authorize page.
 */
public class TitleLayout extends LinearLayout {
    private final TextView title;

    public TitleLayout(Context context) {
        super(context);
        title = new TextView(context);
        addView(title);
    }

    public TextView getTvTitle() {
        return title;
    }
}
