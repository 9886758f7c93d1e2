/*
 * Asks for the summed weight of the product type in the "type_id" extra by HTTP GET and sends the
 * first line of the reply as a local "WSFINISH" broadcast in "data". WSQueue broadcasts the same
 * action, so a receiver for it gets replies from both services.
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

public class WSWeight extends IntentService {


    public WSWeight() {
        super("WSWeight");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        HttpClient client =new DefaultHttpClient();
        String Type_ID = intent.getStringExtra("type_id");
        intent.getStringExtra("Date_Start");
        intent.getStringExtra("Date_Start");
        // Only type_id is sent; no date or branch narrows the query.
        HttpGet httpGet = new HttpGet("https://api.warehouse.example/WS2/api/getSumWeight?type_id="+Type_ID);
        try {
            HttpResponse response = client.execute(httpGet);
            BufferedReader reader=new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            Intent localIntent =  new Intent("WSFINISH").putExtra(
                    "data", reader.readLine());
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        } catch (IOException e) {
            // On an I/O failure the error is only logged and no broadcast is sent.
            e.printStackTrace();

            Log.d("Response", "Error");
        }


    }

}
