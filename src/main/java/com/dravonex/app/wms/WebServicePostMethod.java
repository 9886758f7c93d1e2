/*
 * Sends a form-encoded POST to the URL in the "url" extra, with the body built from the
 * "parameterBody" list, and broadcasts the first line of the UTF-8 reply. The broadcast action is
 * the string in the "code" extra, which is also repeated as a "return" extra. Protocol and I/O
 * failures broadcast under the same action, with "HttpPost Error : " plus the exception message as
 * the data, so callers need only one receiver per code.
 */
package com.dravonex.app.wms;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

public class WebServicePostMethod extends IntentService {

	public WebServicePostMethod(){
		super("WebServicePostMethod");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		
		String URL = intent.getStringExtra("url");
		// This value becomes the broadcast action, so the caller's receiver must be registered for
		// this exact string to see either the reply or the error.
		String ReturnCode = intent.getStringExtra("code");
		HttpPost httppost = new HttpPost(URL);
		
		
		
		// Execute HTTP Post Request
		HttpResponse response;
		try {
			Log.d("HttpPost >> ",URL);
			// The raw list goes to UrlEncodedFormEntity, which reads each element as a
			// NameValuePair, so callers must fill it with such pairs.
			ArrayList param = intent.getParcelableArrayListExtra("parameterBody");
			
			httppost.setEntity(new UrlEncodedFormEntity(param));
			response = httpclient.execute(httppost);
			// Examine the response
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			
            Intent local = new Intent();
            local.setAction(ReturnCode);
            local.putExtra("data", reader.readLine());
            local.putExtra("return",ReturnCode);
            
            LocalBroadcastManager.getInstance(this).sendBroadcast(local);
            
            Log.d("HttpPost >> ","Send Back");

			
			
		} catch (ClientProtocolException e) {
					Intent local = new Intent();
					local.setAction(ReturnCode);
					local.putExtra("data","HttpPost Error : "+e.getMessage());
					local.putExtra("return", ReturnCode);
		            
		            LocalBroadcastManager.getInstance(this).sendBroadcast(local);
		} catch (IOException e) {
					Intent local = new Intent();
					local.setAction(ReturnCode);
					local.putExtra("data","HttpPost Error : "+e.getMessage());
					local.putExtra("return", ReturnCode);
		            
		            LocalBroadcastManager.getInstance(this).sendBroadcast(local);
		}

	}

}
