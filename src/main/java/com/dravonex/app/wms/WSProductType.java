/*
 * Fetches the product type list for the current branch and employee by HTTP GET and passes the
 * reply to in-app receivers as a local "PTFINISH" broadcast. IntentService calls onHandleIntent on
 * a worker thread, one intent at a time, so the blocking request stays off the UI thread.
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

public class WSProductType extends IntentService {

    public WSProductType() {
        super("WSProductType");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        HttpClient client =new DefaultHttpClient();
        // Both values are read from static fields of Branch when the intent is handled; BranchID 3
        // and EmpID 7 give ...ProductType?BranchID=3&EmpID=7.
        String Path =  "https://api.warehouse.example/WS2/api/General/ProductType?BranchID=" + Branch.BranchID + "&EmpID=" + Branch.EmpID;
        HttpGet httpGet = new HttpGet(Path);
        Log.d("Response", Path);
        try {
            HttpResponse response = client.execute(httpGet);
            BufferedReader reader=new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            // Only the first line of the body is forwarded; an empty body yields a null extra.
            Intent localIntent =  new Intent("PTFINISH").putExtra("data", reader.readLine());
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        } catch (IOException e) {
            // A failure still broadcasts "PTFINISH", with "Error" as the data.
            e.printStackTrace();

            Log.d("Response", "Error");
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("PTFINISH").putExtra("data", "Error"));
        }


    }

}
