/*
 * Requests the queue for the value in the "queue" extra by HTTP GET and sends the first line of
 * the reply as a local "WSFINISH" broadcast under "data".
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

public class WSQueue extends IntentService {

    public WSQueue() {
        super("WSQueue");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        HttpClient client =new DefaultHttpClient();
        // A missing extra is concatenated into the query as the text "null".
        String Queue = intent.getStringExtra("queue");
        HttpGet httpGet = new HttpGet("https://api.warehouse.example/WS2/api/getQueue?driven="+Queue);
        try {
            HttpResponse response = client.execute(httpGet);
            BufferedReader reader=new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            Intent localIntent =  new Intent("WSFINISH").putExtra("data", reader.readLine());
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        } catch (IOException e) {
            // On an I/O failure the error is only logged, so no "WSFINISH" broadcast is sent and
            // receivers hear nothing for this request.
            e.printStackTrace();

            Log.d("Response", "Error");
        }


    }

}
