package com.dravonex.app.wms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.example.app.wms.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for picking one of four branches. With AppCode "V" a tap opens the truck-number screen.
 * With AppCode "Q" a tap asks the web service whether the employee may use that branch.
 */
public class Queue_Branch_Activity extends Activity implements View.OnClickListener {

	Button btBack;
	String employeeID = "", img_str = "";
	ProgressDialog pdAuthentication;

	// for verity
	MyReceiver myReceiverObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_queue__branch_);

		Button btnAA_ID = (Button) findViewById(R.id.aa);
		Button btnNPS_Bio = (Button) findViewById(R.id.nps_bio);
		Button btnNPS_Coal = (Button) findViewById(R.id.nps_coal);
		Button btnNPS_E85 = (Button) findViewById(R.id.e85);
		btnAA_ID.setOnClickListener(this);
		btnNPS_Bio.setOnClickListener(this);
		btnNPS_Coal.setOnClickListener(this);
		btnNPS_E85.setOnClickListener(this);

		// Button
		btBack = (Button) findViewById(R.id.bnt_back);
		btBack.setOnClickListener(this);

		// Load employee data
		if (session.EmpId == "") {
			// This runs only while session.EmpId is still empty, so employee data loads once per
			// session. The ID is copied from Branch.EmpID.
			session.EmpId = Branch.EmpID;
			this.employeeID = session.EmpId;
			loadEmpData(employeeID); // get employee information
		}

		// for Verity
		myReceiverObj = new MyReceiver();

		// Register for the particular broadcast based on ACTION string
		IntentFilter filter = new IntentFilter("AuthenBranch");
		// One receiver serves both actions, and onReceive tells them apart by action string. It is
		// registered until onDestroy, so a reply that arrives while paused is still delivered.
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);

		// for employee data
		IntentFilter employeeDataFilter = new IntentFilter("GetEmployeeData");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, employeeDataFilter);
	}

	/**
	 * Builds a GET URL from the employee ID and the service and agent values in string resources,
	 * then hands it to WebServiceReturn. The reply comes back later as a "GetEmployeeData" local
	 * broadcast, which MyReceiver handles.
	 */
	public void loadEmpData(String EmployeeID) {

		String service = getResources().getString(R.string.service);
		String agentid = getResources().getString(R.string.agentid);
		String agentcode = getResources().getString(R.string.agentcode);

		// Call web service only once per session
		if (!session.IsDataUpdate) {
			try {
				Intent intentWS = new Intent(this, WebServiceReturn.class);
				String url = getResources().getString(R.string.hostWSName) + "/ws/api/HRMSData/GetEmployeeData/";

				url += "?empid=" + EmployeeID;
				url += "&service=" + service;
				url += "&agentid=" + agentid;
				url += "&agentcode=" + agentcode;

				intentWS.putExtra("url", url);
				intentWS.putExtra("returnCode", "GetEmployeeData");
				startService(intentWS);
			} catch (Exception ex) {
			}
			// The flag is set even if starting the service throws, so a failed attempt is not
			// retried in this session.
			session.IsDataUpdate = true;
		}

	}

	// For Verify
	@Override
	protected void onDestroy() {
		// Unregister the listener when the screen goes
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		Intent intent = null;
		// A tap while the authentication dialog is up (a quick second tap) is ignored, so each
		// dialog has its own reply to close it.
		if (pdAuthentication != null && pdAuthentication.isShowing()) return;

		switch (v.getId()) {

		case R.id.aa:		
			
			// BranchID is set before the check because the authentication URL is built from it. On
			// success the receiver also copies it into ThempBranch.
			Branch.BranchID = "501";
			Branch.BranchName = "AA";

			if (Branch.AppCode == "V") {

				intent = new Intent(this, frm_truckno.class);
				startActivity(intent);
			} else if (Branch.AppCode == "Q") {
				//if Authen check not match new Check
				if(Branch.ThempBranch != "501"){
				// Open Web service for Authen
					intent = new Intent(this, WebServiceReturn.class);
				
				// The dialog stays up until the AuthenBranch reply arrives and onReceive dismisses
				// it.
				pdAuthentication = ProgressDialog.show(this, "Checking", "Authentication ...");
				intent.putExtra("url", "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID);
				intent.putExtra("returnCode", "AuthenBranch");
				startService(intent);
				} else {
					startActivity(new Intent(this, Main_Queue_Menu.class));
				}

			}

			break;

		case R.id.nps_bio:

			Branch.BranchID = "503";
			Branch.BranchName = "NPS_BIO";

			if (Branch.AppCode == "V") {

				intent = new Intent(this, frm_truckno.class);
				Branch.AppCode = "V";
				startActivity(intent);
			} else if (Branch.AppCode == "Q") {

				//if Authen check not match new Check
				if(Branch.ThempBranch != "503"){
					// Open Web service for Authen
					intent = new Intent(this, WebServiceReturn.class);
				
				pdAuthentication = ProgressDialog.show(this, "Checking", "Authentication ...");
				intent.putExtra("url", "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID);
				intent.putExtra("returnCode", "AuthenBranch");
				startService(intent);
				} else {
					startActivity(new Intent(this, Main_Queue_Menu.class));
				}

			}

			break;

		case R.id.nps_coal:

			Branch.BranchID = "502";
			Branch.BranchName = "NPS_Coal";

			if (Branch.AppCode == "V") {

				intent = new Intent(this, frm_truckno.class);
				Branch.AppCode = "V";
				startActivity(intent);
			} else if (Branch.AppCode == "Q") {
				//if Authen check not match new Check
				if(Branch.ThempBranch != "502"){
					// Open Web service for Authen
					intent = new Intent(this, WebServiceReturn.class);
				
				pdAuthentication = ProgressDialog.show(this, "Checking", "Authentication ...");
				intent.putExtra("url", "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID);
				intent.putExtra("returnCode", "AuthenBranch");
				startService(intent);
				} else {
					startActivity(new Intent(this, Main_Queue_Menu.class));
				}

			}

			break;

		case R.id.e85:

			Branch.BranchID = "505";
			Branch.BranchName = "NPS_E85";

			if (Branch.AppCode == "V") {

				intent = new Intent(this, frm_truckno.class);
				Branch.AppCode = "V";
				startActivity(intent);
			} else if (Branch.AppCode == "Q") {
				//if Authen check not match new Check
				if(Branch.ThempBranch != "505"){
					// Open Web service for Authen
					intent = new Intent(this, WebServiceReturn.class);
				
				pdAuthentication = ProgressDialog.show(this, "Checking", "Authentication ...");
				intent.putExtra("url", "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID);
				intent.putExtra("returnCode", "AuthenBranch");
				startService(intent);
				} else {
					startActivity(new Intent(this, Main_Queue_Menu.class));
				}

			}

			break;

		case R.id.bnt_back:

			finish();
			break;
		}

	}

	// Receives the data sent back from the web service
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("AuthenBranch"))// AuthenBrach
			{
				// The dialog shown in onClick is dismissed here. A reply while no dialog is up
				// here answered another screen's request and is left to it.
				if (pdAuthentication == null || !pdAuthentication.isShowing()) return;
				pdAuthentication.dismiss();

				try {
					final JSONArray source = new JSONArray(intent.getStringExtra("data"));

					for (int i = 0; i < source.length(); i++) {
						// Every array entry is checked. An "OK" entry stores the employee's Queue
						// and StockControl rights and marks this branch as authenticated. Any
						// other entry shows a toast and leaves the earlier values in place.
						if (source.getJSONObject(i).getString("RESULT").equals("OK")) {
							// push to obj
							JSONObject obj = source.getJSONObject(i);
							Branch.EmpID = obj.getString("EmpID");
							Branch.Queue = obj.getBoolean("Queue");
							Branch.Stock = obj.getBoolean("StockControl");

							// Recording the branch here makes a later tap on the same branch skip
							// the service call.
							Branch.ThempBranch = Branch.BranchID;
							Branch.Authen = true;
							startActivity(new Intent(Queue_Branch_Activity.this, Main_Queue_Menu.class));
						} else {
							Toast.makeText(Queue_Branch_Activity.this, "! " + "No have permission", Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {

					Toast.makeText(Queue_Branch_Activity.this, "! " + "Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();

				}

			}// end for AuthenBrach
			else if (intent.getAction().equals("GetEmployeeData")) {
				try {
					JSONArray source = new JSONArray(intent.getStringExtra("data"));
					// Only the first element is read. An empty array or a missing field throws,
					// and the error is only logged.
					JSONObject obj = source.getJSONObject(0);

					session.EmpName = obj.getString("nameEN");
					session.EmpPosition = obj.getString("position");
					session.EmpPhone = obj.getString("company");
					session.EmpDepartment = obj.getString("department");
					session.EmpCompany = obj.getString("company");
				} catch (Exception ex) {
					Log.d("ReadRdaJSONFeedTask", ex.getLocalizedMessage() == null ? "" : ex.getLocalizedMessage());
				}
			}
		}
	}

}
