/*
 * Customises the ShareSDK authorization screen when it is created. It makes the window fullscreen,
 * hides the logo and the title text, and turns off the default pop-up animation. In its place, a
 * one-second slide in from the left is applied to the body view's parent.
 */
package com.galvivo.cn.diypip.basic;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class ShareAdapter extends AuthorizeAdapter {
    @Override
    public void onCreate() {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideShareSDKLogo();
        TitleLayout llTitle = getTitleLayout();
        llTitle.getTvTitle().setText(getPlatformName() + "\t");
        llTitle.setBackgroundColor(Color.BLACK);
        llTitle.getTvTitle().setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        llTitle.getTvTitle().setVisibility(View.GONE);
        disablePopUpAnimation();
        View parent = (View) getBodyView().getParent();

        // X runs from -1 times the view's own width to 0 while Y stays at 0, so the view slides in
        // from fully past the left edge.
        TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        ta.setDuration(1000);

        parent.setAnimation(ta);
    }
}
