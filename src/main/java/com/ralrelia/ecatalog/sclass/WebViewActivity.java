/*
 * One screen that reads both extras once in onCreate and keeps no other state; mOnClick ignores
 * which view was clicked and simply finishes the screen.
 */
package com.ralrelia.ecatalog.sclass;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

/** Shows the page of extra "url" under the title of extra "title". */
public class WebViewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		((WebView) findViewById(R.id.wv)).loadUrl(getIntent().getStringExtra("url"));
	}

	public void mOnClick(View v) {
		finish();
	}
}
