/*
 * Shows stock sums for one product type over a date range, grouped by customer type, with a row
 * list and a set of total labels. On creation it starts WSProductType behind a progress dialog and
 * registers one receiver for three local broadcast actions; the receiver fills the product type
 * spinner, the customer type list and the total labels. The search button turns the two picker
 * dates into start and end strings and starts WebService with them and the selected type. The
 * spinner sets gProductType and the search sets mDate and mDate2; a tapped list row reads all
 * three to open weight_details_main.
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

public class stock_by_cus_type extends Activity implements View.OnClickListener {
	Spinner spinner;
	Button bnt_search;
	MyReceiver myReceiverObj;
	Button btBack;
	ListView lv;
	ProgressDialog pd;
	ProgressDialog pdType;
	/**
	 * Type_ID of the spinner's current row, kept as a string; null until the spinner has reported
	 * a selection.
	 */
	String gProductType;
	/**
	 * Built on each search as year-month-day from the first picker; mDate2 does the same from the
	 * second picker.
	 */
	String mDate;
	String mDate2;
	/**
	 * Months here are zero-based as Calendar gives them, so every display or request string adds
	 * 1.
	 */
	private int myear,myear2;
    private int mmonth,mmonth2;
    private int mday,mday2;
    private Button mPickDate,mPickDate2;
    private TextView mDateDisplay,mDateDisplay2;
    /**
     * Ids passed to showDialog and matched in onCreateDialog to choose which picker and which
     * listener to use.
     */
    static final int DATE_PICKER_ID = 1111;
    static final int DATE_PICKER_ID2 = 1112;
	
    TextView branchname;
    TextView tAmount;
    TextView tWeightIn;
    TextView tWeightOut;
    TextView tWeightNet;
    TextView tDirect;
    TextView tOrders;
    TextView tStock;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_by_cus_type);
		spinner = (Spinner) findViewById(R.id.sp_product_type);
		bnt_search = (Button) findViewById(R.id.bt_search_by_cus);
		bnt_search.setOnClickListener(this);
		btBack = (Button) findViewById(R.id.bnt_back);
        btBack.setOnClickListener(this);
        mDateDisplay = (TextView) findViewById(R.id.dateDisplay);
        mPickDate = (Button) findViewById(R.id.pickDate);
        mPickDate.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showDialog(DATE_PICKER_ID);
				
			}
        	
        });
        
        // Both date fields start as today, so a search with no picker use covers a single day.
        final Calendar c = Calendar.getInstance();
        myear = c.get(Calendar.YEAR);
        mmonth = c.get(Calendar.MONTH);
        mday = c.get(Calendar.DAY_OF_MONTH);
        // The display reads day-month-year with a trailing space. A month field of 0 is shown as
        // 1.
        mDateDisplay.setText(new StringBuilder().append(mday)
                .append("-")
                .append(mmonth+1)
                .append("-")
                .append(myear)
                .append(" "));
        
        ///Date2
        mDateDisplay2 = (TextView) findViewById(R.id.dateDisplay2);
        mPickDate2 = (Button) findViewById(R.id.pickDate2);
        mPickDate2.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showDialog(DATE_PICKER_ID2);
				
			}
        	
        });
        
        final Calendar c2 = Calendar.getInstance();
        myear2 = c2.get(Calendar.YEAR);
        mmonth2 = c2.get(Calendar.MONTH);
        mday2 = c2.get(Calendar.DAY_OF_MONTH);
        mDateDisplay2.setText(new StringBuilder().append(mday2)
                .append("-")
                .append(mmonth2+1)
                .append("-")
                .append(myear2)
                .append(" "));  
        
        branchname = (TextView) findViewById(R.id.branch_name);
        // Reads the static Branch.BranchName once, so the label keeps the value it had when the
        // screen was created.
        branchname.setText(Branch.BranchName);
        
        // sum totals
        tAmount = (TextView) findViewById(R.id.txt_sum_amount);
        tWeightIn = (TextView) findViewById(R.id.txt_sum_weight_in); 
        tWeightOut = (TextView) findViewById(R.id.txt_sum_weight_out); 
        tWeightNet = (TextView) findViewById(R.id.txt_sum_weight_net); 
        tDirect = (TextView) findViewById(R.id.txt_sum_direct); 
        tOrders = (TextView) findViewById(R.id.txt_sum_orders);
        tStock = (TextView) findViewById(R.id.txt_sum_sock); 
	
		Intent intentType = new Intent(this, WSProductType.class);
		// This dialog is dismissed at the top of onReceive, so any broadcast to this receiver
		// closes it, not only the product type reply.
		pdType = ProgressDialog.show(this, "Waiting", "Loading ...");
		startService(intentType);
		// One receiver is registered for three actions, so the single unregister in onDestroy
		// removes it from all of them; a broadcast that arrives while paused is still received.
		myReceiverObj = new MyReceiver();
		// Only local broadcasts with these exact action strings reach MyReceiver; the search
		// replies arrive as SUM_CUS_Type and SUM_CUS_Type_Total.
		IntentFilter finish = new IntentFilter("PTFINISH");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				myReceiverObj, finish);
		IntentFilter sumType = new IntentFilter("SUM_CUS_Type");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				myReceiverObj, sumType);
		
		//SUM Total
		IntentFilter sumTypeTotal = new IntentFilter("SUM_CUS_Type_Total");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				myReceiverObj, sumTypeTotal);
		
	}
	// first date picker callback
	   private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
	        
	        @Override
	        public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
	 
	            // Only the fields and label change here; mDate is rebuilt from these fields on the
	            // next search click.
	            myear  = selectedYear;
	            mmonth = selectedMonth;
	            mday   = selectedDay;
	  
	      
	            // set selected date into text view
	            mDateDisplay.setText(new StringBuilder().append(mday)
	                    .append("-").append(mmonth + 1).append("-").append(myear)
	                    .append(" "));
	            
	        }
	    }; 
	    //Second date picker callback
	    private DatePickerDialog.OnDateSetListener pickerListener2 = new DatePickerDialog.OnDateSetListener() {
	        
	        @Override
	        public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
	 
	            // The second picker stores into the *2 fields, which become the end date string.
	            myear2  = selectedYear;
	            mmonth2 = selectedMonth;
	            mday2   = selectedDay;
	  
	      
	            // set selected date into text view
	            mDateDisplay2.setText(new StringBuilder().append(mday2)
	                    .append("-").append(mmonth2 + 1).append("-").append(myear2)
	                    .append(" "));
	            
	        }
	    };
	    
	@Override
	protected void onDestroy() {
		// Removes the receiver before the activity goes away, so later broadcasts no longer touch
		// its views.
		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(myReceiverObj);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_stock_by_cus_type, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// Returning true marks the settings item as handled; nothing else is done for it.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener and are told apart by view id; the date buttons have
		// their own anonymous listeners.
		switch (v.getId()) {
		case R.id.bnt_back:
			finish();
			break;
		case R.id.bt_search_by_cus:
			// No product type is chosen until the type list has loaded with an OK row.
			if (gProductType == null) {
				Toast.makeText(this, R.string.msgSelectProductType, Toast.LENGTH_SHORT).show();
				break;
			}
			// mDate is the start date, mDate2 the end date (year-month-day)
			int month = mmonth + 1;//add 1 cause initial is 0
			int month2 = mmonth2 + 1;
			// No zero padding is added: a month field of 2 with day 5 gives year-3-5.
			mDate = myear +"-"+ month +"-"+ mday;
			mDate2 = myear2 +"-"+ month2 +"-"+ mday2;
		
			Intent intents = new Intent(this, WebService.class);
			// The service gets the type id, both date strings and the "SumCus" marker under these
			// extra keys.
			intents.putExtra("DataType", gProductType.toString());
			intents.putExtra("dateStart", mDate.toString());
			intents.putExtra("dateEnd",mDate2.toString());
			intents.putExtra("Result", "SumCus");
			// pd stays open until the SUM_CUS_Type broadcast dismisses it; the total broadcast
			// does not close it.
			pd = ProgressDialog.show(this, "Waiting", "Connect Internet");
			startService(intents);
			break;
		}

	}

	/**
	 * Handles the three local broadcasts registered in onCreate, told apart by action: "PTFINISH"
	 * fills the product type spinner, "SUM_CUS_Type" fills the per-customer-type list, and
	 * "SUM_CUS_Type_Total" fills the total labels.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dismissing here also covers replies to a search, after the type list has already
			// loaded.
			pdType.dismiss();
			if (intent.getAction().equals("PTFINISH")) {
				try {
					String data = intent.getStringExtra("data");
					JSONArray obj = new JSONArray(data);
					// Create an arraylist
					final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
					// The spinner adapter is rebuilt for each OK element from the growing list, so
					// after the loop it holds every OK row. For elements OK, not OK, OK the
					// spinner ends with two items and one toast is shown.
					for (int i = 0; i < obj.length(); i++) {
						String RESULT = obj.getJSONObject(i).getString("RESULT");
						if (RESULT.equals("OK")) {
							JSONObject jo = obj.getJSONObject(i);
							// Create item named map
							HashMap<String, String> map = new HashMap<String, String>();
							// Type_ID must be a JSON number; it is stored as its decimal string so
							// the adapter can bind it to a TextView.
							map.put("Type_ID",String.valueOf(jo.getInt("Type_ID")));
							map.put("type_name", jo.getString("type_name"));

							MyArrList.add(map);
							// create simple adapter store data to show in
							// screen
							SimpleAdapter sAdap;
							sAdap = new SimpleAdapter(
									stock_by_cus_type.this,
									MyArrList,
									R.layout.product_type,
									new String[] { "Type_ID", "type_name" },
									new int[] { R.id.Type_ID, R.id.Type_Name });

							Spinner mSpinner = spinner;
							// set adapter to spinner
							mSpinner.setAdapter(sAdap);
							AlertDialog.Builder mBuilder = new AlertDialog.Builder(
									stock_by_cus_type.this);
							mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									// position indexes MyArrList directly because the adapter was
									// built from that same list in the same order.
									String Type_ID = MyArrList.get(position).get("Type_ID").toString();
									String Type_Name = MyArrList.get(position).get("type_name").toString();
									// The search button sends gProductType, so it asks for a product
									// type until one has been selected.
									gProductType = Type_ID; 
							
								}
								@Override
								public void onNothingSelected(
										AdapterView<?> arg0) {
									// Only a toast is shown; gProductType keeps its last value.
									Toast.makeText(
											stock_by_cus_type.this,
											"Your Selected : " + "Nothing",
											Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							// One toast per element whose RESULT is not OK; such elements are left
							// out of the spinner.
							Toast.makeText(stock_by_cus_type.this,
									"! Data not found", Toast.LENGTH_LONG)
									.show();
						}
					}
				} catch (JSONException e) {
					// A bad element ends the loop, but an adapter set earlier keeps the OK rows
					// read before it.
					Toast.makeText(stock_by_cus_type.this,
							"! Error : " + e.getMessage(), Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();

				}
			}
			// The action checks are separate ifs, but each action string matches only one of them.
			if (intent.getAction().equals("SUM_CUS_Type")) { 
				
				pd.dismiss();
				String dCheck = intent.getStringExtra("data");
				// The literal "Error" marks a failed call; then the list keeps its earlier rows
				// and no message is shown.
				if (!dCheck.equals("Error")) {
					try {
						String data = intent.getStringExtra("data");
						JSONArray mJsonArr = new JSONArray(data);
						// The previous search's rows go first, so an empty reply shows an empty list.
						((ListView) findViewById(R.id.lvStock)).setAdapter(null);
						// Declare an arraylist
						final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
						// As with the spinner, the adapter is rebuilt per element, so after the
						// loop the list shows every row in reply order. A missing key in any
						// element throws and stops at the rows already set.
						for (int i = 0; i < mJsonArr.length(); i++) {
							JSONObject jo = mJsonArr.getJSONObject(i);
							// Create an item
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("CustomerTypeName",jo.getString("CustomerTypeName"));
							map.put("Amount",jo.getString("Amount"));
							map.put("WeithtIn",jo.getString("WeithtIn"));
							map.put("Weithtout",jo.getString("Weithtout"));
							map.put("WeithtNet",jo.getString("WeithtNet"));
							map.put("Direct",jo.getString("Direct"));
							map.put("Orders",jo.getString("Orders"));
							map.put("SumInProcess",jo.getString("SumInProcess"));
							map.put("Stock",jo.getString("Stock"));
							map.put("Diff",jo.getString("Diff"));
							MyArrList.add(map);
							// adapter for the list view
							SimpleAdapter sAdap2 = new SimpleAdapter(
									stock_by_cus_type.this,
									MyArrList,	R.layout.activity_stock_cus_type_detail,		
									new String[] {"CustomerTypeName","Amount","WeithtIn","Weithtout","WeithtNet","Direct","Orders","SumInProcess","Stock","Diff"},
									new int[] { R.id.txt_customer_type, R.id.txt_Amount,R.id.txt_weight_in, 
											R.id.txt_weight_out, R.id.txt_weight_net, R.id.txt_direct,R.id.txt_orders,
											R.id.txt_total,R.id.txt_stock,R.id.txt_diff }							
								);
							// The list view is looked up again on each pass; the click listener
							// replaced on each pass captures the same MyArrList.
							ListView listView1 = (ListView) findViewById(R.id.lvStock);
							// set adapter
							listView1.setAdapter(sAdap2);
							// open weight details for the tapped customer type
							listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(
														AdapterView<?> parent,		View view, int position,  long id) {
									// The customer type name, not an id, is what the detail screen
									// receives to identify the row.
									final String mCustomerType = MyArrList.get(position).get("CustomerTypeName").toString();
								
									// Change activity
									Intent intent = new Intent(stock_by_cus_type.this, weight_details_main.class);
									// gProductType, mDate and mDate2 are read when the row is
									// tapped, so they carry the spinner selection and the dates of
									// the latest search click at that moment.
									intent.putExtra("DataType", gProductType.toString());//Product Type
									intent.putExtra("CustomerType", mCustomerType.toString());
									intent.putExtra("DateRecord", mDate.toString());
									intent.putExtra("DateRecord2", mDate2.toString());
								
									//Check Intent for change page
									intent.putExtra("Result", "Customer");
									// Start Intent
									startActivity(intent);
								}
								});
							
						}
					} catch (JSONException e) {
						Toast.makeText(stock_by_cus_type.this,"! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}// end check
			
			
			//Sum Total
			if (intent.getAction().equals("SUM_CUS_Type_Total")) { 
					
					// "Error" gives a toast and leaves the labels with their earlier text.
					String dCheck = intent.getStringExtra("data");
					if (dCheck.equals("Error")) {
						 Toast.makeText(stock_by_cus_type.this,"Error",Toast.LENGTH_LONG).show();
					} else {
						try {
							String data = intent.getStringExtra("data");
							JSONArray mJsonArr = new JSONArray(data);
							 
							//For Loop to show Data on Label by order
							for (int i = 0; i < mJsonArr.length(); i++) {
								tAmount.setText(mJsonArr.getJSONObject(i).getString("Amount"));
								tWeightIn.setText(mJsonArr.getJSONObject(i).getString("WeithtIn"));
								tWeightOut.setText(mJsonArr.getJSONObject(i).getString("Weithtout"));
								tWeightNet.setText(mJsonArr.getJSONObject(i).getString("WeithtNet"));
								tDirect.setText(mJsonArr.getJSONObject(i).getString("Direct"));
								// The total object supplies the order count under the key "Order",
								// while list rows read "Orders".
								tOrders.setText(mJsonArr.getJSONObject(i).getString("Order"));
								tStock.setText(mJsonArr.getJSONObject(i).getString("Stock"));
							}//end for
									
						} catch (JSONException e) {
							// A missing key stops the loop, leaving labels set before it in place.
							Toast.makeText(stock_by_cus_type.this,"! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
				} // end check service name

			}
		}

		
	

	 //invoke date
    @Override
    protected Dialog  onCreateDialog(int id) {
    	// showDialog creates each picker once through this method and reuses it by id, so later
    	// openings show the date the picker itself last held.
    	if (id == DATE_PICKER_ID)
            return new DatePickerDialog(this, pickerListener, myear, mmonth,mday);
    	if (id == DATE_PICKER_ID2)
            return new DatePickerDialog(this, pickerListener2, myear2, mmonth2,mday2);
		
		// Any other id gets no dialog.
		return null;
    }
}
