/*
 * Holds app-wide state that activities reach by casting the application context: the library
 * lists, a status code, network-connection and edit flags, the current content class and the
 * latest server version string, each behind plain getters and setters. At startup onCreate
 * configures the shared ImageLoader singleton, and the DisplayImageOptions fields give callers
 * ready-made display settings for each request. generateViewId hands out runtime view IDs from a
 * lock-free counter, and getTracker lazily builds and caches one analytics Tracker per
 * TrackerName.
 */
package com.ralrelia.ecatalog.sclass;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.ralrelia.ecatalog.sclass.items.ItemLibrary;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AppApplication extends Application{

	// for analytics
	public enum TrackerName {
		/**
		 * Keys for getTracker: APP_TRACKER and ECOMMERCE_TRACKER load their settings from XML
		 * resources, while GLOBAL_TRACKER is built from PROPERTY_ID.
		 */
		APP_TRACKER, 
		GLOBAL_TRACKER,		
		ECOMMERCE_TRACKER,		
	}

	/**
	 * Passed to newTracker only when GLOBAL_TRACKER is requested.
	 */
	private static final String PROPERTY_ID = "UA-00000000-0";
	
	//begin for global variable
	public static int GENERAL_TRACKER = 0;
	/**
	 * An instance field despite its constant-style name, read and written only through
	 * getStatusLibrary and setStatusLibrary, and 0 until set.
	 */
	public int STATUS_LIBRARY = 0;
	
	/**
	 * The three lists start empty. The setters replace the list reference instead of copying it,
	 * and the getters return that same list, so a caller that mutates the result changes the state
	 * that every other caller sees.
	 */
	ArrayList<ItemLibrary> mItemLibraryList = new ArrayList<ItemLibrary>();
	ArrayList<ItemLibrary> mItemHaveStandardLibraryList = new ArrayList<ItemLibrary>();
	ArrayList<ItemLibrary> mItemHaveAMGLibraryList= new ArrayList<ItemLibrary>();
	public String mCurrentContentClass = "";
	
	public int getStatusLibrary() {
		return STATUS_LIBRARY;
	}

	public void setStatusLibrary(int sTATUS_LIBRARY) {
		STATUS_LIBRARY = sTATUS_LIBRARY;
	}
	
	public ArrayList<ItemLibrary> getItemLibraryList() {
		return mItemLibraryList;
	}

	public void setItemLibraryList(ArrayList<ItemLibrary> mItemLibraryList) {
		this.mItemLibraryList = mItemLibraryList;
	}

	public ArrayList<ItemLibrary> getItemHaveStandardLibraryList() {
		return mItemHaveStandardLibraryList;
	}

	public void setItemHaveStandardLibraryList(
			ArrayList<ItemLibrary> mItemHaveStandardLibraryList) {
		this.mItemHaveStandardLibraryList = mItemHaveStandardLibraryList;
	}

	public ArrayList<ItemLibrary> getItemHaveAMGLibraryList() {
		return mItemHaveAMGLibraryList;
	}

	public void setItemHaveAMGLibraryList(ArrayList<ItemLibrary> mItemHaveAMGLibraryList) {
		this.mItemHaveAMGLibraryList = mItemHaveAMGLibraryList;
	}

	public String getCurrentContentClass() {
		return mCurrentContentClass;
	}

	public void setCurrentContentClass(String contentClass) {
		mCurrentContentClass = contentClass;
	}
	//end for global variable

	//begin for init image loader
	public DisplayImageOptions DIO_1 = new DisplayImageOptions.Builder()
													.showImageForEmptyUri(R.drawable.library_coming)
													.showImageOnFail(R.drawable.library_coming)
													.imageScaleType(ImageScaleType.EXACTLY)
													.bitmapConfig(Bitmap.Config.RGB_565)
													.resetViewBeforeLoading(true)
													.displayer(new FadeInBitmapDisplayer(300))
													.build();
	
	/**
	 * Like DIO_1, it shows the library_coming drawable for an empty URI or a failed load, decodes
	 * to RGB_565 and fades in over 300 ms. It differs by downsampling in powers of two instead of
	 * scaling exactly, and it does not clear the view before loading.
	 */
	public DisplayImageOptions DIO_2 = new DisplayImageOptions.Builder()
											.showImageForEmptyUri(R.drawable.library_coming)
											.showImageOnFail(R.drawable.library_coming)
											.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
											.bitmapConfig(Bitmap.Config.RGB_565)
											.displayer(new FadeInBitmapDisplayer(300))
											.build();
	
	/**
	 * DIO_3 keeps decoded images in both the memory and disk caches, shows them without animation,
	 * clears the view first and scales exactly into RGB_565 (2 bytes per pixel).
	 */
	public DisplayImageOptions DIO_3 = new DisplayImageOptions.Builder()
											.resetViewBeforeLoading(true)
											.imageScaleType(ImageScaleType.EXACTLY)
											.bitmapConfig(Bitmap.Config.RGB_565)
											.cacheInMemory(true)
											.cacheOnDisk(true)
											.displayer(new SimpleBitmapDisplayer())
											.build();
	
	/**
	 * Also cached in memory and on disk, but decoded at full size in ARGB_8888, which needs 4
	 * bytes per pixel, twice what the RGB_565 options use.
	 */
	public DisplayImageOptions DIO_4 = new DisplayImageOptions.Builder()
											.imageScaleType(ImageScaleType.NONE)
											.bitmapConfig(Bitmap.Config.ARGB_8888)
											.cacheInMemory(true)
											.cacheOnDisk(true)
											.displayer(new SimpleBitmapDisplayer())
											.build();
	//end for init image loader
	
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onCreate() {
    	super.onCreate();    
		
        // Runs the loader setup once per process before any activity can ask for an image, passing
        // the application context.
        initImageLoader(getApplicationContext());    	
    }

	public static void initImageLoader(Context context) 
	{	
		// Uses five loader threads at one step below normal priority. The memory cache keeps only
		// one decoded size per image URI and holds weak references, so entries can be reclaimed.
		// Images written to disk are capped at 480 by 800 with no extra processor, and cache files
		// are named by the MD5 hash of the URI.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.threadPoolSize(5)		
				.denyCacheImageMultipleSizesInMemory()								
				.memoryCache(new WeakMemoryCache())
				.diskCacheExtraOptions(480, 800, null)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.build();		 		
		// ImageLoader is a process-wide singleton, so this init must happen before any display
		// call made through it.
		ImageLoader.getInstance().init(configuration);
    }
	
	// use an AtomicInteger to generate sequentially increasing unique IDs
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	/**
	 * Generate a view ID value. This value will not collide with
	 * ID values generated at build time by aapt for R.id.
	 * 
	 * @return a generated ID value
	 */
	public static int generateViewId() {
		// Retries until compareAndSet succeeds, so two threads racing on the same value never both
		// return it. Each call returns the current value and stores the next one.
		for (;;) {
			final int result = sNextGeneratedId.get();
			// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
			int newValue = result + 1;
			// Example: when the counter holds 0x00FFFFFF, that value is returned and the counter
			// wraps to 1, so results stay within 1 to 0x00FFFFFF.
			if (newValue > 0x00FFFFFF)
				newValue = 1; // Roll over to 1, not 0.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}
	
	public int stateNetworkConn = 0;		
	
	public int getStateNetworkConn(){
		return stateNetworkConn;
	}
	
	public void setStateNetworkConn(int mConnState) {
		stateNetworkConn = mConnState;
	}
	
	public boolean isEdit = false;
	public boolean getIsEdit(){
		return isEdit;
	}
	
	public void setIsEdit(boolean isEditing) {
		isEdit = isEditing;
	}
	
	/**
	 * SettingActivity stores its version-check result here. The field is empty until a setter
	 * call.
	 */
	String mLastestServerAppVersion = "";

    public String getLastestServerAppVersion(){
		return mLastestServerAppVersion;
	}
    
	public void setLastestServerAppVersion(String mLastestServer) {
	    mLastestServerAppVersion = mLastestServer;
	}
	
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    
    /**
     * Synchronized because the HashMap is not thread-safe. The first request for each TrackerName
     * creates the tracker and later requests return the cached one, so at most one tracker exists
     * per name. Any name other than APP_TRACKER or GLOBAL_TRACKER takes the else branch and gets
     * the ecommerce configuration.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(PROPERTY_ID);
            } else {
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }
}
