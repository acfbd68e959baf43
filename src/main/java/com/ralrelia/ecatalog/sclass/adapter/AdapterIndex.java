/*
 * Fills a list or grid with one row per ItemContentView, showing its page title and a thumbnail
 * read from the app's private files directory. getView inflates the given layout only when no
 * recycled view is passed in and looks up the two child views on every call. It then builds a file
 * URI from the item's index image name and hands it to the shared Universal Image Loader instance,
 * with display options taken from the application object. The adapter keeps the caller's list by
 * reference, so getCount and getView always read its current contents.
 */
package com.ralrelia.ecatalog.sclass.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrelia.ecatalog.sclass.AppApplication;
import com.ralrelia.ecatalog.sclass.R;
import com.ralrelia.ecatalog.sclass.items.ItemContentView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class AdapterIndex extends BaseAdapter {
	private Context mContext;

	private LayoutInflater Inflater;
	private int layout;
	private ArrayList<ItemContentView> mList;
	public ProgressDialog mDialog;
	public AppApplication mAA;

	/**
	 * The cast of the application context only works when the manifest declares AppApplication as
	 * the application class; otherwise it throws ClassCastException.
	 */
	public AdapterIndex(Context context, int alayout, ArrayList<ItemContentView> list) {
		mContext = context;
		Inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = alayout;
		mList = list;
		mDialog = new ProgressDialog(context);
		mAA = (AppApplication) mContext.getApplicationContext();
	}

	@Override
	public int getCount() {
		return this.getList().size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A recycled row is reused as it is, which is safe because the title and image are both
		// set again below.
		if (convertView == null) {
			convertView = Inflater.inflate(layout, parent, false);
		}

		// position must lie within the list, since ArrayList.get throws for an out-of-range index.
		final ItemContentView mItemContentView = mList.get(position);

		TextView tv_page_title = (TextView) convertView.findViewById(R.id.tv_page_title);
		ImageView iv_thumb = (ImageView) convertView.findViewById(R.id.iv_thumb);

		String pathUrl = "file://" + mContext.getFilesDir() + File.separator
				+ mContext.getString(R.string.app_class_source) +File.separator
				+ "imgs" + File.separator + mItemContentView.getindeximg().toString();

		tv_page_title.setText(mItemContentView.getpagetitle().toString());

		ImageLoader.getInstance().displayImage(pathUrl, iv_thumb, mAA.DIO_1, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					switch (failReason.getType()) {
						case IO_ERROR:
							break;
						case DECODING_ERROR:
							break;
						case NETWORK_DENIED:
							break;
						case OUT_OF_MEMORY:
							break;
						case UNKNOWN:
							break;
					}
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}
		});

		return convertView;
	}

	public ArrayList<ItemContentView> getList() {
		return mList;
	}


}
