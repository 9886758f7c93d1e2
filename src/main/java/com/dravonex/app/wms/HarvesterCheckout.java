/*
 * Collects a harvester's licence number in two parts and a province, then hands them to
 * HV_CaptureList through static session fields. onCreate starts the province and harvester list
 * requests on WebServiceReturn, and may start an employee data request through loadEmpData.
 * MyReceiver handles the local broadcasts whose action equals each request's returnCode. A
 * province reply fills the spinner, and its selection listener sets gProvince and gProvinceName,
 * which the save button checks before moving on. A harvester reply fills MyArrList, which
 * ImageAdapter reads to draw the list.
 */
package com.dravonex.app.wms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.app.wms.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HarvesterCheckout extends Activity implements
		View.OnClickListener {
	Button btSave, btBack, btBack2, btSearch;
	EditText First_driven, Last_driven;
	Spinner spCarProv;
	ListView lv;
	/**
	 * Harvester rows, each with the keys HVCode and HVLicense. The list is null until the first
	 * non-empty HVList reply, is replaced by each such reply, and is read by ImageAdapter when
	 * drawing.
	 */
	ArrayList<HashMap<String, String>> MyArrList;
	/**
	 * Each dialog is shown before its request starts and is closed by MyReceiver when the
	 * broadcast with the matching action arrives.
	 */
	ProgressDialog pdProvince, pdHVList;
	/**
	 * Id and name of the province picked in the spinner, stored as strings. Both are null until
	 * the first selection event; the save button refuses a null id or "0".
	 */
	String gProvince, gProvinceName;
	MyReceiver myReceiverObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_harvester_checkout);
		
		First_driven = (EditText) findViewById(R.id.txt_first_driven);
		Last_driven = (EditText) findViewById(R.id.txt_first_driven2);
		spCarProv = (Spinner) findViewById(R.id.lv_province);
		btSave = (Button) findViewById(R.id.btn_save);
		btBack = (Button) findViewById(R.id.btn_prev);
		btBack2 = (Button) findViewById(R.id.bnt_back);
		btSearch = (Button) findViewById(R.id.bnt_search);
		lv = (ListView) findViewById(R.id.lv_HV_list);

		btSave.setOnClickListener(this);
		btBack.setOnClickListener(this);
		btBack2.setOnClickListener(this);
		btSearch.setOnClickListener(this);

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Both dialogs open before their services start, so a reply cannot arrive ahead of its
		// dialog.
		pdProvince = ProgressDialog
				.show(HarvesterCheckout.this, "Waiting",
						"Loading Province ...");
		Intent provinceIntent = new Intent(HarvesterCheckout.this,
				WebServiceReturn.class);
		provinceIntent.putExtra("url",
				"https://wms.warehouse.example/WS2/api/General/Province?BranchID=501");
		// The returnCode extra is the broadcast action the reply comes back under, so it must
		// match one of the IntentFilters registered below.
		provinceIntent.putExtra("returnCode", "Province");
		startService(provinceIntent);

		pdHVList = ProgressDialog.show(HarvesterCheckout.this, "Waiting",
				"Loading Province ...");
		Intent hvListIntent = new Intent(HarvesterCheckout.this,
				WebServiceReturn.class);
		hvListIntent.putExtra("url",
				"https://wms.warehouse.example/WS2/api/AndroidApp/CheckHarvester");
		hvListIntent.putExtra("returnCode", "HVList");
		startService(hvListIntent);
		if (session.EmpId == "") {
			session.EmpId = Branch.EmpID;
			loadEmpData(session.EmpId);
		}
		// The receiver is registered here until onDestroy, so replies that arrive before the
		// first resume or while paused still close their progress dialogs.
		myReceiverObj = new MyReceiver();
		// Three filters are registered on one receiver; onDestroy removes all of them with a
		// single unregister call.
		IntentFilter intentFilter = new IntentFilter("Province");
		LocalBroadcastManager.getInstance(HarvesterCheckout.this)
				.registerReceiver(myReceiverObj, intentFilter);
		IntentFilter hvListFilter = new IntentFilter("HVList");
		LocalBroadcastManager.getInstance(HarvesterCheckout.this)
				.registerReceiver(myReceiverObj, hvListFilter);
		IntentFilter employeeDataFilter = new IntentFilter("GetEmployeeData");
		LocalBroadcastManager.getInstance(HarvesterCheckout.this)
				.registerReceiver(myReceiverObj, employeeDataFilter);
	}

	
	/**
	 * Builds a GET URL from the hostWSName string resource and the query parameters empid,
	 * service, agentid and agentcode, then starts WebServiceReturn with returnCode
	 * GetEmployeeData. For example, userid "123" gives
	 * ".../ws/api/HRMSData/GetEmployeeData/?empid=123&service=..." followed by the other two
	 * parameters. The request is sent only while session.IsDataUpdate is not true. The flag is set
	 * afterwards even when starting the service throws, so later calls send nothing.
	 */
	public void loadEmpData(String userid) {
		String service = getResources().getString(R.string.service);
		String agentid = getResources().getString(R.string.agentid);
		String agentcode = getResources().getString(R.string.agentcode);
		if (session.IsDataUpdate != true) {
			try {
				Intent intent = new Intent(HarvesterCheckout.this,
						WebServiceReturn.class);
				String url = getResources().getString(R.string.hostWSName)
						+ "/ws/api/HRMSData/GetEmployeeData/";
				url += "?empid=" + userid;
				url += "&service=" + service;
				url += "&agentid=" + agentid;
				url += "&agentcode=" + agentcode;
				intent.putExtra("url", url);
				intent.putExtra("returnCode", "GetEmployeeData");
				startService(intent);
			} catch (Exception error) {
			}
			session.IsDataUpdate = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			// The checks run in order: first licence part, second part, then province. Only the
			// first failed check shows a toast.
			if (First_driven.getText().toString().isEmpty())
				Toast.makeText(HarvesterCheckout.this, "Check First license car ", Toast.LENGTH_SHORT).show();
			else if (Last_driven.getText().toString().isEmpty())
				Toast.makeText(HarvesterCheckout.this, "Check First license car ", Toast.LENGTH_SHORT).show();
			else if (gProvince == null || gProvince.toString().equals("0"))
				Toast.makeText(HarvesterCheckout.this,
						"Check Province license car ", Toast.LENGTH_SHORT).show();
			else {
				// Results reach HV_CaptureList through session fields rather than intent extras.
				// The two parts are joined with a hyphen, so "AB" and "1234" give "AB-1234".
				session.rCheckHarvester = true;
				session.rFistDrivenFull = First_driven.getText() + "-"
						+ Last_driven.getText();
				session.rProvince = gProvince.toString();
				session.rProvinceName = gProvinceName;
				startActivity(new Intent(HarvesterCheckout.this,
						HV_CaptureList.class));
			}
			break;
		case R.id.btn_prev:
			Intent LoginIntent = new Intent(HarvesterCheckout.this,
					MainActivity.class);
			// CLEAR_TOP reuses a MainActivity already in the task and closes the activities above
			// it; finish() also closes this screen.
			LoginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(LoginIntent);
			finish();
			break;
		// Same navigation as btn_prev.
		case R.id.bnt_back:
			Intent LoginIntent2 = new Intent(HarvesterCheckout.this,
					MainActivity.class);
			LoginIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(LoginIntent2);
			finish();
			break;
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(HarvesterCheckout.this)
				.unregisterReceiver(myReceiverObj);
		super.onDestroy();
	}

	/**
	 * Adapter over MyArrList. The count is its size, and the item and id are the position itself.
	 * getView reuses convertView when one is given and sets only the checkbox text (HVCode) and
	 * the licence text (HVLicense), so checked state is not bound to any row.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context context;

		public ImageAdapter(Context c) {
			context = c;
		}

		public int getCount() {
			// Reads MyArrList at call time, so it reflects the rows added since the adapter was
			// set.
			return MyArrList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.harvester_list, null);
			}
			CheckBox chkItem = (CheckBox) convertView
					.findViewById(R.id.ckHarvester);
			chkItem.setPadding(0, 0, 0, 0);
			chkItem.setText(MyArrList.get(position).get("HVCode"));

			TextView txtLicense = (TextView) convertView
					.findViewById(R.id.txt_license);
			txtLicense.setPadding(0, 0, 0, 0);
			txtLicense.setText(MyArrList.get(position).get("HVLicense"));

			return convertView;
		}
	}
	
	/**
	 * Branches on the broadcast action; each branch reads the reply from the "data" string extra.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("Province")) {
				// Dismissed before parsing, so the dialog closes even when the JSON is invalid.
				pdProvince.dismiss();
				try {
					// Every element needs a RESULT field. An element whose RESULT is not "OK"
					// shows a toast and adds no row; a missing field throws JSONException, which
					// stops the loop.
					JSONArray arr = new JSONArray(intent.getStringExtra("data"));
					final ArrayList<HashMap<String, String>> provinces = new ArrayList<HashMap<String, String>>();
					SimpleAdapter mSchedule;
					for (int i = 0; i < arr.length(); i++) {
						if (arr.getJSONObject(i).getString("RESULT")
								.equals("OK")) {
							JSONObject obj = arr.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("ProvinceID", String.valueOf(obj
									.getInt("ProvinceID")));
							map.put("ProvinceName",
									obj.getString("ProvinceName"));
							provinces.add(map);
							// The adapter is rebuilt and set for each OK row, so after the loop
							// the spinner shows every OK row, with ProvinceID in sp_id and
							// ProvinceName in sp_name.
							mSchedule = new SimpleAdapter(
									HarvesterCheckout.this, provinces,
									R.layout.custom_spiner, new String[] { "ProvinceID",
											"ProvinceName" }, new int[] {
											R.id.sp_id, R.id.sp_name });
							spCarProv.setAdapter(mSchedule);
							final AlertDialog.Builder b = new AlertDialog.Builder(
									HarvesterCheckout.this);
							// The listener holds the provinces list, so the index it gets maps
							// straight to a row; a numeric ProvinceID 10 is stored as "10".
							spCarProv
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
										public void onItemSelected(
												AdapterView<?> adapterView,
												View view, int i, long l) {
											gProvince = provinces
													.get(i).get("ProvinceID")
													.toString();
											gProvinceName = provinces
													.get(i).get("ProvinceName")
													.toString();
										}

										public void onNothingSelected(
												AdapterView<?> arg0) {
											Toast.makeText(
													HarvesterCheckout.this,
													"Your Selected : Nothing",
													Toast.LENGTH_SHORT).show();
										}
									});
							// Reselects a previous choice by picking the first row whose
							// ProvinceID equals gProvince. While gProvince is null no row matches
							// and the selection stays as it is.
							for (int i2 = 0; i2 < spCarProv.getCount(); i2++) {
								if (((HashMap) spCarProv
										.getItemAtPosition(i2))
										.get("ProvinceID")
										.equals(gProvince)) {
									spCarProv.setSelection(i2);
									break;
								}
							}
							if (gProvince != "")
								for (int i2 = 0; i2 < spCarProv.getCount(); i2++) {
									if (((HashMap) spCarProv
											.getItemAtPosition(i2))
											.get("ProvinceID")
											.equals(gProvince)) {
										spCarProv.setSelection(i2);
										break;
									}
								}
						} else {
							Toast.makeText(HarvesterCheckout.this,
									"! Data not found", Toast.LENGTH_LONG)
									.show();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(HarvesterCheckout.this,
							"! Error : " + e.getMessage(), Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
				}
			}

			else if (intent.getAction().equals("HVList")) {
				// The literal replies "Error" and "[]" are handled before any parsing.
				String dt = intent.getStringExtra("data");
				pdHVList.dismiss();
				if (dt.equals("Error"))
					Toast.makeText(HarvesterCheckout.this, "Error",
							Toast.LENGTH_LONG).show();
				else if (dt.equals("[]")) {
					Toast.makeText(HarvesterCheckout.this, "No Data",
							Toast.LENGTH_LONG).show();
					// Setting a null adapter empties the list.
					lv = (ListView) findViewById(R.id.lv_HV_list);
					ImageAdapter customAdapter = null;
					lv.setAdapter(customAdapter);
				} else {
					try {
						JSONArray arr = new JSONArray(intent.getStringExtra("data"));
						// A new list replaces the previous rows rather than appending to them.
						MyArrList = new ArrayList<HashMap<String, String>>();

						for (int i = 0; i < arr.length(); i++) {
							if (arr.getJSONObject(i).getString("RESULT")
									.equals("OK")) {
								JSONObject obj = arr.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("HVCode", obj.getString("HVCode"));
								map.put("HVLicense", obj.getString("HVLicense"));
								MyArrList.add(map);
								lv = (ListView) findViewById(R.id.lv_HV_list);
								// The adapter is set again after each OK row, so the list shows
								// every row parsed up to that point.
								lv.setAdapter(new ImageAdapter(
										HarvesterCheckout.this));
								registerForContextMenu(lv);
							} else {
								Toast.makeText(HarvesterCheckout.this,
										"! Data not found", Toast.LENGTH_LONG)
										.show();
							}
						}
					} catch (JSONException e) {
						Toast.makeText(HarvesterCheckout.this,
								"! Error : " + e.getMessage(), Toast.LENGTH_LONG)
								.show();
						e.printStackTrace();
					}
				}
			}
			
			else if(intent.getAction().equals("GetEmployeeData")){
				// Only the first array element is read.
				try {
					JSONArray result = new JSONArray(
							intent.getStringExtra("data"));
					JSONObject obj = result.getJSONObject(0);
					session.EmpName = obj.getString("nameEN");
					session.EmpPosition = obj.getString("position");
					session.EmpPhone = obj.getString("company");
					session.EmpDepartment = obj
							.getString("department");
					session.EmpCompany = obj.getString("company");

				} catch (Exception error) {
					// Any failure, including an empty array, is only logged at debug level.
					// Session fields already assigned before the failure keep their new values.
					String errorMessage = (error.getLocalizedMessage() != null) ? error
							.getLocalizedMessage() : "";
					Log.d("ReadRdaJSONFeedTask", errorMessage);
				}
			}
		}

	}
}
