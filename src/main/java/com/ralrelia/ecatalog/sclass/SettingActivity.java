/*
 * Settings screen. setLayout binds the views and loads two boolean options from the "prefs"
 * SharedPreferences, onCreate mirrors them into the toggles, mOnClick updates them as the toggles
 * change, and onPause writes them back. On creation it also asks the server for the latest app
 * version through an Interlock and parses the XML reply. If the server's number is above the
 * installed versionCode, it marks an update as available, which makes the version row open the
 * store listing. Other rows open a web page, the guide, mail or the store, and two rows close the
 * screen with an "sp" code for the caller.
 */
package com.ralrelia.ecatalog.sclass;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralrelia.ecatalog.sclass.impl.GAActivity;
import com.ralrelia.ecatalog.sclass.utils.Interlock;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SettingActivity extends GAActivity {
	AppApplication mAA;
	
	Interlock mInterlockVer;
	
	SharedPreferences mPreference;
    /**
     * Both default to true when nothing is stored yet, and they hold the live values between
     * clicks and onPause.
     */
    boolean is_alram = true;
    boolean is_auto_class_update = true;
    
    ToggleButton tb_1, tb_2;
    FrameLayout  fl_3,  fl_6, fl_7, fl_7_5, fl_8;
    FrameLayout  fl_51, fl_52;
    TextView tv_3_5;
    
    /**
     * Page shown in WebViewActivity when the introduction row is tapped.
     */
    String introduce_text_link = "http://catalog-host.example/catalogue/contents3/menu/introduction/introduction.html";

    String type = "";
    String url = "";
    
    MenuAdapter mMenuAdapter;
    ArrayList<String> mMenuList = new ArrayList<String>();
    
    String mLastestServerAppVersion = "";
    /**
     * Starts true, so the version row only logs an event until a check proves the server has a
     * newer build.
     */
    boolean isLastestVer = true;
    String mLastestAppVer = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Must come before the toggles are set below, because it assigns tb_1 and tb_2 and loads
        // the stored flags they mirror.
        setLayout();
        
        Intent getintent = getIntent();
        url = getintent.getStringExtra("url");
        type = getintent.getStringExtra("type");
        
        if(is_alram) tb_1.setChecked(true);
		else 		 tb_1.setChecked(false);
        
        if(is_auto_class_update) tb_2.setChecked(true);
		else 		 tb_2.setChecked(false);
        
        // Starts the server version check. tv_3_5 and isLastestVer change only if the reply holds
        // a usable version.
        interlockLastestVer();
    }
    
    @Override
    public void onPause() {
    	// Saves on every pause instead of on each click, so changes made on this screen reach
    	// storage when it leaves the foreground. commit writes synchronously.
    	SharedPreferences.Editor edit = mPreference.edit();
    	
    	edit.putBoolean("is_alram", is_alram);
    	edit.putBoolean("is_auto_class_update", is_auto_class_update);
    	edit.commit();
    	
    	super.onPause();
    }

    public void setLayout(){
    	mAA = (AppApplication)getApplicationContext();
    	
    	tb_1 = (ToggleButton)findViewById(R.id.tb_1);
    	tb_2 = (ToggleButton)findViewById(R.id.tb_2);
    	
    	fl_3 = (FrameLayout)findViewById(R.id.fl_3);
    	fl_6 = (FrameLayout)findViewById(R.id.fl_6);
    	fl_7 = (FrameLayout)findViewById(R.id.fl_7);
    	fl_7_5 = (FrameLayout)findViewById(R.id.fl_7_5);
    	fl_8 = (FrameLayout)findViewById(R.id.fl_8);
    	
    	fl_51 = (FrameLayout)findViewById(R.id.fl_51);
    	fl_52 = (FrameLayout)findViewById(R.id.fl_52);

    	tv_3_5 = (TextView)findViewById(R.id.tv_3_5);
    	
    	// Private "prefs" file. The keys read here must match the keys onPause writes.
    	mPreference = getSharedPreferences("prefs", MODE_PRIVATE);

    	is_alram = mPreference.getBoolean("is_alram", true);
    	is_auto_class_update = mPreference.getBoolean("is_auto_class_update", true);    	
    }

    /**
     * Dispatches by view ID. Each toggle case reads the toggle's new checked state, copies it into
     * the matching flag and reports an analytics event labelled ON or OFF.
     */
    public void mOnClick(View v){
        switch(v.getId()){
        case R.id.ib_exit:
        	finish();
        	break;
        case R.id.tb_1:        	
			if(tb_1.isChecked()){
				is_alram =true;
				setGAEvent(getString(R.string.ana_cate_5), getString(R.string.ana_cate_5_1), "ON");
			}else{
				is_alram =false;
				setGAEvent(getString(R.string.ana_cate_5), getString(R.string.ana_cate_5_1), "OFF");
			}
			
			break;
        case R.id.tb_2:
			if(tb_2.isChecked()){
				is_auto_class_update =true;
				setGAEvent(getString(R.string.ana_cate_5), getString(R.string.ana_cate_5_2), "ON");
			}else{
				is_auto_class_update =false;
				setGAEvent(getString(R.string.ana_cate_5), getString(R.string.ana_cate_5_2), "OFF");
			}
			
        	break;        	
        case R.id.fl_3:
        	// Opens the store only when the version check found a newer build, but the analytics
        	// event is sent either way.
        	if(!isLastestVer){
        		goIntentMarket();         	
        	}
        	setGAEvent(getString(R.string.ana_cate_5), getString(R.string.ana_cate_5_3), "");
        	break;        	
        case R.id.fl_51:
        	// fl_51 and fl_8 both close the screen through EndActivity, with different codes in
        	// the "sp" extra for the caller to act on.
        	EndActivity("11");
        	break;
        case R.id.fl_52:        	
			goIntentGuide();
        	break;
        case R.id.fl_6:
			goIntentWebview(introduce_text_link, getString(R.string.setting_msg_2));
			setGAEvent(getString(R.string.ana_cate_5), getString(R.string.ana_cate_5_4), "");
        	break;
			
        case R.id.fl_7:
			goIntentMarket(); 
			setGAEvent(getString(R.string.ana_cate_5), getString(R.string.ana_cate_5_5), "");
        	break;

        case R.id.fl_7_5:
        	sendEmail();
        	setGAEvent(getString(R.string.ana_cate_5), getString(R.string.ana_cate_5_6), "");
        	break;

        case R.id.fl_8:
        	EndActivity("1111");
        	break;
        }
    }
    
    public void sendEmail(){

		Intent it = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle email, and EXTRA_EMAIL
		// must be a String array.
		it.setType("message/rfc822");
		it.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.setting_msg_1));
		it.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.sys_help_mail) });
		startActivity(Intent.createChooser(it, "Choose Email Client"));
    }
    
    public void goIntentWebview(String mUrl, String title){    	
        Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);        
        intent.putExtra("title", title);
        intent.putExtra("url", mUrl);        
        startActivity(intent);
    }
      
	public void goIntentMarket(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id="+getPackageName()));
		startActivity(intent);
	}	
	
	public void goIntentGuide(){
		Intent intent = new Intent(SettingActivity.this, GuideActivity.class);
		startActivity(intent);
	}	
	
	public void goIntentShare(){
		Intent intent = new Intent(SettingActivity.this, ShareActivity.class);
		intent.putExtra("type", "0");
		intent.putExtra("url", "");
		startActivityForResult(intent, 1003);
	}
	
    public void EndActivity(String pos){
    	// Reuses the launching intent as the result, so its original extras return to the caller
    	// along with "sp".
    	Intent intent = getIntent();         
        intent.putExtra("sp", pos);                        
        setResult(RESULT_OK, intent);
        finish();
    }
	
	public class MenuAdapter extends BaseAdapter {
		Context mContext;
		private LayoutInflater Inflater;
		private int layout;
		private ArrayList<String> items = new ArrayList<String>();

		public MenuAdapter(Context context, int layout, ArrayList<String> arr) {
			mContext = context;
			Inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layout = layout;
			items = arr;
		}

		@Override
		public int getCount() {
			return items.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// Recycles convertView when the list supplies one. The row layout must contain a
			// tv_title TextView.
			if (convertView == null) {
				v = Inflater.inflate(layout, parent, false);
			} else {
				v = convertView;
			}
			
			TextView tv = (TextView) v.findViewById(R.id.tv_title);
			tv.setText(items.get(position).toString());
			
			return v;
		}
	}

    public void interlockLastestVer(){
		
    	ArrayList<NameValuePair> mNameValuePairs = new ArrayList<NameValuePair>();
    	
		// Sends an empty parameter list to the version-check endpoint. The anonymous subclass
		// supplies the parsing and the success and failure callbacks.
		mInterlockVer = new Interlock(SettingActivity.this, mNameValuePairs, "http://catalog-host.example/catalogue/api/check_app_version_android.php") {
            
			public void parsingData(InputStream is) {			
				try{
					String tag;

					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();		
					XmlPullParser        parser  = factory.newPullParser();
					parser.setInput(new InputStreamReader(is));

					// Walks every event until END_DOCUMENT, so if several matching ver tags
					// appear, the last one wins. Any exception is printed and swallowed, and
					// mLastestServerAppVersion keeps whatever it held before.
					for (int parseEvent = parser.getEventType(); parseEvent != XmlPullParser.END_DOCUMENT; parseEvent=parser.next()){

					     switch (parseEvent) {
	                         case XmlPullParser.START_TAG:
	                             tag = parser.getName();
	                             // <ver> with first attribute "android" carries the version in its third attribute
	                             if(tag.equals("ver")){
	                            	 if(parser.getAttributeValue(0).toString().equals("android")){
	                            		 mLastestServerAppVersion = parser.getAttributeValue(2).toString();	                            		 
	                            	 }
	                             }                             
	                             break;
	                         
					     }
					}
					return;
				} catch (Exception ex) {
					ex.printStackTrace();			
				}
			}
			
			public void successInterlock(){
												
				// Publishes the parsed string app-wide and reads it back. It stays empty when
				// parsing found no matching tag.
				mAA.setLastestServerAppVersion(mLastestServerAppVersion);
				mLastestAppVer = mAA.getLastestServerAppVersion();
				
				int mThisVer = 0;
				try {
				    // If the package lookup fails, mThisVer stays 0 and the comparison below is
				    // skipped.
				    PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), 0);
				    mThisVer = i.versionCode;
				} catch (PackageManager.NameNotFoundException nnfe) {

				}
				
				// Example: a server value of "12" against installed versionCode 10 gives 12 > 10,
				// so isLastestVer becomes false and the update message shows. A server value of
				// "10" shows the up-to-date message instead. A null or empty value leaves both the
				// text and the flag unchanged.
				if(mThisVer != 0 && mLastestAppVer != null && !mLastestAppVer.equals("")){
	                int mLastestVer = Integer.parseInt(mLastestAppVer);
	                if(mLastestVer > mThisVer){
	                	isLastestVer = false;
	                	tv_3_5.setText(getString(R.string.msg_ver_update_lastest));
	                }else {
	                	tv_3_5.setText(getString(R.string.msg_ver_lastest));
	                }
				}
			}

			// On failure, isLastestVer stays true and tv_3_5 keeps its layout text.
			public void failInterlock(String errcode){
				
			}			
		};
		
		// Sends the request. Results come back only through the callbacks above.
		mInterlockVer.interlock();
	}    
    
}
