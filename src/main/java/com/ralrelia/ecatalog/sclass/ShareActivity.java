package com.ralrelia.ecatalog.sclass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Hands the URL of extra "url" to the system's share chooser, then closes. */
public class ShareActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("url"));
		startActivity(Intent.createChooser(send, getString(R.string.app_name)));
		finish();
	}
}
