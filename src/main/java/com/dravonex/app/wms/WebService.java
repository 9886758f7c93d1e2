/*
 * Handles report requests on the IntentService worker thread. The "Result" extra picks the report;
 * GET URLs are built from the intent's date and type extras plus the shared Branch.BranchID, and
 * the first line of each reply is sent back through LocalBroadcastManager. "QueueDisplay" fetches
 * the queue display and then the queue sum, broadcasting "QueueWood" then "QueueSum". "SumCus"
 * fetches per-customer-type and total stock sums. Each request has its own try block, so a failed
 * first request still lets the second one run, and a failure broadcasts "Error" under that
 * request's action.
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

public class WebService extends IntentService{
	
	/**
	 * The system builds the service through this no-argument constructor, and the name passed to
	 * super names the worker thread that runs onHandleIntent.
	 */
	public WebService(){
		super("WebService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// One client is created per intent and shared by both requests of a report, so it lives
		// only as long as this call.
		HttpClient httpclient = new DefaultHttpClient();
		
		// Callers must set "Result": a missing extra leaves result null, and the equals call below
		// then throws. A value matching no branch does nothing.
		String result = intent.getStringExtra("Result");
		String BranchID = Branch.BranchID;
		
		if (result.equals("QueueDisplay")){
			String Date = intent.getStringExtra("date");
			String DataType = intent.getStringExtra("DataType");
			String URL = "";
			// Only branch "503" uses the QueueMonitorNPS endpoint, with a fixed CID of 1 and no
			// DataType. Every other branch uses GetDisplay2 with DataType and a "Branch"
			// parameter.
			if (BranchID.equals("503")){
				URL = "https://wms.warehouse.example/WS2/api/Queue/QueueMonitorNPS?Date="+Date+"&CID=1&BranchID="+BranchID;
			}else{
				URL = "https://wms.warehouse.example/WS2/api/Queue/GetDisplay2?Date="+Date+"&DataType="+DataType+"&Branch="+BranchID;
			}
			
			// The sum URL is the same for every branch, so the branch check above changes only the
			// display request.
			String URL_SumQueue = "https://wms.warehouse.example/WS2/api/Queue/getSumQueue?Date="+Date+"&DataType="+DataType+"&Branch="+BranchID;
			
			HttpGet httpget = new HttpGet(URL);
			Log.d("Response",URL);
			// Execute the request
			
			HttpResponse response;
			try {
				response = httpclient.execute(httpget);
				// Examine the response
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				
                Intent local = new Intent();
                local.setAction("QueueWood");
                // Only the first line of the body is read, so the server reply must fit on one
                // line, such as a JSON array. An empty body gives null as the data.
                local.putExtra("data", reader.readLine());
                
                LocalBroadcastManager.getInstance(this).sendBroadcast(local);
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("Response","Error");
				// On failure, receivers get the literal string "Error" under the same action, so
				// they must tell it apart from a real reply before parsing.
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("QueueWood").putExtra("data", "Error"));
			}
			//Second
			HttpGet httpSumQueue = new HttpGet(URL_SumQueue);
			// This request runs whether or not the display request succeeded, so a "QueueSum"
			// broadcast follows every "QueueWood" one.
			try {
				response = httpclient.execute(httpSumQueue);
				// Examine the response
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				
                Intent local = new Intent();
                local.setAction("QueueSum");
                local.putExtra("data", reader.readLine());
                
                LocalBroadcastManager.getInstance(this).sendBroadcast(local);
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("Response","Error");
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("QueueSum").putExtra("data", "Error"));
			}
		}else if (result.equals("Inorder")){
			String URL = "https://wms.warehouse.example/WS2/api/general/CustomerID?BranchID="+BranchID;
		}else if (result.equals("SumCus")){
			// Unlike the queue report, this report takes a date range: "dateStart" and "dateEnd"
			// in place of a single "date".
			String DateStart = intent.getStringExtra("dateStart");
			String DateEnd = intent.getStringExtra("dateEnd");
			String DataType = intent.getStringExtra("DataType");
			
			// Both stock URLs carry the same query parameters and differ only in the endpoint
			// path.
			String URL = "https://wms.warehouse.example/WS2/api/Stock/SumByCusType?DateStart="+
							DateStart+"&DateEnd="+DateEnd+"&DataType="+DataType+"&BranchID="+BranchID;
			
			String URL2 = "https://wms.warehouse.example/WS2/api/Stock/SumTotalByCusType?DateStart="+
					DateStart+"&DateEnd="+DateEnd+"&DataType="+DataType+"&BranchID="+BranchID;
			
			HttpGet httpget = new HttpGet(URL);
			Log.d("Response",URL);
			Log.d("Response",URL2);
			// Execute the request
			
			HttpResponse response;
			try {
				response = httpclient.execute(httpget);
				// Examine the response
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				
                Intent local = new Intent();
                // The two broadcasts go out in order, per-type first and total second; a failed
                // request sends "Error" as its data.
                local.setAction("SUM_CUS_Type");
                local.putExtra("data", reader.readLine());
                
                LocalBroadcastManager.getInstance(this).sendBroadcast(local);
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("Response","Error");
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("SUM_CUS_Type").putExtra("data", "Error"));
			}
			//Second
			HttpGet httpSumTotal = new HttpGet(URL2);
			try {
				response = httpclient.execute(httpSumTotal);
				// Examine the response
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				
                Intent local = new Intent();
                local.setAction("SUM_CUS_Type_Total");
                local.putExtra("data", reader.readLine());
                
                LocalBroadcastManager.getInstance(this).sendBroadcast(local);
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("Response","Error");
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("SUM_CUS_Type_Total").putExtra("data", "Error"));
			}
		}
	}

	

}
