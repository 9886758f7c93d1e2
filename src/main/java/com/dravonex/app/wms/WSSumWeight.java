/*
 * Fetches a summed weight for a product type, date range, branch and employee by HTTP GET,
 * choosing between two endpoints by the "Result" extra. The first line of the reply goes out as a
 * local "WDFINISH" broadcast, and an I/O failure sends "Error" under the same action and extra, so
 * one receiver handles both outcomes.
 */
package com.dravonex.app.wms;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WSSumWeight extends IntentService {

    public WSSumWeight() {
        super("WSSumWeight");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        HttpClient client =new DefaultHttpClient();
        String DateStart = intent.getStringExtra("dateStart");
        String DateEnd = intent.getStringExtra("dateEnd");
        String Type = intent.getStringExtra("type");
        // The "Result" extra must be present, since equals is called on it directly below.
        String Result = intent.getStringExtra("Result");
        String BranchID = Branch.BranchID;
        String Path = "";
        // Only the exact text "finish" selects SumWeightFinish; any other value, such as "Finish"
        // or "all", falls to SumWeightAll. Both URLs carry the same query parameters.
        if(Result.equals("finish"))
            Path="https://api.warehouse.example/WS2/api/getSumWeight/SumWeightFinish?type_id="+Type+"&start="+DateStart+"&endTime="+DateEnd+"&BranchID="+BranchID+"&EmpID="+Branch.EmpID;
        else
            Path = "https://api.warehouse.example/WS2/api/getSumWeight/SumWeightAll?type_id="+Type+"&start="+DateStart+"&endTime="+DateEnd+"&BranchID="+BranchID+"&EmpID="+Branch.EmpID;
        HttpGet httpGet = new HttpGet(Path);
        try {
            HttpResponse response = client.execute(httpGet);
            BufferedReader reader=new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            // Only the first line of the body is forwarded; an empty body yields a null extra.
            Intent localIntent =  new Intent("WDFINISH").putExtra(
                    "data", reader.readLine());
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        } catch (IOException e) {
            e.printStackTrace();
            // A failure still broadcasts "WDFINISH", with "Error" as the data so receivers can
            // tell it apart.
            Intent localIntent =  new Intent("WDFINISH").putExtra(
                    "data","Error");
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        }


    }

}
