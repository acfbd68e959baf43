/*
 * Renders library entries as tiles whose visible icons depend on network state, download version,
 * show flag and the application's edit mode, and records the chosen state as a numeric status on
 * each item. getView reuses a ViewHolder, decides the visibility of the five image views, stores
 * the whole list on AppApplication, then loads the cover and its shadow through two utils
 * ImageLoader instances: from bundled drawables when offline, from a remote server folder
 * otherwise. Statuses are set only as rows are bound, so items not yet shown keep whatever status
 * they had before.
 */
package com.ralrelia.ecatalog.sclass.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrelia.ecatalog.sclass.AppApplication;
import com.ralrelia.ecatalog.sclass.R;
import com.ralrelia.ecatalog.sclass.items.ItemLibrary;
import com.ralrelia.ecatalog.sclass.utils.ImageLoader;
import com.ralrelia.ecatalog.sclass.utils.SquareImageView;
import com.ralrelia.ecatalog.sclass.utils.Utils;

import java.util.ArrayList;

public class AdapterLibrary extends BaseAdapter {
	private Context mContext;

	private LayoutInflater Inflater;
	private int layout;
	private ArrayList<ItemLibrary> mList;
	public ImageLoader imageLoader;
	public ImageLoader imageLoader2;
	public ProgressDialog mDialog;
	public AppApplication mAA;


	public AdapterLibrary(Context c, int alayout, ArrayList<ItemLibrary> list) {
		mContext = c;
		Inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = alayout;
		mList = list;
		mDialog = new ProgressDialog(c);
		mAA = (AppApplication) mContext.getApplicationContext();
		// Each tile shows two images, the cover and its shadow, and each is passed to its own
		// loader instance.
		imageLoader = new ImageLoader(mContext.getApplicationContext());
		imageLoader2 = new ImageLoader(mContext.getApplicationContext());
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
		ViewHolder viewHolder;
		// The holder keeps the six child lookups on the view's tag, so a recycled view skips
		// findViewById.
		if (convertView == null) {
			convertView = Inflater.inflate(layout, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
			viewHolder.iv_car = (SquareImageView) convertView.findViewById(R.id.iv_car);
			viewHolder.iv_car_shadow = (SquareImageView) convertView.findViewById(R.id.iv_car_shadow);
			viewHolder.iv_new = (SquareImageView) convertView.findViewById(R.id.iv_new);
			viewHolder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
			viewHolder.iv_donwload = (SquareImageView) convertView.findViewById(R.id.iv_donwload);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ItemLibrary mItemLibrary = mList.get(position);


		// Offline, download_ver "0" shows only the shadow with status 10002 and any other value
		// shows the car with 10001; edit mode then overrides both with car plus delete icon and
		// 10003. Each branch sets all five views, which clears whatever a recycled view showed
		// before.
		if (Utils.getConnectivityStatus(mContext) == Utils.TYPE_NOT_CONNECTED) {
			// equals is called on the returned value, so a null download_ver, is_new or is_show
			// throws NullPointerException.
			if (mItemLibrary.getdownload_ver().equals("0")) {
				viewHolder.iv_car_shadow.setVisibility(View.VISIBLE);
				viewHolder.iv_car.setVisibility(View.GONE);
				viewHolder.iv_donwload.setVisibility(View.GONE);
				viewHolder.iv_delete.setVisibility(View.GONE);
				viewHolder.iv_new.setVisibility(View.GONE);
				mItemLibrary.setstatus(10002);

			}else {
				viewHolder.iv_car_shadow.setVisibility(View.GONE);
				viewHolder.iv_car.setVisibility(View.VISIBLE);
				viewHolder.iv_donwload.setVisibility(View.GONE);
				viewHolder.iv_delete.setVisibility(View.GONE);
				viewHolder.iv_new.setVisibility(View.GONE);
				mItemLibrary.setstatus(10001);
			}

			if (mAA.getIsEdit()) {
				viewHolder.iv_car_shadow.setVisibility(View.GONE);
				viewHolder.iv_car.setVisibility(View.VISIBLE);
				viewHolder.iv_donwload.setVisibility(View.GONE);
				viewHolder.iv_delete.setVisibility(View.VISIBLE);
				viewHolder.iv_new.setVisibility(View.GONE);
				mItemLibrary.setstatus(10003);
			}

		} else {

			// The online checks run in sequence and each later match resets all five views.
			// Priority is therefore edit mode, then is_show "N", then download_ver. Example:
			// download_ver "0", is_show "N" and not editing ends with only the shadow visible and
			// status 10002 rather than 10000.
			if (mItemLibrary.getis_new().equals("Y")) {
				viewHolder.iv_new.setVisibility(View.VISIBLE);
			}

			if (mItemLibrary.getdownload_ver().equals("0")) {
				viewHolder.iv_car_shadow.setVisibility(View.VISIBLE);
				viewHolder.iv_car.setVisibility(View.GONE);
				viewHolder.iv_donwload.setVisibility(View.VISIBLE);
				viewHolder.iv_delete.setVisibility(View.GONE);
				viewHolder.iv_new.setVisibility(View.VISIBLE);
				mItemLibrary.setstatus(10000);

			}else {
				viewHolder.iv_car_shadow.setVisibility(View.GONE);
				viewHolder.iv_car.setVisibility(View.VISIBLE);
				viewHolder.iv_donwload.setVisibility(View.GONE);
				viewHolder.iv_delete.setVisibility(View.GONE);
				viewHolder.iv_new.setVisibility(View.GONE);
				mItemLibrary.setstatus(10001);
			}


			if (mItemLibrary.getis_show().equals("N")) {
				viewHolder.iv_car_shadow.setVisibility(View.VISIBLE);
				viewHolder.iv_car.setVisibility(View.GONE);
				viewHolder.iv_donwload.setVisibility(View.GONE);
				viewHolder.iv_delete.setVisibility(View.GONE);
				viewHolder.iv_new.setVisibility(View.GONE);
				mItemLibrary.setstatus(10002);
			}

			if (mAA.getIsEdit()) {
				viewHolder.iv_car_shadow.setVisibility(View.GONE);
				viewHolder.iv_car.setVisibility(View.VISIBLE);
				viewHolder.iv_donwload.setVisibility(View.GONE);
				viewHolder.iv_delete.setVisibility(View.VISIBLE);
				viewHolder.iv_new.setVisibility(View.GONE);
				mItemLibrary.setstatus(10003);
			}
		}

		// This runs on every bind and stores the adapter's own list, with the statuses just
		// updated, on the application object.
		mAA.setItemLibraryList(mList);

		viewHolder.tv_class.setText(mItemLibrary.getclass_name().toString());

		if (Utils.getConnectivityStatus(mContext) == Utils.TYPE_NOT_CONNECTED){
			// offline: use the bundled drawable named after the image file (without extension)
			String temp = mItemLibrary.getcover_img().toString();
			String temp2 = mItemLibrary.getcover_shadow_img().toString();
			// For "suv.png" the split gives ["suv", "png"], so the lookup name is "suv"; a name
			// without a dot is used whole.
			String[] data = temp.split("[.]");
			String[] data2 = temp2.split("[.]");
			// getIdentifier returns 0 when no drawable of that name exists in the package.
			int url_int = mContext.getResources().getIdentifier(data[0], "drawable", mContext.getPackageName());
			int url_int_shadow = mContext.getResources().getIdentifier(data2[0], "drawable", mContext.getPackageName());
			imageLoader.DisplayImage(url_int, viewHolder.iv_car);
			imageLoader2.DisplayImage(url_int_shadow, viewHolder.iv_car_shadow);
		} else {
			// The online cover and shadow URLs append the item's file names to one fixed server
			// folder, so the names must match the files stored there.
			String url = "http://content-server.example/Ecatalogue/data/imgs/lib_class/" + mItemLibrary.getcover_img().toString();
			String url_shadow = "http://content-server.example/Ecatalogue/data/imgs/lib_class/" + mItemLibrary.getcover_shadow_img().toString();
			imageLoader.DisplayImage(url, viewHolder.iv_car);
			imageLoader2.DisplayImage(url_shadow, viewHolder.iv_car_shadow);

		}
		return convertView;
	}

	public ArrayList<ItemLibrary> getList() {
		return mList;
	}

	/**
	 * One holder is created per inflated view and stored as its tag; its fields match the ids
	 * looked up in getView.
	 */
	private static class ViewHolder {
		TextView tv_class;
		SquareImageView iv_car;
		SquareImageView iv_car_shadow;
		SquareImageView iv_new;
		ImageView iv_delete;
		SquareImageView iv_donwload;
	}

}
