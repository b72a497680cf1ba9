package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * Share SDK stand-in: lets the app change what is shared on each platform before it is sent.
 */
public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
