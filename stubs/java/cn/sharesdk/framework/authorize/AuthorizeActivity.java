package cn.sharesdk.framework.authorize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.TitleLayout;

/**
 * Share SDK stand-in: the authorize page. No sign-in service can be reached here, so its body says
 * so. The app restyles the page through the AuthorizeAdapter its manifest names in this
 * activity's meta-data; when the page closes, the share's callback gets an error.
 */
public class AuthorizeActivity extends Activity {
    private static PlatformActionListener pendingListener;
    private PlatformActionListener listener;
    private Platform platform;

    public static void open(Context context, Platform platform, PlatformActionListener listener) {
        pendingListener = listener;
        Intent intent = new Intent(context, AuthorizeActivity.class);
        intent.putExtra("platform", platform.getName());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = pendingListener;
        pendingListener = null;
        platform = new Platform(getIntent().getStringExtra("platform"));
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TitleLayout title = new TitleLayout(this);
        title.getTvTitle().setText(platform.getName());
        page.addView(title);
        FrameLayout frame = new FrameLayout(this);
        TextView body = new TextView(this);
        body.setText("No sign-in service is reachable here.");
        frame.addView(body);
        page.addView(frame);
        setContentView(page);
        try {
            String name = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA).metaData.getString("AuthorizeAdapter");
            AuthorizeAdapter adapter = (AuthorizeAdapter) Class.forName(name).newInstance();
            adapter.attach(this, platform.getName(), title, body);
            adapter.onCreate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            listener.onError(platform, Platform.ACTION_SHARE, new Throwable("no sign-in service"));
        }
    }
}
