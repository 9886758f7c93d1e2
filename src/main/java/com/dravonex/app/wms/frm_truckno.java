/*
 * Looks up a truck's queue and weighing record by its number and shows two lists of break times,
 * all fetched through the WebServiceReturn service. onCreate requests the owner company ID. That
 * reply picks the break headings and the break types, then starts the Chip and Log requests. The
 * search button starts the Queue request. One receiver routes each reply by its action, and each
 * request's progress dialog is kept in a field so the matching reply can dismiss it. The typed
 * truck number is restored from shared preferences on create and saved back on destroy.
 */
package com.dravonex.app.wms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.app.wms.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click, touch and focus listener for its own views, so each callback
 * checks which view or event it got.
 */
public class frm_truckno extends Activity
		implements View.OnClickListener, View.OnTouchListener, View.OnFocusChangeListener {

	Button btBack;
	TextView Date_Register;
	TextView Time_Register;
	TextView mDriven_No;
	TextView Product_Name;
	TextView Customer_Name;
	TextView Status;
	TextView branchname;

	/**
	 * The weighing fields below are overwritten by every Queue row whose RESULT is OK, so they end
	 * up showing the last such row.
	 */
	TextView Date_in;
	TextView Date_out;
	TextView Weight_in;
	TextView Weight_out;
	TextView Weight_net;
	/**
	 * The two break headings are set only when the CompanyID reply arrives, choosing between the
	 * label strings loaded in onCreate.
	 */
	TextView Break1;
	TextView Break2;
	EditText mDriven_input;
	/**
	 * Each dialog is shown just before its request starts and is dismissed by the receiver branch
	 * that handles that request's reply action.
	 */
	ProgressDialog pd;
	ProgressDialog pdChip;
	ProgressDialog pdLog;
	ListView lv1;
	ListView lv2;
	String BreakLOG;
	String BreakChip;
	String BreakFuel;
	ScrollView sc;
	/**
	 * Holds the last typed truck number under the key sDrivenNo, so it carries over between
	 * launches.
	 */
	SharedPreferences sharepreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frm_truckno);

		// The labels are read once here because the CompanyID branch of the receiver picks between
		// them later, when the activity's views already exist.
		BreakLOG = getResources().getString(R.string.BreakLOG);
		BreakChip = getResources().getString(R.string.BreakChip);
		BreakFuel = getResources().getString(R.string.BreakFuel);

		Button button = (Button) findViewById(R.id.search_truck_data);
		button.setOnClickListener(this);
		// The touch listener fires before the click, so every press on the search button first
		// hides the keyboard; onTouch returns false, so the click still runs.
		button.setOnTouchListener(this);

		btBack = (Button) findViewById(R.id.bnt_back);
		btBack.setOnClickListener(this);

		sc = (ScrollView) findViewById(R.id.sc_truck_data);

		Date_in = (TextView) findViewById(R.id.txt_weight_date_in);
		Date_out = (TextView) findViewById(R.id.txt_weight_date_out);
		Weight_in = (TextView) findViewById(R.id.txt_weight_in);
		Weight_out = (TextView) findViewById(R.id.txt_weight_out);
		Weight_net = (TextView) findViewById(R.id.txt_weight_net);
		Break1 = (TextView) findViewById(R.id.txt_break_1);
		Break2 = (TextView) findViewById(R.id.txt_break_2);
		sc.setOnTouchListener(this);
		branchname = (TextView) findViewById(R.id.branch_name);
		// The heading comes from the static Branch field, so it must be set before this screen
		// opens.
		branchname.setText(Branch.BranchName);

		Date_Register = (TextView) findViewById(R.id.txt_date_in);
		Time_Register = (TextView) findViewById(R.id.txt_time);
		mDriven_No = (TextView) findViewById(R.id.txt_truck_no);
		Product_Name = (TextView) findViewById(R.id.txt_product_name);
		Customer_Name = (TextView) findViewById(R.id.txt_Customer);
		Status = (TextView) findViewById(R.id.txt_status);

		lv2 = (ListView) findViewById(R.id.Lv_break_chip);
		lv1 = (ListView) findViewById(R.id.Lv_break_wood);

		lv1.setOnTouchListener(this);
		lv2.setOnTouchListener(this);

		// The window state keeps the soft keyboard closed when the window gains focus, even though
		// the input field can take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mDriven_input = (EditText) findViewById(R.id.edit_truck_input);
		mDriven_input.setOnFocusChangeListener(this);
		sharepreferences = getSharedPreferences("MY_PERFERENCE", MODE_PRIVATE);
		// On first launch nothing is stored yet, so the field starts empty.
		mDriven_input.setText(sharepreferences.getString("sDrivenNo", ""));


		//Check owner company by EmpID
		Intent callService = new Intent(frm_truckno.this, WebServiceReturn.class);
		String WebServiceURL ="https://service.example/WS2/api/General/CheckOwnerCompany?"+
				"EmpID="+Branch.EmpID+
				"&BranchID="+Branch.BranchID;
		callService.putExtra("url", WebServiceURL);
		// The returnCode becomes the broadcast action of the reply, which is how MyReceiver tells
		// this reply from the Queue, Chip and Log replies.
		callService.putExtra("returnCode","CompanyID" );
		startService(callService);

		// The receiver is created after the CompanyID request is started. Its reply comes back on
		// the main thread, after the receiver below is registered. One receiver listens for all
		// four reply codes that WebServiceReturn sends back, until onDestroy.
		myReceiverObj = new MyReceiver();
		IntentFilter queueFilter = new IntentFilter("Queue");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, queueFilter);

		IntentFilter chipFilter = new IntentFilter("Chip");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, chipFilter);

		IntentFilter logFilter = new IntentFilter("Log");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, logFilter);

		IntentFilter companyIdFilter = new IntentFilter("CompanyID");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, companyIdFilter);
	}

	@Override
	protected void onDestroy() {
		// Unregistering once removes every filter registered for this receiver in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
		super.onDestroy();
		// The number is written after the receiver is removed; commit writes it at once, so the
		// next onCreate finds it.
		SharedPreferences.Editor editor = sharepreferences.edit();
		editor.putString("sDrivenNo", mDriven_input.getText().toString());
		editor.commit();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.bnt_back:
				finish();
				break;
			case R.id.search_truck_data:
				// Only a fully empty field is rejected; a field holding just spaces passes and is
				// sent.
				if (mDriven_input.getText().toString().equals("")) {
					Toast.makeText(this, "Please Input Car license", Toast.LENGTH_SHORT).show();
				} else {

					// ed1 is the same view as mDriven_input, looked up again by its id.
					EditText ed1 = (EditText) findViewById(R.id.edit_truck_input);
					// pd always points to the newest dialog, and the Queue reply dismisses only
					// the one pd holds at that moment.
					pd = ProgressDialog.show(this, "Waiting", "Loading Queue ...");
					Intent callService = new Intent(frm_truckno.this, WebServiceReturn.class);
					// The truck number is read from the input field, URL-encoded and sent with the
					// branch ID. The reply comes back with the action "Queue".
					String driven = "";
					// UTF-8 is always supported, so the catch only satisfies the checked
					// exception; if it ever ran, an empty truck number would be sent.
					try {
						driven = URLEncoder.encode(ed1.getText().toString(), "UTF-8");
					} catch (Exception e) {
					}
					callService.putExtra("url", "https://service.example/WS2/api/getQueue?driven=" +
							driven+
							"&BranchID="+Branch.BranchID);
					callService.putExtra("returnCode", "Queue");
					startService(callService);
				}
				break;
		}

	}

	/**
	 * Hides the keyboard by using the window token of whichever view is passed in.
	 */
	public void hideKeyboard(View view) {
		InputMethodManager inputMethodManager =
				(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request code 0 with RESULT_OK reads anything, taking the SCAN_RESULT extra from the
		// returned intent.
		switch (requestCode) {
			case 0:
				if (resultCode == RESULT_OK) {
					String Qr_Result = intent.getStringExtra("SCAN_RESULT");
				}

				break;
		}
	}

	// Broadcast
	MyReceiver myReceiverObj;

	/**
	 * Each reply carries its body in the data extra; Queue, Chip and Log bodies are parsed as JSON
	 * arrays, while the CompanyID body is read as plain text.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("Queue")) {
				JSONArray data;
				try {
					// The dialog is dismissed before parsing, so it closes even when the body is
					// not valid JSON.
					pd.dismiss();
					data = new JSONArray(intent.getStringExtra("data"));
					// Every row is checked. For example, a reply of one OK row then one failed row
					// fills the fields and shows one toast. An empty array changes nothing and
					// shows no toast.
					for (int i = 0; i < data.length(); i++) {
						if (data.getJSONObject(i).getString("RESULT").equals("OK")) {
							Date_Register.setText(data.getJSONObject(i).getString("queue_date"));
							Time_Register.setText(data.getJSONObject(i).getString("queue_time"));
							mDriven_No.setText(data.getJSONObject(i).getString("queue_driven_no"));
							Product_Name.setText(data.getJSONObject(i).getString("ProductName"));
							Customer_Name.setText(data.getJSONObject(i).getString("CustomerName"));
							Status.setText(data.getJSONObject(i).getString("queue_status"));

							Date_in.setText(data.getJSONObject(i).getString("receive_datein"));
							Date_out.setText(data.getJSONObject(i).getString("receive_dateout"));
							Weight_in.setText(data.getJSONObject(i).getString("receive_weightin"));
							Weight_out.setText(data.getJSONObject(i).getString("receive_weightout"));
							Weight_net.setText(data.getJSONObject(i).getString("receive_weightnet"));

						} else {
							Toast.makeText(frm_truckno.this, "! Data not found", Toast.LENGTH_LONG).show();

						}
					} // for

				} catch (JSONException e) {
					Toast.makeText(frm_truckno.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
			else if (intent.getAction().equals("Chip")) {
				JSONArray data;
				JSONObject jObj;
				try {
					data = new JSONArray(intent.getStringExtra("data"));
					// Here parsing comes first, so a JSONException skips this dismiss and the
					// catch block dismisses the dialog instead.
					pdChip.dismiss();

					// The list gathers all OK rows. A new adapter is built and set after each row,
					// so the last one set holds them all. HourDiff is stored but not bound to any
					// row view.
					ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < data.length(); i++) {
						if (data.getJSONObject(i).getString("RESULT").equals("OK")) {
							jObj = data.getJSONObject(i);

							HashMap<String, String> map = new HashMap<String, String>();

							map.put("time_break_name", jObj.getString("time_break_name"));
							map.put("BreakTimeEnd", jObj.getString("BreakTimeEnd"));
							map.put("HourDiff", jObj.getString("HourDiff"));
							list.add(map);

							// Each break_list row shows time_break_name in txt_start_time and
							// BreakTimeEnd in txt_end_time.
							SimpleAdapter mSchedule = new SimpleAdapter(frm_truckno.this, list,
									R.layout.break_list,
									new String[]{"time_break_name", "BreakTimeEnd"},
									new int[]{R.id.txt_start_time, R.id.txt_end_time});
							// If no row is OK, no adapter is set, so the list keeps whatever it
							// showed before.
							lv2 = (ListView) findViewById(R.id.Lv_break_chip);
							lv2.setAdapter(mSchedule);

						}
					}
				} catch (JSONException e) {
					Toast.makeText(frm_truckno.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
					pdChip.dismiss();
					e.printStackTrace();


				}

			}  else if (intent.getAction().equals("Log")) {
				JSONArray data;
				JSONObject jObj;
				try {
					// This branch mirrors the Chip one but fills lv1 and dismisses pdLog.
					data = new JSONArray(intent.getStringExtra("data"));
					pdLog.dismiss();
					ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < data.length(); i++) {
						if (data.getJSONObject(i).getString("RESULT").equals("OK")) {
							jObj = data.getJSONObject(i);

							HashMap<String, String> map = new HashMap<String, String>();
							map.put("time_break_name", jObj.getString("time_break_name"));
							map.put("BreakTimeEnd", jObj.getString("BreakTimeEnd"));
							map.put("HourDiff", jObj.getString("HourDiff"));
							list.add(map);

							SimpleAdapter mSchedule2 = new SimpleAdapter(frm_truckno.this, list,
									R.layout.break_list,
									new String[]{"time_break_name", "BreakTimeEnd"},
									new int[]{R.id.txt_start_time, R.id.txt_end_time});

							lv1 = (ListView) findViewById(R.id.Lv_break_wood);
							lv1.setAdapter(mSchedule2);

						}
					}
				} catch (JSONException e) {
					Toast.makeText(frm_truckno.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
					pdLog.dismiss();
					e.printStackTrace();


				}

			}
			else if (intent.getAction().equals("CompanyID")) {
				// The CompanyID reply is read as text split on colons, and the company ID is taken
				// from the piece after the first colon with its spaces trimmed. For example,
				// "CompanyID: 5" gives "5"; nothing after the colon, or no colon (e.g. "Error"),
				// gives a blank ID.
				String[] dataSplit = intent.getStringExtra("data").split(":");
				String  strCompanyID = dataSplit.length > 1 ? dataSplit[1].trim() : "";
				String BreakTimeLOG;
				String BreakTimeChip;
				// A blank ID gets the same headings and requests as the default case below, but
				// Branch.OwnerCompanyID is left as it was.
				if(strCompanyID.equals("")){
					Break1.setText(BreakLOG.toString());
					Break2.setText(BreakChip.toString());
					BreakTimeChip="https://service.example/WS2/api/General/GetBreak?type_id=10&BranchID="+Branch.BranchID;
					BreakTimeLOG="https://service.example/WS2/api/General/GetBreak?type_id=2&BranchID="+Branch.BranchID;

					pdChip = ProgressDialog.show(frm_truckno.this, "Waiting", "Loading BreakTime Chip...");
					Intent callService = new Intent(frm_truckno.this, WebServiceReturn.class);
					callService.putExtra("url",BreakTimeChip);
					callService.putExtra("returnCode", "Chip");
					startService(callService);
					pdLog = ProgressDialog.show(frm_truckno.this, "Waiting", "Loading BreakTime Log ...");
					Intent callService1 = new Intent(frm_truckno.this, WebServiceReturn.class);
					callService1.putExtra("url",BreakTimeLOG);
					callService1.putExtra("returnCode", "Log");
					startService(callService1);

				}
				else{
					// The ID is kept in a static Branch field, so it stays after this activity is
					// gone.
					Branch.OwnerCompanyID=strCompanyID;
					// Only this company and branch pair swaps the first heading to the fuel label
					// and requests a different break type for lv1. The chip request is the same in
					// every case.
					if(strCompanyID.equals("5") && Branch.BranchID=="501") {
						Break1.setText(BreakFuel.toString());
						Break2.setText(BreakChip.toString());
						BreakTimeChip="https://service.example/WS2/api/General/GetBreak?type_id=10&BranchID="+Branch.BranchID;
						BreakTimeLOG="https://service.example/WS2/api/General/GetBreak?type_id=5&BranchID="+Branch.BranchID;
					}
					else{
						Break1.setText(BreakLOG.toString());
						Break2.setText(BreakChip.toString());
						BreakTimeChip="https://service.example/WS2/api/General/GetBreak?type_id=10&BranchID="+Branch.BranchID;
						BreakTimeLOG="https://service.example/WS2/api/General/GetBreak?type_id=2&BranchID="+Branch.BranchID;
					}


					// Both requests start together, each with its own dialog. Their replies may
					// come in either order, since each branch dismisses only its own dialog.
					pdChip = ProgressDialog.show(frm_truckno.this, "Waiting", "Loading BreakTime Chip...");
					Intent callService = new Intent(frm_truckno.this, WebServiceReturn.class);
					callService.putExtra("url",BreakTimeChip);
					callService.putExtra("returnCode", "Chip");
					startService(callService);
					pdLog = ProgressDialog.show(frm_truckno.this, "Waiting", "Loading BreakTime Log ...");
					Intent callService1 = new Intent(frm_truckno.this, WebServiceReturn.class);
					callService1.putExtra("url",BreakTimeLOG);
					callService1.putExtra("returnCode", "Log");
					startService(callService1);

				} // else
			}



		} //onReceive
	} // class

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Whatever view holds focus gives up the keyboard on any touch of the scroll view, lists
		// or search button. Returning false lets that view still scroll or click.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focused = getCurrentFocus();
		if (focused != null) {
			imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

}
