/*
 * Shows one downloaded catalog as swipeable WebView pages, with a thumbnail strip, a seek bar and
 * an index list kept in step through mCurrentPage. At startup, an offline device needs a local
 * library row for mClassSource and then parses the stored page.xml. An online device fetches the
 * library list, upserts each entry into the local database, and then prompts to download this
 * class, parses it, or offers an update when the server version is newer. Downloads write a zip
 * under the files directory; DecompressFile unzips it, records the version on success and reparses
 * page.xml, which rebuilds the three adapters from mItemContentViewList.
 */
package com.ralrelia.ecatalog.sclass;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralrelia.ecatalog.sclass.adapter.AdapterIndex;
import com.ralrelia.ecatalog.sclass.db.OpenHelperDBLibrary;
import com.ralrelia.ecatalog.sclass.impl.GAActivity;
import com.ralrelia.ecatalog.sclass.items.ItemContentView;
import com.ralrelia.ecatalog.sclass.items.ItemLibrary;
import com.ralrelia.ecatalog.sclass.items.ItemUpdate;
import com.ralrelia.ecatalog.sclass.utils.AsyncTask;
import com.ralrelia.ecatalog.sclass.utils.Decompress;
import com.ralrelia.ecatalog.sclass.utils.FileStorage;
import com.ralrelia.ecatalog.sclass.utils.Interlock;
import com.ralrelia.ecatalog.sclass.utils.MyViewPager;
import com.ralrelia.ecatalog.sclass.utils.TapAwareRelativeLayout;
import com.ralrelia.ecatalog.sclass.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ContentViewActivity extends GAActivity{

	/**
	 * Set to this activity in setLayout; file paths under getFilesDir are built from it.
	 */
	Context mContext;

	AppApplication mAA;

	/**
	 * The "prefs" file, which holds is_first and is_auto_class_update.
	 */
	SharedPreferences mPreference;
	
	/**
	 * Shared by setInit and setLibsData; each opens the library database, queries by source, and
	 * then closes the cursor and the database.
	 */
	Cursor mCursor ;

	LayoutInflater inflater; 

	/**
	 * One entry per page element of page.xml, filled by parseContentView on a background thread.
	 * Every adapter, the seek bar range and the index list read it, so a position in this list is
	 * a page index.
	 */
	ArrayList<ItemContentView> mItemContentViewList = new ArrayList<ItemContentView>();
	/**
	 * Filled by the library parser in InterlockLibs and handed to setLibsData, which also reads
	 * the current class's entry from it by index.
	 */
	ArrayList<ItemLibrary> mTempLibraryList = new ArrayList<ItemLibrary>();

	/**
	 * Thumbnail strip that moves with the seek bar; pager below holds the full pages.
	 */
	ViewPager pager_pagemap;

	PagemapPagerAdapter mPagemapPagerAdapter;

	MyViewPager pager;
	private ContentPagerAdapter mContentPagerAdapter;

	ListView lv_index;
	LinearLayout ll_pagemap;
	FrameLayout fl_topbar,fl_bottombar;
	FrameLayout fl_top_index;
	SeekBar sb_view;
	ToggleButton tb_pagemap,tb_index;
	TextView tv_page_title;
	TextView tv_index_title;
	ImageView iv_install_bg;
	ImageButton ib_setting;

	ImageButton ib_cover;
	ImageButton ib_test;
	
	TextView tv_title;
	
	AdapterIndex mAdapterIndex;

	/**
	 * Library entry whose source equals mClassSource. It stays an empty ItemLibrary until
	 * setLibsData finds the match, and DecompressFile reads its source and ver to record the
	 * downloaded version.
	 */
	ItemLibrary mCurrentItem = new ItemLibrary();


	Interlock mInterlockContentView;
	Interlock mInterlockLibs;
	Interlock mInterlockUpdate;

	MenuItem mMenuItem;

	private Handler handler;

	OpenHelperDBLibrary mOpenHelperDBLibrary;
	
	/**
	 * Entries parsed from the update response; only the first one's filename is used to name the
	 * update package.
	 */
	ArrayList<ItemUpdate> mItemUpdateList = new ArrayList<ItemUpdate>();
	/**
	 * Zero-based page index shared by the main pager, thumbnail strip, seek bar and index list.
	 */
	int mCurrentPage = 0;

	/**
	 * True while the top and bottom bars are visible; showNavi flips it.
	 */
	boolean is_show_navi = false;
	boolean is_top_index = false;
	/**
	 * Re-read from preferences on each resume; when false, a newer server version is not offered.
	 */
	boolean is_auto_class_update = true;
	/**
	 * Loaded in setLayout, cleared in setInit and written back in onPause.
	 */
	boolean is_first = true;

	/**
	 * Cached by setInit and refreshed in xmlParseAsync; downloadClassAlert checks this cached
	 * value, not a fresh one.
	 */
	int mConnectType = 0;
	
	/**
	 * Folder name under getFilesDir and the key of this class's row in the library database, both
	 * taken from a string resource.
	 */
	String mClassSource = "";
	String mClassName = "";

	GestureDetector mGestureDetector;
	
	/**
	 * setLayout must run before setInit, because setInit uses the views, preferences and database
	 * helper that setLayout creates.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_view);
		setLayout();
		setInit();
	}
	
	@Override
	public void onResume()
	{
		// Read before the base call on every resume, so a change made in the settings screen
		// applies once the user returns.
		is_auto_class_update = mPreference.getBoolean("is_auto_class_update", true);
		super.onResume();
	}

	@Override
	public void onPause()
	{
		// Only is_first is saved here; commit writes it synchronously.
		SharedPreferences.Editor edit = mPreference.edit();
		edit.putBoolean("is_first", is_first);
		edit.commit();
		super.onPause();
	}

	/**
	 * Chooses the offline or online path, then resets the navigation UI to hidden with the index
	 * and thumbnail panels closed.
	 */
	public void setInit() {
		mConnectType = Utils.getConnectivityStatus(ContentViewActivity.this);
		
		if( mConnectType == Utils.TYPE_NOT_CONNECTED )
		{
			// Offline, content can only come from disk, so a library row for this class must
			// already exist.
			try {

				mOpenHelperDBLibrary.open();
				mCursor = mOpenHelperDBLibrary.getColumnSource(mClassSource);
				// No row means the class was never registered locally; notConnectedAlert then
				// offers only to close the activity.
				if( mCursor == null || mCursor.getCount() == 0)
				{	
					notConnectedAlert();
				}
				else
				{
					iv_install_bg.setVisibility(View.GONE);
					// A row exists, so the install background is hidden and page.xml is parsed
					// from the files directory.
					new xmlParseAsync().execute();
					Toast.makeText(ContentViewActivity.this, getString(R.string.msg_7), Toast.LENGTH_SHORT).show();
				}
				mCursor.close();
				mOpenHelperDBLibrary.close();

			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}
		else {
			// Online, the library list is fetched first; setLibsData later decides whether to
			// download, parse or offer an update.
			InterlockLibs();
		}

		// showNavi toggles, so setting the flag to true first makes the next call hide the bars
		// and leave the flag false.
		is_show_navi = true;
		showNavi();


		// Keeps two pages on each side of the current one alive, so nearby WebViews are not
		// rebuilt on every swipe.
		pager.setOffscreenPageLimit(2);

		fl_top_index.setVisibility(View.GONE);
		tb_index.setChecked(false);

		sb_view.setProgress(0);
		
		pager_pagemap.setPageMargin(20);
		pager_pagemap.setPageMarginDrawable(R.color.TRANSPARENCY);
		pager_pagemap.setHorizontalFadingEdgeEnabled(true);
		pager_pagemap.setFadingEdgeLength(20);

		ll_pagemap.setVisibility(View.GONE);
		tb_pagemap.setChecked(false);
		
	
		// Only clears the flag; onPause then stores false.
		if(is_first)
		{
			is_first = false;
		}

	}

	/**
	 * Reads resources and preferences, binds views, creates the gesture detector, database helper
	 * and shared download dialog, and wires the listeners that keep the page widgets in sync.
	 */
	public void setLayout() 
	{	
		mContext = this;
		
		mClassSource = getString(R.string.app_class_source);
		mClassName = getString(R.string.app_name);

		mAA = (AppApplication) getApplicationContext();
		mPreference = this.getSharedPreferences("prefs", MODE_PRIVATE);
		is_first = mPreference.getBoolean("is_first", true);
		
		pager = (MyViewPager) findViewById(R.id.pager);
		lv_index = (ListView) findViewById(R.id.lv_index);
		fl_topbar = (FrameLayout) findViewById(R.id.fl_topbar);
		fl_bottombar = (FrameLayout) findViewById(R.id.fl_bottombar);
		fl_top_index = (FrameLayout) findViewById(R.id.fl_top_index);
		ll_pagemap = (LinearLayout) findViewById(R.id.ll_pagemap);
		tv_title = (TextView) findViewById(R.id.tv_title);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		tb_index = (ToggleButton) findViewById(R.id.tb_index);
		tb_pagemap = (ToggleButton) findViewById(R.id.tb_pagemap);
		sb_view = (SeekBar) findViewById(R.id.sb_view);
		pager_pagemap = (ViewPager) findViewById(R.id.pager_pagemap);
		tv_index_title = (TextView) findViewById(R.id.tv_index_title);
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);

		iv_install_bg = (ImageView) findViewById(R.id.iv_install_bg);
		ib_setting = (ImageButton) findViewById(R.id.ib_setting);

		mGestureDetector = new GestureDetector(this, new SimpleGestureListener());
		mOpenHelperDBLibrary = new OpenHelperDBLibrary(this);
		// Created once here because both download tasks reuse this dialog and set its max and
		// progress from their worker threads.
		mDialogDownload = new ProgressDialog(this);

		// Selecting a page moves the seek bar. Its change listener then calls changeSlider, which
		// moves the thumbnail strip and refreshes the titles.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrentPage = position;

				sb_view.setProgress(mCurrentPage);

			}

			@Override
			public void onPageScrolled(int position, float positionOffest,
					int positionOffsetPixels) {
				// Any scroll while the bars are shown hides them, because showNavi hides when
				// is_show_navi is true.
				if( is_show_navi ){
					showNavi();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
		});
		
		pager_pagemap.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Swiping the thumbnail strip updates the shared page index and seek bar, but it
				// does not move the main pager.
				mCurrentPage = position;

				sb_view.setProgress(mCurrentPage);
				
			}
			@Override
			public void onPageScrolled(int position, float positionOffest,
					int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		sb_view.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// This also fires for programmatic setProgress calls, so jumpToPage and the pager
				// listeners reach changeSlider through here.
				changeSlider(progress);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Starting a drag closes the index panel and opens the thumbnail strip, so the two
				// panels stay mutually exclusive.
				fl_top_index.setVisibility(View.GONE);
				tb_index.setChecked(false);

				ll_pagemap.setVisibility(View.VISIBLE);
				tb_pagemap.setChecked(true);
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		lv_index.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{	
				// AdapterIndex is built from mItemContentViewList, so a row position is the page
				// index.
				mCurrentPage = position;
				jumpToPage(mCurrentPage);
			}
		});

	}

	/**
	 * Toggles the bars. Hiding also closes the index and thumbnail panels and unchecks both
	 * toggles, while showing reveals only the two bars and leaves the panels closed.
	 */
	public void showNavi() {
		if (is_show_navi) {

			is_show_navi = false;
			fl_topbar.setVisibility(View.GONE);
			fl_bottombar.setVisibility(View.GONE);
			fl_top_index.setVisibility(View.GONE);

			ll_pagemap.setVisibility(View.GONE);
			tb_index.setChecked(false);
			tb_pagemap.setChecked(false);
		} else {
			is_show_navi = true;
			fl_topbar.setVisibility(View.VISIBLE);
			fl_bottombar.setVisibility(View.VISIBLE);
		}		
	}

	/**
	 * Follows the toggle's checked state; opening the index closes the thumbnail strip and
	 * unchecks its toggle.
	 */
	public void showTopIndex() {
		
		if( tb_index.isChecked() ){
			fl_top_index.setVisibility(View.VISIBLE);	
			ll_pagemap.setVisibility(View.GONE);
			tb_pagemap.setChecked(false);
		}
		else {
			fl_top_index.setVisibility(View.GONE);
		}

	}

	/**
	 * Mirror of showTopIndex: opening the thumbnail strip closes the index panel.
	 */
	public void setPageMap() {
		if( tb_pagemap.isChecked() ){
			ll_pagemap.setVisibility(View.VISIBLE);
			fl_top_index.setVisibility(View.GONE);
			tb_index.setChecked(false);
		}
		else
			ll_pagemap.setVisibility(View.GONE);

	}

	/**
	 * Moves only the thumbnail strip and sets the index and page titles for the given position. An
	 * empty list skips the titles; an out-of-range position, such as 10 in a 10-page list, shows a
	 * dialog that finishes the activity.
	 */
	public void changeSlider(int position){

		mCurrentPage = position;
		pager_pagemap.setCurrentItem(position, true);

		try {

			if( mItemContentViewList.size()<= 0)
			{
			}else {	
				tv_index_title.setText(mItemContentViewList.get(mCurrentPage).getindextitle().toString());
				tv_page_title.setText(mItemContentViewList.get(mCurrentPage).getpagetitle().toString());
			}
			
		} 
		catch (IndexOutOfBoundsException e1) 
		{
			new AlertDialog.Builder(ContentViewActivity.this).setMessage(R.string.lib_msg_16)
				.setPositiveButton(getString(R.string.msg_yes) , new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
				}
			}).show();
		}

	}

	/**
	 * Moves the main pager and syncs the seek bar, whose listener then moves the thumbnail strip;
	 * both panels are closed afterwards.
	 */
	public void jumpToPage(int position){

		mCurrentPage = position;
		pager.setCurrentItem(mCurrentPage, true);

		sb_view.setProgress(mCurrentPage);

		ll_pagemap.setVisibility(View.GONE);
		tb_pagemap.setChecked(false);

		fl_top_index.setVisibility(View.GONE);


		tb_index.setChecked(false);
	}

	/**
	 * Dispatches clicks by view id. Every branch except settings also logs an analytics event
	 * through setGAEvent after acting.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {

		case R.id.ib_back:
			openLibraryApp();
			
			setGAEvent(getString(R.string.ana_cate_1), getString(R.string.ana_cate_1_1), "");
			
			break;

		case R.id.ib_setting:
			goIntentSetting();
			break;
		
		case R.id.tb_index:
			showTopIndex();
			
			setGAEvent(getString(R.string.ana_cate_1), getString(R.string.ana_cate_1_2), "");
			
			break;
			
		case R.id.ib_cover:
			
			// Page index 1 is the cover target; no jump happens when it is already current.
			if(mCurrentPage != 1 ){
				jumpToPage(1);
			}
			setGAEvent(getString(R.string.ana_cate_1), getString(R.string.ana_cate_1_3), "");
			
			break;
			

		case R.id.tb_pagemap:
			setPageMap();
			
			setGAEvent(getString(R.string.ana_cate_1), getString(R.string.ana_cate_1_5), "");
			
			break;
			
		case R.id.ib_share:
		
			// Share link is a fixed base, then the class source with underscores replaced by
			// hyphens, then the current page's page_html; for example "a_b" becomes "a-b".
			String temp = mClassSource.replace("_", "-");
			
			goIntentShare("http://ecatalog-server.example/ecatalogue/contents3/"
						+ temp
						+ mItemContentViewList.get(mCurrentPage).getpage_html());

			setGAEvent(getString(R.string.ana_cate_1), getString(R.string.ana_cate_1_4), "");
			
			break;
		}
	}

	/**
	 * Passes a type of "1" and the link to ShareActivity. onActivityResult has no case for this
	 * request code, so the result is ignored.
	 */
	public void goIntentShare(String url) {
		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra("type", "1");
		intent.putExtra("url", url);
		startActivityForResult(intent, 1003);
	}

	public void goIntentGuide() {
		Intent intent = new Intent(this, GuideActivity.class);
		startActivity(intent);
	}

	public void goIntentSetting() {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivityForResult(intent, 1004);
	}

	/**
	 * Handles results from the page picker request and from settings. Any other request code falls
	 * through with no action.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 1001:
			if (resultCode == RESULT_OK) 
			{
				// "sp" carries a one-based page number, so "5" selects pager index 4.
				String sp = data.getStringExtra("sp");
				pager.setCurrentItem(Integer.parseInt(sp)-1, true);
			}
			break;
			
		case 1004:
			if (resultCode == RESULT_OK) 
			{
				String sp = data.getStringExtra("sp");

				// The settings screen's "sp" value picks the action: "11" shares the current page,
				// "1111" asks to delete and redownload the class.
				if( sp.equals("11") )
				{
					String temp = mClassSource.replace("_", "-");
					
					goIntentShare("http://ecatalog-server.example/ecatalogue/contents3/"
								+ temp
								+ mItemContentViewList.get(mCurrentPage).getpage_html());
					
				}
				else if( sp.equals("1111") )
				{
					redownloadClassAlert();
				}
				
			}
			break;
		}

	}

	/**
	 * Parses page.xml off the UI thread; onPostExecute then builds all three adapters on the UI
	 * thread from the filled list.
	 */
	private class xmlParseAsync extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {

			parseContentView(mClassSource, "page.xml");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			if( mItemContentViewList.size() != 0)
			{

				mContentPagerAdapter = new ContentPagerAdapter();
				pager.setAdapter(mContentPagerAdapter);
				// The title is a contents attribute copied into every page entry, so the first
				// entry carries it.
				tv_title.setText(mItemContentViewList.get(0).gettitle().toString());
				
				mPagemapPagerAdapter = new PagemapPagerAdapter();
				pager_pagemap.setAdapter(mPagemapPagerAdapter);

				mAdapterIndex		= new AdapterIndex( ContentViewActivity.this , R.layout.item_index , mItemContentViewList);
				lv_index.setAdapter(mAdapterIndex);
				// With a maximum of size minus one, progress equals page index; for example, 12
				// pages give 0 to 11.
				sb_view.setMax( mItemContentViewList.size() - 1 );
			}
			else
			{
				// Nothing parsed means no usable local content. Connectivity is checked again
				// because it may have changed since setInit.
				mConnectType = Utils.getConnectivityStatus(ContentViewActivity.this);
				
				if( mConnectType == Utils.TYPE_NOT_CONNECTED )
				{
					notConnectedAlert();
				}
				else 
				{
					downloadClassAlert();
				}
			}
		}
		
		@Override
		protected void onCancelled() {
		}

		protected void onProgressUpdate(Void unused) {
		}
	}
	
	/**
	 * Pull-parser state machine. A start tag sets a flag, and the next TEXT event stores the text
	 * in the matching local and clears the flag. Each page end tag snapshots the current values
	 * into a new entry. Any exception, including a missing file, is only printed and leaves the
	 * list as far as it got.
	 */
	public void parseContentView(String pclass_name, String phtml) 
	{
		try {
			// Cleared first, so a reparse replaces the pages rather than appending to them.
			mItemContentViewList.clear();

			String idx = "";
			String title = "";
			String pdf	= "";
			String class_name = "";
			String ver = "";
			String pageid = "";
			String page_html = "";
			String indexid = "";
			String indextitle = "";
			String indeximg = "";
			String pagetitle = "";
			String pagemapimg = "";

			boolean isIdx = false;
			boolean istitle = false;
			boolean ispdf  = false;
			boolean isclass_name = false;
			boolean ispageid	= false;
			boolean ispage_html = false;
			boolean isindexid	= false;
			boolean isindextitle = false;
			boolean isindeximg	= false;
			boolean ispagetitle = false;
			boolean ispagemapimg	= false;

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

			factory.setNamespaceAware(true);

			XmlPullParser xpp = factory.newPullParser();


			// Reads getFilesDir/pclass_name/phtml, the folder that the zip unpacks into.
			String mPath = mContext.getFilesDir()+ File.separator + pclass_name +File.separator + phtml;

			File file = new File (mPath);
			FileInputStream fis = new FileInputStream(file);

			xpp.setInput(new InputStreamReader(fis));

			int parseEvent = xpp.getEventType();
			while (parseEvent != XmlPullParser.END_DOCUMENT) 
			{	

				// A fresh item is created on every event but added only at a page end tag, so only
				// those snapshots survive.
				ItemContentView mItemContentView = new ItemContentView();

				switch (parseEvent) {


				case XmlPullParser.START_TAG:

					if (xpp.getName().equals("contents")) 
					{

						// Attributes are read by position, so the contents element must list idx,
						// title, pdf and ver in that order.
						idx 		= xpp.getAttributeValue(0).toString();
						title 		= xpp.getAttributeValue(1).toString();
						pdf 		= xpp.getAttributeValue(2).toString();
						ver 		= xpp.getAttributeValue(3).toString();

					}


					if (xpp.getName().equals("page")) 
					{

					}


					if (xpp.getName().equals("pageid")) 
					{
						ispageid = true;
					}

					if (xpp.getName().equals("page_html")) 
					{
						ispage_html = true;
					}

					if (xpp.getName().equals("indexid")) 
					{
						isindexid = true;
					}

					if (xpp.getName().equals("indextitle")) 
					{
						isindextitle = true;
					}

					if (xpp.getName().equals("indeximg")) 
					{
						isindeximg = true;
					}

					if (xpp.getName().equals("pagemapimg")) 
					{
						ispagemapimg = true;
					}

					if (xpp.getName().equals("pagetitle")) 
					{
						ispagetitle = true;
					}


					break;

				case XmlPullParser.END_TAG:

					if (xpp.getName().equals("page")) 
					{

						mItemContentView.setidx(idx);
						mItemContentView.settitle(title);
						mItemContentView.setclass_name(class_name);
						mItemContentView.setver(ver);
						mItemContentView.setpdf(pdf);
						mItemContentView.setpageid(pageid);
						mItemContentView.setpage_html(page_html);
						mItemContentView.setindexid(indexid);
						mItemContentView.setindextitle(indextitle);
						mItemContentView.setindeximg(indeximg);
						mItemContentView.setpagetitle(pagetitle);
						mItemContentView.setpagemapimg(pagemapimg);

						// Only pageid and page_html are reset. Index and thumbnail fields carry
						// over, so a page without its own indextitle gets the previous page's
						// value.
						pageid = "";
						page_html = "";

						mItemContentViewList.add(mItemContentView);

					}

					break;

				// A flag is consumed by the first TEXT event after its start tag, so an empty
				// element takes whatever text, such as whitespace, comes next.
				case XmlPullParser.TEXT:

					if (isIdx) {
						idx = xpp.getText().toString();
						isIdx = false;
					}
					if (istitle) 
					{
						title = xpp.getText().toString();
						istitle = false;
					}
					if (ispdf) 
					{
						pdf = xpp.getText().toString();
						ispdf = false;
					}
					if (isclass_name) 
					{
						class_name = xpp.getText().toString();
						isclass_name = false;
					}
					if (ispageid) 
					{
						pageid = xpp.getText().toString();
						ispageid = false;
					}

					if (ispage_html) 
					{
						page_html = xpp.getText().toString();		
						ispage_html = false;
					}

					if (isindexid) 
					{
						indexid = xpp.getText().toString();
						isindexid = false;
					}

					if (isindextitle) 
					{
						indextitle = xpp.getText().toString();
						isindextitle = false;
					}

					if (isindeximg) 
					{
						indeximg = xpp.getText().toString();
						isindeximg = false;
					}

					if (ispagetitle) 
					{
						pagetitle = xpp.getText().toString();
						ispagetitle = false;
					}

					if (ispagemapimg) 
					{
						pagemapimg = xpp.getText().toString();
						ispagemapimg = false;
					}

					break;
				}

				parseEvent = xpp.next();
			}
			fis.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * Requests the library list with no parameters through Interlock. parsingData turns each class
	 * element into an ItemLibrary in mTempLibraryList, successInterlock passes that list to
	 * setLibsData, and a failure leaves the screen as it is.
	 */
	public void InterlockLibs() 
	{
		ArrayList<NameValuePair> mNameValuePairs = new ArrayList<NameValuePair>();
		
		mInterlockLibs = new Interlock(this, mNameValuePairs, 
				"http://ecatalog-server.example/ecatalogue/api/library.php"
		) {

			public void parsingData(InputStream is) 
			{
				try {

					String idx 			= "";
					String class_name 	= "";
					String  source 		= "";
					String  cover_img 	= "";
					String  cover_shadow_img = "";
					String  ver 		= "";
					String  is_show 	= "";
					String	is_new 		= "";
					String	class_type 		= "";
					String	library_order 		= "";
					String  capacity	= "";

					boolean isidx 		= false;
					boolean isclass_name 	= false;
					boolean issource 		= false;
					boolean iscover_img 	= false;
					boolean iscover_shadow_img 	= false;
					boolean isver 		= false;
					boolean isis_show 		= false;
					boolean isis_new 		= false;
					boolean isclass_type 		= false;
					boolean islibrary_order 		= false;
					boolean iscapacity 		= false;

					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

					XmlPullParser parser = factory.newPullParser();

					parser.setInput(new InputStreamReader(is));

					int parseEvent = parser.getEventType();
					while (parseEvent != XmlPullParser.END_DOCUMENT) {

						// As in parseContentView, a new item is created per event, but only the
						// one built at a class end tag is kept.
						ItemLibrary mItemLibrary = new ItemLibrary();


						switch (parseEvent) {
						case XmlPullParser.START_TAG:

							if (parser.getName().equals("idx")) 
								isidx = true;

							if (parser.getName().equals("class_name")) 
								isclass_name = true;

							if (parser.getName().equals("class_type")) 
								isclass_type = true;

							if (parser.getName().equals("source")) 
								issource = true;

							if (parser.getName().equals("cover_img")) 
								iscover_img = true;

							if (parser.getName().equals("cover_shadow_img")) 
								iscover_shadow_img = true;

							if (parser.getName().equals("ver")) 
								isver = true;

							if (parser.getName().equals("is_show")) 
								isis_show = true;

							if (parser.getName().equals("is_new")) 
								isis_new = true;

							if (parser.getName().equals("library_order")) 
								islibrary_order = true;
							
							if (parser.getName().equals("capacity")) 
								iscapacity = true;
							
							break;

						case XmlPullParser.END_TAG:


							if (parser.getName().equals("class")) 
							{
								mItemLibrary.setidx(idx);
								mItemLibrary.setclass_name(class_name);
								mItemLibrary.setclass_type(class_type);
								mItemLibrary.setcover_img(cover_img);
								mItemLibrary.setcover_shadow_img(cover_shadow_img);
								mItemLibrary.setsource(source);
								mItemLibrary.setver(ver);
								mItemLibrary.setlibrary_order(library_order);
								mItemLibrary.setis_show(is_show);
								mItemLibrary.setis_new(is_new);
								// The server list has no download version, so "0" is the default;
								// setLibsData replaces it with the stored value when a row already
								// exists.
								mItemLibrary.setdownload_ver("0");
								mItemLibrary.setcapacity(capacity);

								mTempLibraryList.add(mItemLibrary);

								// source is not reset here, so a class element without one
								// inherits the previous class's source.
								idx = "";
								class_name = "";
								class_type = "";
								library_order = "";
								cover_img = "";
								cover_shadow_img = "";

								ver = "";
								is_show = "";
								is_new  = "";
								capacity = "";

							}
							break;


						case XmlPullParser.TEXT:

							if (isidx) {

								idx = parser.getText();
								isidx = false;

							}

							if (isclass_name) 
							{

								class_name = parser.getText();
								isclass_name = false;
							}

							if (issource) 
							{
								source = parser.getText();
								issource = false;
							}

							if (iscover_img) 
							{
								cover_img = parser.getText();
								iscover_img = false;
							}

							if (iscover_shadow_img) 
							{
								cover_shadow_img = parser.getText();
								iscover_shadow_img = false;
							}

							if (isver) 
							{
								ver = parser.getText();
								isver = false;
							}

							if (isis_show) 
							{
								is_show = parser.getText();
								isis_show = false;
							}

							if (isis_new) 
							{
								is_new = parser.getText();
								isis_new = false;
							}

							if (isclass_type) 
							{
								class_type = parser.getText();
								isclass_type = false;
							}

							if (islibrary_order) 
							{
								library_order = parser.getText();
								islibrary_order = false;
							}

							if (iscapacity) 
							{
								capacity = parser.getText();
								iscapacity = false;
							}
							
							break;
						}

						parseEvent = parser.next();
					}

				} catch (Exception e) {
					e.printStackTrace();
					
				} 
			}

			
			public void successInterlock() 
			{
				setLibsData(mTempLibraryList);
			}

			
			public void failInterlock(String message) 
			{

			}

		};

		mInterlockLibs.interlock();	


	}

	/**
	 * Fetches the update list for class pclass at the installed version ver, then downloads the
	 * first package it names.
	 */
	public void InterlockUpdate(final String pclass , final String ver) 
	{
		// Cleared before the request so a stale package name cannot be reused.
		mItemUpdateList.clear();
		
		ArrayList<NameValuePair> mNameValuePairs = new ArrayList<NameValuePair>();
		
		mInterlockUpdate = new Interlock(this, mNameValuePairs, 
				"http://ecatalog-server.example/ecatalogue/data/update/" + pclass + "/update_file.php?ver=" + ver
		) {

			
			public void parsingData(InputStream is) 
			{
				try {

					String  		filename = "";
					String  		filesize = "";
					String 		 	status = "0";
					
					boolean  		isfilename = false;
					boolean  		isfilesize = false;

					XmlPullParserFactory 
					factory = XmlPullParserFactory.newInstance();
					XmlPullParser 
					parser = factory.newPullParser();
					parser.setInput(new InputStreamReader(is));
					
					// Each dict holds string values in order. First string: status "0" becomes "1"
					// and marks the filename. Second string: status is "1" with no flag set, so it
					// marks the size. The size text resets status to "0", ready for the next dict.
					int parseEvent = parser.getEventType();
					while (parseEvent != XmlPullParser.END_DOCUMENT) 
					{
						ItemUpdate mItemUpdate = new ItemUpdate();

						switch (parseEvent) 
						{
							case XmlPullParser.START_TAG:
								if (parser.getName().equals("string")) 
								{
									// Checked before the next if; once isfilename is set, the
									// second condition fails on the same tag, so one string never
									// marks both fields.
									if( status.equals("0") && !isfilename && ! isfilesize )
									{	
										status = "1";
										isfilename = true;
									}
									if( status.equals("1") && !isfilename && ! isfilesize )
									{	
										isfilesize = true;

									}
								}
								break;
								
							case XmlPullParser.END_TAG:
								// The dict end tag closes one update entry, and both fields are
								// cleared for the next one.
								if (parser.getName().equals("dict")) 
								{
									
									mItemUpdate.setfilename(filename);
									mItemUpdate.setfilesize(filesize);

									filename = "";
									filesize = "";

									mItemUpdateList.add(mItemUpdate);
								}
							break;

							case XmlPullParser.TEXT:
								if (isfilename) 
								{
									filename = parser.getText();	
									isfilename = false;
								}
								if (isfilesize) 
								{
									filesize = parser.getText();
									isfilesize = false;
									status = "0";
								}
							break;
						}
						
						parseEvent = parser.next();
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
			
			
			public void successInterlock() 
			{
				if( mItemUpdateList.size() != 0)
				{
					// The package name is the filename without ".zip"; for example, "abc.zip"
					// gives "abc", which names the folder and zip used by updateContents.
					String temp = mItemUpdateList.get(0).getfilename().toString().replace(".zip", "");
					
					updateContents(temp);

				}
			}
			
			public void failInterlock(String message) 
			{

			}
			
		};
		
		mInterlockUpdate.interlock();	

	}

	/**
	 * Upserts every library entry into the database keyed by source, keeping each row's stored
	 * download version. For this activity's class, it then prompts for a download, or parses the
	 * local content and possibly offers an update.
	 */
	public void setLibsData(ArrayList<ItemLibrary> list)
	{
		for( int i = 0 ; i < list.size() ; i ++ )
		{

			try {

				mOpenHelperDBLibrary.open();
				mCursor = mOpenHelperDBLibrary.getColumnSource(list.get(i).getsource().toString());
				String mDownVer = "0";

				// A new row is inserted with download version "0" from the parser.
				if( mCursor == null || mCursor.getCount() == 0)
				{
					mOpenHelperDBLibrary.insertColumn(
							list.get(i).getidx().toString(), 
							list.get(i).getclass_type().toString(),
							list.get(i).getclass_name().toString(),
							list.get(i).getsource().toString(),
							list.get(i).getcover_img().toString(),
							list.get(i).getcover_shadow_img().toString(),
							list.get(i).getver().toString(),
							list.get(i).getlibrary_order().toString(),
							list.get(i).getis_show().toString(),
							list.get(i).getis_new().toString(),
							list.get(i).getdownload_ver().toString(),
							list.get(i).getcapacity().toString()
							);	
				}
				else 
				{
					if( mCursor.getCount() > 0)
					{
						// An existing row keeps its download version, which is copied into the
						// entry and used for the update row and the checks below.
						String temp = mCursor.getString(mCursor.getColumnIndex("download_ver"));
						
						list.get(i).setdownload_ver(temp);
						mDownVer = temp;
						
						mOpenHelperDBLibrary.updateColumn(
								list.get(i).getidx().toString(), 
								list.get(i).getclass_type().toString(),
								list.get(i).getclass_name().toString(),
								list.get(i).getsource().toString(),
								list.get(i).getcover_img().toString(),
								list.get(i).getcover_shadow_img().toString(),
								list.get(i).getver().toString(),
								list.get(i).getlibrary_order().toString(),
								list.get(i).getis_show().toString(),
								list.get(i).getis_new().toString(),
								temp,list.get(i).getcapacity().toString()
						);
					}
				}
				

				
				// Only the entry for this activity's class drives the UI.
				if( list.get(i).getsource().toString().equals(mClassSource) )
				{
					mCurrentItem = mTempLibraryList.get(i);
					
					// Final copy so the update dialog's listener can pass the installed version to
					// InterlockUpdate.
					final String temp = mDownVer;
					
					
					
					
					// A value of "0", written on insert and by DeleteAllFile, means the class was
					// never downloaded, so the install background and download prompt are shown.
					if( Float.parseFloat(temp) <= 0)
					{
						iv_install_bg.setVisibility(View.VISIBLE);
						
						downloadClassAlert();
					}
					else 
					{
						
						iv_install_bg.setVisibility(View.GONE);

						new xmlParseAsync().execute();
						
						// Versions are compared as floats; for example, "1.10" parses to 1.1,
						// which is lower than "1.9".
						float mThisVersion = Float.parseFloat(mDownVer);
						float mLastestVer = Float.parseFloat( list.get(i).getver().toString() );
						
						if( mLastestVer > mThisVersion )
						{
							if( is_auto_class_update ) 
							{
								new AlertDialog.Builder(this).setMessage(getString(R.string.app_name) + getString(R.string.msg_updated) )
								.setPositiveButton(R.string.msg_yes, 
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) 
										{
											
											InterlockUpdate(mClassSource , temp);
											
											setGAEvent(getString(R.string.ana_cate_2), getString(R.string.ana_cate_2_12), mClassName);
											
										}
									})
								.setNegativeButton(R.string.msg_no,
								new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) 
										{
											// Declining the update still shows the installed
											// content.
											iv_install_bg.setVisibility(View.GONE);
											new xmlParseAsync().execute();
										}
									}
								).show();
							}
						}
					}
				}
				
				// Runs for every entry, closing what this iteration opened.
				mCursor.close();
				mOpenHelperDBLibrary.close();

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Asks for confirmation before downloading the whole class into its folder.
	 */
	DialogInterface.OnClickListener DownClick = new DialogInterface.OnClickListener() 
	{
		@Override
		public void onClick(DialogInterface dialog, int whichButton)
		{
			new AlertDialog.Builder(ContentViewActivity.this).setMessage( mClassName +" " + getString(R.string.msg_download_lib)  )
			.setPositiveButton(getString(R.string.msg_yes) , 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {

							downloadContents(mClassSource);
						}
					}).setNegativeButton( getString(R.string.msg_no) , null).show();
		}
	};
	
	/**
	 * Deletes the class folder; DeleteAllFile also resets the stored download version to "0".
	 */
	DialogInterface.OnClickListener DelClick = new DialogInterface.OnClickListener() 
	{
		@Override
		public void onClick(DialogInterface dialog, int whichButton)
		{
			String mPath = mContext.getFilesDir() + File.separator + mClassSource + File.separator;
			
			DeleteAllFile(mPath);
		}
	};
	
	/**
	 * One WebView per page, loading that page's local HTML. The two fields hold only the most
	 * recently instantiated page's views.
	 */
	private class ContentPagerAdapter extends PagerAdapter 
	{
		WebView mainContent;
		TapAwareRelativeLayout rl_content;

		@Override
		public int getCount() {
			return mItemContentViewList.size(); 
		}

		@Override
		public Object instantiateItem(View collection, final int position) {

			// page_html is appended directly after the class folder name, so it must begin with a
			// separator.
			String pathUrl = "file://"  + mContext.getFilesDir()+ File.separator + mClassSource
					+ mItemContentViewList.get(position).getpage_html().toString();
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.item_content_view, null);

			final ProgressBar pb = (ProgressBar) layout.findViewById(R.id.pb);
			mainContent = (WebView) layout.findViewById(R.id.wv);
			rl_content = (TapAwareRelativeLayout) layout.findViewById(R.id.rl_content);
			
			rl_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps on page index 1, the cover, do not toggle the bars.
					if(mCurrentPage!=1){
						showNavi();	
					}
				}
			});
			
			mainContent.getSettings().setJavaScriptEnabled(true);
			// Page scripts reach messageBridge through the name "android".
			mainContent.addJavascriptInterface(new messageBridge(), "android");

			mainContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			WebSettings webSettings = mainContent.getSettings();
			webSettings.setJavaScriptEnabled(true); // enable javascript
			webSettings.setUseWideViewPort(true);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setPluginState(WebSettings.PluginState.ON);
			webSettings.setLoadsImagesAutomatically(true);

			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(false);

			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			mainContent.loadUrl(pathUrl);

			mainContent.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {

					// The spinner is hidden from 90 percent on rather than waiting for 100.
					if (progress >= 90) {

						try {

							pb.setVisibility(View.GONE);
						} 
						catch (Exception e) 
						{

						}
					} 
					else 
					{
						pb.setVisibility(View.VISIBLE);
					}
				}

				// activate alert dialog
				public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
					new AlertDialog.Builder(ContentViewActivity.this)
					.setTitle("AlertDialog")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					}).setCancelable(false).create().show();
					return true;
				}
			});
			((ViewPager) collection).addView(layout, 0);

			return layout;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Receives messages from page scripts. Methods annotated with JavascriptInterface are
		 * called off the UI thread, so the page jump is posted with runOnUiThread.
		 */
		private class messageBridge {
			@JavascriptInterface
			public void  setMessage(String msg){

				if(msg.startsWith("playjump"))
				{
					// The first 11 characters are dropped, and the rest is a one-based page
					// number; a remainder of "7" jumps to index 6.
					final String temp = msg.substring(11);
					
					runOnUiThread  (new Runnable(){
				        public void  run(){

				        	jumpToPage(Integer.parseInt(temp)-1);
				        }
				    });
					
					
				}
				else if(msg.startsWith("playmovie"))
				{
					// The remainder after the first 11 characters is appended to the content base
					// address and handed to any app that views "video/mp4"; a missing handler is
					// caught and printed.
					String temp  = msg.substring(11);
					
					String mPath = "http://ecatalog-server.example/ecatalogue/contents3/" + temp;

					try
					{
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);

						intent.setDataAndType(Uri.parse(mPath), "video/mp4");
						startActivity(intent);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}

			}
		}

	}

	/**
	 * Thumbnail strip: each page's pagemapimg is loaded from the class's imgs folder with
	 * Universal Image Loader, and tapping a thumbnail jumps the main pager to that page.
	 */
	private class PagemapPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mItemContentViewList.size();
		}

		@Override
		public Object instantiateItem(View collection, final int position) {

			String pathUrl = "file://" + mContext.getFilesDir() + File.separator + mClassSource
					+ File.separator +  "imgs" + File.separator
					+ mItemContentViewList.get(position).getpagemapimg().toString(); 

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.item_pagemap, null);

			ImageView iv_pagemap = (ImageView) layout.findViewById(R.id.iv_pagemap);
			// This local container shadows the activity's ll_pagemap field; only the local one is
			// used here.
			LinearLayout ll_pagemap = (LinearLayout) layout.findViewById(R.id.ll_pagemap);

			ll_pagemap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpToPage(position);
				}
			});

			// The mAA.DIO_1 options come from the application object.
			ImageLoader.getInstance().displayImage( pathUrl, iv_pagemap , mAA.DIO_1, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
				{

				}
			});

			((ViewPager) collection).addView(layout, 0);

			return layout;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public float getPageWidth(int position) {
			// Each thumbnail takes 1/5 = 0.2 of the pager width, so five fit on screen.
			float nbPages = 5; // You could display partial page using a float
			return (1 / nbPages);
		}
	}

	/**
	 * A confirmed single tap toggles the bars; a double tap keeps the default handling.
	 */
	private final class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			showNavi();
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}
	}

	/**
	 * Shared by both download tasks. Its maximum is set to the response length and its progress to
	 * bytes written so far, both from the download thread.
	 */
	public ProgressDialog mDialogDownload;
	
	/**
	 * Downloads an update package named by params[0] with the shared progress dialog, then unzips
	 * it.
	 */
	private class downloadUpdateFileAsync extends
	AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {

			mDialogDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDialogDownload.setCancelable(false);
			mDialogDownload.setProgress(0);
			mDialogDownload.setMessage("Downloading Source Data");
			mDialogDownload.show();
			
		}

		@Override
		protected Void doInBackground(String... params) {
			
			downloadUpdateFiles(params[0]);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			mDialogDownload.dismiss();
			// The name is rebuilt from the first update entry, the same value successInterlock
			// passed in as params[0].
			String temp = mItemUpdateList.get(0).getfilename().toString();
			
			temp = temp.replace(".zip", "");
			
			 new DecompressFile().execute(temp);
			 
		}

		protected void onProgressUpdate(Void unused) 
		{
		}

		@Override
		protected void onCancelled() {
			mDialogDownload.dismiss();
		}
	}
	

	
	/**
	 * Downloads the full class zip and then unzips it into the files directory.
	 */
	private class DownloadFileAsync extends
	AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {

			mDialogDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDialogDownload.setCancelable(false);
			mDialogDownload.setProgress(0);
			mDialogDownload.setMessage("Downloading Source Data");
			mDialogDownload.show();
			
		}

		@Override
		protected Void doInBackground(String... params) {
			
			downloadFiles(params[0]);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			mDialogDownload.dismiss();
			 // Unzipping starts even when the download wrote nothing; DecompressFile then reparses
			 // whatever is on disk.
			 new DecompressFile().execute(mClassSource);
		}

		protected void onProgressUpdate(Void unused) 
		{
		}

		@Override
		protected void onCancelled() {
			mDialogDownload.dismiss();
		}
	}

	/**
	 * Unzips getFilesDir/name/name.zip into getFilesDir, deletes the zip, records the version only
	 * when unzipping succeeded, and always reparses page.xml.
	 */
	private class DecompressFile extends AsyncTask<String, Void, Void> {

		private ProgressDialog Dialog = new ProgressDialog(ContentViewActivity.this);
		public String mPath;
		boolean mUnzipped;

		@Override
		protected void onPreExecute() {
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setCancelable(false);
			Dialog.setMessage("Unzipping Source Data");
			Dialog.show();
		}
		
		@Override
		public Void doInBackground(String... params) 
		{
			mPath = mContext.getFilesDir() + File.separator
					+ params[0] + File.separator + params[0]+".zip";
			String location = mContext.getFilesDir() + File.separator;

			Decompress intDecom = new Decompress(mPath, location);
			mUnzipped = intDecom.unzip();

			return null;
		}

		@Override
		public void onPostExecute(Void result) 
		{
			if (mUnzipped)
				Toast.makeText(ContentViewActivity.this, getString(R.string.msg_download_complete), Toast.LENGTH_SHORT).show();

			File DelZipFile = new File(mPath);

			if( DelZipFile.exists() ){
				DelZipFile.delete();
			}
			
			// The recorded version is the server version of this activity's class, for both full
			// downloads and updates.
			String source = mCurrentItem.getsource().toString();
			String ver = mCurrentItem.getver().toString();

			try {

				mOpenHelperDBLibrary.open();
				if (mUnzipped)
					mOpenHelperDBLibrary.updateColumnDownloadVer(	source , ver);

			} catch (SQLException e) {
				Toast.makeText(ContentViewActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

			Dialog.dismiss();

			iv_install_bg.setVisibility(View.GONE);

			// Reparsing always runs; if the list stays empty, xmlParseAsync prompts for a download
			// again.
			new xmlParseAsync().execute();
			mOpenHelperDBLibrary.close();

		}

		@Override
		protected void onCancelled() {
			Dialog.dismiss();
		}

	}

	/**
	 * Runs on a background thread. It downloads source.zip into getFilesDir/source, which
	 * downloadContents creates first. If free space is at most the reported length, for example 50
	 * MB free for an 80 MB file, only a toast is shown and nothing is written.
	 */
	public void downloadFiles(String source) 
	{

		URL download_url;
		InputStream is = null;
		FileOutputStream fos = null;
		byte[] buf = new byte[1024];


		try {
			download_url = new URL(
					"http://ecatalog-server.example/ecatalogue/data/zips/"
							+ source + ".zip");

			is = download_url.openStream();

			// A second connection is opened only to read the content length.
			HttpURLConnection connection=(HttpURLConnection)download_url.openConnection();

			int fileSize=connection.getContentLength();

			long mFreeSize = FileStorage.getInternalFreeSpace( this );

			if(mFreeSize <= fileSize) {

				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ContentViewActivity.this, getString(R.string.msg_1), Toast.LENGTH_SHORT).show();
					}
				});
			} else 
			{
				String mPath = mContext.getFilesDir() + File.separator + source + File.separator
						+ source+".zip";

				File f = new File(mPath);

				mDialogDownload.setMax(fileSize);


				// createNewFile returns false when the file already exists, and then no data is
				// written.
				if (f.createNewFile()) {
					fos = new FileOutputStream(mPath);

					while (true) {

						int cnt = is.read(buf);
						if (cnt == -1)
							break;

						fos.write(buf, 0, cnt);
						fos.flush();

						// Progress is the file's size on disk, which fits the dialog maximum set
						// from the content length.
						mDialogDownload.setProgress((int) f.length());

					}
				}
			}
		} catch (MalformedURLException e) {

		} catch (IOException e) {

			e.printStackTrace();
			// An IO error removes the partial zip, so a later attempt starts with a fresh file.
			new File(mContext.getFilesDir() + File.separator + source + File.separator + source + ".zip").delete();
		} finally {

			try {

				if (is != null)
					is.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {

			}
		}

	}
	
	/**
	 * Same flow as downloadFiles, but fetches from the update package location; the zip and its
	 * folder both take the package name.
	 */
	public void downloadUpdateFiles(String source) 
	{

		URL download_url;
		InputStream is = null;
		FileOutputStream fos = null;
		byte[] buf = new byte[1024];


		try {
			download_url = new URL(
					"http://ecatalog-server.example/ecatalogue/data/update/all_data/"
							+ source + ".zip");

			is = download_url.openStream();

			HttpURLConnection connection=(HttpURLConnection)download_url.openConnection();

			int fileSize=connection.getContentLength();

			long mFreeSize = FileStorage.getInternalFreeSpace( this );

			if(mFreeSize <= fileSize) {

				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ContentViewActivity.this, getString(R.string.msg_1), Toast.LENGTH_SHORT).show();
					}
				});
			} else 
			{
				String mPath = mContext.getFilesDir() + File.separator + source + File.separator
						+ source+".zip";

				File f = new File(mPath);

				mDialogDownload.setMax(fileSize);


				if (f.createNewFile()) {
					fos = new FileOutputStream(mPath);

					while (true) {

						int cnt = is.read(buf);
						if (cnt == -1)
							break;

						fos.write(buf, 0, cnt);
						fos.flush();

						mDialogDownload.setProgress((int) f.length());

					}
				}
			}
		} catch (MalformedURLException e) {

		} catch (IOException e) {

			e.printStackTrace();
			new File(mContext.getFilesDir() + File.separator + source + File.separator + source + ".zip").delete();
		} finally {

			try {

				if (is != null)
					is.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {

			}
		}

	}

	
	/**
	 * Deletes the class folder off the UI thread, then starts a fresh download on the UI thread.
	 */
	private class deleteFileVersionAsync extends
	AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		public Void doInBackground(String... params) 
		{
			
			String mPath = mContext.getFilesDir() + File.separator + mClassSource + File.separator;
			
			DeleteAllFile( mPath );

			return null;
		}

		@Override
		public void onPostExecute(Void result) 
		{
			downloadContents(mClassSource );
		}

		@Override
		protected void onCancelled() {
		}

	}

	/**
	 * Deletes depth-first: nested folders are emptied and removed before the folder itself. It
	 * then always resets this class's stored download version to "0", even when the folder did not
	 * exist.
	 */
	public void DeleteAllFile(String path)
	{
		File fold = new File(path); 

		if(fold.exists())
		{
			File[] lists = fold.listFiles();

			int lists_leg = lists.length;

			for (int j = 0; j < lists_leg; j++) 
			{
				if(lists[j] != null)
				{
					if(lists[j].isDirectory())
						DeleteAllFile(lists[j].getPath());
					lists[j].delete();
				}

			}

			fold.delete();


		}

		try {

			mOpenHelperDBLibrary.open();
			mOpenHelperDBLibrary.updateColumnDownloadVer(	mClassSource , "0");

		} catch (SQLException e) {
			Toast.makeText(ContentViewActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
			
			e.printStackTrace();
		}


	}

	/**
	 * Creates the files directory and the class subfolder, parent first, because mkdir makes one
	 * level and the zip is written inside the subfolder. It then starts the download.
	 */
	private void downloadContents( final String source  ) 
	{
		String path = mContext.getFilesDir() + File.separator + source + File.separator;

		File file = mContext.getFilesDir();
		File subFile = new File(path);

		if (!file.exists()) {
			file.mkdir();
		}
		if (!subFile.exists()) {
			subFile.mkdir();
		}

		new DownloadFileAsync().execute(source);

	}

	/**
	 * Same as downloadContents, but the folder is named after the update package and the update
	 * download task runs.
	 */
	private void updateContents( final String source  ) 
	{
		String path = mContext.getFilesDir() + File.separator + source + File.separator;

		File file = mContext.getFilesDir();
		File subFile = new File(path);

		if (!file.exists()) {
			file.mkdir();
		}
		if (!subFile.exists()) {
			subFile.mkdir();
		}

		new downloadUpdateFileAsync().execute(source);

	}
	
	/**
	 * The only button downloads, unless the cached mConnectType says offline, in which case the
	 * closing alert is shown instead.
	 */
	public void downloadClassAlert()
	{
		String msg = mClassName + " " + getString(R.string.msg_download_lib_3);
		
		new AlertDialog.Builder(ContentViewActivity.this).setMessage( msg )
		.setPositiveButton( getString(R.string.msg_6), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						
						if( mConnectType == Utils.TYPE_NOT_CONNECTED)
						{
							notConnectedAlert();
						}
						else {
							downloadContents(mClassSource);
							
							setGAEvent(getString(R.string.ana_cate_2), getString(R.string.ana_cate_2_7), mClassName);
							
						}
					}
				}).show();
	}

	/**
	 * On confirmation, deletes the class files and download version, then downloads again through
	 * deleteFileVersionAsync.
	 */
	public void redownloadClassAlert()
	{
		String msg = mClassName + " " + getString(R.string.msg_download_lib_2);
		
		new AlertDialog.Builder(ContentViewActivity.this).setMessage(msg)
		.setPositiveButton(getString(R.string.msg_yes), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						
						new deleteFileVersionAsync().execute();
						
						setGAEvent(getString(R.string.ana_cate_2), getString(R.string.ana_cate_2_7), mClassName);
						
					}
				}).setNegativeButton( getString(R.string.msg_no) , null).show();
	}
	
	/**
	 * Its only button finishes the activity, because offline there is nothing to show.
	 */
	public void notConnectedAlert()
	{
		String msg = getString(R.string.msg_8);
		
		new AlertDialog.Builder(ContentViewActivity.this).setMessage(msg)
		.setPositiveButton(getString(R.string.msg_6), 
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				}).show();
	}

	/**
	 * Launches the library app if it is installed; otherwise opens its store listing.
	 */
	public void openLibraryApp() {
		Intent intent = getPackageManager().getLaunchIntentForPackage("com.ralrelia.ecatalog");
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			Intent intent2 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralrelia.ecatalog"));
			startActivity(intent2);

		}
	}



}
