package cn.sharesdk.framework.authorize;

import android.app.Activity;
import android.view.View;

import cn.sharesdk.framework.TitleLayout;

/**
 * Share SDK stand-in: the app's hook into the authorize page. The manifest names the app's
 * subclass in the page's meta-data "AuthorizeAdapter"; the page creates it and calls onCreate().
 */
public class AuthorizeAdapter {
    private Activity activity;
    private String platformName;
    private TitleLayout titleLayout;
    private View bodyView;

    void attach(Activity activity, String platformName, TitleLayout titleLayout, View bodyView) {
        this.activity = activity;
        this.platformName = platformName;
        this.titleLayout = titleLayout;
        this.bodyView = bodyView;
    }

    public void onCreate() {
    }

    public Activity getActivity() {
        return activity;
    }

    public String getPlatformName() {
        return platformName;
    }

    public TitleLayout getTitleLayout() {
        return titleLayout;
    }

    public View getBodyView() {
        return bodyView;
    }

    /** The stand-in's page shows no logo. */
    public void hideShareSDKLogo() {
    }

    /** The stand-in's page plays no pop-up animation of its own. */
    public void disablePopUpAnimation() {
    }
}
