package com.ralrelia.ecatalog.sclass.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows an image in a view: a URL through Universal Image Loader, or a bundled drawable
 * (0, no drawable, leaves the view empty).
 */
public class ImageLoader {
	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
	}

	public void DisplayImage(int resId, ImageView imageView) {
		imageView.setImageResource(resId);
	}
}
