/*
 * Base for a form POST that runs off the main thread behind a progress dialog. interlock shows the
 * dialog, sends the name-value pairs UTF-8 encoded to the given path or a fixed default endpoint,
 * and hands the response body to parsingData on the worker thread. The worker then signals the
 * handler, which dismisses the dialog and calls successInterlock on the thread that built the
 * object; errors reach failInterlock the same way through fail. Instances must be created on a
 * thread with a Looper, because the handler field binds to that thread when the object is
 * constructed.
 */
package com.ralrelia.ecatalog.sclass.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralrelia.ecatalog.sclass.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class Interlock {
	/**
	 * Shared by every instance and replaced by each call to interlock.
	 */
	public static HttpClient httpClient=null;
	Context mContext;	
	String mMsg="";
	String mPath="";
	ArrayList<NameValuePair> mNameValuePairs;
	
	public ProgressDialog mDialog;

	/**
	 * Sets no dialog message and leaves the path empty, so requests go to the default endpoint.
	 */
	public Interlock(Context c, ArrayList<NameValuePair> pNameValuePairs){
		mContext=c;
		mNameValuePairs=pNameValuePairs;
		mDialog = new ProgressDialog(c);
	}
	
	public Interlock(Context c, ArrayList<NameValuePair> pNameValuePairs, String pPath){
		mContext=c;
		mNameValuePairs=pNameValuePairs;
		mDialog = new ProgressDialog(c);
		mDialog.setMessage(c.getString(R.string.msg_loading));
		mPath=pPath;
	}
	
	public abstract void successInterlock();
	public abstract void failInterlock(String m);
	public abstract void parsingData(InputStream is);
	
	public void interlock() {
		
		final ResponseHandler<String> responseHandler = new ResponseHandler<String>() { 
		    public String handleResponse(HttpResponse response) throws 
		    ClientProtocolException, IOException { 
		    	HttpEntity entity = response.getEntity();    	
		    	InputStream is=entity.getContent();
		    	// Runs on the worker thread, so subclasses must not touch views here; an
		    	// IOException thrown from it is routed to fail.
		    	parsingData(is);
		    	
		    	Message msg = handler.obtainMessage();
	    	    Bundle bundle = new Bundle();
	    	    msg.setData(bundle);
	    	    handler.sendMessage(msg);
		    	
		        return "";
		    } 
		}; 
		
	    mDialog.show();
		
		Thread thread = new Thread() {	            
            public void run() {
            	httpClient=new DefaultHttpClient();
            	String url;
            	try{            		              		
            		if(mPath.equals(""))
           	 			url="http://service.example/catalogue/api/";
            		else
            			url=mPath;
            		HttpPost httpPost = new HttpPost(url);
					UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(mNameValuePairs, "UTF-8");
					httpPost.setEntity(entityRequest); 
					
					try {
						httpClient.execute(httpPost, responseHandler); 
		    		} catch (ClientProtocolException e) {
		    			e.printStackTrace();
		    			fail(e);
		    		} catch (IOException e) {
		    			e.printStackTrace();
		    			fail(e);
		    		}              		
            	} catch (Exception ex) {
            		ex.printStackTrace();
            		mDialog.dismiss();
            		fail(ex);
            	}            	
            }
		};     	
		thread.start();
	}		
	
	/** Closes the dialog and hands the error to failInterlock on the main thread. */
	private void fail(final Exception e) {
		handler.post(new Runnable() {
			public void run() {
				mDialog.dismiss();
				failInterlock(e.toString());
			}
		});
	}
	
	/**
	 * An exception from successInterlock is turned into a failInterlock call, so both callbacks
	 * can run for one request.
	 */
	private final Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	mDialog.dismiss();

	    	try{
	    		successInterlock();
	    	} catch (Exception ex) {
	    		failInterlock(ex.toString());
	    		ex.printStackTrace();
	    	}	    	
	    }	    
	};
}
