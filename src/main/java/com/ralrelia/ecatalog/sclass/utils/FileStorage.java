package com.ralrelia.ecatalog.sclass.utils;

import android.content.Context;
import android.os.StatFs;

public class FileStorage {

	/** Free bytes on the storage that holds the app's files dir. */
	public static long getInternalFreeSpace(Context context) {
		return new StatFs(context.getFilesDir().getPath()).getAvailableBytes();
	}
}
