/*
 * Shows a finished image passed in by file path and builds, below it, two rows of eight share
 * icons and a row of five follow icons, all sized from the screen metrics. onCreate sets up the
 * window and calls init, which loads the image into a square view. onResume then schedules
 * initLayout once, after that view has a screen position. A click is resolved by the icon's
 * position in one shared list: the first eight go through getPlatformName to showShare, and the
 * rest go to followUs, which opens a link. Sharing through the SDK reports back to the listener
 * methods, which post a code to handleMessage for a toast.
 */
package com.galvivo.cn.diypip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.pinterest.Pinterest;
import cn.sharesdk.tumblr.Tumblr;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.vkontakte.VKontakte;

import com.galvivo.cn.diypip.basic.FollowList;
import com.galvivo.cn.diypip.basic.LogControl;
import com.galvivo.cn.diypip.basic.ToolApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import m.framework.utils.UIHandler;

/**
 * Acts as its own click listener, share result listener and message callback, so all three paths
 * end in methods of this activity.
 */
public class ShareProd extends Activity implements View.OnClickListener,
		PlatformActionListener, Handler.Callback {
	/**
	 * Image file path from the launching intent; init uses it for display and showShare uses it on
	 * both share routes.
	 */
	private String path;
	private ImageView iv;
	private ToolApplication app;
	/**
	 * Drawable ids resolved from the share_icon and follow_icon string arrays; sizes 8 and 5 match
	 * the loops in initLayout, so those arrays need at least that many entries.
	 */
	private int[] Share_Resource_ID = new int[8];
	private int[] Follow_Resource_ID = new int[5];
	/**
	 * Clickable icons in creation order: indices 0-7 are share icons and 8-12 are follow icons.
	 * onClick depends on this order, so icons must be added only in initLayout and only once.
	 */
	private ArrayList<ImageView> list = new ArrayList<ImageView>();
	private ArrayList<String> share;
	private ArrayList<String> follow;
	private LinearLayout layout;
	private int ScreenWidth;
	private int ScreenHeight;
	/**
	 * Set in onCreate and cleared by the first onResume, so a later resume does not build a second
	 * set of icons into list.
	 */
	private boolean layoutPending;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView; the title layout itself is set
		// afterward.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_share);
		this.getWindow().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.backclr));
		this.getWindow().setFlags(
		        WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.share_title);
		
		layoutPending = true;
		init(); // 初期化
		
		// Logs S or F depending on whether the application object casts to ToolApplication; a
		// failed cast leaves app null.
		try {
			app = (ToolApplication) this.getApplication();
			LogControl.i("========GA=========", "S==ShareScreen");
		} catch (Exception e) {
			LogControl.i("========GA=========", "F==ShareScreen");
		}
	}

	public void onResume() {
		super.onResume();
		if(layoutPending) {
			// 画面配置後に位置を取得できるよう、少し遅らせてレイアウトを作成
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					initLayout();
				}
			}, 20);
			// Cleared right after posting rather than inside the runnable, so a pause and resume
			// before the delay ends still schedules only one build.
			layoutPending = false;
		}
	}

	private void initLayout() {
		// 状態バーの高さ計算の為、image view の位置を取得
		int[] IVlocation = new int[] { 0, 0 };
		// iv is the square image placed in init; its on-screen top includes whatever sits above
		// the content, which is subtracted below.
		iv.getLocationOnScreen(IVlocation);
		LogControl.i("x", IVlocation[0]);
		LogControl.i("y", IVlocation[1]);
		// share 枠を設置用
		int height = ScreenHeight - ScreenWidth - IVlocation[1];
		// Icon side is the smaller of 30% of that space and 14% of screen width: min(222, 151.2)
		// gives h=151.
		int h = (int) (0.3 * height > 0.14 * ScreenWidth ? 0.14 * ScreenWidth
				: 0.3 * height);// ico幅計算
		// Vertical gap: 80% of the space minus two icon rows, split three ways. The cast applies
		// before the integer division, so (592-302)/3 gives g=96.
		int g = (int) (0.8 * height - h * 2) / 3;// 隙間高さ
		// Horizontal spacer: the width left after four icons, divided by five. (1080-604)/5 gives
		// w=95; each row uses 4h+3w, and its gravity places the remainder.
		int w = (ScreenWidth - 4 * h) / 5;

		share = new ArrayList<String>(Arrays.asList(getResources()
				.getStringArray(R.array.share_icon)));
		follow = new ArrayList<String>(Arrays.asList(getResources()
				.getStringArray(R.array.follow_icon)));
		layout = (LinearLayout) findViewById(R.id.share_list);
		layout.setGravity(Gravity.END);
		// 隙間View
		LinearLayout ll = new LinearLayout(ShareProd.this);
		ll.setLayoutParams(new LayoutParams(ScreenWidth, g));
		layout.addView(ll);
		// 画面下部のshareの列設置用
		LinearLayout shareline = new LinearLayout(ShareProd.this);
		shareline.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, h));
		shareline.setOrientation(LinearLayout.HORIZONTAL);
		shareline.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		layout.addView(shareline);
		// i is declared outside the loops so the second loop continues from 4, and the two rows
		// together cover share entries 0-7 in order.
		int i = 0;
		for (; i < 4; i++) { // share 上部
			ImageView iv = new ImageView(ShareProd.this);
			LogControl.i("iv", share.get(i));
			// Looks up a drawable named share_ plus the array entry in this package; getIdentifier
			// yields 0 when no such drawable exists.
			Share_Resource_ID[i] = getResources().getIdentifier(
					"share_" + share.get(i), "drawable",
					"com.galvivo.cn.diypip");
			iv.setImageResource(Share_Resource_ID[i]);
			iv.setLayoutParams(new LayoutParams(h, h));
			iv.setOnClickListener(this);
			list.add(iv);
			shareline.addView(iv);
			// Spacers go only between icons, so each row holds three spacers, not four.
			if (i != 3) {
				LinearLayout ll1 = new LinearLayout(ShareProd.this);
				ll1.setLayoutParams(new LayoutParams(w, LayoutParams.MATCH_PARENT));
				shareline.addView(ll1);
			}
		}
		LinearLayout ll1 = new LinearLayout(ShareProd.this);
		ll1.setLayoutParams(new LayoutParams(ScreenWidth, g));
		layout.addView(ll1);
		LinearLayout shareline1 = new LinearLayout(ShareProd.this);
		shareline1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, h));
		shareline1.setOrientation(LinearLayout.HORIZONTAL);
		shareline1.setGravity(Gravity.CENTER);
		layout.addView(shareline1);
		
		for (; i < 8; i++) { // share 下部
			ImageView iv = new ImageView(ShareProd.this);
			LogControl.i("iv", share.get(i));
			Share_Resource_ID[i] = getResources().getIdentifier(
					"share_" + share.get(i), "drawable",
					"com.galvivo.cn.diypip");
			iv.setImageResource(Share_Resource_ID[i]);
			iv.setLayoutParams(new LayoutParams(h, h));
			iv.setOnClickListener(this);
			list.add(iv);
			shareline1.addView(iv);
			if (i != 7) {
				LinearLayout ll2 = new LinearLayout(ShareProd.this);
				ll2.setLayoutParams(new LayoutParams(w, LayoutParams.MATCH_PARENT));
				shareline1.addView(ll2);
			}
		}

		LinearLayout ll2 = new LinearLayout(ShareProd.this);
		ll2.setLayoutParams(new LayoutParams(ScreenWidth, g));
		layout.addView(ll2);

		// The follow row's height is 20% of the free space, independent of h.
		FollowList followline = new FollowList(ShareProd.this);
		followline.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(0.2 * height)));
		
		// inside follow 画面下部のfollowの列設置用
		LinearLayout fl = new LinearLayout(ShareProd.this);
		// fl and the label below both take RelativeLayout parameters because both are added to
		// followline.
		fl.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (0.2 * height)));
		fl.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		
		// Follow icons are 60% of h with gaps of 5% of h. They enter list after the eight share
		// icons, which gives them indices 8-12.
		for (int j = 0; j < 5; j++) {// follow 最下部
			ImageView iv = new ImageView(ShareProd.this);
			Follow_Resource_ID[j] = getResources().getIdentifier(
					"fu_" + follow.get(j), "drawable",
					"com.galvivo.cn.diypip");
			iv.setImageResource(Follow_Resource_ID[j]);
			iv.setLayoutParams(new LayoutParams((int) (0.6 * h),
					(int) (0.6 * h)));
			iv.setOnClickListener(this);
			list.add(iv);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			fl.addView(iv);
			if (j != 4) {
				LinearLayout ll3 = new LinearLayout(ShareProd.this);
				ll3.setLayoutParams(new LayoutParams((int) (0.05 * h),
						LayoutParams.WRAP_CONTENT));
				fl.addView(ll3);
			}
		}

		followline.addView(fl);

		// A trailing spacer of width w after the last follow icon keeps the right-aligned row away
		// from the right edge.
		LinearLayout ll3 = new LinearLayout(ShareProd.this);
		ll3.setLayoutParams(new LayoutParams(w, LayoutParams.WRAP_CONTENT));
		fl.addView(ll3);

		TextView tv = new TextView(ShareProd.this);
		RelativeLayout.LayoutParams param =
				new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// The label is offset by w from the left, on the side opposite the right-aligned icons.
		param.setMargins(w, 0, 0, 0);
		tv.setLayoutParams(param);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setText(R.string.follow);
		tv.setTextSize(15);
		followline.addView(tv);

		layout.addView(followline);
	}

	private void init() {
		iv = (ImageView) this.findViewById(R.id.finishedView);
		// getStringExtra returns null when the intent carries no FilePath extra.
		path = getIntent().getStringExtra("FilePath");
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenWidth = dm.widthPixels;
		ScreenHeight = dm.heightPixels;
				
		// The image is made a square as wide as the screen; initLayout relies on this when it
		// subtracts ScreenWidth from the screen height.
		iv.setLayoutParams(new RelativeLayout.LayoutParams(ScreenWidth,  ScreenWidth));
		
		iv.setImageBitmap(BitmapFactory.decodeFile(path));
		findViewById(R.id.S_BackToMain).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view matched by id; icons get no id here, so they fall to
		// default and are matched by identity in list.
		switch (v.getId()) {
		case R.id.S_BackToMain:
			this.finish();
			break;
		default:
			String str = "nothing";
			// 先頭8個が share、残りが follow
			for (int i = 0; i < list.size(); i++) {
				if (i < 8) {
					if (v == list.get(i)) {
						showShare(false, getPlatformName(i));
						LogControl.e("12", str);
						return;
					}
				} else {
					if (v == list.get(i)) {
						followUs(i);
						LogControl.e("13", "followus");
						return;
					}
				}
			}
		}
	}

	/**
	 * i must be 8-12. Branches are tested in order, and a branch is taken when the entry matches
	 * its name or when i is its fixed position (8 GalviVo, 9 Facebook, 10 Twitter, 11
	 * Pinterest, 12 Tumblr).
	 */
	private void followUs(int i) {
		Uri follow_uri;
		Intent follow_intent;
		// follow.get(i - 8) maps positions 8-12 back to entries 0-4 of the follow array.
		LogControl.i(String.valueOf(i), follow.get(i - 8));

		if (follow.get(i - 8) == "facebook" || i == 9) {
			try {
				LogControl.i("========GA=========", "S==Follow Facebook");
			} catch (Exception e) {
				LogControl.i("========GA=========", "F==Follow Facebook");
			}
			LogControl.i(String.valueOf(i), follow.get(i - 8));
			follow_uri = Uri.parse(getString(R.string.follow_facebook));
			follow_intent = new Intent(Intent.ACTION_VIEW, follow_uri);
			startActivity(follow_intent);
		} else if (follow.get(i - 8) == "twitter" || i == 10) {
			try {
				LogControl.i("========GA=========", "S==Follow Twitter");
			} catch (Exception e) {
				LogControl.i("========GA=========", "F==Follow Twitter");
			}
			LogControl.i(String.valueOf(i), follow.get(i - 8));
			follow_uri = Uri.parse(getString(R.string.follow_twitter));
			follow_intent = new Intent(Intent.ACTION_VIEW, follow_uri);
			startActivity(follow_intent);
		} else if (follow.get(i - 8) == "pinterest" || i == 11) {
			try {
				LogControl.i("========GA=========", "S==Follow Pinterest");
			} catch (Exception e) {
				LogControl.i("========GA=========", "F==Follow Pinterest");
			}
			LogControl.i(String.valueOf(i), follow.get(i - 8));
			follow_uri = Uri.parse(getString(R.string.follow_pinterest));
			follow_intent = new Intent(Intent.ACTION_VIEW, follow_uri);
			startActivity(follow_intent);
		} else if (follow.get(i - 8) == "tumblr" || i == 12) {
			try {
				LogControl.i("========GA=========", "S==Follow Tumblr");
			} catch (Exception e) {
				LogControl.i("========GA=========", "F==Follow Tumblr");
			}
			LogControl.i(String.valueOf(i), follow.get(i - 8));
			follow_uri = Uri.parse(getString(R.string.follow_tumblr));
			follow_intent = new Intent(Intent.ACTION_VIEW, follow_uri);
			startActivity(follow_intent);
		} else if (follow.get(i - 8) == "galvivo" || i == 8) {
			try {
				LogControl.i("========GA=========", "S==Follow GalviVo");
			} catch (Exception e) {
				LogControl.i("========GA=========", "F==Follow GalviVo");
			}
			LogControl.i(String.valueOf(i), follow.get(i - 8));
			follow_uri = Uri.parse(getString(R.string.follow_galvivo));
			follow_intent = new Intent(Intent.ACTION_VIEW, follow_uri);
			startActivity(follow_intent);
		}
	}

	/**
	 * Maps a share position to an SDK platform name. Position 7 returns the marker "more", which
	 * showShare routes to the system chooser; any other value outside 0-7 returns null.
	 */
	private String getPlatformName(int i) {
		LogControl.e("switch", i);
		switch (i) {
		case 0:
			return Facebook.NAME;
		case 1:
			return Twitter.NAME;
		case 2:
			return GooglePlus.NAME;
		case 3:
			return Instagram.NAME;
		case 4:
			return Pinterest.NAME;
		case 5:
			return Tumblr.NAME;
		case 6:
			return VKontakte.NAME;
		case 7:
			return "more";
		default: {
			LogControl.e("share", "判断中有错");
		}
		}
		return null;
	}

	private void showShare(boolean silent, String platform) {
		// A null name from getPlatformName ends here without sharing.
		if (platform == null) {
			return;
		}
		// The "more" entry sends the image file through ACTION_SEND and a chooser instead of the
		// SDK.
		if (platform == "more") {
			try {
				LogControl.i("========GA=========", "S==Share More");
			} catch (Exception e) {
				LogControl.i("========GA=========", "F==Share More");
			}
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			// Uri.fromFile gives a file: URI for the same path that init displayed.
			Uri uri = Uri.fromFile(new File(path));
			if (uri != null) {
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				shareIntent.setType("image/*");
				shareIntent.putExtra("sms_body",getString(R.string.share_title));
			} else {
				shareIntent.setType("text/plain");
			}
			// The text is added on both branches, so targets that take no image still receive the
			// title string.
			shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_title));
			startActivity(Intent.createChooser(shareIntent,getString(R.string.ssdk_oks_share_to)));
		} else {
			try {
				LogControl.i("========GA=========", "S==Share " + platform);
			} catch (Exception e) {
				LogControl.i("========GA=========", "F==Share " + platform);
			}
			// The SDK dialog is limited to the chosen platform and reports its result to this
			// activity through setCallback.
			OnekeyShare oks = new OnekeyShare();
			String text = getString(R.string.share_title);
			oks.setTitle("");
			oks.setText(text);
			oks.setImagePath(path);
			oks.setSilent(silent);
			oks.setDialogMode();
			if (platform != null) {
				oks.setPlatform(platform);
			}

			// 去自定义不同平台的字段内容
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
				@Override
				public void onShare(Platform platform,
						Platform.ShareParams paramsToShare) {
				}
			});

			oks.setCallback(this);
			oks.show(ShareProd.this);

		}
	}

	/**
	 * Only share actions are reported. Each is sent as a message code with this activity as the
	 * callback, so handleMessage shows the toast.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_SHARE) {
			UIHandler.sendEmptyMessage(SHARE_CANCEL, this);
		}
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		if (action == Platform.ACTION_SHARE) {
			UIHandler.sendEmptyMessage(SHARE_SUCCESS, this);
		}
		if (action == 1) {
			UIHandler.sendEmptyMessage(SHARE_SUCCESS, this);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_SHARE) {
			UIHandler.sendEmptyMessage(SHARE_ERROR, this);
		}
	}

	/**
	 * Turns the three codes into short toasts; any other code shows nothing.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case SHARE_SUCCESS: { // 分享成功
			Toast.makeText(ShareProd.this,
					getString(R.string.ssdk_oks_share_completed),
					Toast.LENGTH_SHORT).show();
		}
			break;
		case SHARE_CANCEL: { // 分享取消
			Toast.makeText(ShareProd.this,
					getString(R.string.ssdk_oks_share_canceled),
					Toast.LENGTH_SHORT).show();
		}
			break;
		case SHARE_ERROR: { // 分享失败
			Toast.makeText(ShareProd.this,
					getString(R.string.ssdk_oks_share_failed),
					Toast.LENGTH_SHORT).show();
		}
			break;
		}
		return false;
	}

	/**
	 * Message codes posted by the listener methods and read by handleMessage; they only need to be
	 * distinct.
	 */
	private static final int SHARE_SUCCESS = 1;
	private static final int SHARE_CANCEL = 2;
	private static final int SHARE_ERROR = 3;
}
