package com.ralrelia.ecatalog.sclass;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/** The guide: one guide image and a close button. */
public class GuideActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
	}

	public void mOnClick(View v) {
		finish();
	}
}
