/*
 * Shows a screen where the user picks a date range, product type, product, aim and customer, then
 * fetches weight summaries for that range and lists them with their totals. Each network call goes
 * to a background service as an intent that carries a URL and a return code. Each reply comes back
 * as a local broadcast whose action equals that code, and the one MyReceiver dispatches on it.
 * onCreate fills the four spinners this way, and spinner selections write the chosen ids into
 * shared string fields. The search click turns those fields and the picked dates into queries, and
 * list row clicks pass the same fields on to detail screens.
 */
package com.dravonex.app.wms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.app.wms.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class weight_daily_finish extends Activity implements View.OnClickListener{
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog: the first opens the
	 * start-date picker and the second the end-date picker.
	 */
	static final int DATE_PICKER_ID = 1111;
	static final int DATE_PICKER_ID2 = 1112;
	
	/**
	 * Start date as picked. The month is zero-based, as Calendar and DatePicker give it, so one is
	 * added wherever it is shown or sent.
	 */
	private int myear;
	private int mmonth;
	private int mday;
	private TextView mDateDisplay;
	private Button mPickDate;
	
	/**
	 * End date, kept the same way as the start date and changed only by pickerListener2.
	 */
	private int myear2;
	private int mmonth2;
	private int mday2;
	private TextView mDateDisplay2;
	private Button mPickDate2;
	
	/**
	 * Each load has its own progress dialog, and the receiver branch for that load dismisses it.
	 * pd is created only by the search click and is dismissed by the three list branches, not by
	 * the totals branch.
	 */
	ProgressDialog pd, pdType, pdProduct, pdAim, pdCus;
	Spinner spinner , spinnerPro, spinnerAim, spinnerCus;
	Button btBack, gBtSearch_wd;
	TextView branchname, weightAmount, weightIn, weightOut, weightNet;
	MyReceiver myReceiverObj;
	MyReceiverW myReceiverObj2;
	ListView lv;
	/**
	 * Ids taken from the spinner rows as strings and pasted into the search URLs and detail
	 * extras. gProductType starts as "0" in onCreate, and the others stay unset until their
	 * spinner reports a selection.
	 */
	String gProductType , gProduct, gInorder, gCustomer;
	/**
	 * Query dates in year-month-day form, set only when search is clicked. Row clicks read them,
	 * so a detail screen always gets the range of the last search.
	 */
	String mDate, mDate2;
	/**
	 * Static, so its value is shared by every instance of this activity. It is set from the
	 * clicked row just before the per-product detail screen is opened.
	 */
	static int gProductID;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight_daily_finish);
		
		weightAmount = (TextView) findViewById(R.id.txt_sum_amount);
		weightIn = (TextView) findViewById(R.id.txt_sum_in_foot);
		weightOut = (TextView)findViewById(R.id.txt_sum_out_foot);
		weightNet = (TextView)findViewById(R.id.txt_sum_net_foot);
		spinner = (Spinner) findViewById(R.id.sp_product_type);
		spinnerAim = (Spinner)findViewById(R.id.sp_aim);
		gBtSearch_wd = (Button)findViewById(R.id.bt_search);
		spinnerPro = (Spinner)findViewById(R.id.sp_product);
		spinnerCus = (Spinner)findViewById(R.id.sp_cus);
		
		gBtSearch_wd.setOnClickListener(this);
		// DatePicker
		mDateDisplay = (TextView)findViewById(R.id.dateDisplay);
		branchname = (TextView)findViewById(R.id.branch_name);
		btBack = (Button)findViewById(R.id.bnt_back);
		btBack.setOnClickListener(this);
		branchname.setText(Branch.BranchName);
		mPickDate = (Button)findViewById(R.id.pickDate);
		mDateDisplay2 = (TextView)findViewById(R.id.dateDisplay2);
		mPickDate2 = (Button)findViewById(R.id.pickDate2);
				
		
		// Both pickers start at today, so a search with no date chosen covers just the current
		// day.
		final Calendar c = Calendar.getInstance();
		myear = c.get(Calendar.YEAR);
		mmonth = c.get(Calendar.MONTH);
		mday = c.get(Calendar.DAY_OF_MONTH);
		
		
		// Shows day-month-year with the month shifted to one-based. For example, month index 2 and
		// day 5 show as "5-3-" followed by the year and a trailing space.
		mDateDisplay.setText( new StringBuilder().append(mday).append("-").append(mmonth+1).append("-").append(myear).append(" "));

		//On Click Button
		mPickDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 // showDialog routes through onCreateDialog, which creates and caches the managed
				 // picker dialog the first time it is shown.
				 showDialog(DATE_PICKER_ID);
			}
		});
		
		//Date2
		final Calendar c2 = Calendar.getInstance();
		myear2 = c2.get(Calendar.YEAR);
		mmonth2 = c2.get(Calendar.MONTH);
		mday2 = c2.get(Calendar.DAY_OF_MONTH);
		
		mDateDisplay2.setText( new StringBuilder().append(mday2).append("-").append(mmonth2+1).append("-").append(myear2).append(" "));
		//On Click Button
		mPickDate2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 showDialog(DATE_PICKER_ID2);
			}
		});
		
		// A default is needed because the search click calls equals on gProductType, and the first
		// product request below sends it as type_id.
		if(gProductType == null){
			gProductType = "0";
		}
		// Product Type
		pdType = ProgressDialog.show(this, "Waiting", "Loading ...");
		Intent service = new Intent(weight_daily_finish.this, WSProductType.class);
		startService(service);	   
		
		// Customer
		pdCus = ProgressDialog.show(this, "Waiting", "Loading Customer ...");
		// The url and returnCode extras tell WebServiceReturn what to fetch and under which
		// broadcast action to return it. "Customer" is registered below and handled in MyReceiver.
		Intent cus = new Intent(weight_daily_finish.this,WebServiceReturn.class);
		cus.putExtra("url","https://wms.millsite.example/WS2/api/General/CustomerID?BranchID=" + Branch.BranchID + "&EmpID=" + Branch.EmpID);
		cus.putExtra("returnCode","Customer");
		startService(cus);		
		// Product
		pdProduct = ProgressDialog.show(this, "Waiting", "Loading Product ...");
		// Loads products for type "0" at first. A later product-type selection sends this request
		// again with the chosen type and refills the same spinner.
		Intent service3 = new Intent(weight_daily_finish.this,WebServiceReturn.class);
		service3.putExtra("url","https://wms.millsite.example/WS2/api/General/Product?type_id="+ gProductType + "&BranchID=" + Branch.BranchID + "&EmpID=" + Branch.EmpID);
		service3.putExtra("returnCode","Product");
		startService(service3);
		
		// Aim 
		pdAim = ProgressDialog.show(this, "Waiting", "Loading ...");
		Intent service6 = new Intent(weight_daily_finish.this,WebServiceReturn.class);
		service6.putExtra("url","https://wms.millsite.example/WS2/api/General/Inorder?BranchID=" + Branch.BranchID + "&EmpID=" + Branch.EmpID);
		service6.putExtra("returnCode","InOrders");
		startService(service6);
		
		// The receiver is created and registered here and unregistered in onDestroy, so
		// broadcasts that arrive while paused are still delivered to this screen.
		myReceiverObj = new MyReceiver();
		// One receiver instance is registered for all ten actions. "ReturnData" and "WDFINISH"
		// have no branch in onReceive, so broadcasts with those actions pass through it with no
		// effect.
		IntentFilter filter = new IntentFilter("PTFINISH");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);
		
		IntentFilter filter2 = new IntentFilter("Product");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter2);
		
		IntentFilter filter3 = new IntentFilter("InOrders");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter3);
		
		IntentFilter filter6 = new IntentFilter("Customer");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter6);
		
		IntentFilter filter4 = new IntentFilter("ReturnData");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter4);	
				
		IntentFilter filter5 = new IntentFilter("SumWeightNet");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter5);	
		
		IntentFilter filter7 = new IntentFilter("WDFINISH");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter7);	
		
		IntentFilter filter8 = new IntentFilter("SumTotalWeightNet");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter8);	
		
		
		IntentFilter filter9 = new IntentFilter("GroupWeightNet");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter9);	
		
		IntentFilter filter10 = new IntentFilter("GroupWeightNetChip");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter10);	
	}	

	@Override
	protected void onDestroy() {
	
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				myReceiverObj);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				myReceiverObj2);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_weight_daily_finish, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed here and nothing else happens.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private class MyReceiverW extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			
		}
	}
	/**
	 * Handles every reply broadcast by its action. Lookup branches fill a spinner. The list
	 * branches check for the "Error" and "[]" texts, then build list rows. The totals branch
	 * writes into the four footer fields.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Each branch compares the action with the returnCode given when its request was
			// started, so the two must stay identical.
			if (intent.getAction().equals("PTFINISH")) {
				pdType.dismiss();
				try {
					JSONArray json = new JSONArray(intent.getStringExtra("data"));
					// Declared final so the selection listener can read it. A new list is built
					// for each broadcast, so the listener always indexes the rows of the adapter
					// set in the same pass.
					final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < json.length(); i++) {
						JSONObject explrObject = json.getJSONObject(i);
						// Rows whose RESULT is not "OK" only raise a toast. If RESULT is missing,
						// the JSONException ends the whole loop, and rows already added stay in
						// the spinner.
						if (explrObject.getString("RESULT").equals("OK")) {
							JSONObject json_data = json.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							// getInt makes the id read as a number, and String.valueOf turns it
							// back into text for the adapter. A non-numeric id throws and falls
							// into the catch below.
							map.put("Type_ID",String.valueOf(json_data.getInt("Type_ID")));
							map.put("type_name", json_data.getString("type_name"));
							MyArrList.add(map);
							// The adapter and listener are rebuilt after every accepted row, so
							// the spinner ends up showing all OK rows. An empty array, or one with
							// no OK rows, leaves the previous adapter in place.
							SimpleAdapter mSchedule = new SimpleAdapter(weight_daily_finish.this, MyArrList,
													R.layout.dropdownlist, new String[] {
														"Type_ID","type_name" }, new int[] {
														R.id.Type_ID, R.id.Type_Name });

							spinner.setAdapter(mSchedule);
							AlertDialog.Builder adb = new AlertDialog.Builder(weight_daily_finish.this);
							// A spinner also reports its initial selection, so setting the adapter
							// usually fires this once for the first row without any user action.
							spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> arg0, View arg1,	int position,long arg3) {
									String gType_ID, gType_name;
									gType_ID = MyArrList.get(position).get("Type_ID").toString();
									gType_name = MyArrList.get(position).get("type_name").toString();
									// The chosen type is kept for the next search, and the product
									// list is requested again for it. The reply comes back as
									// "Product", which refills spinnerPro and so resets gProduct.
									gProductType = gType_ID;		
										Intent service = new Intent(weight_daily_finish.this,WebServiceReturn.class);
										service.putExtra("url","https://wms.millsite.example/WS2/api/General/Product?type_id="+ gProductType + "&BranchID=" + Branch.BranchID + "&EmpID=" + Branch.EmpID);
										service.putExtra("returnCode","Product");
										startService(service);
							
								}

								@Override
								public void onNothingSelected(AdapterView<?> arg0) {
									// When nothing is selected, the shared id field keeps its
									// previous value.
									Toast.makeText(weight_daily_finish.this,"Your Selected : Nothing",Toast.LENGTH_SHORT).show();
								}

							});

						} else // ----No Data---
						{
							// A row with RESULT other than "OK" shows this toast but does not stop
							// the loop.
							Toast toast = Toast.makeText(
										weight_daily_finish.this,
										"! Data not found", Toast.LENGTH_LONG);
							toast.show();
						}
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing key lands here after the loading dialog has
					// already been dismissed, so the screen stays usable.
					Toast toast = Toast.makeText(weight_daily_finish.this,
							"! Error : " + e.getMessage(), Toast.LENGTH_LONG);
					toast.show();
					e.printStackTrace();
				}
			}else if (intent.getAction().equals("Product")) {
								
				pdProduct.dismiss();
				try {
					// Same pattern as the product-type branch, but a selection only stores the
					// product id and starts no further request.
					JSONArray json = new JSONArray(intent.getStringExtra("data"));
					final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < json.length(); i++) {
						JSONObject explrObject = json.getJSONObject(i);
						if (explrObject.getString("RESULT").equals("OK")) {
							JSONObject json_data = json.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("Product_ID",String.valueOf(json_data.getInt("Product_ID")));
							map.put("ProductName", json_data.getString("ProductName"));
							MyArrList.add(map);
							SimpleAdapter mSchedule = new SimpleAdapter(weight_daily_finish.this, MyArrList,
													R.layout.dropdownlist, new String[] {
														"Product_ID","ProductName" }, new int[] {
														R.id.Type_ID, R.id.Type_Name });						
									
												
							spinnerPro.setAdapter(mSchedule);
							AlertDialog.Builder adb = new AlertDialog.Builder(weight_daily_finish.this);
							spinnerPro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(AdapterView<?> arg0, View arg1, int position,long arg3) {
									String gPro_ID, gPro_Name;
									gPro_ID = MyArrList	.get(position).get("Product_ID").toString();
									gPro_Name = MyArrList	.get(position).get("ProductName").toString();																		
									// gProduct is read by the search URLs and by the group detail
									// extras.
									gProduct = gPro_ID;
								}

								@Override
								public void onNothingSelected(AdapterView<?> arg0) {
									Toast.makeText(weight_daily_finish.this,"Your Selected : Nothing",Toast.LENGTH_SHORT).show();
								}

							});

						} else // ----No Data---
						{
							Toast toast = Toast.makeText(
										weight_daily_finish.this,
										"! Data not found", Toast.LENGTH_LONG);
							toast.show();
						}
					}
				} catch (JSONException e) {
					Toast toast = Toast.makeText(weight_daily_finish.this,
							"! Error : " + e.getMessage(), Toast.LENGTH_LONG);
					toast.show();
					e.printStackTrace();
				}
		
			}else if(intent.getAction().equals("InOrders")){
				
				// Aim rows keep aim_no as a string, not through getInt, so non-numeric aim numbers
				// are accepted.
				pdAim.dismiss();
				try {
					JSONArray json = new JSONArray(intent.getStringExtra("data"));
					final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < json.length(); i++) {
						JSONObject explrObject = json.getJSONObject(i);
						if (explrObject.getString("RESULT").equals("OK")) {
							JSONObject json_data = json.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("aim_no",json_data.getString("aim_no"));
							map.put("aim_name", json_data.getString("aim_name"));
							MyArrList.add(map);
							SimpleAdapter mSchedule = new SimpleAdapter(weight_daily_finish.this, MyArrList,
													R.layout.dropdownlist, new String[] {
														"aim_no","aim_name" }, new int[] {
														R.id.Type_ID, R.id.Type_Name });
							
							
									
									
									spinnerAim.setAdapter(mSchedule);
							AlertDialog.Builder adb = new AlertDialog.Builder(weight_daily_finish.this);
							spinnerAim.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> arg0, View arg1,	int position,long arg3) {
									String gAim_ID, gAim_Name;
									gAim_ID = MyArrList.get(position).get("aim_no").toString();
									gAim_Name = MyArrList.get(position).get("aim_name").toString();
									// gInorder goes into the search URLs as aim_no and into the
									// group detail extras.
									gInorder = gAim_ID;
									
								}

								@Override
								public void onNothingSelected(AdapterView<?> arg0) {
									Toast.makeText(weight_daily_finish.this,"Your Selected : Nothing",Toast.LENGTH_SHORT).show();
								}

							});

						} else // ----No Data---
						{
							Toast toast = Toast.makeText(
										weight_daily_finish.this,"! Data not found", Toast.LENGTH_LONG);
							toast.show();
						}
					}
				} catch (JSONException e) {
					Toast toast = Toast.makeText(weight_daily_finish.this,"! Error : " + e.getMessage(), Toast.LENGTH_LONG);
					toast.show();
					e.printStackTrace();
				}
			}else if(intent.getAction().equals("Customer")){
				pdCus.dismiss();
				try {
					JSONArray json = new JSONArray(intent.getStringExtra("data"));
					final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < json.length(); i++) {
						JSONObject explrObject = json.getJSONObject(i);
						if (explrObject.getString("RESULT").equals("OK")) {
							JSONObject json_data = json.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							// Customer ids are normalised through getInt the same way product and
							// type ids are.
							map.put("Customer_id",String.valueOf(json_data.getInt("Customer_id")));
							map.put("Customer_Name", json_data.getString("Customer_Name"));
							MyArrList.add(map);
							SimpleAdapter mSchedule = new SimpleAdapter(weight_daily_finish.this, MyArrList,
													R.layout.dropdownlist, new String[] {
														"Customer_id","Customer_Name" }, new int[] {
														R.id.Type_ID, R.id.Type_Name });							
																			
							spinnerCus.setAdapter(mSchedule);
							AlertDialog.Builder adb = new AlertDialog.Builder(weight_daily_finish.this);
							spinnerCus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(AdapterView<?> arg0, View arg1, int position,long arg3) {
									String gCus_ID, gCus_Name;
									gCus_ID = MyArrList.get(position).get("Customer_id").toString();
									gCus_Name = MyArrList.get(position).get("Customer_Name").toString();																		
									// gCustomer becomes the supplierid query value and the
									// customer extra.
									gCustomer = gCus_ID;
								}

								@Override
								public void onNothingSelected(AdapterView<?> arg0) {
									Toast.makeText(weight_daily_finish.this,"Your Selected : Nothing",Toast.LENGTH_SHORT).show();
								}

							});

						} else // ----No Data---
						{
							Toast toast = Toast.makeText(
										weight_daily_finish.this,
										"! Data not found", Toast.LENGTH_LONG);
							toast.show();
						}
					}
				} catch (JSONException e) {
					Toast toast = Toast.makeText(weight_daily_finish.this,
							"! Error : " + e.getMessage(), Toast.LENGTH_LONG);
					toast.show();
					e.printStackTrace();
				}
			}else if(intent.getAction().equals("GroupWeightNet")){
				
				// This is the reply to a search where the branch is "501" and the type is "2". pd
				// is the dialog opened by that search click.
				pd.dismiss();
				String result = intent.getStringExtra("data");
				// The literal "Error" data only raises a toast. The list keeps whatever it showed
				// before.
				if (result.equals("Error")) {
					Toast toast = Toast.makeText(weight_daily_finish.this,"Error", Toast.LENGTH_LONG);
					toast.show();
				}else if(result.equals("[]")){ //----No Data---
						Toast toast = Toast.makeText(
								weight_daily_finish.this,
								"No Data", Toast.LENGTH_LONG);
						toast.show();
						lv = (ListView) findViewById(R.id.ListWeight);
						lv.setAdapter(null);
					}else{
				try {
					// Same rebuild-per-row pattern as the spinners. Each row holds one
					// CustomerType_Group2 group with its in, out, cut and net weights and amount.
					JSONArray json = new JSONArray(intent.getStringExtra("data"));
					final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
					
					for (int i = 0; i < json.length(); i++) {						
						JSONObject explrObject = json.getJSONObject(i); 
						if (explrObject.getString("RESULT").equals("OK")) {
							JSONObject json_data = json.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("CustomerType_Group2", json_data.getString("CustomerType_Group2"));
							map.put("WeightIn",json_data.getString("WeightIn"));
							map.put("weightout",json_data.getString("weightout"));
							map.put("weightcut",json_data.getString("weightcut"));
							map.put("weightnet",json_data.getString("weightnet"));
							map.put("amount",json_data.getString("amount"));
												
							MyArrList.add(map);
							// The keys map in order onto the text views of the group row layout,
							// so the two arrays must stay the same length and in the same order.
							SimpleAdapter adapter = new SimpleAdapter(weight_daily_finish.this, MyArrList,
									R.layout.activity_weight_group1, new String[] {
										"CustomerType_Group2","WeightIn","weightout","weightcut","weightnet","amount" }, new int[] {
										R.id.txt_source_name,R.id.txt_weight_in_list,R.id.txt_weight_out_list,R.id.txt_weight_cut_list,R.id.txt_weight_net_list,R.id.txt_amount_list});
							lv = (ListView) findViewById(R.id.ListWeight);
							lv.setAdapter(adapter);
							// The click handler reads the MyArrList of this reply, so the position
							// maps straight to the row that was tapped.
							lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								
								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
									
									String gCustomertype;
									// The tapped group name is the only value taken from the row.
									// All other extras come from the activity fields.
									gCustomertype = MyArrList
											.get(position).get("CustomerType_Group2").toString();
									
									Intent intent = new Intent(weight_daily_finish.this,weight_details_group.class); 
									intent.putExtra("CustomerType_Group2",gCustomertype); 
									// The dates are the ones built at the last search click, not
									// the picker values currently shown, and the type is the "2"
									// that search asked for, whatever the spinner shows now.
									intent.putExtra("DateRecord",mDate.toString() );
									intent.putExtra("DateRecord2",mDate2.toString()  );
									intent.putExtra("type_id","2" );
									// The product id comes from the spinner as it is now, while
									// the dates are those of the last search.
									intent.putExtra("product_id",gProduct.toString()  );
									intent.putExtra("aim_no",gInorder.toString()  ) ;
									intent.putExtra("customer",gCustomer  ) ;
									intent.putExtra("Result","Group1" ); 
									startActivity(intent);
									}
							});
							
						}else //----No Data---
							 {
							Toast toast = Toast.makeText(weight_daily_finish.this,"! Data not found", Toast.LENGTH_LONG);
							toast.show();
						 }
					}
					
				} catch (JSONException e) {
					Toast toast = Toast.makeText(weight_daily_finish.this,"! Error : " + e.getMessage(), Toast.LENGTH_LONG);
					toast.show();
					e.printStackTrace();
				}
				
				
				
				}
				
				
			}else if(intent.getAction().equals("GroupWeightNetChip")){
				
				// The reply to a search where the branch is "501" and the type is "10". It is
				// parsed and shown exactly like "GroupWeightNet".
				pd.dismiss();
				String result = intent.getStringExtra("data");
				if (result.equals("Error")) {
					Toast toast = Toast.makeText(weight_daily_finish.this,"Error", Toast.LENGTH_LONG);
					toast.show();
				}else if(result.equals("[]")){ //----No Data---
						Toast toast = Toast.makeText(
								weight_daily_finish.this,
								"No Data", Toast.LENGTH_LONG);
						toast.show();
						lv = (ListView) findViewById(R.id.ListWeight);
						lv.setAdapter(null);
					}else{
				try {
					JSONArray json = new JSONArray(intent.getStringExtra("data"));
					final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
					
					for (int i = 0; i < json.length(); i++) {						
						JSONObject explrObject = json.getJSONObject(i); 
						if (explrObject.getString("RESULT").equals("OK")) {
							JSONObject json_data = json.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("CustomerType_Group2", json_data.getString("CustomerType_Group2"));
							map.put("WeightIn",json_data.getString("WeightIn"));
							map.put("weightout",json_data.getString("weightout"));
							map.put("weightcut",json_data.getString("weightcut"));
							map.put("weightnet",json_data.getString("weightnet"));
							map.put("amount",json_data.getString("amount"));
												
							MyArrList.add(map);
							SimpleAdapter adapter = new SimpleAdapter(weight_daily_finish.this, MyArrList,
									R.layout.activity_weight_group1, new String[] {
										"CustomerType_Group2","WeightIn","weightout","weightcut","weightnet","amount" }, new int[] {
										R.id.txt_source_name,R.id.txt_weight_in_list,R.id.txt_weight_out_list,R.id.txt_weight_cut_list,R.id.txt_weight_net_list,R.id.txt_amount_list});
							lv = (ListView) findViewById(R.id.ListWeight);
							lv.setAdapter(adapter);
							lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								
								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
									
									String gCustomertype;
									gCustomertype = MyArrList
											.get(position).get("CustomerType_Group2").toString();
									
									Intent intent = new Intent(weight_daily_finish.this,weight_details_group.class); 
									intent.putExtra("CustomerType_Group2",gCustomertype); 
									intent.putExtra("DateRecord",mDate.toString() );
									intent.putExtra("DateRecord2",mDate2.toString()  );
									// "10" is the type that routes a search to this branch, passed
									// as a literal rather than read from gProductType.
									intent.putExtra("type_id","10" );
									intent.putExtra("product_id",gProduct.toString()  );
									intent.putExtra("aim_no",gInorder.toString()  ) ;
									intent.putExtra("customer",gCustomer  ) ;
									// This branch matches the "GroupWeightNet" branch except for
									// the type ("10", as searched) and the "Result" value passed to
									// the detail screen.
									intent.putExtra("Result","GroupChip" ); 
									startActivity(intent);
									}
							});
							
						}else //----No Data---
							 {
							Toast toast = Toast.makeText(weight_daily_finish.this,"! Data not found", Toast.LENGTH_LONG);
							toast.show();
						 }
					}
					
				} catch (JSONException e) {
					Toast toast = Toast.makeText(weight_daily_finish.this,"! Error : " + e.getMessage(), Toast.LENGTH_LONG);
					toast.show();
					e.printStackTrace();
				}
				
				
				
				}
				
				
			}else if(intent.getAction().equals("SumWeightNet")){
				
				// Per-product summary for every search that is not a grouped one. It is shown with
				// the product list layout and opens the main detail screen.
				pd.dismiss();
				String result = intent.getStringExtra("data");
				if (result.equals("Error")) {
					Toast toast = Toast.makeText(weight_daily_finish.this,"Error", Toast.LENGTH_LONG);
					toast.show();
				}else if(result.equals("[]")){ //----No Data---
						Toast toast = Toast.makeText(weight_daily_finish.this,
								"No Data", Toast.LENGTH_LONG);
						toast.show();
						lv = (ListView) findViewById(R.id.ListWeight);
						lv.setAdapter(null);
					}else{
				try {
					JSONArray json = new JSONArray(intent.getStringExtra("data"));
					final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
					
					for (int i = 0; i < json.length(); i++) {						
						JSONObject explrObject = json.getJSONObject(i); 
						if (explrObject.getString("RESULT").equals("OK")) {
							JSONObject json_data = json.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							// Each row keeps Product_ID and aim_no even though the layout does not
							// show them, because the row click reads both.
							map.put("productcode", json_data.getString("productcode"));
							// Stored as the text of the parsed integer, so the Integer.parseInt in
							// the click handler always gets a valid number.
							map.put("Product_ID",String.valueOf(json_data.getInt("Product_ID")));
							map.put("ProductName",json_data.getString("ProductName"));
							map.put("WeightIn",json_data.getString("WeightIn"));
							map.put("weightout",json_data.getString("weightout"));
							map.put("weightcut",json_data.getString("weightcut"));
							map.put("weightnet",json_data.getString("weightnet"));
							map.put("amount",json_data.getString("amount"));
							map.put("aim_name",json_data.getString("aim_name"));
							map.put("aim_no",json_data.getString("aim_no"));
							
												
							MyArrList.add(map);
							SimpleAdapter adapter = new SimpleAdapter(weight_daily_finish.this, MyArrList,
									R.layout.activity_weight_list, new String[] {
										"ProductName","WeightIn","weightout","weightcut","weightnet","productcode","amount","aim_name" }, new int[] {
										R.id.txt_product_name_list,R.id.txt_weight_in_list,R.id.txt_weight_out_list,R.id.txt_weight_cut_list,R.id.txt_weight_net_list,R.id.txt_product_code_list,R.id.txt_amount_list,R.id.txt_aim_list});
							lv = (ListView) findViewById(R.id.ListWeight);
							lv.setAdapter(adapter);
							lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								
								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
									// Each row can belong to a different product and aim, so these
									// come from the tapped row and not from the spinners.
									gProductID =  Integer.parseInt(MyArrList.get(position).get("Product_ID").toString());
									// The row's own aim_no is sent instead of gInorder, so the
									// detail screen matches the row that was tapped.
									String rowInorder = MyArrList.get(position).get("aim_no").toString();
									
									
									Intent intent = new Intent(weight_daily_finish.this,weight_details_main.class); 
									
									// ProductID is put as an int extra, while the other ids on
									// this screen are sent as strings.
									intent.putExtra("ProductID",gProductID );								
									intent.putExtra("DateRecord",mDate.toString() );
									intent.putExtra("DateRecord2",mDate2.toString()  );									
									intent.putExtra("aim_no",rowInorder  ) ;
									intent.putExtra("customer",gCustomer  ) ;
									intent.putExtra("Result","finish" ); 
									startActivity(intent);
									}
							});
							
						}else //----No Data---
							 {
							Toast toast = Toast.makeText(weight_daily_finish.this,"! Data not found", Toast.LENGTH_LONG);
							toast.show();
						 }
					}
					
				} catch (JSONException e) {
					Toast toast = Toast.makeText(weight_daily_finish.this,"! Error : " + e.getMessage(), Toast.LENGTH_LONG);
					toast.show();
					e.printStackTrace();
				}
				
				
				
				}
				
				
			}else if(intent.getAction().equals("SumTotalWeightNet")){
				
				// Totals for the same search. This branch does not dismiss pd, because the list
				// reply closes it.
				String result = intent.getStringExtra("data");
				// An "Error" reply is ignored silently, so the footer keeps the totals from the
				// previous search.
				if (result.equals("Error")) {
													
				}else{
							try {
								JSONArray json = new JSONArray(intent.getStringExtra("data"));
								for (int i = 0; i < json.length(); i++) {
									// There is no RESULT check here. Each element overwrites the
									// four totals, so the last element wins, and an empty array
									// leaves them unchanged.
									weightAmount.setText(json.getJSONObject(i).getString("amount"));
									weightIn.setText(json.getJSONObject(i).getString("WeightIn"));
									weightOut.setText(json.getJSONObject(i).getString("weightout"));
									weightNet.setText(json.getJSONObject(i).getString("weightnet"));
									
																	
								}
								
							} catch (JSONException e) {
								Toast toast = Toast.makeText(weight_daily_finish.this,"! Error : " + e.getMessage(), Toast.LENGTH_LONG);
								toast.show();
								e.printStackTrace();
							}
						}
				
			}
		}
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the picker for the id given to showDialog, seeded with that date's fields. Any
		// other id gets null.
		switch (id) {
		case DATE_PICKER_ID:
			return new DatePickerDialog(this, pickerListener, myear, mmonth, mday);
		case DATE_PICKER_ID2:
			return new DatePickerDialog(this, pickerListener2, myear2, mmonth2, mday2);
	
		}
		return null;
	}
	
	/**
	 * Stores the chosen start date. It is turned into a query string only when search is clicked.
	 */
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker arg0, int year, int month, int day) {
			myear = year;
			mmonth = month;
			mday = day;
			// Uses the same day-month-year display as onCreate, with the zero-based month shifted
			// by one.
			mDateDisplay.setText(new StringBuilder().append(mday).append("-").append(mmonth+1).append("-").append(myear).append(" "));
		}
	};
	private DatePickerDialog.OnDateSetListener pickerListener2 = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker arg0, int year, int month, int day) {
			myear2 = year;
			mmonth2 = month;
			mday2 = day;
			mDateDisplay2.setText(new StringBuilder().append(mday2).append("-").append(mmonth2+1).append("-").append(myear2).append(" "));
		}
	};
	@Override
	public void onClick(View v) {
		// Search and back share this listener. The date buttons have their own.
		switch (v.getId()) {
		
		case R.id.bnt_back:
			finish();
			break;
			
		case R.id.bt_search:
			// Shifts the zero-based months to one-based for the query dates.
			int monthnum = mmonth + 1;
			int monthnum2 = mmonth2 + 1;
			// Neither part is zero-padded. For example, month index 0 and day 7 give the year
			// followed by "-1-7".
			mDate = myear + "-" + monthnum + "-" + mday;
			mDate2 = myear2 + "-" + monthnum2 + "-" + mday2;
			// This dialog is closed by whichever list reply comes back, whether group, chip or
			// per-product.
			pd = ProgressDialog.show(weight_daily_finish.this,"Waiting", "Loading data...");
					Intent service = new Intent(weight_daily_finish.this,WebServiceReturn.class);						
						
					// Only branch "501" uses the grouped query, and only for types "2" and "10".
					// The two differ only in returnCode, which picks the receiver branch and so
					// the detail screen and its extras.
					if(Branch.BranchID.equals("501") && gProductType.equals("2")){
						service.putExtra("url","https://wms.millsite.example/WS2/api/getWeight/GroupWeightFinish?DateStart=" + mDate + "&DateEnd=" + mDate2 + "&type_id=" + gProductType + "&ProductID="+gProduct+ "&aim_no="+gInorder+ "&supplierid="+gCustomer + "&BranchID=" + Branch.BranchID + "&EmpID=" + Branch.EmpID);
						service.putExtra("returnCode","GroupWeightNet");
						startService(service);
						
					}else if(Branch.BranchID.equals("501") && gProductType.equals("10")){	
						service.putExtra("url","https://wms.millsite.example/WS2/api/getWeight/GroupWeightFinish?DateStart=" + mDate + "&DateEnd=" + mDate2 + "&type_id=" + gProductType + "&ProductID="+gProduct+ "&aim_no="+gInorder+ "&supplierid="+gCustomer + "&BranchID=" + Branch.BranchID + "&EmpID=" + Branch.EmpID);
						service.putExtra("returnCode","GroupWeightNetChip");
						startService(service);
						
					}else{
						service.putExtra("url","https://wms.millsite.example/WS2/api/getWeight/SumweightFinish?DateStart=" + mDate + "&DateEnd=" + mDate2 + "&type_id=" + gProductType + "&ProductID="+gProduct+ "&aim_no="+gInorder+ "&supplierid="+gCustomer + "&BranchID=" + Branch.BranchID + "&EmpID=" + Branch.EmpID);
						service.putExtra("returnCode","SumWeightNet");
						startService(service);
					}
					
					// The totals request takes the same filters as the list request and returns
					// under "SumTotalWeightNet", which only updates the footer fields.
					Intent serviceTotal = new Intent(weight_daily_finish.this,WebServiceReturn.class);
					serviceTotal.putExtra("url","https://wms.millsite.example/WS2/api/getSumWeight/SumWeightTotalFinish?DateStart=" + mDate + "&DateEnd=" + mDate2 + "&type_id=" + gProductType + "&ProductID="+gProduct+ "&aim_no="+gInorder+ "&supplierid="+gCustomer + "&BranchID=" + Branch.BranchID + "&EmpID=" + Branch.EmpID);
					serviceTotal.putExtra("returnCode","SumTotalWeightNet");
					startService(serviceTotal);	
					startService(serviceTotal);				
		
		}

	}

}
