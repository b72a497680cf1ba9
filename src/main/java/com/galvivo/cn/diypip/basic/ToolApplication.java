/*
 * Runs once when the process starts, before any activity, and gives the shared ImageLoader its
 * default configuration; any later display through ImageLoader needs this init first.
 */
package com.galvivo.cn.diypip.basic;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up what the whole app uses: the image loader that fills the product grids.
 */
public class ToolApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
