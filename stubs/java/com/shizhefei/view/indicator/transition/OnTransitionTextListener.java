package com.shizhefei.view.indicator.transition;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Replacement for com.shizhefei's OnTransitionTextListener: gives the selected tab's text one
 * colour and the other tabs' another.
 */
public class OnTransitionTextListener {
    private int selectColor;
    private int unSelectColor;

    public OnTransitionTextListener setColorId(Context context, int selectColorRes, int unSelectColorRes) {
        selectColor = context.getResources().getColor(selectColorRes);
        unSelectColor = context.getResources().getColor(unSelectColorRes);
        return this;
    }

    /**
     * Colours switch at once here, while the library's listener blends them by how far a page has
     * slid.
     */
    public void onTransition(View tab, boolean selected) {
        ((TextView) tab).setTextColor(selected ? selectColor : unSelectColor);
    }
}
