/*
 * TextView that applies the roboto.TTF font from the app assets in each of its three constructors.
 */
package com.galvivo.cn.diypip.basic;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TitleText extends TextView {


    public TitleText(Context context) {
        super(context);
        init(context);
    }

    public TitleText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        // A new Typeface is created from the asset for each view instance, and a missing asset
        // makes this call throw.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "roboto.TTF");
        setTypeface(font);
    }

}
