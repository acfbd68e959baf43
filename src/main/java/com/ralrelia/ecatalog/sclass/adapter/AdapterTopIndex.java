/*
 * Shows one row per ItemPage with its title and a thumbnail read from local storage, through the
 * shared Universal Image Loader instance and the application's display options. getView inflates
 * the layout only when no recycled view is supplied, finds the title and thumbnail views on every
 * call and overwrites both, so a recycled row shows only the current item. The list passed in is
 * kept by reference, and getCount reflects its current size.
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
import com.ralrelia.ecatalog.sclass.items.ItemPage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class AdapterTopIndex extends BaseAdapter {
	private Context mContext;

	private LayoutInflater Inflater;
	private int layout;
	private ArrayList<ItemPage> mList;
	public ProgressDialog mDialog;
	public AppApplication mAA;

	/**
	 * The cast of the application context requires AppApplication to be the declared application
	 * class, or it throws ClassCastException.
	 */
	public AdapterTopIndex(Context context, int alayout,
			ArrayList<ItemPage> list) {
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
		if (convertView == null) {
			convertView = Inflater.inflate(layout, parent, false);
		}

		// position must be a valid index into the list, or ArrayList.get throws.
		final ItemPage mItemPage = mList.get(position);

		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		ImageView iv_thumb = (ImageView) convertView.findViewById(R.id.iv_thumb);

		String pathUrl = "file://" + mContext.getFilesDir() + File.separator +
				mContext.getPackageName().toString() + File.separator +
				mContext.getString(R.string.app_class_source) + File.separator +
				mItemPage.getimg();

		// A null title throws NullPointerException at toString.
		tv_title.setText(mItemPage.gettitle().toString());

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

	public ArrayList<ItemPage> getList() {
		return mList;
	}

}
