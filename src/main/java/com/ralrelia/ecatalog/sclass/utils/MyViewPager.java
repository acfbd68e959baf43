/*
 * A ViewPager subclass with only the two constructors, one for code and one for layout inflation,
 * adding no behaviour of its own.
 */
package com.ralrelia.ecatalog.sclass.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The reader's page pager. */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
