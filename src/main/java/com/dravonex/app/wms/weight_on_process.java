/*
 * Runs a screen that searches weight sums from the SumWeightOnprocess endpoint by a date range,
 * product type, product, order and customer, then lists the results. onCreate starts a service for
 * product types and three WebServiceReturn requests for customers, products and orders, each with
 * its own progress dialog. It registers one local broadcast receiver under every reply action. The
 * receiver fills the spinners, and each spinner's selection listener stores the chosen id in a
 * field; choosing a type also asks for that type's products. The search button sends the dates and
 * those fields in two requests, whose replies fill the result list and the count text, and tapping
 * a row opens the detail screen.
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

/**
 * The activity is its own click listener for the back and search buttons; the two date buttons get
 * separate anonymous listeners.
 */
public class weight_on_process extends Activity  implements View.OnClickListener{

	TextView weightAmount,branchname ;
	ListView lv;
	Button btSearch,btBack;
	static int gProductID;	
	/**
	 * gProductType, gProduct, gInorder and gCustomer hold the ids last picked in their spinners
	 * and stay null until a pick is made, except gProductType, which onCreate sets to "0". A null
	 * one is written into a URL as the text "null". mDate and mDate2 are set only when a search
	 * starts.
	 */
	String  mDate,gProduct,gProductType,gInorder,gCustomer,mDate2;
	Spinner spinner,spinnerPro,spinnerAim,spinnerCus;
	/**
	 * There is one progress dialog per pending request, and each is dismissed only by the receiver
	 * branch for that request's reply action. The CountOnProcess request has no dialog of its own.
	 */
	ProgressDialog pd,pdType,pdProduct,pdAim,pdCus;
	MyReceiver myReceiverObj;
	/**
	 * These ids are passed to showDialog and matched in onCreateDialog to pick the start or end
	 * date picker.
	 */
	static final int DATE_PICKER_ID = 1111;
	static final int DATE_PICKER_ID2 = 1112;
	private TextView mDateDisplay, mDateDisplay2;
    private Button mPickDate, mPickDate2;
    /**
     * These hold the start date parts as Calendar and DatePicker give them, with a zero-based
     * month; the fields below hold the end date the same way.
     */
    private int myear, mmonth, mday;
    private int myear2, mmonth2, mday2;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight_on_process);
		spinner = (Spinner)findViewById(R.id.sp_product_type);
        spinnerPro = (Spinner)findViewById(R.id.sp_product);
        spinnerAim = (Spinner)findViewById(R.id.sp_aim);
        spinnerCus = (Spinner)findViewById(R.id.sp_cus);
        weightAmount = (TextView)findViewById(R.id.txt_sum_amount);
		btSearch=(Button)findViewById(R.id.bt_search);
		btSearch.setOnClickListener(this);
		branchname=(TextView)findViewById(R.id.branch_name);
		branchname.setText(Branch.BranchName);
		btBack=(Button)findViewById(R.id.bnt_back);
		btBack.setOnClickListener(this);
		
		mDateDisplay = (TextView) findViewById(R.id.dateDisplay);
        mPickDate = (Button) findViewById(R.id.pickDate);
		
        mDateDisplay2 = (TextView) findViewById(R.id.dateDisplay2);
	    mPickDate2 = (Button) findViewById(R.id.pickDate2);
		
		 // Both dates start as today. The display reads day-month-year with the month shifted by
		 // one, so month index 2 shows as 3, and nothing is zero padded.
		 final Calendar c = Calendar.getInstance();
	        myear = c.get(Calendar.YEAR);
	        mmonth = c.get(Calendar.MONTH);
	        mday = c.get(Calendar.DAY_OF_MONTH);
	        mDateDisplay.setText(
	            new StringBuilder()
	                    .append(mday).append("-")
	                    .append(mmonth + 1).append("-")
	                    .append(myear).append(" "));
	        
	        // add a click listener to the button
	        mPickDate.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                showDialog(DATE_PICKER_ID);
	            }
	        });
	        
	         final Calendar c2 = Calendar.getInstance();
		        myear2 = c2.get(Calendar.YEAR);
		        mmonth2 = c2.get(Calendar.MONTH);
		        mday2 = c2.get(Calendar.DAY_OF_MONTH);
		        mDateDisplay2.setText(
		            new StringBuilder()
		                    .append(mday2).append("-")
		                    .append(mmonth2 + 1).append("-")
		                    .append(myear2).append(" "));
		        
		        // add a click listener to the button
		        mPickDate2.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		                showDialog(DATE_PICKER_ID2);
		            }
		        });
		        
		        //----Start web service--------------
			
			pdType = ProgressDialog.show(this, "Waiting", "Loading ...");
			// Product types come from a separate service whose reply is handled under the PTFINISH
			// action, with its data extra read as a JSON array.
			startService(new Intent(this, WSProductType.class));
			// gProductType is null on a fresh activity, so the first product request below asks
			// for type_id=0.
			if(gProductType==null){
				gProductType="0";
			}
			
			pdCus = ProgressDialog.show(this, "Waiting", "Loading Customer ...");
			Intent intent2 = new Intent(this, WebServiceReturn.class);
			// WebServiceReturn gets a URL and a returnCode, and the receiver handles each reply
			// under an action equal to that code. Each code used here must therefore match one of
			// the filters registered below.
			intent2.putExtra("url","https://wms.example/WS2/api/General/CustomerID?BranchID="+Branch.BranchID+"&EmpID="+Branch.EmpID);
			intent2.putExtra("returnCode", "Customer");
			startService(intent2);
						
			pdProduct = ProgressDialog.show(this, "Waiting", "Loading Product ...");
			Intent intent3 = new Intent(this, WebServiceReturn.class);
			intent3.putExtra("url", "https://wms.example/WS2/api/General/Product?type_id="+gProductType+"&BranchID="+Branch.BranchID+"&EmpID="+Branch.EmpID);
			intent3.putExtra("returnCode", "Product");
			startService(intent3);

			pdAim = ProgressDialog.show(this, "Waiting", "Loading ...");
			Intent intent4 = new Intent(this, WebServiceReturn.class);
			intent4.putExtra("url","https://wms.example/WS2/api/General/Inorder?BranchID="+Branch.BranchID+"&EmpID="+Branch.EmpID);
			intent4.putExtra("returnCode", "InOrders");
			startService(intent4);
			
		       // The receiver is made and registered here and stays until onDestroy, so replies from
		       // the services started above reach it even while the activity is paused.
		       myReceiverObj = new MyReceiver();
		
		// One receiver is registered under several actions.
		IntentFilter intentFilterObj = new IntentFilter("PTFINISH");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj,
				intentFilterObj);
		
		IntentFilter intentFilterProduct = new IntentFilter("Product");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj,
				intentFilterProduct);
		
		IntentFilter intentFilterAim = new IntentFilter("InOrders");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj,
				intentFilterAim);
		
		IntentFilter intentFilterCus = new IntentFilter("Customer");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj,
				intentFilterCus);
				
		IntentFilter intentReturnData = new IntentFilter("ReturnData");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj,
				intentReturnData);
		
		IntentFilter intentFilterWeight = new IntentFilter("SumWeightOnProcess");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj,
				intentFilterWeight);
		
		IntentFilter intentFilterCount = new IntentFilter("CountOnProcess");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, intentFilterCount);
			
		IntentFilter intentFinishMain = new IntentFilter("WDFINISH");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj,
				intentFinishMain);
	}

	@Override
	protected void onDestroy() {

		// A single unregister call removes the receiver from every filter added in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);

		
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.bnt_back:
		finish();
		 break;
	
		case R.id.bt_search:
			// The months are stored zero-based, so one is added before use. The query dates are
			// year-month-day with no padding, so month index 0 and day 7 give "-1-7" at the end.
			int month1=mmonth+1;
			int month2=mmonth2+1;
			mDate=myear+"-"+month1+"-"+mday;
			mDate2=myear2+"-"+month2+"-"+mday2;
			
			// pd is dismissed only by the SumWeightOnProcess reply; the count reply does not touch
			// it.
			pd = ProgressDialog.show(this, "Waiting", "Loading data...");
				
			Intent intent = new Intent(this, WebServiceReturn.class);
			// Every filter field is concatenated as is, so one never picked appears as the text
			// null in the query string.
			intent.putExtra("url","https://wms.example/WS2/api/getWeight/SumWeightOnprocess?DateStart="+mDate+"&DateEnd="+mDate2+"&type_id="+gProductType+"&ProductID="+gProduct+"&aim_no="+gInorder+"&supplierid="+gCustomer+"&BranchID="+Branch.BranchID+"&EmpID="+Branch.EmpID);
			intent.putExtra("returnCode", "SumWeightOnProcess"); // รอรับ Intent จาก BrocastObj
			startService(intent);
			
			// The same Intent is sent again with its url and returnCode extras overwritten, so the
			// second request uses the same filters and replies under CountOnProcess.
			intent.putExtra("url","https://wms.example/WS2/api/getWeight/CountOnprocess?DateStart="+mDate+"&DateEnd="+mDate2+"&type_id="+gProductType+"&ProductID="+gProduct+"&aim_no="+gInorder+"&supplierid="+gCustomer+"&BranchID="+Branch.BranchID+"&EmpID="+Branch.EmpID);
			intent.putExtra("returnCode", "CountOnProcess"); // รอรับ Intent จาก BrocastObj
			startService(intent);
			
		default:
		break;
		
		
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity.showDialog calls this only the first time an id is shown and reuses that dialog
		// later. The initial date therefore comes from the fields at that first call, and after
		// that the picker keeps its own state.
		switch (id) {
		case DATE_PICKER_ID:
			// open datepicker dialog with the start date
			return new DatePickerDialog(this, pickerListener, myear, mmonth,mday);
		case DATE_PICKER_ID2:
			// open datepicker dialog with the end date
			return new DatePickerDialog(this, pickerListener2, myear2, mmonth2,mday2);
		}
		// Any other id gives no dialog.
		return null;
	}
	
	/**
	 * The start date listener stores the picked parts, which the next search reads; the text view
	 * is only for the user.
	 */
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
		 
        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
 
        	myear = selectedYear;
        	mmonth = selectedMonth;
        	mday = selectedDay;
             
            // set selected date into textview
            mDateDisplay.setText(new StringBuilder().append(mday)
                    .append("-").append(mmonth + 1).append("-").append(myear)
                    .append(" "));
        }
    };
    
    /**
     * The end date listener works like the start one but writes the second set of date fields.
     */
    private DatePickerDialog.OnDateSetListener pickerListener2 = new DatePickerDialog.OnDateSetListener() {
		 
        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
 
        	myear2 = selectedYear;
        	mmonth2 = selectedMonth;
        	mday2 = selectedDay;
             
            // set selected date into textview
            mDateDisplay2.setText(new StringBuilder().append(mday2)
                    .append("-").append(mmonth2 + 1).append("-").append(myear2)
                    .append(" "));
        }
    };
	/**
	 * This dispatches on the broadcast action, and each branch parses the data extra and updates
	 * one view. LocalBroadcastManager delivers on the main thread, so the views are touched
	 * directly.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Type list: only rows whose RESULT is OK are added. A row that is not OK shows a
			// toast, and the loop goes on with the next row.
			if (intent.getAction().equals("PTFINISH")) {
				pdType.dismiss();

				try {

					JSONArray jsonArray = new JSONArray(intent.getStringExtra("data")); // json array ที่ได้รับ
					final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
						
					for(int i = 0; i < jsonArray.length();i++){
						JSONObject jsonData = jsonArray.getJSONObject(i); //json object ที่เป็นสมาชิกของ json array
						if(jsonData.getString("RESULT").equals("OK")){
							
							JSONObject c = jsonArray.getJSONObject(i);
							
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("Type_ID", String.valueOf(c.getInt("Type_ID")));
							map.put("type_name", c.getString("type_name"));
							MyArrList.add(map);
							
							SimpleAdapter sAdap;
							// The adapter and listener are rebuilt after each OK row over the
							// growing list, so after the loop the spinner shows every OK row in
							// order. A JSONException part way through leaves the rows read so far.
							sAdap = new SimpleAdapter(weight_on_process.this, MyArrList, R.layout.dropdownlist,
									new String[] {"Type_ID", "type_name"}, new int[] {R.id.Type_ID ,R.id.Type_Name});
		
							spinner.setAdapter(sAdap);
							
							AlertDialog.Builder builder = new AlertDialog.Builder(weight_on_process.this);
							// A spinner normally reports its first item as selected once it is
							// laid out with an adapter. This listener can therefore run without a
							// tap and load products for the first type.
							spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {

        	// position indexes MyArrList directly, which holds because the adapter is built over
        	// that same list.
        	String ProductTypeID=MyArrList.get(position).get("Type_ID").toString();
            String strSpinner=MyArrList.get(position).get("type_name").toString();
            
			gProductType=ProductTypeID;
			//----Start web service--------------
			Intent intent3 = new Intent(weight_on_process.this, WebServiceReturn.class);
			intent3.putExtra("url","https://wms.example/WS2/api/General/Product?type_id="+gProductType+"&BranchID="+Branch.BranchID+"&EmpID="+Branch.EmpID);
			intent3.putExtra("returnCode", "Product");
			// This reply comes back under the Product action and replaces the product spinner's
			// contents and the earlier product choice.
			startService(intent3);

		}

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
           Toast.makeText(weight_on_process.this, "Your Selected : "+"Nothing", Toast.LENGTH_SHORT).show();
        }
    });
						} else {
							Toast.makeText(weight_on_process.this,"! Data not found", Toast.LENGTH_LONG).show();
						}
					}
				} catch(JSONException e) {
					Toast.makeText(weight_on_process.this,"! Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} 
			}
			else if (intent.getAction().equals("CountOnProcess")) {
		// Count reply: each row overwrites the same text view, so only the last row's amount
		// stays, and an empty array leaves the old text.
		try {
			JSONArray jsonArray = new JSONArray(intent.getStringExtra("data")); // json array ที่ได้รับ

			for(int i = 0; i < jsonArray.length();i++){
					
				JSONObject c1 = jsonArray.getJSONObject(i);
				weightAmount.setText(c1.getString("amount"));
				
					}
					
					
		} catch (JSONException e) {
			Toast.makeText(weight_on_process.this,"! Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
				
			}
			else if (intent.getAction().equals("Product")) {
				// Replies to type changes also arrive here and dismiss pdProduct, though only the
				// request from onCreate showed it.
				pdProduct.dismiss();
				// The last type's products and choice go first, so a type without products keeps
				// none of them.
				spinnerPro.setAdapter(null);
				gProduct=null;

				try {
			
					JSONArray jsonArray = new JSONArray(intent.getStringExtra("data")); // json array ที่ได้รับ
					final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
						
					for(int i = 0; i < jsonArray.length();i++){
						JSONObject jsonData = jsonArray.getJSONObject(i); //json object ที่เป็นสมาชิกของ json array
						if(jsonData.getString("RESULT").equals("OK")){
							
							JSONObject c = jsonArray.getJSONObject(i);
							
							HashMap<String, String> map = new HashMap<String, String>();
							// Product_ID is read as an int and stored as text. A value that is not
							// numeric throws JSONException, which ends the loop.
							map.put("Product_ID", String.valueOf(c.getInt("Product_ID")));
							map.put("ProductName", c.getString("ProductName"));
							MyArrList.add(map);
							
							SimpleAdapter sAdap;
							sAdap = new SimpleAdapter(weight_on_process.this, MyArrList, R.layout.dropdownlist,
									new String[] {"Product_ID", "ProductName"}, new int[] {R.id.Type_ID ,R.id.Type_Name});
		
							spinnerPro.setAdapter(sAdap);
							
							AlertDialog.Builder builder = new AlertDialog.Builder(weight_on_process.this);

							spinnerPro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {

        	String ProductID = MyArrList.get(position).get("Product_ID").toString();
            String strSpinnerPro = MyArrList.get(position).get("ProductName").toString();

			// gProduct becomes the ProductID value of the next search query.
			gProduct=ProductID;
		}

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
           Toast.makeText(weight_on_process.this, "Your Selected : "+"Nothing", Toast.LENGTH_SHORT).show();
        }
    });
						} else {
							Toast.makeText(weight_on_process.this,"! Data not found", Toast.LENGTH_LONG).show();
						}
					}
				} catch(JSONException e) {
					Toast.makeText(weight_on_process.this,"! Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} 
			}
			else if (intent.getAction().equals("InOrders")) {
				// Order list: aim_no is kept as a string, unlike the numeric ids of the other
				// lists, and the picked value becomes gInorder, sent as aim_no.
				pdAim.dismiss();

					try {
						JSONArray jsonArray = new JSONArray(intent.getStringExtra("data")); // json array ที่ได้รับ
						final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
							
						for(int i = 0; i < jsonArray.length();i++){
							JSONObject jsonData = jsonArray.getJSONObject(i); //json object ที่เป็นสมาชิกของ json array
							if(jsonData.getString("RESULT").equals("OK")){
								
								JSONObject c = jsonArray.getJSONObject(i);
								
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("aim_no", c.getString("aim_no"));
								map.put("aim_name", c.getString("aim_name"));
								MyArrList.add(map);
								
								SimpleAdapter sAdap;
								sAdap = new SimpleAdapter(weight_on_process.this, MyArrList, R.layout.dropdownlist,
										new String[] {"aim_no", "aim_name"}, new int[] {R.id.Type_ID ,R.id.Type_Name});
	
								spinnerAim.setAdapter(sAdap);
								
								AlertDialog.Builder builder = new AlertDialog.Builder(weight_on_process.this);
								spinnerAim.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {

		        	String aimNo=MyArrList.get(position).get("aim_no").toString();
		            String strSpinner=MyArrList.get(position).get("aim_name").toString();

					gInorder =aimNo;
				}

		        @Override
		        public void onNothingSelected(AdapterView<?> arg0) {
		           Toast.makeText(weight_on_process.this, "Your Selected : "+"Nothing", Toast.LENGTH_SHORT).show();
		        }
		    });
							} else {
								Toast.makeText(weight_on_process.this,"! Data not found", Toast.LENGTH_LONG).show();
							}
						}
					} catch(JSONException e) {
						Toast.makeText(weight_on_process.this,"! Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					} 
			}
			else if (intent.getAction().equals("Customer")) {
				pdCus.dismiss();

					try {

						JSONArray jsonArray = new JSONArray(intent.getStringExtra("data")); // json array ที่ได้รับ
						final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
							
						for(int i = 0; i < jsonArray.length();i++){
							JSONObject jsonData = jsonArray.getJSONObject(i); //json object ที่เป็นสมาชิกของ json array
							if(jsonData.getString("RESULT").equals("OK")){
								
								JSONObject c = jsonArray.getJSONObject(i);
								
								HashMap<String, String> map = new HashMap<String, String>();
								// Customer_id is read as an int; the picked one becomes gCustomer,
								// which the search sends as supplierid.
								map.put("Customer_id", String.valueOf(c.getInt("Customer_id")));
								map.put("Customer_Name", c.getString("Customer_Name"));
								MyArrList.add(map);
								
								SimpleAdapter sAdap;
								sAdap = new SimpleAdapter(weight_on_process.this, MyArrList, R.layout.dropdownlist,
										new String[] {"Customer_id", "Customer_Name"}, new int[] {R.id.Type_ID ,R.id.Type_Name});
		
								spinnerCus.setAdapter(sAdap);
								
								AlertDialog.Builder builder = new AlertDialog.Builder(weight_on_process.this);
								spinnerCus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {

		        	String supID=MyArrList.get(position).get("Customer_id").toString();
		            String supName=MyArrList.get(position).get("Customer_Name").toString();
					            
					gCustomer =supID;
				}

		        @Override
		        public void onNothingSelected(AdapterView<?> arg0) {
		           Toast.makeText(weight_on_process.this, "Your Selected : "+"Nothing", Toast.LENGTH_SHORT).show();
		        }
			    });
							} else {
								Toast.makeText(weight_on_process.this,"! Data not found", Toast.LENGTH_LONG).show();
							}
						}
					} catch(JSONException e) {
						Toast.makeText(weight_on_process.this,"! Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					} 
			}
			else if (intent.getAction().equals("SumWeightOnProcess")) {
				// The data extra is compared as raw text before parsing. The word Error gives a
				// toast, an empty array clears the list, and anything else is parsed as JSON.
				pd.dismiss();
				String strResult = intent.getStringExtra("data");
				
				if (strResult.equals("Error")) {
					Toast.makeText(weight_on_process.this, "Error", Toast.LENGTH_LONG).show();
				}
				else if (strResult.equals("[]")) {
					Toast.makeText(weight_on_process.this,"No Data", Toast.LENGTH_LONG).show();
					// The list view is looked up here and again in the parse branch, because only
					// these replies set lv.
					lv = (ListView) findViewById(R.id.ListWeight);
					lv.setAdapter(null);

				}
				else {
					
					try {
					JSONArray jsonArray = new JSONArray(intent.getStringExtra("data")); // json array ที่ได้รับ
					final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
					
						for(int i = 0; i < jsonArray.length();i++){
							JSONObject jsonData = jsonArray.getJSONObject(i); //json object ที่เป็นสมาชิกของ json array
							if(jsonData.getString("RESULT").equals("OK")){
									
								JSONObject c = jsonArray.getJSONObject(i);
									
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("productcode", c.getString("productcode"));
								map.put("Product_ID", String.valueOf(c.getInt("Product_ID")));
								map.put("ProductName", c.getString("ProductName"));
								map.put("WeightIn", c.getString("WeightIn"));
								map.put("weightout", c.getString("weightout"));
								map.put("weightcut", c.getString("weightcut"));
								map.put("weightnet", c.getString("weightnet"));
								map.put("amount", c.getString("amount"));
								map.put("aim_name", c.getString("aim_name"));
								map.put("aim_no", c.getString("aim_no"));
								MyArrList.add(map);
								
								SimpleAdapter sAdap;
								// Each row shows eight of the ten stored fields; Product_ID and
								// aim_no are kept for the tap handler.
								sAdap = new SimpleAdapter(weight_on_process.this, MyArrList, R.layout.activity_weight_list,
										new String[] {"ProductName", "WeightIn", "weightout","weightcut","weightnet","productcode","amount","aim_name"}, new int[] {R.id.txt_product_name_list ,R.id.txt_weight_in_list,R.id.txt_weight_out_list,R.id.txt_weight_cut_list,R.id.txt_weight_net_list,R.id.txt_product_code_list,R.id.txt_amount_list,R.id.txt_aim_list});
								
								
								lv = (ListView) findViewById(R.id.ListWeight);
							    lv.setAdapter(sAdap);
				
							    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						        @Override
						        public void onItemClick(AdapterView<?> parent, View view, int position,
						                long id) {
									
									//พอกดเสร็จ id ที่กด
									String strProductID = MyArrList.get(position).get(
											"Product_ID");
									// Product_ID was stored from getInt, so parsing it back gives
									// the same int.
									int ProductID = Integer.parseInt(strProductID.toString());
									
									String aimid = MyArrList.get(position).get(
											"aim_no");
								
									String amount = MyArrList.get(position).get(
											"amount");
									
									// This passes the tapped row's product, order and amount, with
									// the search dates and current customer, to the detail screen.
									Intent objIntent = new Intent(weight_on_process.this, weight_onprocess_main.class);
									objIntent.putExtra("ProductID", ProductID);
									// mDate and mDate2 were set when the search ran, so the next
									// screen gets the searched range even if the pickers changed
									// since.
									objIntent.putExtra("DateRecord",mDate.toString());
									objIntent.putExtra("DateRecord2",mDate2.toString());
									objIntent.putExtra("aim_no", aimid.toString());
									// gCustomer is still null when no customer list came; the
									// next screen then sends "null" as the search did.
									objIntent.putExtra("customer", gCustomer);
									objIntent.putExtra("amount", amount.toString());
									objIntent.putExtra("Result", "finish");
									startActivity(objIntent);
																


							        }
							    });
								
							}
							else {
								Toast.makeText(weight_on_process.this,"! Data not found", Toast.LENGTH_LONG).show();
							}
						}
					} catch (JSONException e) {
						Toast.makeText(weight_on_process.this,"! Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}			
				}
			} 
			
			
			
		}
	}
}
