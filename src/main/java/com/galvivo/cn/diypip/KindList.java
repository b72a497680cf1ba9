/*
 * Fetches the category list from the server in the background and shows one tab and one
 * MoreFragment page per category. onCreate sets up the window, starts GetCategory and builds the
 * indicator and pager. GetCategory fills size and names off the main thread, and its
 * onPostExecute, which runs after onCreate returns, either attaches MyAdapter or finishes with
 * result 901. The ID list from the launching intent goes to every page, and the back control
 * finishes with result 4.
 */
package com.galvivo.cn.diypip;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvivo.cn.diypip.basic.Bar;
import com.galvivo.cn.diypip.basic.LogControl;
import com.galvivo.cn.diypip.basic.ToolApplication;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.DrawableBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class KindList extends FragmentActivity{
	private IndicatorViewPager indicatorViewPager;
	/**
	 * Tab titles indexed by category id minus one, filled by GetCategory.
	 */
	private String[] names;
	/**
	 * Category count from the response, which is also the page count.
	 */
	private int size;
	private LayoutInflater inflate;
	private Bar data;
	private ProgressBar pb;
	private ToolApplication app;
	/**
	 * Replaced in onCreate by the intent's ID list, which is null if that extra is absent.
	 */
	private ArrayList<Integer> list = new ArrayList<Integer>();
	private ScrollIndicatorView indicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		try{
			app = (ToolApplication) getApplication();
			LogControl.i("========GA=========", "S==CategoryScreen");
		}catch(Exception e1){
			LogControl.i("========GA=========", "F==CategoryScreen");
		}
		// Window features must be requested before setContentView; the custom title layout is set
		// after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		this.setContentView(R.layout.viewpage);
		
		this.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.backclr));
		this.getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE, R.layout.category_title);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		pb = (ProgressBar) findViewById(R.id.progressBar2);

		list = getIntent().getIntegerArrayListExtra("ID");
			pb.setVisibility(View.VISIBLE);
			GetCategory updateBar = new GetCategory(this);
			// On newer systems the thread pool lets this task run beside other AsyncTasks instead
			// of waiting in the shared serial queue.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				updateBar.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				updateBar.execute();
		
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.ViewPage);
		indicator = (ScrollIndicatorView) findViewById(R.id.SrcTab);
		
		indicator.setBackgroundColor(getResources().getColor(R.color.ScrBarBGC));
		
		indicator.setScrollBar(new DrawableBar(getApplicationContext(), R.drawable.triangle));

		int selectColorId = R.color.sltdcolor;
		int unSelectColorId = R.color.tab_top_selector;
		indicator.setOnTransitionListener(new OnTransitionTextListener().setColorId(this, selectColorId, unSelectColorId));
		// indicatorViewPager is assigned here, before onPostExecute can run on the main thread, so
		// the adapter set there finds it.
		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
		indicatorViewPager.setPageOffscreenLimit(2);
		inflate = LayoutInflater.from(getApplicationContext());

		findViewById(R.id.C_BackToMain).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(4);
				KindList.this.finish();
			}
		});
	}

	class GetCategory extends AsyncTask<Void, Integer, Integer> {
		private Context context;
		String result = "";

		GetCategory(Context context) {
			this.context = context;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Request URL: the host and kind strings, then 0.
			String target = context.getString(R.string.host) + context.getString(R.string.kind) + 0;
			LogControl.out(target);
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpRequest = new HttpGet(target);
			try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");
					Gson gson = new Gson();
					LogControl.out("Category Json:    " + result);
					data = gson.fromJson(result, Bar.class);
					// A count larger than the categories list makes get(j) throw; the catch below
					// turns that into a failed load.
					size = data.count;
					names = new String[size];
					// order tab names by category id (ids start at 1)
					for (int i = 0; i < size; i++) {
						// Linear search for each slot: ids 3, 1, 2 give the names of ids 1, 2, 3
						// in that order, and a slot with no matching id stays null.
						for (int j = 0; j < size; j++) {
							if (data.categories.get(j).id == i + 1) {
								names[i] = data.categories.get(j).name;
								break;
							}
						}
					}
				} else {
					// A null result tells onPostExecute that the load failed.
					result = null;
				}
			} catch (ClientProtocolException e) {
				result = null;
				e.printStackTrace();
			} catch (IOException e) {
				result = null;
				e.printStackTrace();
			} catch (Exception e) {
				result = null;
				e.printStackTrace();
			}
			// Runs after success and after each caught failure.
			httpClient.getConnectionManager().shutdown();
			// The outcome is reported through the result field, not the return value.
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// this.result is the task's field; the parameter with the same name is always null.
			if (this.result != null) {

				indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
			} else {
				setResult(901);
				KindList.this.finish();
			}
			pb.setVisibility(View.GONE);
		}
	}

	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
		public MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			// Zero until a load succeeds, but the adapter is only set after one does.
			return size;
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			if (convertView == null) { // 由于第一次是空的
				convertView = inflate.inflate(R.layout.tab_top, container, false);
			}
			TextView textView = (TextView) convertView;
			textView.setText(names[position]);
			textView.setPadding(50, 0, 50, 0);
			return convertView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			// A new fragment on each call, given its index both as an argument and through a
			// setter, plus the shared ID list.
			MoreFragment fragment = new MoreFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("intent_int_index", position);
			fragment.setArguments(bundle);
			fragment.setPosition(position);
			fragment.setImageLoader(ImageLoader.getInstance(), null);
			fragment.setIdList(list);
			return fragment;
		}

		/**
		 * PagerAdapter.notifyDataSetChanged()要想起作用，
		 * 必须让getItemPosition() 返回POSITION_NONE。
		 */
		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

	}

}
