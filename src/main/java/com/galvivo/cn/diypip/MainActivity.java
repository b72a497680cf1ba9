/*
 * Builds a square picture from three stacked layers: a movable background image (biv), a
 * foreground photo shown only through the current product's mask (fiv), and the product's frame
 * image drawn on top (iv). Each product is described by a conf.json, read either from bundled
 * assets or from a downloaded folder Product/prd<id> under the app's external files directory, and
 * parsed into ProdList. castlist holds the icon views by the same index, while IDList and
 * list.json record which product ids are installed. On each launch a background task fetches the
 * server's default product list, downloads and unpacks any missing zips, then rebuilds ProdList,
 * ConfList and the icon row. Saving flattens the three layers into a JPEG under DCIM/camera. A
 * launch counter in config.json decides whether the back key opens a rating dialog, and a second
 * task compares the server's version code with the installed one.
 */
package com.galvivo.cn.diypip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivo.cn.diypip.basic.Comment;
import com.galvivo.cn.diypip.basic.ConfigJson;
import com.galvivo.cn.diypip.basic.DefaultThumb;
import com.galvivo.cn.diypip.basic.Details;
import com.galvivo.cn.diypip.basic.IconItem;
import com.galvivo.cn.diypip.basic.LogControl;
import com.galvivo.cn.diypip.basic.ToolApplication;
import com.galvivo.cn.diypip.basic.VersionData;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Registered as click and long-click listener for the toolbar buttons and for every product icon
 * and remove button that newIconItem creates.
 */
public class MainActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {
	/**
	 * Static, so the value set by GetVersion.setUpdate outlives this activity instance.
	 */
	private static  boolean update=false;
	final String tag = "main";
	/**
	 * Request codes that onActivityResult uses to tell camera, album and product-list results
	 * apart; for KindList the result codes 900, 901 and 902 carry the outcome.
	 */
	private static final int Camera_Code = 100;
	private static final int Album_Code = 200;
	private static final int KindList_Code = 900;
	/**
	 * Set by getComment when the launch counter reaches its target; exit() then shows the rating
	 * dialog instead of finishing.
	 */
	private static boolean isExit = false;
	private static boolean ThreadFlag;
	/**
	 * The first DefaultNum products are the built-in set: they may load from assets and
	 * onLongClick never offers them for removal. GetDefaultPic replaces it with the length of the
	 * server's list after a rebuild.
	 */
	private static int DefaultNum = 5;							// 默认产品数量
	public BackGroundView biv = null;							// 画图板	
	public ForeGroundView fiv = null;
	public ImageView iv = null;
	private LinearLayout layout = null;
	private File file = null;													// 拍摄文件或截取的图片
	private int[] IVlocation = { 0, 0 };
	/**
	 * Remove-button state: onLongClick sets 2, the click that follows the long press drops it to
	 * 1, and the next click or touch either deletes or hides the button and returns it to 0.
	 */
	private int isDelete = 0;
	private int delete_index;
	
	protected Bitmap b = null;
	protected Bitmap backbmp = null;
	protected Bitmap forebmp = null;
	protected Bitmap probmp = null;
	/**
	 * Hole of the current product's frame in view pixels, copied from ProdList by SetMask;
	 * onTouchEvent uses it to route touches and toListView to size its crop.
	 */
	private int h, w, x, y;
	/**
	 * Index of the selected product, valid in both ProdList and castlist.
	 */
	private int item_index;
	private int ScreenWidth,ScreenHeight;
	/**
	 * Which layer the next camera or album photo replaces; only bbc starts true, and both are kept
	 * in the saved instance state.
	 */
	private boolean fbc, bbc = true;
	/**
	 * Same indexes as ProdList, but each icon is added at layout position 0, so castlist index i
	 * sits at layout position size-1-i.
	 */
	private ArrayList<IconItem> castlist = new ArrayList<IconItem>();
	private ArrayList<ConfigJson> ProdList = new ArrayList<ConfigJson>();	// 产品队列
	private ArrayList<Integer> IDList = new ArrayList<Integer>();	
	/**
	 * One conf.json location per product: an absolute path when the downloaded file exists,
	 * otherwise an asset name; later code tells the two apart with File.exists().
	 */
	private ArrayList<String> ConfList;										// 临时列表
	private ArrayList<String> DefaultConfList;										// 临时列表
	private DefaultThumb defaultThumb;
	// 将评价计数写入config.json
	private Thread confThread = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				FileWriter fw = new FileWriter(getExternalFilesDir(null).getPath()
						+ "/config.json");
				Gson gson = new Gson();
				String result = gson.toJson(cmt);
				fw.write(result);
				fw.flush();
				fw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});
	private Comment cmt;
	// 将产品ID列表写入list.json
	private Thread listThread = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				FileWriter fw = new FileWriter(getExternalFilesDir(null).getPath() + "/list.json");
				Details dt = new Details();
				dt.length = ProdList.size();
				if (dt.length > 0) {
					dt.list = new ArrayList<Integer>();
					for (int i = 0; i < dt.length; i++) {
						dt.list.add(ProdList.get(i).id);
					}
				}
				Gson gson = new Gson();
				String result = gson.toJson(dt);
				fw.write(result);
				fw.flush();
				fw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});
	private GoogleApiClient client;
	private VersionData vd=null;
	private TextView STV;					// 保存时，进度条下的文字
	private ArrayList<String> cacheConfList;
	private ToolApplication app;
	
	
	private ArrayList<DefaultThumb> defaultThumbList;
	private int defaultThumbListLength=0;
	private ProgressBar SPV;												// 保存时，进度条
	private int num=0;
	private String ZipName = "";

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {						// 拍照期间被重建时，恢复拍摄文件和目标图层
			file = (File) savedInstanceState.getSerializable("file");
			fbc = savedInstanceState.getBoolean("fbc");
			bbc = savedInstanceState.getBoolean("bbc");
		}
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_main);
		getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.backclr));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_title);

		try {
			app = (ToolApplication) getApplication();
			LogControl.i("========GA=========", "S==MainScreen");
		} catch (Exception e) {
			LogControl.i("========GA=========", "F==MainScreen");
		}
		// init must run before anything that reads ScreenWidth, ProdList or the layer views.
		init();
		LogControl.e(tag, 1);
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	@Override
	public void onStart() {
		super.onStart();
		client.connect();
		LogControl.e(tag, 2);
		// A new task each time, since an AsyncTask instance can only be executed once.
		GetVersion gv=new GetVersion(this);
		try {
			gv.execute();
		} catch (Exception e) {
			e.getStackTrace();
		}
		// The same view action is started here and ended in onStop so the indexing session
		// brackets the visible period.
		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"Main Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.galvivo.cn.diypip/http/host/path")
		);
		AppIndex.AppIndexApi.start(client, viewAction);
	}

	public void onResume() {
		super.onResume();
		// The 50 ms delay lets layout finish so the ImageView has its final on-screen position;
		// onTouchEvent compares touches against these coordinates.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				iv.getLocationOnScreen(IVlocation);						// 重新定位ImageView坐标
			}
		}, 50);
	}
	
	private void init() {
		DisplayMetrics dm = new DisplayMetrics();
		// 取得窗口属性
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 窗口的宽度
		ScreenWidth = dm.widthPixels;
		// 窗口高度
		ScreenHeight = dm.heightPixels;


		SPV = (ProgressBar) findViewById(R.id.Savepro);
		STV = (TextView) findViewById(R.id.Saving);
		layout = (LinearLayout) findViewById(R.id.cast_list);
		DefaultConfList = new ArrayList<String>(
				Arrays.asList(getResources().getStringArray(R.array.conf)));
		cacheConfList = new ArrayList<String>();
		// No list.json means nothing has been saved yet, so the built-in asset products are used;
		// otherwise the ids saved by listThread are read back.
		if(!new File(getExternalFilesDir(null).getPath() + "/list.json").exists()){
			ConfList = new ArrayList<String>(
					Arrays.asList(getResources().getStringArray(R.array.conf)));
			setDefaultProd(); // 设置默认产品队列
			showIconList(); // 显示产品队列
			GetDefaultPic getDefaultPic = new GetDefaultPic(this);
			getDefaultPic.execute();
		}else{
			ConfList = new ArrayList<String>();
			getLocalProd();		// 获得本地产品队列
		  setLocalProd();		// 设置本地产品队列
			GetDefaultPic getDefaultPic = new GetDefaultPic(this);
			getDefaultPic.execute();
		}


		findViewById(R.id.foreground).setOnClickListener(this);			// 设置点击事件
		findViewById(R.id.background).setOnClickListener(this);
		findViewById(R.id.all).setOnClickListener(this);
		findViewById(R.id.kind).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);

		iv = (ImageView) findViewById(R.id.prodView);
		biv = (BackGroundView) findViewById(R.id.backView);
		fiv = (ForeGroundView) findViewById(R.id.maskView);
		// All three layers are ScreenWidth by ScreenWidth squares, which is why every conf.json
		// coordinate is scaled by ScreenWidth.
		iv.setLayoutParams(new RelativeLayout.LayoutParams(ScreenWidth, ScreenWidth));
		biv.setLayoutParams(new RelativeLayout.LayoutParams(ScreenWidth, ScreenWidth));
		fiv.setLayoutParams(new RelativeLayout.LayoutParams(ScreenWidth, ScreenWidth));
		biv.setValue(ScreenWidth, ScreenWidth);
		try {
			InputStream is = getAssets().open("default_fore.png");
			forebmp = BitmapFactory.decodeStream(is);// 前景图
			backbmp = BitmapFactory.decodeStream(getAssets().open("default_back.jpg"));// 背景图
			biv.setImageBitmap(backbmp); // 画背景

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Selects the last product, which is also the one setChecked highlighted; SetMask throws
		// if castlist is empty here.
		item_index = castlist.size() - 1;
		SetMask(item_index);
		biv.set(backbmp);
		// Counts this launch; the result is written back to config.json in onDestroy.
		getComment();

	}

	// 如果是动态增加，需要手动完成
	private void showIconList() { // 显示图标列表
		// ProdList.size() is read again on every pass because newIconItem may remove the current
		// entry.
		for (int i = 0; i < ProdList.size(); i++) {
			int size = ProdList.size();
			newIconItem(i);
			if (ProdList.size() < size) {	// 图标读取失败时该产品已被移除，下一个产品移到了 i
				i--;
			}
		}
		// Highlights the last icon; castlist must not be empty.
		setChecked(ProdList.size() - 1);
	}

	@SuppressLint("NewApi")
	private void newIconItem(int i) {

		try {

			InputStream is;
			Bitmap iconBmp = null;
			IconItem ib = new IconItem(this);
			ib.icon.setOnClickListener(this);
			ib.icon.setOnLongClickListener(this);
			ib.remove.setOnClickListener(this);
			// Built-in products whose ConfList entry is not a file on disk are asset-based, so
			// their icon is opened from assets; everything else has an absolute icon path.
			if (i < DefaultNum && !new File(ConfList.get(i)).exists()) {
				ib.deleted();
				is = getAssets().open(ProdList.get(i).iconUrl);
				iconBmp = BitmapFactory.decodeStream(is);
			} else {
				// decodeFile reports failure by returning null rather than throwing, so a missing
				// downloaded icon still gets an entry and keeps the lists aligned.
				iconBmp = BitmapFactory.decodeFile(ProdList.get(i).iconUrl);
			}
			Drawable bd = new BitmapDrawable(getResources(), iconBmp);
			ib.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			ib.icon.setBackground(bd);
			ib.setUnSelected();
			// Inserting at position 0 shows the newest product first and reverses the layout order
			// relative to castlist.
			layout.addView(ib, 0);
			castlist.add(ib);
		} catch (IOException e) {
			e.printStackTrace();
			// Removing the product keeps ProdList aligned with castlist, since no icon was added
			// for it.
			ProdList.remove(i);

		}
	}

	/**
	 * Unselects only entries below i; every caller passes the last index, so the whole row ends up
	 * with just that icon selected. Throws on an empty castlist.
	 */
	private void setChecked(int i) { // 设定被选中的图标样式
		for (int j = 0; j < i; j++) {
			castlist.get(j).setUnSelected();
		}
		castlist.get(i).setSelected();
	}

	private void getLocalProd() { // 获取本地产品列表

		Gson gson = new Gson();
		BufferedReader bf;
		String str = null;
		String path = this.getExternalFilesDir(null).getPath();

		try {
			FileInputStream f = new FileInputStream(path + "/list.json");
			StringBuilder stringBuilder = new StringBuilder();
			bf = new BufferedReader(new InputStreamReader(f));
			String line;
			while ((line = bf.readLine()) != null) {
				stringBuilder.append(line);
			}
			f.close();
			str = stringBuilder.toString();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (str != null) {
			try {
				// IDList is replaced by the saved list, so products added later are appended after
				// these ids.
				Details dt = gson.fromJson(str, Details.class);

				IDList = dt.list;

				// Each saved id uses its downloaded conf.json if present, else the default asset
				// at the same position. Example: list [1, 2, 7] with prd7/conf.json missing gives
				// ConfList[2] = DefaultConfList[2]; an index beyond DefaultConfList throws and
				// ends the loop, keeping entries added so far.
				for (int i = 0; i < dt.length; i++) {
					String jsonPath = path + "/Product/prd"
							+ IDList.get(i)
							+ "/conf.json";
					File target = new File(jsonPath);
					if (!target.exists()) {
						ConfList.add(DefaultConfList.get(i));
					} else {
						ConfList.add(path + "/Product/prd"
								+ IDList.get(i)
								+ "/conf.json");
					}
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
		} else {
			// Without a readable list.json every default asset is used.
			ConfList.addAll(DefaultConfList);		// 读不到列表时，与首次启动一样使用默认产品
		}
	}

	private void setLocalProd() { // 生成本地产品列表

		for (int i = 0; i < ConfList.size(); i++) {
			// Local files take priority over assets at the same position.
			if (new File(ConfList.get(i)).exists()) { // 判断是否是本地文件
				resolveLocal(i); // 读取本地产品列表
			} else {
				resolveDefault(i); // 读取默认产品内容
			}
		}
		showIconList();
	}

	/**
	 * A product whose file cannot be read or parsed is not added, so ProdList can end up shorter
	 * than ConfList.
	 */
	private void resolveLocal(int index) {

		Gson gson = new Gson();
		BufferedReader bf;
		String content = null;
		try {
			StringBuilder stringBuilder = new StringBuilder();
			bf = new BufferedReader(new InputStreamReader(new FileInputStream(
					ConfList.get(index))));
			String line;
			while ((line = bf.readLine()) != null) {
				stringBuilder.append(line);
			}
			bf.close();
			content = stringBuilder.toString();

		} catch (Exception e) {

		}

		if (content != null) {

			try {
				ConfigJson cj = gson.fromJson(content, ConfigJson.class);
				// Paths in conf.json are relative to the product folder and are made absolute here
				// so later decodeFile calls can use them directly.
				cj.iconUrl = getExternalFilesDir(null).getPath()
						+ "/Product/prd"
						+ cj.id
						+"/"
						+ cj.iconUrl;

				cj.mask.url = getExternalFilesDir(null).getPath()
						+ "/Product/prd"
						+ cj.id
						+"/"
						+ cj.mask.url;
				cj.frame.url = getExternalFilesDir(null).getPath()
						+ "/Product/prd"
						+ cj.id
						+"/"
						+ cj.frame.url;
				// Maps the frame hole from conf.json pixels to the ScreenWidth square, dividing
				// vertical values by height and horizontal by width. Example: a 1000x1000 design
				// with frame left 250 and width 500 on a 1080-pixel screen gives x = 1080*250/1000
				// = 270 and w = 540. Multiplying first keeps integer division from truncating to
				// 0.
				cj.h = ScreenWidth * cj.frame.height / cj.height;
				cj.w = ScreenWidth * cj.frame.width / cj.width;
				cj.x = ScreenWidth * cj.frame.left / cj.width;
				cj.y = ScreenWidth * cj.frame.top / cj.height;
				ProdList.add(cj);
				System.out.println(cj.frame.url);
			} catch (Exception e) {
				e.getStackTrace();
			}
		}

	}

	private void resolveDefault(int i) {
		Gson gson = new Gson();
		BufferedReader bf;
		String str = null;
		try {
			StringBuilder stringBuilder = new StringBuilder();
			bf = new BufferedReader(new InputStreamReader(getAssets().open(
					ConfList.get(i))));
			String line;
			while ((line = bf.readLine()) != null) {
				stringBuilder.append(line);
			}
			bf.close();
			str = stringBuilder.toString();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (str != null) {
			try {
				ConfigJson cj = gson.fromJson(str, ConfigJson.class);
				// Asset products keep relative paths, prefixed with the asset folder names held in
				// string resources.
				cj.frame.url = getResources().getString(R.string.prod) + "/"
						+ cj.frame.url;

				cj.mask.url = getResources().getString(R.string.mask) + "/"
						+ cj.mask.url;

				cj.iconUrl = getResources().getString(R.string.icon) + "/"
						+ cj.iconUrl;
				cj.h = ScreenWidth * cj.frame.height / cj.height;
				cj.w = ScreenWidth * cj.frame.width / cj.width;
				cj.x = ScreenWidth * cj.frame.left / cj.width;
				cj.y = ScreenWidth * cj.frame.top / cj.height;
				ProdList.add(cj);
			} catch (Exception e) {
				e.getStackTrace();
			}
		}

	}

	private void setDefaultProd() {
		LogControl.i(tag, 1);
		Gson gson = new Gson();
		BufferedReader bf;

		// Reads only the first DefaultNum entries; a missing index throws inside the try and that
		// product is skipped.
		for (int j = 0; j < DefaultNum; j++) {
			String str = null;

			try {
				StringBuilder stringBuilder = new StringBuilder();
				bf = new BufferedReader(new InputStreamReader(getAssets().open(
						ConfList.get(j))));
				String line;
				while ((line = bf.readLine()) != null) {
					stringBuilder.append(line);
				}
				bf.close();
				str = stringBuilder.toString();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (str != null) {

				try {
					ConfigJson cj = gson.fromJson(str, ConfigJson.class);
					cj.frame.url = getResources().getString(R.string.prod) + "/"
							+ cj.frame.url;
					cj.mask.url = getResources().getString(R.string.mask) + "/"
							+ cj.mask.url;

					cj.iconUrl = getResources().getString(R.string.icon) + "/"
							+ cj.iconUrl;
					cj.h = ScreenWidth * cj.frame.height / cj.height;
					cj.w = ScreenWidth * cj.frame.width / cj.width;
					cj.x = ScreenWidth * cj.frame.left / cj.width;
					cj.y = ScreenWidth * cj.frame.top / cj.height;
					ProdList.add(cj);
				} catch (Exception e) {
					e.getStackTrace();
				}
			}

		}
	}

	/**
	 * Runs on GetDefaultPic's worker thread; errors are only logged, so the caller never learns
	 * whether the product was installed.
	 */
	public void downloadAndExtractZip(String zipUrl, int proId) {
		// The zip name is the text starting four characters past where R.string.ZipPath first
		// occurs; for example, a match at index 20 gives zipUrl.substring(24). With no match
		// indexOf returns -1 and the name starts at index 3.
		int dex = zipUrl.indexOf(getString(R.string.ZipPath));
		ZipName = zipUrl.substring(dex + 4, zipUrl.length());
		LogControl.e("======================ZipName", ZipName);
		File target = new File(getExternalFilesDir(null).getPath(), ZipName);
		LogControl.e("target",target.getPath());
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpRequest = new HttpGet(zipUrl);
		try {
			InputStream is = httpClient.execute(httpRequest).getEntity()
					.getContent();
			// An existing download is deleted first; the FileOutputStream below creates a fresh
			// file either way.
			if (!target.exists()) {
				target.createNewFile();
			} else {
				target.delete();
			}
			FileOutputStream fileout = new FileOutputStream(target);
			byte[] buffer = new byte[1024 * 1024];
			int ch = 0;
			while ((ch = is.read(buffer)) != -1) {
				fileout.write(buffer, 0, ch);
			}
			is.close();
			fileout.flush();
			fileout.close();
			// arg[0] is the downloaded zip, arg[1] the password applied only to encrypted
			// archives, and arg[2] the product folder to extract into.
			String[] arg = { "", "ZIP_PASSWORD_PLACEHOLDER", "" };
			arg[0] = getExternalFilesDir(null).getPath() + "/" + ZipName;
			arg[2] = getExternalFilesDir(null).getPath()
					+ "/Product/prd"
					+ proId;
			ZipFile zipFile = new ZipFile(arg[0]);
			if (zipFile.isEncrypted()) {
				zipFile.setPassword(arg[1]);
			}
			File f = new File(arg[2]);
			// Clears only the folder's top-level files before extracting, so an update replaces
			// the old contents.
			if (f.exists()) {
				File[] file = f.listFiles();
				for (int j = 0; j < file.length; j++)
					file[j].delete();
			}
			f.mkdirs();
			// Every entry is checked before any is extracted; one entry resolving outside the
			// product folder rejects the whole archive and deletes the download.
			for (Object o : zipFile.getFileHeaders()) {
				FileHeader header = (FileHeader) o;
				if (!isInsideDir(f, header.getFileName())) {
					target.delete();
					throw new ZipException("invalid entry: " + header.getFileName());
				}
			}
			zipFile.extractAll(arg[2]);
			// The zip is only needed until it has been extracted.
			target.delete();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ZipException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Canonical paths resolve "." and "..", so an entry "../x" under prd7 becomes Product/x and
	 * fails the test. Appending the separator keeps a sibling such as prd70 from passing as being
	 * inside prd7.
	 */
	private boolean isInsideDir(File dir, String name) throws IOException {
		String base = dir.getCanonicalPath();
		String path = new File(dir, name).getCanonicalPath();
		return path.equals(base) || path.startsWith(base + File.separator);
	}

	/**
	 * Rebuilds ProdList and ConfList from the server list in server order, using only downloaded
	 * product folders; a product whose conf.json is missing or invalid is skipped. Callers clear
	 * both lists first.
	 */
	public void resolveFile() {

		Gson gson = new Gson();
		BufferedReader bf;
		for (int j = 0; j < defaultThumbListLength; j++) {
			String str = null;
			try {
				StringBuilder stringBuilder = new StringBuilder();
				bf = new BufferedReader(new InputStreamReader(
						new FileInputStream(getExternalFilesDir(null).getPath()
								+ "/Product/prd"
								+ defaultThumbList.get(j).id
								+ "/conf.json")));
				String line;
				while ((line = bf.readLine()) != null) {
					stringBuilder.append(line);
				}
				bf.close();
				str = stringBuilder.toString();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (str != null) {
				try {
					ConfigJson cj = gson.fromJson(str, ConfigJson.class);
					cj.iconUrl = getExternalFilesDir(null).getPath()
							+ "/Product/prd"
							+ cj.id
							+"/"
							+ cj.iconUrl;
					cj.mask.url = getExternalFilesDir(null).getPath()
							+ "/Product/prd"
							+ cj.id
							+"/"
							+ cj.mask.url;
					cj.frame.url = getExternalFilesDir(null).getPath()
							+ "/Product/prd"
							+ cj.id
							+"/"
							+ cj.frame.url;
					cj.h = ScreenWidth * cj.frame.height / cj.height;
					cj.w = ScreenWidth * cj.frame.width / cj.width;
					cj.x = ScreenWidth * cj.frame.left / cj.width;
					cj.y = ScreenWidth * cj.frame.top / cj.height;
					ProdList.add(cj);
					ConfList.add(getExternalFilesDir(null).getPath() + "/Product/prd"
							+ defaultThumbList.get(j).id
							+ "/conf.json");
				} catch (Exception e) {
					e.getStackTrace();
				}

			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"Main Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.galvivo.cn.diypip/http/host/path")
		);
		AppIndex.AppIndexApi.end(client, viewAction);
		client.disconnect();
	}

	/**
	 * Adds a product downloaded through KindList: parses its conf.json, appends it to ProdList and
	 * IDList, rewrites list.json at once, then builds, selects and displays its icon. Any failure
	 * is swallowed and leaves the row unchanged.
	 */
	private void AddNewIconToList(String prodDir) {
		BufferedReader bf;
		String str=null;
		Gson gson = new Gson();
		try {
			System.out.println("123456");
			FileInputStream f = new FileInputStream(prodDir+"/conf.json");
			StringBuilder stringBuilder = new StringBuilder();
			bf = new BufferedReader(new InputStreamReader(f));
			String line;
			while ((line = bf.readLine()) != null) {
				stringBuilder.append(line);
			}
			f.close();
			str = stringBuilder.toString();
			System.out.println(str);
		} catch (Exception e) {
		}
		if (str != null) {

			try {

				ConfigJson cj = gson.fromJson(str, ConfigJson.class);
				cj.frame.url = prodDir+"/"+ cj.frame.url;

				cj.mask.url =prodDir+"/"+ cj.mask.url;
				cj.iconUrl = prodDir+"/"+cj.iconUrl;
				cj.h = ScreenWidth * cj.frame.height / cj.height;
				cj.w = ScreenWidth * cj.frame.width / cj.width;
				cj.x = ScreenWidth * cj.frame.left / cj.width;
				cj.y = ScreenWidth * cj.frame.top / cj.height;
				System.out.println(prodDir);
				ProdList.add(cj);
				// Recording the id lets onActivityResult ignore a second download of the same
				// product.
				IDList.add(cj.id);
				listThread.run();

				item_index = ProdList.size() - 1;
				System.out.println(item_index);
				newIconItem(item_index);
				System.out.println("setChecked");
				setChecked(item_index);
				System.out.println("SetMask");
				SetMask(item_index);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Touches inside the frame square go to the foreground layer when they fall in the hole (from
	 * IVlocation+x to IVlocation+x+w, and likewise for y) and to the background layer otherwise;
	 * touches outside the square are ignored. While a remove button is showing, a touch only
	 * counts down isDelete and hides it.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (isDelete == 0) {

			if (event.getX() >= IVlocation[0]						
					&& event.getX() <= IVlocation[0] + iv.getWidth()
					&& event.getY() >= IVlocation[1]					
					&& event.getY() <= IVlocation[1] + iv.getHeight()) {
				if (event.getX() >= IVlocation[0] + x
						&& event.getX() <= IVlocation[0] + x + w
						&& event.getY() >= IVlocation[1] + y
						&& event.getY() <= IVlocation[1] + y + h) {
					fiv.onTouchListener(event);
				} else {
					biv.onTouchListener(event);
				}
			}
		}else {
			isDelete--;
			castlist.get(delete_index).setRemoveVisible(false);
		}
		return false;
	}
	
	@Override							
	public void onClick(View v) {

		// The click the framework delivers on release after a long press arrives here because
		// onLongClick returns false; this branch absorbs it so the remove button stays visible.
		if (isDelete == 2) {
			
			isDelete--;
		}else if (isDelete==1) {
			if (v == castlist.get(delete_index).remove) {
				Delete_Item();
				
			}else {
				castlist.get(delete_index).setRemoveVisible(false);
			}
			isDelete--;
		}else {
			
			switch (v.getId()) {
			case R.id.kind:
				try {
					try {
						LogControl.i("========GA=========","S==More Product");
					} catch (Exception e) {
						LogControl.i("========GA=========", "F==More Product");
					}
					Intent kind_intent = new Intent(getApplicationContext(),
							KindList.class);
					// Passes the installed ids so KindList can tell which products are already
					// present.
					kind_intent.putIntegerArrayListExtra("ID", IDList);
					startActivityForResult(kind_intent, KindList_Code);
				} catch (Resources.NotFoundException e1) {

					e1.printStackTrace();
				}
				break;
			case R.id.foreground:

				fbc = true;
				bbc = false;
				try {
					LogControl.i("========GA=========", "S==Replace ForeGround Image");
				} catch (Exception e) {
					LogControl.i("========GA=========", "F==Replace ForeGround Image");
				}
				ShowReplaceDialog();
				break;
			case R.id.background:

				fbc = false;
				bbc = true;
				try {
					LogControl.i("========GA=========", "S==Replace BackGround Image");
				} catch (Exception e) {
					LogControl.i("========GA=========", "F==Replace BackGround Image");
				}
				ShowReplaceDialog();
				break;
			case R.id.all:
				bbc = true;
				fbc = true;
				try {
					LogControl.i("========GA=========", "S==Replace Both Image");
				} catch (Exception e) {
					LogControl.i("========GA=========", "F==Replace Both Image");
				}
				ShowReplaceDialog();
				break;
			case R.id.save:
				try {
					LogControl.i("========GA=========", "S==Save");
				} catch (Exception e) {
					LogControl.i("========GA=========", "F==Save");
				}
				SPV.setVisibility(View.VISIBLE);
				STV.setVisibility(View.VISIBLE);
				STV.setText(getString(R.string.saving));

				// The 150 ms delay gives the progress bar a chance to be drawn before toFileView
				// blocks the UI thread while rendering and writing the JPEG.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						String str = toFileView();
						if (str!=null) {

							Intent save_intent = new Intent(
									getApplicationContext(), ShareProd.class);
							save_intent.putExtra("FilePath", str);
							startActivity(save_intent);

						}
						else {
							Toast.makeText(getBaseContext(),
									getString(R.string.no_target),
									Toast.LENGTH_SHORT).show();
						}
						SPV.setVisibility(View.INVISIBLE);
						STV.setVisibility(View.INVISIBLE);
					}
				}, 150);
				break;
			default:

				// Any other view is treated as a product icon: the matching icon is selected and
				// its frame and mask loaded, all others are unselected.
				for (int j = 0; j < castlist.size(); j++) {

					if (v == castlist.get(j).icon) {
						item_index = j;
						SetMask(item_index);
						castlist.get(j).setSelected();
					} else {
						castlist.get(j).setUnSelected();
					}
				}
				break;
			}
		}


	}
	
	@Override
	public boolean onLongClick(View v) {
		// Starts at DefaultNum so built-in products can never show a remove button; at most one
		// button is left visible.
		for (int j = DefaultNum; j < castlist.size(); j++) {
			
			if (v == castlist.get(j).icon) {
				LogControl.i("LongClick",j);
				
				castlist.get(j).setRemoveVisible(true);
				isDelete=2;
				delete_index=j;
			}else {
				castlist.get(j).setRemoveVisible(false);
			}

		}
		
		return false;
	}
	
	protected void ShowReplaceDialog() {	// 更换背景设置弹窗
		ReplaceDialog selectDialog = new ReplaceDialog(MainActivity.this,				// 调用SltPhtDialog样式
				R.style.SltPhtDialog, new ReplaceDialog.DialogListener() {
					@Override
					public void onClick(View view) {

						switch (view.getId()) {
						case R.id.btnSltCamera:
							// 使用Intent调用系统内置摄像头程序对象
							try {
								LogControl.i("========GA=========", "S==Camera");
							} catch (Exception e) {
								LogControl.i("========GA=========", "F==Camera");
							}
							// The file name encodes the capture time to the second; the File is
							// kept in a field because the camera result intent does not carry it
							// back.
							String name=DateFormat.format("yyyyMMdd_HHmmss", new Date())+".jpg";
							file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()+"/camera/");
							if (!file.exists()) {
								file.mkdirs();
							}
							file = new File(file.getPath(), name);
							Uri uri = Uri.fromFile(file);							
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intent, Camera_Code); // 侦听摄像头拍摄的图片
							break;
						case R.id.btnSltPhoto:
							try {
								LogControl.i("========GA=========", "S==Album");
							} catch (Exception e) {
								LogControl.i("========GA=========", "F==Album");
							}
							Intent openAlbumIntent = new Intent(
									Intent.ACTION_GET_CONTENT);
							openAlbumIntent.setType("image/*");				// 选择相册中的照片
							startActivityForResult(openAlbumIntent, Album_Code);
							break;
						default:
							break;
						}
					}
				});

		// Places the dialog at the window's default gravity with slight transparency.
		Window win = selectDialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		lp.alpha = 0.9f;
		win.setAttributes(lp);
		selectDialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部时Dialog消失
		selectDialog.show();
	}
	/**
	 * Copies the product's hole geometry into w, h, x and y, then loads its frame into iv and its
	 * mask into fiv. The asset-or-file choice matches newIconItem but checks for the product's
	 * downloaded conf.json. j must be a valid ProdList index.
	 */
	private void SetMask(int j) {
		w = ProdList.get(j).w;
		h = ProdList.get(j).h;
		x = ProdList.get(j).x;
		y = ProdList.get(j).y;
		
		try {
			InputStream mask;

			if (j < DefaultNum && !new File(getExternalFilesDir(null).getPath()
					+ "/Product/prd"
					+ ProdList.get(j).id
					+ "/conf.json").exists()) {

				mask = getAssets().open(ProdList.get(j).mask.url);

				InputStream is = getAssets().open(ProdList.get(j).frame.url);
				probmp = BitmapFactory.decodeStream(is);
				iv.setImageBitmap(probmp);
				fiv.setMaskLocate(w, h, x, y, BitmapFactory.decodeStream(mask));
			} else {
				iv.setImageBitmap(BitmapFactory
						.decodeFile(ProdList.get(j).frame.url));

				fiv.setMaskLocate(
						w,
						h,
						x,
						y,
						BitmapFactory
								.decodeFile(ProdList.get(j).mask.url));

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The current foreground photo is reapplied so it is shown through the new mask.
		fiv.setForeView(forebmp);
		biv.postStart();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreate so a camera result can still find its file and target layers after
		// the activity is recreated.
		outState.putSerializable("file", file);
		outState.putBoolean("fbc", fbc);
		outState.putBoolean("bbc", bbc);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		ContentResolver resolver = getContentResolver();
		if (requestCode == Camera_Code && resultCode == RESULT_OK) {
			
			// Announces the new photo so it appears in the gallery.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			this.getBaseContext().sendBroadcast(intent);			
			try {
				// The previous source bitmap is recycled before loading the next one; the
				// foreground therefore gets its own copy below rather than sharing b.
				if (b != null && b.isRecycled() == false) {	
					b.recycle();									
				}

				b = MediaStore.Images.Media.getBitmap(resolver, uri);					
				if (b != null) {
					if (fbc) {
						forebmp = b
								.copy(b.getConfig(), isChild());
						fiv.setForeView(forebmp);
					}
					if (bbc) {
						// zoomImage replaces backbmp with a copy of b scaled to cover the square.
						zoomImage(b);
						biv.setImageBitmap(backbmp);
						biv.set(backbmp);
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}				
		if (requestCode == Album_Code) {
			// No data means the picker was cancelled; the album branch does not check resultCode.
			if (data == null) {
				return;
			}
			Uri uri = data.getData();	
					try {
						if (b != null && b.isRecycled() == false) {	
							b.recycle();									
						}
						b = MediaStore.Images.Media.getBitmap(resolver, uri);	
						if (b != null) {
							if (fbc) {
								forebmp = b.copy(
										b.getConfig(), isChild());
								fiv.setForeView(forebmp);
							}
							if (bbc) {
								zoomImage(b);
								biv.setImageBitmap(backbmp);
								biv.set(backbmp);
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
		}
		if (requestCode == KindList_Code) {
			if (resultCode == 901) {
				Toast.makeText(getBaseContext(),
						getString(R.string.connect_failed),
						Toast.LENGTH_SHORT).show();
			}
			// 900 reports a successful download; the zip KindList left behind is deleted, and the
			// product is added unless its id is already installed or missing (getIntExtra defaults
			// to 0). The folder name comes from the string extra "id", the duplicate check from
			// the int extra "ID".
			if (resultCode == 900) {
				if (data != null) {
					String id = data.getExtras().getString("id");
					int prodId = data.getIntExtra("ID", 0);
					String zip = data.getStringExtra("Zip");
					try {
						File f = new File(zip);
						if (f.exists()) {
							f.delete();
						}
					} catch (Exception e) {
					}

					if (!IDList.contains(prodId)) {
						if (prodId != 0) {
							AddNewIconToList(getExternalFilesDir(null).getPath()
									+ "/Product/prd"
									+ id);

						}
					}
				} else {
					Toast.makeText(getBaseContext(),
							getString(R.string.extract_failed),
							Toast.LENGTH_SHORT).show();
				}
			}
			if (resultCode == 902) {
				Toast.makeText(getBaseContext(),
						getString(R.string.extract_failed),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}		
	
	/**
	 * Scales uniformly by the larger of the two ratios so the image covers the square. Example: a
	 * 4000x3000 photo on a 1080-pixel screen gives sx 0.27 and sy 0.36; 0.36 is used, producing
	 * 1440x1080, so the shorter side matches the square.
	 */
	protected void zoomImage(Bitmap b) {
		float sy = (float) ScreenWidth / b.getHeight(); // 求缩放比例
		float sx = (float) ScreenWidth / b.getWidth();
		sx = sx > sy ? sx : sy;
		sy = sx;
		Bitmap bb = null;
		try {
			Matrix m = new Matrix();
			m.setScale(sx, sy);
			// The old background is recycled before it is replaced.
			if (backbmp != null && backbmp.isRecycled() == false) {		
				backbmp.recycle();										
			}
			bb = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m,
					true);
			backbmp = bb.copy(b.getConfig(), isChild());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Crops the part of forebmp visible through the hole: the origin is the negated foreground
	 * offset and the size is the hole divided by fiv's scale. Example: offset (-100, -50), hole
	 * 540x540 and scale 2 give a 270x270 crop starting at (100, 50). It is written as a JPEG into
	 * the LIST folder.
	 */
	private void toListView() {
		Bitmap bt1 = null;
		try {
			try {
				bt1 = Bitmap.createBitmap(forebmp, -(int) fiv.getPointX(),
						-(int) fiv.getPointY(), (int) (w / fiv.getB_SCALE()), (int) (h/ fiv.getB_SCALE()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			File f = new File(getExternalFilesDir(null).getPath()+"/LIST");
			if (!f.exists()) {
				f.mkdirs();
			}
			
			String name="DiyImg_"+DateFormat.format("yyyyMMdd_HHmmss", new Date())+".jpeg";
			File f2=new File(f.getPath(), name);
			f2.createNewFile();
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f2);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			try {
				bt1.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fOut.close();
				if (!bt1.isRecycled()) {
					bt1.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws background, masked foreground and frame, in that order, onto a ScreenWidth square,
	 * each with its view's matrix. Returns the saved path, or null when any step throws, which
	 * onClick reports with a toast.
	 */
	private String toFileView() {
		try {
			Bitmap bt2 = Bitmap.createBitmap(ScreenWidth,
					ScreenWidth, ((BitmapDrawable) biv.getDrawable())
							.getBitmap().getConfig());
			Paint paint = new Paint();
			Canvas canvas = new Canvas(bt2);
			Matrix m = new Matrix();
			m.setValues(biv.getMatrixValues());
			canvas.drawBitmap(((BitmapDrawable) biv.getDrawable())
					.getBitmap(), m, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
			float[] v = fiv.getMatrixValues();
			m.setValues(v);
			canvas.drawBitmap(fiv.getResult(), m, paint);
			// The frame matrix reuses fiv's values but resets scale so the frame bitmap width maps
			// onto ScreenWidth, and zeroes translation (indexes 2 and 5) so it fills the square.
			// Example: a 1000-pixel-wide frame on a 1080-pixel screen is drawn at scale 1.08.
			float x = (float) ScreenWidth
					/ ((BitmapDrawable) iv.getDrawable()).getBitmap()
							.getWidth();
			v[4] = x;
			v[0] = x;
			v[5] = 0;
			v[2] = 0;
			m.setValues(v);
			canvas.drawBitmap(((BitmapDrawable) iv.getDrawable())
					.getBitmap(), m, paint);

			File f = new File(Environment
					.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DCIM).getPath()
					+ "/camera/");
			if (!f.exists()) {
				f.mkdirs();
			}

			String name = "DiySave_" + DateFormat.format("yyyyMMdd_HHmmss", new Date())
					+ ".jpeg";
			File f2 = new File(f.getPath(), name);
			f2.createNewFile();
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f2);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			try {

				bt2.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
				if (!bt2.isRecycled()) {
					bt2.recycle();
				}
			}
			try {
				fOut.close();

				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(f2);
				intent.setData(uri);
				this.getBaseContext().sendBroadcast(intent);
				return f2.getPath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
	
	/**
	 * The product is read from ProdList before it is removed, and the layout position is mirrored
	 * because icons were inserted at position 0. Example: with six products, delete_index 5 is
	 * layout child 0. Its folder is emptied and removed, list.json is rewritten at once, and the
	 * last product is selected.
	 */
	private void Delete_Item(){
		try {
			LogControl.i("========GA=========", "S==Delete");
		} catch (Exception e) {
			LogControl.i("========GA=========", "F==Delete");
		}
		LogControl.e(tag,ProdList.get(delete_index).id);
		LogControl.e(tag,IDList.toString());
		
		// The Object cast removes the id by value; an int would be taken as a list position.
		IDList.remove((Object)ProdList.get(delete_index).id);
		layout.removeViewAt(ProdList.size() - 1 - delete_index);
		castlist.remove(delete_index);
		File f=new File(getExternalFilesDir(null).getPath()
				+ "/Product/prd"
				+ ProdList.get(delete_index).id);
		if (f.exists()) {
			File[] ff=f.listFiles();
			for (int i = 0; i < ff.length; i++) {
				ff[i].delete();
			}
			f.delete();
		}
		LogControl.e(tag,IDList.toString());
		
		ProdList.remove(delete_index);
		listThread.run();

		item_index=ProdList.size()-1;
		SetMask(item_index);
		setChecked(item_index);
		delete_index = -1;
		Toast.makeText(getBaseContext(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens the app's listing in the store app's URL handler and falls back to a browser view of
	 * the same listing when that component cannot be started.
	 */
	private void showMarket(Activity activity) {

		try {
			Intent launchIntent = activity.getPackageManager()
					.getLaunchIntentForPackage("com.android.vending");
			ComponentName comp = new ComponentName("com.android.vending",
					"com.google.android.finsky.activities.LaunchUrlHandlerActivity");
			launchIntent.setComponent(comp);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchIntent.setData(Uri.parse("market://details?id="
					+ activity.getPackageName()));
			activity.startActivity(launchIntent);
		} catch (ActivityNotFoundException e) {	
			LogControl.e(tag, "NO MARKET");
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
		} catch (Exception e) {
			LogControl.e(tag, "NO MARKET");
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
			e.getStackTrace();
		}
	}

	/**
	 * Counts launches in config.json. A first run starts at count 1, target 2; later runs
	 * increment count, and when the stored count equals target the counter resets to 1 with target
	 * 5 and the rating prompt is armed. Traced: prompt on the 3rd launch, then on the 8th, once
	 * each launch reaches onDestroy so the counter is saved.
	 */
	private void getComment() {

		Gson gson = new Gson();
		BufferedReader bf;
		String str = null;
		String path = this.getExternalFilesDir(null).getPath();

		try {
			FileInputStream f = new FileInputStream(path + "/config.json");
			StringBuilder stringBuilder = new StringBuilder();
			bf = new BufferedReader(new InputStreamReader(f));
			String line;
			while ((line = bf.readLine()) != null) {
				stringBuilder.append(line);
			}
			f.close();
			str = stringBuilder.toString();

		} catch (Exception e) {
			LogControl.out("config.json不存在");
		}
		if (str != null) {
			cmt = gson.fromJson(str, Comment.class);
			if (cmt.count == cmt.target) {
				cmt.count = 1;
				cmt.target = 5;
				isExit = true;
			} else {
				cmt.count++;
				isExit = false;
			}
			LogControl.e("count", cmt.count);
			LogControl.e("target", cmt.target);
		} else {
			LogControl.e(tag, "初始化");
			cmt = new Comment();
			cmt.target = 2;
			cmt.count = 1;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the first back press and hands it to exit(); held-key repeats and other keys go
		// to the default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exit();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void exit() {
		if (isExit) {
			ShowCommentDialog(this);
		} else {
			finish();
		}
	}

	/**
	 * Fetches the server's version record off the UI thread into vd, then on the UI thread offers
	 * an update when vd.code exceeds the installed versionCode. Any network or parse failure
	 * leaves vd null, which means no dialog.
	 */
	class GetVersion extends AsyncTask<Void,Integer,Integer>{

		String result="";
		private Context context;
		GetVersion(Context context) {
			this.context = context;
		}
		@Override
		protected Integer doInBackground(Void... params) {
			//连接服务器检测是否有最新版本
			String url = context.getString(R.string.host) + context.getString(R.string.ver);
			HttpClient httpClient = new DefaultHttpClient();

			HttpGet httpRequest = new HttpGet(url);
			try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");
					Gson gson = new Gson();
					LogControl.out(result);
					// Stored in the activity field so onPostExecute can read it after the worker
					// thread finishes.
					vd = gson.fromJson(result, VersionData.class);
				} else {
					result = "nothing";
				}
			} catch (ClientProtocolException e) {
				result = "nothing";
				e.printStackTrace();
			} catch (IOException e) {
				result = "nothing";
				e.printStackTrace();
			} catch (Exception e) {
				result = "nothing";
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			LogControl.out(result);
			try {
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				if (vd != null && vd.code > packageInfo.versionCode) {
					LogControl.e("code", vd.code);
					setUpdate(true);
					ShowUpdateDialog(MainActivity.this);


				} else{
					setUpdate(false);
				}

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.getStackTrace();
			}

		}



			private void setUpdate(boolean b) {
				update=b;
			}
	}
	
	/**
	 * Saves list.json and config.json synchronously, then removes every Product/prd<n> folder
	 * whose id is no longer in ProdList. Each folder name must be "prd" followed by a number, or
	 * parseInt throws.
	 */
	@Override
	protected void onDestroy() {

		listThread.run();
		confThread.run();
		
		ArrayList<Integer> listedIDs = new ArrayList<Integer>();
		for (int k = 0; k < ProdList.size(); k++) {
			listedIDs.add(ProdList.get(k).id);
		}
		File file = new File(getExternalFilesDir(null).getPath() + "/Product");
		File[] files = file.listFiles();
		if (files != null && files.length > 0) {
			for (File f : files) {
				int id = Integer.parseInt(f.getName().substring(3, f.getName().length()));
				if (!listedIDs.contains(id)) {
					File[] ff = f.listFiles();
					for (File fff : ff) {
						fff.delete();
					}
					f.delete();
				}
			}
		}

		super.onDestroy();
	}

	private void ShowUpdateDialog(final Activity activity) {
		UpdateDialog selectDialog = new UpdateDialog(MainActivity.this,
				R.style.SltPhtDialog, new UpdateDialog.DialogListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
							case R.id.go_to_update:
								showMarket(activity);
								break;
							// Declining the update closes the activity; the dialog cannot be
							// dismissed by touching outside it.
							case R.id.cancle_update:
								finish();
								break;
							default:
								break;
						}



					}
				});
		Window win = selectDialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		lp.alpha = 0.9f;
		win.setAttributes(lp);
		selectDialog.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失
		selectDialog.show();
	}

	protected void ShowCommentDialog(final Activity activity) {	// 评价弹窗
		CommentDialog selectDialog = new CommentDialog(MainActivity.this,				// 调用SltPhtDialog样式
				R.style.SltPhtDialog, new CommentDialog.DialogListener() {
			@Override
			public void onClick(View view) {

				switch (view.getId()) {
					case R.id.c_declare:
					case R.id.c_thanks:
					// All three rating buttons lead to the store listing; any other view closes
					// the activity.
					case R.id.go_to_comment:
						showMarket(activity);
						break;
					default:
						finish();
				}
			}
		});
		Window win = selectDialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		lp.alpha = 0.9f;
		win.setAttributes(lp);
		selectDialog.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失
		selectDialog.show();
	}
	
	/**
	 * Downloads the server's default product list, fetches and extracts every zip not already in
	 * IDList, and records whether anything new arrived. Only then does onPostExecute, on the UI
	 * thread, rebuild products, icons and the selection from the downloaded folders.
	 */
	class GetDefaultPic extends AsyncTask<Void,Integer,Integer>{
		String result = "";
		private Context context;
		Boolean flag = false;
		GetDefaultPic(Context context){
			this.context=context;
		}
		@Override
		protected Integer doInBackground(Void... params) {
			//连接服务器检测是否有最新的默认图片列表
			String url = context.getString(R.string.host) + context.getString(R.string.defaultkind);
			HttpClient httpClient = new DefaultHttpClient();

			HttpGet httpRequest = new HttpGet(url);
			try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
					Gson gson = new Gson();
					Type listType = new TypeToken<ArrayList<DefaultThumb>>() {}.getType();
					defaultThumbList = gson.fromJson(result, listType);
					defaultThumbListLength = defaultThumbList.size();
					for (int i = 0 ; i < defaultThumbListLength; i++) {
						// Built in the same order as defaultThumbList, so index i refers to the
						// same product in both lists.
						cacheConfList.add("http://" + defaultThumbList.get(i)
								.zip);
						if (!IDList.contains(defaultThumbList.get(i).id)) {
						downloadAndExtractZip(cacheConfList.get(i), defaultThumbList.get(i).id);
							flag = true;
						}
					}
				} else {
					// A null result makes onPostExecute skip the rebuild, just as an empty one
					// does.
					result = null;
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return null;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			if (!TextUtils.isEmpty(result)) {
				if (flag) {
					// Everything is rebuilt from the downloaded folders, so asset products drop
					// out and the server list becomes the protected default set through
					// DefaultNum.
					ProdList.clear();
					ConfList.clear();
					resolveFile();
					layout.removeAllViews();
					castlist.clear();
					DefaultNum = defaultThumbListLength;
					showIconList();
					SetMask(castlist.size() - 1);
				}
			}

		}
	}




}
