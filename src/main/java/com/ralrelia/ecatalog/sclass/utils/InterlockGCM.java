/*
 * Thread that sends a single UTF-8 form POST and ignores the reply. run performs the request with
 * 30 second connect and read timeouts, always shuts the client down, then messages the handler,
 * which calls OnComplete on the thread that created the object. OnComplete fires whether the
 * request succeeded or threw, since progress only prints its exceptions.
 */
package com.ralrelia.ecatalog.sclass.utils;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class InterlockGCM extends Thread	{
	public interface Request {
		public abstract void OnComplete();
	}
	
	String mPath="";
	
	private Request mRequest;
	ArrayList<NameValuePair> mNameValuePairs;
	
	public InterlockGCM(ArrayList<NameValuePair> pNameValuePairs, String pPath
			, Request pRequest)	{
		mNameValuePairs=pNameValuePairs;
		mPath = pPath;
		mRequest = pRequest;
		
	}

	/**
	 * Created with the instance, so construction must happen on a thread with a Looper; start then
	 * runs the request on a separate thread.
	 */
	Handler mHandler=new Handler()	{
		@Override
		public void handleMessage(Message msg)	{
			if(mRequest != null)	{
				mRequest.OnComplete();
			}
		}
	};	
	
	@Override
	public void run()	{
		progress();
		
		Message msg=new Message();
		msg.what=0;
		mHandler.sendMessage(msg);
	}
	
	public void progress()	{
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		HttpClient httpClient=new DefaultHttpClient(httpParams);

		String url="";
		try	{
			if(!mPath.equals(""))	{
				url=mPath;
			}

			HttpPost httpPost = new HttpPost(url);
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(mNameValuePairs, "UTF-8");
			httpPost.setEntity(entityRequest); 

			httpClient.execute(httpPost);
		}
		catch (Exception ex)	{
			ex.printStackTrace();
		}
		finally	{
			// Runs after a failure too, releasing the connections of this per-call client.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
