package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Replacement for com.shizhefei's DrawableBar: the drawable shown under the selected tab.
 */
public class DrawableBar {
    private final Drawable drawable;

    public DrawableBar(Context context, int drawableRes) {
        drawable = context.getResources().getDrawable(drawableRes);
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
