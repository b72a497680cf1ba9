/*
 * Fragment whose view is the inflated visual_product_fragment layout, not attached to the
 * container here, so the fragment manager adds it itself.
 */
package com.galvivo.cn.diypip;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class  FragmentView extends Fragment {
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        return inflater.inflate(R.layout.visual_product_fragment,container,false);
	 }
}
