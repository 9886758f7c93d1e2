/*
 * Asks for the summed weight of one product type for a single date value by HTTP GET and sends the
 * first line of the reply as a local "WDFINISH" broadcast in "data".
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

public class WSWeightSum extends IntentService {
    public WSWeightSum() {
        super("WSWeightSum");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        HttpClient client =new DefaultHttpClient();
        String Date = intent.getStringExtra("date");
        String Type = intent.getStringExtra("type");
        // The same "date" extra fills both start and endTime, so the range starts and ends on one
        // value; date D and type 2 give ?type_id=2&start=D&endTime=D.
        HttpGet httpGet = new HttpGet("https://api.warehouse.example/WS2/api/getSumWeight?type_id="+Type+"&start="+Date+"&endTime="+Date);
        try {
            HttpResponse response = client.execute(httpGet);
            BufferedReader reader=new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            Intent localIntent =  new Intent("WDFINISH").putExtra(
                    "data", reader.readLine());
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        } catch (IOException e) {
            // On an I/O failure only a log line is written; no "Error" broadcast is sent, unlike
            // WSSumWeight, which uses the same action.
            e.printStackTrace();

            Log.d("Response", "Error");
        }


    }

}
