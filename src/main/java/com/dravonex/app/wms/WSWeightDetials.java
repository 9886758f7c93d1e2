/*
 * Fetches weight detail rows and their summed weight for one product, date range, branch and
 * employee, making two HTTP GET calls in order on the same client. The "Result" extra picks the
 * endpoint pair. The detail reply goes out as a local "DetailsFINISH" broadcast and the sum as
 * "SumFINISH", each in "data", with "Error" sent instead when that request fails.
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

public class WSWeightDetials extends IntentService {

    public WSWeightDetials() {
        super("WSWeightDetials");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        HttpClient client =new DefaultHttpClient();
        String DateStart = intent.getStringExtra("DateRecord");
        String DateEnd = intent.getStringExtra("DateRecord2");
        // A missing ProductID becomes 0 and is still sent in both queries.
        int ProductID = intent.getIntExtra("ProductID", 0);
        String BranchID = Branch.BranchID;
        String NetWeightDetails = "";
        String Sum = "";
        // The "Result" extra must be present, because equals is called on it directly.
        String Result = intent.getStringExtra("Result");
        // Exactly "finish" selects weight_details with SumWeightNet; anything else selects
        // weight_details_in with SumWeightAll. Both pairs share one query: dates D1 and D2,
        // product 5, branch 3 and employee 7 give
        // ?DateStart=D1&DateEnd=D2&ProductID=5&BranchID=3&EmpID=7.
        if(Result.equals("finish")) {
            NetWeightDetails = "https://api.warehouse.example/WS2/api/getWeight/weight_details?DateStart=" + DateStart + "&DateEnd=" + DateEnd + "&ProductID=" + ProductID + "&BranchID=" + BranchID + "&EmpID=" + Branch.EmpID;
            Sum = "https://api.warehouse.example/WS2/api/getWeight/SumWeightNet?DateStart=" + DateStart + "&DateEnd=" + DateEnd + "&ProductID=" + ProductID + "&BranchID=" + BranchID + "&EmpID=" + Branch.EmpID;
        }
        else {
            NetWeightDetails = "https://api.warehouse.example/WS2/api/getWeight/weight_details_in?DateStart=" + DateStart + "&DateEnd=" + DateEnd + "&ProductID=" + ProductID + "&BranchID=" + BranchID + "&EmpID=" + Branch.EmpID;
            Sum = "https://api.warehouse.example/WS2/api/getWeight/SumWeightAll?DateStart=" + DateStart + "&DateEnd=" + DateEnd + "&ProductID=" + ProductID + "&BranchID=" + BranchID + "&EmpID=" + Branch.EmpID;
        }
        HttpGet get1 = new HttpGet(NetWeightDetails);
        HttpGet get2 = new HttpGet(Sum);

        // Each request has its own try block, so a failed detail request still lets the sum
        // request run, and receivers get one broadcast per request, detail first.
        try{
            HttpResponse response = client.execute(get1);
            BufferedReader reader=new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            Intent localIntent =  new Intent("DetailsFINISH").putExtra(
                    "data", reader.readLine());
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        }
        catch (IOException e) {
            e.printStackTrace();
            Intent localIntent =  new Intent("DetailsFINISH").putExtra(
                    "data","Error");
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        }

        try{
            HttpResponse response = client.execute(get2);
            BufferedReader reader=new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            Intent localIntent =  new Intent("SumFINISH").putExtra(
                    "data", reader.readLine());
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        }
        catch (IOException e) {
            e.printStackTrace();
            Intent localIntent =  new Intent("SumFINISH").putExtra(
                    "data","Error");
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        }


    }

}
