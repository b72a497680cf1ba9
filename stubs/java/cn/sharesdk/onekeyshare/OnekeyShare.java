package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.authorize.AuthorizeActivity;

/**
 * Share SDK stand-in: shares a text and an image on one platform. No sign-in service can be had
 * here, so show() hands the share parameters to the customize callback and then opens the
 * authorize page, whose closing reports an error to the callback.
 */
public class OnekeyShare {
    private final Platform.ShareParams params = new Platform.ShareParams();
    private String platform;
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    public void setTitle(String title) {
        params.title = title;
    }

    public void setText(String text) {
        params.text = text;
    }

    public void setImagePath(String imagePath) {
        params.imagePath = imagePath;
    }

    /** There is no editing page to skip: every share goes to the authorize page. */
    public void setSilent(boolean silent) {
    }

    /** There is no editing page to show as a dialog. */
    public void setDialogMode() {
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
        this.customizeCallback = customizeCallback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        Platform target = new Platform(platform);
        if (customizeCallback != null) {
            customizeCallback.onShare(target, params);
        }
        AuthorizeActivity.open(context, target, callback);
    }
}
