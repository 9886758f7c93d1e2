/*
 * Fetches the stock total for one date and type in the current branch by HTTP GET and passes the
 * first line of the reply to in-app receivers as a local "SUMSTFINISH" broadcast in "data", or
 * "Error" when the request fails.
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

public class WSsumStock extends IntentService {

    public WSsumStock() {
        super("WSsumStock");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        HttpClient client =new DefaultHttpClient();
        String Date = intent.getStringExtra("date");
        String Type = intent.getStringExtra("type");
        String BranchID = Branch.BranchID;
        String Path="https://api.warehouse.example/WS2/api/getStocktime/GetSum?Date=" ;
        // Date and type come from the intent and the branch from Branch.BranchID; date D, type 2
        // and branch 3 give ...GetSum?Date=D&Typeid=2&BranchID=3.
        Path+=Date+"&Typeid="+Type+"&BranchID="+BranchID;

        HttpGet httpGet = new HttpGet(Path);
        try {
            HttpResponse response = client.execute(httpGet);
            BufferedReader reader=new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            // Only the first line of the body is forwarded; an empty body yields a null extra.
            Intent localIntent =  new Intent("SUMSTFINISH").putExtra("data", reader.readLine());
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        } catch (IOException e) {
            // A failure still broadcasts "SUMSTFINISH", with "Error" as the data.
            e.printStackTrace();

            Log.d("Response", "Error");
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("SUMSTFINISH").putExtra("data", "Error"));
        }


    }

}
