/*
 * Shows the stock balances of the branch in the shared Branch.BranchID, fetched from a web
 * service. onCreate shows a waiting dialog, starts WebServiceReturn with the request URL, and
 * registers MyReceiver for the reply's local broadcast. The receiver closes the dialog, parses the
 * JSON array reply, writes each row's Balance to the label chosen by its ID, colours positive
 * balances red and shows the summed total. The receiver stays registered from onCreate until
 * onDestroy.
 */
package com.dravonex.app.wms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.app.wms.R;

import org.json.JSONArray;
import org.json.JSONException;

public class StockMainLog extends Activity implements View.OnClickListener {

	/**
	 * One label per row ID (A to F and N) plus the total; the click listener is attached to the
	 * first six only.
	 */
	TextView stock_a, stock_b, stock_c, stock_d, stock_e, stock_f, stock_na, stock_sumtotal;
	ProgressDialog pdLoadData;
	/**
	 * Read from string resources in onCreate before any reply can arrive; msgUnitTon is appended
	 * after each balance.
	 */
	String msgWaitData, msgUnitTon;
	/**
	 * Boxed Double so that toString gives the total's display text; it is set to zero only when a
	 * reply other than "Error" arrives.
	 */
	Double stock_sum;
	// for verity
	MyReceiver myReceiverObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_main_log);

		this.stock_a = (TextView) findViewById(R.id.txt_stock_a);
		this.stock_b = (TextView) findViewById(R.id.txt_stock_b);
		this.stock_c = (TextView) findViewById(R.id.txt_stock_c);
		this.stock_d = (TextView) findViewById(R.id.txt_stock_d);
		this.stock_e = (TextView) findViewById(R.id.txt_stock_e);
		this.stock_f = (TextView) findViewById(R.id.txt_stock_f);
		this.stock_na = (TextView) findViewById(R.id.txt_stock_na);
		this.stock_sumtotal = (TextView) findViewById(R.id.txt_stock_sum);

		this.stock_a.setOnClickListener(this);
		this.stock_b.setOnClickListener(this);
		this.stock_c.setOnClickListener(this);
		this.stock_d.setOnClickListener(this);
		this.stock_e.setOnClickListener(this);
		this.stock_f.setOnClickListener(this);

		// Show Msg
		msgWaitData = getResources().getString(R.string.msgWaitData);
		msgUnitTon = getResources().getString(R.string.msgUnitTon);
		// Only the receiver dismisses this dialog, so it stays up until a LoadMainSockLog
		// broadcast arrives.
		pdLoadData = ProgressDialog.show(this, "Waiting", msgWaitData);

		// Open Web service for the main stock log
		Intent intent = new Intent(this, WebServiceReturn.class);
		// The branch is read from shared static state, so Branch.BranchID must be set before this
		// activity starts.
		intent.putExtra("url", "https://wms.example/WS2/api/Stock/MainStockLog?BranchID=" + Branch.BranchID);
		// This returnCode must match the IntentFilter action registered below, or the reply
		// never reaches MyReceiver.
		intent.putExtra("returnCode", "LoadMainSockLog");
		startService(intent);

		// for verity
		myReceiverObj = new MyReceiver();

		// Register for the particular broadcast based on ACTION string
		IntentFilter filter = new IntentFilter("LoadMainSockLog");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);

	}

	@Override
	protected void onDestroy() {
		// Unregister the listener when the screen goes, so a reply that arrives while paused is
		// still received
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
		super.onDestroy();
	}

	@Override
	public void onClick(View arg0) {

	}

	// Receives the data sent back from the web service
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("LoadMainSockLog"))
			{
				// dismiss pd
				pdLoadData.dismiss();

				// A reply of exactly "Error" skips parsing, so only the dialog closes and the
				// labels and total keep their layout text.
				if (!intent.getStringExtra("data").equals("Error")) {
					// clear
					stock_sum = 0.00;
					try {
						final JSONArray source = new JSONArray(intent.getStringExtra("data"));
						// Rows whose ID matches none of the seven labels are skipped and add
						// nothing to the total. Example: rows A=12.5, N=0 and an unknown ID give a
						// total of 12.5, with A shown red and N left in the layout colour.
						for (int i = 0; i < source.length(); i++) {
							if (source.getJSONObject(i).getString("ID").equals("A")) {
								String Balance = source.getJSONObject(i).getString("Balance");
								// The label shows Balance text as received while the total uses
								// the parsed value, so "12.50" is shown as 12.50 but counts as
								// 12.5.
								double BalAmount = Double.parseDouble(Balance);
								stock_sum += BalAmount;
								stock_a.setText(Balance + " " + msgUnitTon);
								// Only strictly positive balances turn red; zero and negative ones
								// keep the layout colour.
								if (BalAmount > 0.00)
									stock_a.setTextColor(getResources().getColor(R.color.Red));
							} else if (source.getJSONObject(i).getString("ID").equals("B")) {
								String Balance = source.getJSONObject(i).getString("Balance");
								double BalAmount = Double.parseDouble(Balance);
								stock_sum += BalAmount;
								stock_b.setText(Balance + " " + msgUnitTon);
								if (BalAmount > 0.00)
									stock_b.setTextColor(getResources().getColor(R.color.Red));
							} else if (source.getJSONObject(i).getString("ID").equals("C")) {
								String Balance = source.getJSONObject(i).getString("Balance");
								double BalAmount = Double.parseDouble(Balance);
								stock_sum += BalAmount;
								stock_c.setText(Balance + " " + msgUnitTon);
								if (BalAmount > 0.00)
									stock_c.setTextColor(getResources().getColor(R.color.Red));
							} else if (source.getJSONObject(i).getString("ID").equals("D")) {
								String Balance = source.getJSONObject(i).getString("Balance");
								double BalAmount = Double.parseDouble(Balance);
								stock_sum += BalAmount;
								stock_d.setText(Balance + " " + msgUnitTon);
								if (BalAmount > 0.00)
									stock_d.setTextColor(getResources().getColor(R.color.Red));
							} else if (source.getJSONObject(i).getString("ID").equals("E")) {
								String Balance = source.getJSONObject(i).getString("Balance");
								double BalAmount = Double.parseDouble(Balance);
								stock_sum += BalAmount;
								stock_e.setText(Balance + " " + msgUnitTon);
								if (BalAmount > 0.00)
									stock_e.setTextColor(getResources().getColor(R.color.Red));
							} else if (source.getJSONObject(i).getString("ID").equals("F")) {
								String Balance = source.getJSONObject(i).getString("Balance");
								double BalAmount = Double.parseDouble(Balance);
								stock_sum += BalAmount;
								stock_f.setText(Balance + " " + msgUnitTon);
								if (BalAmount > 0.00)
									stock_f.setTextColor(getResources().getColor(R.color.Red));
							} else if (source.getJSONObject(i).getString("ID").equals("N")) {
								String Balance = source.getJSONObject(i).getString("Balance");
								double BalAmount = Double.parseDouble(Balance);
								stock_sum += BalAmount;
								stock_na.setText(Balance + " " + msgUnitTon);
								if (BalAmount > 0.00)
									stock_na.setTextColor(getResources().getColor(R.color.Red));
							}

						}// for loop

					} catch (JSONException e) {
						// A JSONException ends the loop early: rows already handled keep their new
						// text and the total set after the catch still shows the partial sum.
						Toast.makeText(StockMainLog.this, "! " + "Error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					// Set Sum Stock
					stock_sumtotal.setText(stock_sum.toString());
				}// IF

			}
		}
	}
}
