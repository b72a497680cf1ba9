/*
 * Shows one category's product thumbnails in a grid and, on a tap, downloads and unpacks that
 * product's zip, then hands the outcome back to the host activity. When the view is built,
 * PostCategory fetches the category's JSON in the background. It drops products whose ids are in
 * idlist and fills cast and image with the rest, in the same order. A tap stores the grid position
 * in num, and PostProduct downloads cast.get(num).zip into the app's external files directory and
 * extracts it with ziptest.main. It then sets an activity result carrying the product id and
 * finishes the activity. setPosition, setIdList and setImageLoader must be called before the view
 * is built, because the tasks and the adapter read those fields.
 */
package com.galvivo.cn.diypip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvivo.cn.diypip.basic.LogControl;
import com.galvivo.cn.diypip.basic.Thumb;
import com.galvivo.cn.diypip.basic.ziptest;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shizhefei.fragment.LazyFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MoreFragment extends LazyFragment {
	public static final String INTENT_INT_INDEX = "intent_int_index";
	private Bundle bundle;
	private GridView gridV;
	private ProgressBar pb;
	/**
	 * Stays -1 until setPosition runs; the value is appended to the category URL in PostCategory.
	 */
	private int Position = -1;
	private ImageLoader imageLoader;
	private int num = 0;//選到的商品產品編號
	/**
	 * Ids to leave out of the grid; PostCategory skips any fetched product whose id is in this
	 * list.
	 */
	private ArrayList<Integer> idlist = new ArrayList<Integer>();
	private String ZipName = "";
	private Thumb thumblist;
	/**
	 * Holds only the products kept after filtering, so a grid position indexes both this list and
	 * image directly.
	 */
	private ArrayList<Thumb.IconInfo> cast=new ArrayList<Thumb.IconInfo>();
	private String[] image ;
	/**
	 * Number of kept products, which is also the adapter's item count; it stays 0 until a fetch
	 * succeeds, and taps are ignored while it is 0.
	 */
	private int length = 0;
	private DisplayImageOptions options;
	/**
	 * Cleared when a download starts and set again only when onPostExecute throws; on success the
	 * activity finishes instead.
	 */
	private boolean canGetZip = true;//防連點
	
	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.show_page);
		bundle = savedInstanceState;
		gridV = (GridView)findViewById(R.id.GV);
		gridV.setSelector(R.color.sltdcolor);
		pb = (ProgressBar)findViewById(R.id.progressBar1);
		pb.setVisibility(View.VISIBLE);
		
						
		try {
			options = new DisplayImageOptions.Builder()
		    .showImageOnLoading(R.drawable.grid_default)
		    .showImageForEmptyUri(R.drawable.grid_default)
		    .showImageOnFail(R.drawable.grid_default)
		    .cacheInMemory(true)
		    .considerExifParams(true)
		    .bitmapConfig(Bitmap.Config.RGB_565)
		    .build();
		}
		catch(Exception e) {e.getStackTrace();}
		PostCategory updateCategory = new PostCategory(getActivity());
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// From Honeycomb on, the task runs on the thread pool rather than the default serial
			// executor.
			updateCategory.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			updateCategory.execute();
		}
		gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                    int position, long id) {
            	num = position;
            	// Ignores taps while a download is already running or before any products have
            	// loaded.
            	if(canGetZip && length>0)
            	{
            		getZip();
            	}
            }
        });
	}
	public void setPosition(int position){
		// Converts the caller's index to the value sent to the server, e.g. 0 becomes 1.
		Position=position+1;
	}
	public void setImageLoader(ImageLoader img,Tracker t){
		imageLoader=img;
	}
	public void getZip()
	{
		// Blocks further taps before the background download is queued.
		canGetZip = false;
		try {
			LogControl.i("========GA=========","S==Category_" + Position);
		} catch (Exception e) {
			LogControl.i("========GA=========","F==Category_" + Position);
		} 
		System.out.println("getZip");
		PostProduct updateProduct = new PostProduct(getActivity());
		updateProduct.execute();
	}
	public void setIdList(ArrayList<Integer> ids)
	{
		idlist = ids;
	}
	/**
	 * Downloads the chosen product's zip on a worker thread, then unpacks it and reports the
	 * result on the UI thread; the progress bar is shown from the constructor.
	 */
	class PostProduct extends AsyncTask<Void, Integer, Integer>
	{
		Context context;
		String result="";
    	
    	PostProduct(Context context)
    	{
			this.context=context;
			pb.setVisibility(View.VISIBLE);
		}
		@Override
		protected Integer doInBackground(Void... params) {
			// Builds the download URL from the zip host, ZipPath and the last path segment of the
			// product's zip field.
			String httpUrl = context.getString(R.string.zip_host)+context.getString(R.string.ZipPath)+cast.get(num).zip.substring(cast.get(num).zip.lastIndexOf("/")+1);
		      int dex = httpUrl.indexOf(getActivity().getString(R.string.ZipPath));
		      // The local file name is the URL text from four characters past where ZipPath begins
		      // onward.
		      ZipName = httpUrl.substring(dex+4,httpUrl.length());
		      LogControl.e("======================ZipName",ZipName);
		      File target = new File(getActivity().getExternalFilesDir(null).getPath(),ZipName);
		      LogControl.e("target",target.getPath());
		      try {
		      HttpClient client = new DefaultHttpClient();
		      HttpGet httpget = new HttpGet(httpUrl);
		      HttpResponse response = client.execute(httpget);
		      HttpEntity entity = response.getEntity();
		      InputStream is = entity.getContent();
		      
		      // Either branch leaves the path free for the FileOutputStream below, which creates
		      // the file anew.
		      if(!target.exists())
		      {
		    	  target.createNewFile();
		      }
		      else //if file exist then delete before downloading 
		      {
		    	  target.delete();
		      }
		      
		      FileOutputStream fileout = new FileOutputStream(target);
		      
		      // Copies the response body in chunks of up to 1 MiB until read returns -1.
		      byte[] buffer = new byte[1024*1024];//1M
		      int ch;
		     while((ch=is.read(buffer))!=-1)
		     {
		    	 fileout.write(buffer, 0, ch);
		     }
		     is.close();
		     fileout.flush();
		     fileout.close();
		      } catch(Exception e)
		      {
		    	  e.printStackTrace();
		      }
			return null;
		}
		/**
		 * The Integer argument is always null and is not used.
		 */
		protected void onPostExecute(Integer integer)
		{
			 //解壓縮
			 String[] inputfile = {"", "ZIP_PASSWORD_PLACEHOLDER", ""};
			 try {
				 Intent intent = new Intent();
				 intent.putExtra("id", String.valueOf(cast.get(num).id)); //傳送選到的資料的商品ＩＤ
				 intent.putExtra("ID", cast.get(num).id); //傳送選到的資料的商品ＩＤ
				 // The zip's local path goes in slot 0 and the extraction folder in slot 2; e.g.
				 // product id 37 extracts into Product/prd37 under the external files directory.
				 inputfile[0] = getActivity().getExternalFilesDir(null).getPath()+"/"+ZipName;
				 inputfile[2] = getActivity().getExternalFilesDir(null).getPath()+"/Product/prd"+cast.get(num).id;
			 	 intent.putExtra("Zip", inputfile[0]);
			     // Result code 900 is set when ziptest.main returns true and 902 otherwise; the
			     // activity finishes in both cases.
			     if(ziptest.main(inputfile))
			     {
			    	 System.out.println("onPostExecute");
			    	 getActivity().setResult(900,intent);
			     }
			     else
			     {
			    	 getActivity().setResult(902,intent);
			     }
		     
				 getActivity().finish();
		     
				 pb.setVisibility(View.GONE);
			 }
			 catch(Exception e){
				 pb.setVisibility(View.GONE);
				 canGetZip = true;
			 }
		}
	}
	public class ImageAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			// Uses the filtered count, so null slots at the end of image are never requested.
			return length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView; 
			try 
			{
				ViewHolder holder;
				if (v == null)
				{
					// Inflates a new cell only when there is no recycled view; a recycled view
					// keeps its ViewHolder in the tag, which avoids repeated findViewById calls.
					v = getLayoutInflater(bundle).inflate(R.layout.grid_item_view, parent, false);
					holder = new ViewHolder();
					assert v != null;
					holder.imageView = (ImageView) v.findViewById(R.id.imageView1);
					v.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) v.getTag();
				}
				// Loads the thumbnail asynchronously; options shows grid_default while loading,
				// for an empty URI and on failure.
				imageLoader.displayImage(image[position], holder.imageView, options);
			}
			catch(Exception e)
			{
			}
			return v;
		} 
		
		
		class ViewHolder
		{
			ImageView imageView;
		}

	}
	/**
	 * Fetches and parses the category's product list on a worker thread; onPostExecute then fills
	 * the grid, shows the empty message, or finishes the activity.
	 */
	class PostCategory extends AsyncTask<Void, Integer, Integer> {
		Context context;
		String result="";
		PostCategory(Context context) {
			this.context=context;
		}
		@Override
		protected Integer doInBackground(Void... params) {
			int j = 0;
			// The category number from setPosition is appended directly to the URL.
			String httpUrl =context.getString(R.string.host)+context.getString(R.string.kind)+Position;
			LogControl.e("=================123456",httpUrl);
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpRequest = new HttpGet(httpUrl);
			try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Any status other than 200 is treated the same as a network failure.
				if (httpResponse.getStatusLine().getStatusCode() == 200) 
				{
					result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					Gson gson = new Gson();
					LogControl.out(result);
					System.out.println(result);
					thumblist=gson.fromJson(result, Thumb.class);
					length =thumblist.products.size();
					image = new String[length];
					// j counts only kept products, so cast and image stay compact: with 5 products
					// of which ids 2 and 4 are in idlist, 3 remain and length becomes 3.
					for(int x=0;x<length;x++)
					{	
						if(!idlist.contains(thumblist.products.get(x).id))
						{
							cast.add(thumblist.products.get(x));
							// Each thumbnail URL combines the thumb host, the thumb API path and
							// the last segment of the product's thumb path.
							image[j] =context.getString(R.string.thumb_host)+context.getString(R.string.thumb_api)+thumblist.products.get(x).thumb.substring(thumblist.products.get(x).thumb.lastIndexOf("/")+1);
							j++;
						}
					}
					length = j;
				}
				else
				{
					result = "nothing";
				}
			} catch (ClientProtocolException e) {
				result = "nothing";
				e.printStackTrace();
			} catch (IOException e) {
				result = "nothing";
				e.printStackTrace();
			}
			catch (Exception e) 
			{
				result = "nothing";
				e.printStackTrace();
			}
			return null;
		}
		protected void onPostExecute(Integer integer) {

				// The parsed response is no longer needed once cast and image are filled.
				thumblist = null;
				if(result == "nothing")
				{
					// Fetch failures end the activity with result code 901 and no intent data.
					getActivity().setResult(901);
					getActivity().finish();
				}
				else
				{
					pb.setVisibility(View.GONE);
					if (length>0) 
					{
						try
						{
							gridV.setAdapter(new ImageAdapter());
							
						}
						catch(UnsupportedOperationException ue)
						{
							result = "nothing";
							ue.printStackTrace();
						}
						catch(Exception e)
						{
							result = "nothing";
							e.printStackTrace();
						}
					} 
					else 
					{	findViewById(R.id.cry).setVisibility(View.VISIBLE);
						// No products are left after filtering, so the cry image and the declare
						// text are shown instead of a grid.
						TextView tv = (TextView)findViewById(R.id.declare);
						tv.setText(getActivity().getString(R.string.declare));
						tv.setVisibility(View.VISIBLE);
					}
				}
					
		}

	}
}
