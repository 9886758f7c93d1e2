/*
 * Generic GET service: fetches the URL from the "url" extra and broadcasts the first line of the
 * reply as "data" under the action named in "returnCode". Because the caller picks the action,
 * each screen receives only the replies it registered for.
 */
package com.dravonex.app.wms;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebServiceReturn extends IntentService{
	public WebServiceReturn(){
		super("WebServiceReturn");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		HttpClient httpclient = new DefaultHttpClient();
		
		String URL = intent.getStringExtra("url");
		// Both extras are needed. The return code becomes the broadcast action on success and on
		// failure.
		String ReturnCode = intent.getStringExtra("returnCode");
		
		Log.d("Response",URL);
		// Execute the request
		
		HttpResponse response;
		try {
			HttpGet httpget = new HttpGet(URL);
			response = httpclient.execute(httpget);
			// Examine the response
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            Intent local = new Intent();
            local.setAction(ReturnCode);
            // An empty reply body makes readLine return null, so receivers may get null data.
            local.putExtra("data", reader.readLine());
            
            LocalBroadcastManager.getInstance(this).sendBroadcast(local);
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("Response","Error");
			// A failure still answers under the caller's action, with "Error" as the data.
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ReturnCode).putExtra("data", "Error"));
		}

	}

}
