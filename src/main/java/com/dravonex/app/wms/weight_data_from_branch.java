/*
 * Lets a user pick a product type, a product, a truck number and a start and end date, then
 * fetches weighing records and a summed amount for the current branch from an HTTP API and shows
 * them. On creation it starts two background services, one for the type list and one for the first
 * product list, and registers one local broadcast receiver for four reply actions. Each reply
 * carries a JSON array as text in its "data" extra. The receiver fills the two spinners, and
 * picking a type stores its id and requests that type's products again. Search reads the stored
 * type and product ids and the two date field groups to build both queries. Each request has its
 * own progress dialog field, which only the matching reply handler dismisses.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.app.wms.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is its own click listener for the Back and Search buttons, while the two date
 * buttons use anonymous listeners of their own.
 */
public class weight_data_from_branch extends Activity implements View.OnClickListener {
	Button btBack,btSearch;//ตัวแปรแทน ปุ่ม
	TextView branchname,weightAmount,weightNet,weightIn,weightOut;
	/**
	 * Rebuilt on every Search as year-month-day query strings from the start and end date fields.
	 */
	String mDate,mDate2;
	Spinner spinner,spinnerPro;
	EditText editTruckno;
	private Button mPickDate,mPickDate2;//ตัวแปรแทนปุ่ม
	private TextView mDateDisplay,mDateDisplay2; // ตัวแปรสำหรับแสดงค่าวันที่
	/**
	 * Months hold Calendar's zero-based value, and one is added only when display text or query
	 * text is built.
	 */
	private int myear, mmonth, mday,myear2,mmonth2,mday2; // ตัวแปรสำหรับเก็บ ค่า ปี เดือน และ วัน ที่ผู้ใด้เลือก 

	/**
	 * One dialog per pending request: pdType for the type list, pdProduct for products, pdData for
	 * detail rows and pdData2 for the sum.
	 */
	ProgressDialog  pdData,pdData2,pdType,pdProduct;
	MyReceiver myReceiverObj;
	/**
	 * Ids taken from the chosen spinner rows, kept as text and pasted straight into the query
	 * strings.
	 */
	String gProductType,gProduct;
	static int gProductID;
	static final int DATE_PICKER_ID = 1111; // สร้างค่า ให้กับ id หรือ แหล่งกำหนดค่า
	static final int DATE_PICKER_ID2 = 1112; // id ของ Dialog เลือกวันที่สิ้นสุด
	ListView lv;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight_data_from_branch);
		  editTruckno = (EditText)findViewById(R.id.edit_truck_input);  
		  // Keeps the soft keyboard hidden when the screen opens, even though it holds the truck
		  // number field.
		  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		  
		  spinner = (Spinner)findViewById(R.id.sp_product_type);
	      spinnerPro = (Spinner)findViewById(R.id.sp_product);
		  weightAmount =(TextView)findViewById(R.id.txt_sum_amount);
	      btSearch =(Button)findViewById(R.id.bt_search);
	      btSearch.setOnClickListener(this);
		  
		  branchname = (TextView)findViewById(R.id.branch_name);
		  // Text comes from the static Branch.BranchName field; the branch and employee ids in the
		  // URLs below come from the same class.
		  branchname.setText(Branch.BranchName);
		  
		    btBack =(Button)findViewById(R.id.bnt_back);
		    btBack.setOnClickListener(this);
		    
		    mDateDisplay = (TextView) findViewById(R.id.dateDisplay);
			mPickDate = (Button) findViewById(R.id.pickDate);
			mDateDisplay2 = (TextView) findViewById(R.id.dateDisplay2);
			mPickDate2 = (Button) findViewById(R.id.pickDate2);
			
			
			// Both dates start as today, shown day-month-year without zero padding; with day 5 and
			// month index 2 the text begins "5-3-".
			final Calendar c = Calendar.getInstance(); // สร้างตัวแปร c เพื่อดึงค่า
			myear = c.get(Calendar.YEAR); // เอาค่าปี
			mmonth = c.get(Calendar.MONTH);// เอาค่าเดือน
			mday = c.get(Calendar.DAY_OF_MONTH);// เอาค่า วัน
			mDateDisplay.setText(new StringBuilder().append(mday).append("-").append(mmonth + 1).append("-").append(myear).append(" ")); // แสดงรูปแบบวันที่
			
			mPickDate.setOnClickListener(new View.OnClickListener() { // เวลากดปุ่ม แล้วดำเนินการ
						public void onClick(View v) {
							// showDialog passes this id to onCreateDialog, which picks the
							// start-date picker.
							showDialog(DATE_PICKER_ID); // แสดง Dialog
						}
					});
			
			 final Calendar c2 = Calendar.getInstance(); // สร้างตัวแปร c2 เพื่อดึงค่า
				myear2 = c2.get(Calendar.YEAR); // เอาค่าปี
				mmonth2 = c2.get(Calendar.MONTH);// เอาค่าเดือน
				mday2 = c2.get(Calendar.DAY_OF_MONTH);// เอาค่า วัน
				mDateDisplay2.setText(new StringBuilder().append(mday2).append("-").append(mmonth2 + 1).append("-").append(myear2).append(" ")); // แสดงรูปแบบวันที่
				
				mPickDate2.setOnClickListener(new View.OnClickListener() { // เวลากดปุ่ม แล้วดำเนินการ
							public void onClick(View v) {
								showDialog(DATE_PICKER_ID2); // แสดง Dialog
							}
						});
			
			// Both the type and product dialogs are opened before the receiver is registered below.
			// The services run on their own thread and deliver their replies to the main thread, so
			// the receiver is in place by then.
			pdType = ProgressDialog.show(this, "Waiting", "Loading ...");  
			
			// No extras are given here; the reply is handled under the action PTFINISH, which the
			// receiver registers below.
			Intent objIntent = new Intent(this, WSProductType.class);
			startService(objIntent);
			
			// On a new instance nothing has set this field yet, so the first product request asks
			// for type id "0".
			if(gProductType == null ){
				gProductType="0";
			}
			
			pdProduct = ProgressDialog.show(this, "Waiting", "Loading Product ...");  
			// The service gets the full URL and a returnCode; the actions the receiver registers
			// are the same strings passed as returnCode here and in Search.
			Intent p = new Intent(this, WebServiceReturn.class);
			p.putExtra("url",  "https://weighbridge.example/WS2/api/General/Product?type_id="+gProductType+"&BranchID="+Branch.BranchID+"&EmpID="+Branch.EmpID );
			p.putExtra("returnCode", "Product");
			startService(p);
			
			// The receiver is created and registered here and stays until onDestroy, so replies that
			// arrive while the screen is paused are still delivered.
			myReceiverObj = new MyReceiver(); 
	// One receiver object is registered once per action. A single unregisterReceiver call in
	// onDestroy removes all four.
	IntentFilter intFil = new IntentFilter("PTFINISH");
	LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj,intFil);
	IntentFilter intFilP = new IntentFilter("Product");
	LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj,intFilP);
	
	IntentFilter intFilData = new IntentFilter("ReturnDataBranch");
	LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj,intFilData);
	IntentFilter intFilSum= new IntentFilter("ReturnSumDataBranch");
	LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj,intFilSum);
	}
	 
	@Override
	protected void onDestroy() {
	LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
	super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.bnt_back:
			finish();
			break;
	 case R.id.bt_search:
		 
			// Adds one to each zero-based month, so month index 11 becomes 12. The query dates are
			// year-month-day without padding, so month index 2 and day 5 end in "-3-5".
			int month =mmonth+1;
			int month2 =mmonth2+1;
             mDate=myear+"-"+month+"-"+mday;
             mDate2=myear2+"-"+month2+"-"+mday2; 
           // เรียกใช้ เว็บเซอร์วิส ส่ง url ที่เรียกไป
             EditText txtTruckNo = (EditText) findViewById(R.id.edit_truck_input);
             // If encoding throws, truckNo stays empty and both queries are still sent, with an
             // empty truckno value.
             String truckNo = "";
             try {
                 truckNo = URLEncoder.encode(txtTruckNo.getText().toString(), "UTF-8");
             } catch (UnsupportedEncodingException e) {
                 e.printStackTrace();
             }

		  	    // Detail and sum requests start together, each with its own dialog, and each reply
		  	    // handler dismisses only its own one.
		  	    pdData = ProgressDialog.show(this, "Waiting", "Loading data...");  
				Intent mIntent = new Intent(this, WebServiceReturn.class);
				// gProduct stays null until the product spinner reports a selection, in which case
				// the text "null" is put into the query. The truck number is added URL-encoded.
				mIntent.putExtra("url",  "https://weighbridge.example/WS2/api/getWeight/weight_details_branch?DateStart="+mDate+"&DateEnd="+mDate2+"&type_id="+gProductType+"&ProductID="+gProduct+"&"+"truckno="+truckNo+"&BranchID="+Branch.BranchID+"&EmpID="+Branch.EmpID);
				mIntent.putExtra("returnCode", "ReturnDataBranch");
				startService(mIntent);
				
				pdData2 = ProgressDialog.show(this, "Waiting", "Loading data...");  
				
				// The same Intent is reused; putExtra replaces url and returnCode, so the sum
				// request carries the same filters under the ReturnSumDataBranch action.
				mIntent.putExtra("url",  "https://weighbridge.example/WS2/api/getWeight/weight_sum_branch?DateStart="+mDate+"&DateEnd="+mDate2+"&type_id="+gProductType+"&ProductID="+gProduct+"&"+"truckno="+truckNo+"&BranchID="+Branch.BranchID+"&EmpID="+Branch.EmpID);
				mIntent.putExtra("returnCode", "ReturnSumDataBranch");
				startService(mIntent);
			break;
		}
	}
		
		@Override
		protected Dialog onCreateDialog(int id) { // เมื่อกดปุ่ม ก็เลือก แล้ว ดำเนินการสร้าง DatePickerDialog ค่าต่างๆ
		// The picker opens on the values held in the date fields when the dialog is built;
		// showDialog keeps a dialog per id, so later clicks reuse it.
		if (id == DATE_PICKER_ID) {
			return new DatePickerDialog(this, pickerListener, myear, mmonth, mday);
		
		}else if (id == DATE_PICKER_ID2) { 
		return new DatePickerDialog(this, pickerListener2, myear2, mmonth2, mday2); 
		} 
		
		// Any other id gets no dialog.
		return null;
	}
		
		/**
		 * Writes the chosen start date back into the fields Search reads and refreshes its display
		 * in the same day-month-year form.
		 */
		private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
					int selectedDay) {
				myear = selectedYear;
				mmonth = selectedMonth;
				mday = selectedDay;
				mDateDisplay.setText(new StringBuilder().append(mday).append("-").append(mmonth + 1).append("-").append(myear).append(" ")); // แสดงรูปแบบวันที่
			}
		};
		/**
		 * Same as the start-date listener, but for the end-date fields and second display.
		 */
		private DatePickerDialog.OnDateSetListener pickerListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
					int selectedDay) {
				myear2 = selectedYear;
				mmonth2 = selectedMonth;
				mday2 = selectedDay;
				mDateDisplay2.setText(new StringBuilder().append(mday2).append("-").append(mmonth2 + 1).append("-").append(myear2).append(" ")); // แสดงรูปแบบวันที่
			}
		};
		
		/**
		 * Dispatches on the action string. LocalBroadcastManager delivers on the main thread, so
		 * the handlers update views directly.
		 */
		private class MyReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("PTFINISH")) {
			// Dismissed before parsing, so a malformed reply still closes the dialog.
			pdType.dismiss();
			
			try {
			// Only elements whose RESULT is "OK" become spinner rows; MyArrList is final so the
			// selection listener can read it.
			JSONArray ja = new JSONArray(intent.getStringExtra("data"));
			final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();

		          for (int i = 0; i < ja.length(); i++) { // ตรวจสอบผลลัพธ์ของแต่ละรายการ
		          // getString throws JSONException when RESULT is missing, which ends the loop in
		          // the catch block and leaves the rows already added on the spinner.
		          if (ja.getJSONObject(i).getString("RESULT").equals("OK")) {
		  	        JSONObject jo_inside = ja.getJSONObject(i);
		  	    	
		  	    	HashMap<String, String> map = new HashMap<String, String>();
		  			// Type_ID is read as an int and stored as text; the adapter maps both keys to
		  			// the two views of the dropdownlist row layout.
		  			map.put("Type_ID", String.valueOf(jo_inside.getInt("Type_ID")));
		  			map.put("type_name", jo_inside.getString("type_name"));
		  			MyArrList.add(map);
		  			

		  		   SimpleAdapter sAdap;
	    		   //สร้าง sAdap เป็น SimpleAdapter เพราะ จะดึงข้อมูลจาก array มาแสดง
		  		   sAdap = new SimpleAdapter(weight_data_from_branch.this, MyArrList, R.layout.dropdownlist ,
		  		    new String[] {"Type_ID","type_name"}, new int[] {R.id.Type_ID,R.id.Type_Name});
		  		   
		  		   spinner.setAdapter(sAdap);
		  		  
		  		   AlertDialog.Builder ad;
		  		  	ad = new AlertDialog.Builder(weight_data_from_branch.this);
		  		  	
		  		   spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
		  		    public void onItemSelected(AdapterView<?> parent, View view,
		  		      int position, long rowId) {
		  		     
		  		     String Type_ID = ((HashMap<?, ?>) 
		  		    MyArrList.get(position)).get("Type_ID").toString(); 
		  		    
		  		  
		  		    String typename = ((HashMap<?, ?>) 
		  		      MyArrList.get(position)).get("type_name").toString();
		  		   
		  		    
		  		   // The id read back from the row at the picked position is kept for Search, and
		  		   // a product request for it follows; its reply arrives as Product and rebuilds
		  		   // the product spinner.
		  		   gProductType = Type_ID;
		  		   

					  Intent p = new Intent(weight_data_from_branch.this, WebServiceReturn.class);
					  p.putExtra("url",  "https://weighbridge.example/WS2/api/General/Product?type_id="+gProductType+"&BranchID="+Branch.BranchID );
					  p.putExtra("returnCode", "Product");
					  startService(p);
		  		     
		  		    }
		  		    public void onNothingSelected(AdapterView<?> parent) {
		  		     Toast.makeText(weight_data_from_branch.this, "Your Selected : Nothing", 
		  		    Toast.LENGTH_SHORT).show();
		  		     
		  		    } 
		  		   }); 
		          }else{
				 // Every element whose RESULT is not OK shows its own toast, so a reply with
				 // several such elements shows several.
				 Toast.makeText(weight_data_from_branch.this, "! Data not found", Toast.LENGTH_LONG).show();
 
		          }
		          }
			
			
			} catch (JSONException e) {
			// Covers unparsable text and missing or wrongly typed keys, showing the exception
			// message.
			Toast.makeText(weight_data_from_branch.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
			}}
			else if (intent.getAction().equals("Product")) {
				// Each Product reply dismisses pdProduct, whether it answers the request from
				// onCreate or one from a type selection.
				pdProduct.dismiss();
				// The last type's products and choice go first, so a type without products keeps
				// none of them.
				spinnerPro.setAdapter(null);
				gProduct = null;
				
				try {
					JSONArray ja = new JSONArray(intent.getStringExtra("data"));
					final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();

				          for (int i = 0; i < ja.length(); i++) { // ตรวจสอบผลลัพธ์ของแต่ละรายการ
				          if (ja.getJSONObject(i).getString("RESULT").equals("OK")) {
				  	        JSONObject jo_inside = ja.getJSONObject(i);
				  	    	
				  	    	HashMap<String, String> map = new HashMap<String, String>();
				  			// Product rows reuse the type spinner's row layout, so Product_ID and
				  			// ProductName fill the Type_ID and Type_Name views.
				  			map.put("Product_ID", String.valueOf(jo_inside.getInt("Product_ID")));
				  			map.put("ProductName", jo_inside.getString("ProductName"));
				  			MyArrList.add(map);
				  			

				  		   SimpleAdapter sAdap;
			    		   //สร้าง sAdap เป็น SimpleAdapter เพราะ จะดึงข้อมูลจาก array มาแสดง
				  		   sAdap = new SimpleAdapter(weight_data_from_branch.this, MyArrList, R.layout.dropdownlist ,
				  		    new String[] {"Product_ID","ProductName"}, new int[] {R.id.Type_ID,R.id.Type_Name});
				  		   
				  		   spinnerPro.setAdapter(sAdap);
				  		  
				  		   AlertDialog.Builder ad;
				  		  	ad = new AlertDialog.Builder(weight_data_from_branch.this);
				  		  	
				  		   spinnerPro.setOnItemSelectedListener(new OnItemSelectedListener() {
				  		    public void onItemSelected(AdapterView<?> parent, View view,
				  		      int position, long rowId) {
				  		     
				  		     String Product_ID = ((HashMap<?, ?>) 
				  		    MyArrList.get(position)).get("Product_ID").toString(); 
				  		    
				  		  
				  		    String proname = ((HashMap<?, ?>) 
				  		      MyArrList.get(position)).get("ProductName").toString();
				  		   
				  		    
				  		   // The id from the row at the picked position becomes the ProductID that
				  		   // Search puts into both queries.
				  		   gProduct = Product_ID;
				  		     
				  		    }
				  		    public void onNothingSelected(AdapterView<?> parent) {
				  		     Toast.makeText(weight_data_from_branch.this, "Your Selected : Nothing", 
				  		    Toast.LENGTH_SHORT).show();
				  		     
				  		    } 
				  		   }); 
				          }else{
						 Toast.makeText(weight_data_from_branch.this, "! Data not found", Toast.LENGTH_LONG).show();
		 
				          }
				          }
				}catch (JSONException e) {
				Toast.makeText(weight_data_from_branch.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
				e.printStackTrace();
				}
			
			}else if (intent.getAction().equals("ReturnSumDataBranch")) {
				// Dismissed before checking the data, so an "Error" reply also closes the dialog.
				pdData2.dismiss();
				// The text "Error" is checked before parsing; any other text is parsed as a JSON
				// array.
				if(!intent.getStringExtra("data").equals("Error")){
					try {
						JSONArray ja = new JSONArray(intent.getStringExtra("data"));
						
						// สำหรับ เอาค่าที่ได้ ไปแสดง ใน text view ทำตาม วน loop เพราะมีหลายค่า 
						if(ja.getJSONObject(0).getString("RESULT").equals("OK")){
					          // The amount text comes from the first element and is set only when
					          // that element's RESULT is OK; otherwise the previous amount stays
					          // on screen.
					          for (int i = 0; i < ja.length(); i++) {
									weightAmount.setText(ja.getJSONObject(0).getString("amount"));//แสดง ค่า main
					          }
						
						}
					} catch (JSONException e) {
						
						Toast.makeText(weight_data_from_branch.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}				
				}
				
			} else if (intent.getAction().equals("ReturnDataBranch")) {
				 try {
						// The dialog is dismissed only after the text parses; a parse failure
						// dismisses it in the catch block instead.
						JSONArray ja = new JSONArray(intent.getStringExtra("data"));
						pdData.dismiss();
						// The last search's rows go first, so a reply without OK rows leaves the list
						// empty.
						((ListView) findViewById(R.id.lvWeightBranch)).setAdapter(null);
						
						ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();

					          for (int i = 0; i < ja.length(); i++) { // ตรวจสอบผลลัพธ์ของแต่ละรายการ
					          // Each OK element becomes a map keyed by the response field names;
					          // getString throws if any field is missing, so processing stops at
					          // that element and goes to the catch.
					          if (ja.getJSONObject(i).getString("RESULT").equals("OK")) {
					  	        JSONObject jo_inside = ja.getJSONObject(i);
					  	    	
					  	    	HashMap<String, String> map = new HashMap<String, String>();
					  			
								 
					  			map.put("NO",jo_inside.getString("NO"));
				                 map.put("Delivery_No",jo_inside.getString("Delivery_No"));
				                 map.put("Weight_no",jo_inside.getString("Weight_no"));
				                 map.put("ProductName",jo_inside.getString("ProductName"));
				                 map.put("First_driven_no",jo_inside.getString("First_driven_no"));
				                 map.put("Second_driven_no",jo_inside.getString("Second_driven_no"));
				                 map.put("truck_typename",jo_inside.getString("truck_typename"));
				                 map.put("Customer_Name",jo_inside.getString("Customer_Name"));
				                 map.put("receive_weightin1",jo_inside.getString("receive_weightin1"));
				                 map.put("receive_weightout1",jo_inside.getString("receive_weightout1"));
				                 map.put("receive_weightnet1",jo_inside.getString("receive_weightnet1"));
				                 map.put("receive_datein1",jo_inside.getString("receive_datein1"));
				                 map.put("receive_timein1",jo_inside.getString("receive_timein1"));
				                 map.put("receive_dateout1",jo_inside.getString("receive_dateout1"));
				                 map.put("receive_timeout1",jo_inside.getString("receive_timeout1"));
				                 map.put("receive_weightin",jo_inside.getString("receive_weightin"));
				                 map.put("receive_weightout",jo_inside.getString("receive_weightout"));
				                 map.put("receive_weightnet",jo_inside.getString("receive_weightnet"));
				                 map.put("receive_datein",jo_inside.getString("receive_datein"));
				                 map.put("receive_timein",jo_inside.getString("receive_timein"));
				                 map.put("receive_dateout",jo_inside.getString("receive_dateout"));
				                 map.put("receive_timeout",jo_inside.getString("receive_timeout"));
				                 map.put("TimeTransfer",jo_inside.getString("TimeTransfer"));
				                 map.put("Remark",jo_inside.getString("Remark"));
				                 map.put("diff",jo_inside.getString("diff"));
				                 
								MyArrList.add(map);
								
								SimpleAdapter sAdap;
				    		   //สร้าง sAdap เป็น SimpleAdapter เพราะ จะดึงข้อมูลจาก array มาแสดง
					  		   sAdap = new SimpleAdapter(weight_data_from_branch.this, MyArrList, R.layout.weight_from_branch_list,
					  			new String[] {"NO", "Delivery_No", "Weight_no", "ProductName", "First_driven_no",
										"Customer_Name", "receive_weightin1", "receive_weightout1","receive_weightnet1","receive_datein1","receive_timein1","receive_dateout1",
										"receive_timeout1","receive_weightin","receive_weightout","receive_weightnet","receive_datein","receive_timein",
										"receive_dateout","receive_timeout","TimeTransfer","Remark","diff"},
										new int[] {R.id.txt_no, R.id.txt_branch_do,R.id.txt_branch_weight_no,R.id.txt_branch_product,R.id.txt_branch_truck_no,
										R.id.txt_branch_supplier,R.id.txt_branch_weight_in_branch,R.id.txt_branch_weight_out_branch,R.id.txt_branch_weight_net_branch,
										R.id.txt_branch_date_in_branch,R.id.txt_branch_time_in_branch,R.id.txt_branch_date_out_branch,
										R.id.txt_branch_time_out_branch,R.id.txt_branch_weight_in,R.id.txt_branch_weight_out,R.id.txt_branch_weight_net,
										R.id.txt_branch_date_in,R.id.txt_branch_time_in,R.id.txt_branch_date_out,
										R.id.txt_branch_time_out,R.id.txt_branch_time_transfer,R.id.txt_branch_remark,R.id.txt_branch_weight_diff});
					  		   
					  		   // The adapter is set after each added row, so rows built before a
					  		   // failing element stay visible.
					  		   lv = (ListView)findViewById(R.id.lvWeightBranch);
					  		   lv.setAdapter(sAdap);		
					          }
					          }
						 
					} catch (JSONException e) {
						Toast.makeText(weight_data_from_branch.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
						// Also dismissed here because a JSONException thrown while parsing skips
						// the dismiss call above.
						pdData.dismiss();
						e.printStackTrace();
					}	
			 }
			}
			}
	
		
		
	}
