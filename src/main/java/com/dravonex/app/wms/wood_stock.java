/*
 * Shows stock movement for one product type on one day: the user picks a type from a spinner and a
 * date from a picker, and a search shows a per-time list and footer totals. onCreate starts the
 * WSProductType service and registers three local broadcast receivers for the replies. The
 * PTFINISH reply fills the spinner, and each selection stores its Type_ID in gProductType. A
 * search starts WSStock and WSsumStock with the same type and date; their STFINISH and SUMSTFINISH
 * replies each carry a JSON array under "data". The date lives in myear, mmonth and mday, which
 * the picker listener, the date display and the search all share.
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

public class wood_stock extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	Spinner spinner;
	Button Search_ST;
	 private TextView mDateDisplay;
     private Button mPickDate;
     /**
      * myReceiverObj takes the product-type reply; mr and mr2 are two instances of one receiver
      * class, one per action, so each is registered and unregistered on its own.
      */
     MyReceiver myReceiverObj;
     MyReceiverST mr;
     MyReceiverST mr2;
     
     /**
      * Created on each search and dismissed at the top of the results receiver's onReceive.
      */
     ProgressDialog pd;
	
	 /**
	  * Type_ID of the spinner's current selection, kept as a decimal string; null until a
	  * selection is reported.
	  */
	 String gProductType;
	 /**
	  * Date sent to the services in year-month-day order, rebuilt on every search from the three
	  * date fields.
	  */
	 String mDate;
	 
	 TextView sumDirectIn,sumStockIn,sumStockOUT,sumTotalIn,sumTotalOUT;
	 
	 /**
	  * Dialog id passed to showDialog and matched in onCreateDialog.
	  */
	 static final int DATE_PICKER_ID=1111;
		/**
		 * The chosen date; mmonth is 0-based as Calendar and DatePicker give it, so every text
		 * form of the date adds 1.
		 */
		private int myear,mmonth,mday;
		

    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
       
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wood_stock);
        
        spinner = (Spinner) findViewById(R.id.sp_product_type);
        Search_ST = (Button) findViewById(R.id.bt_search_st);
        
        sumDirectIn = (TextView) findViewById(R.id.txt_direct_foot);
        sumStockIn = (TextView) findViewById(R.id.txt_stock_in_foot);
        sumStockOUT = (TextView) findViewById(R.id.txt_order_foot);
        sumTotalIn = (TextView) findViewById(R.id.txt_sum_in_foot);
        sumTotalOUT = (TextView) findViewById(R.id.txt_sum_out_foot);
        
        
        mDateDisplay = (TextView) findViewById(R.id.dateDisplay);
        mPickDate = (Button) findViewById(R.id.pickDate);
        
        // Starts from today's date in the device's default time zone.
        final Calendar c=Calendar.getInstance();
		myear=c.get(Calendar.YEAR);
		mmonth=c.get(Calendar.MONTH);
		mday=c.get(Calendar.DAY_OF_MONTH);
       
        
        // Only the search button is routed through this activity's onClick; the date button gets
        // its own listener below.
        Search_ST.setOnClickListener(this);
        

        // display the current date (month is 0 based so add 1)
        mDateDisplay.setText(new StringBuilder().append(mday)
				.append("-").append(mmonth + 1).append("-").append(myear)
				.append(" "));
        
        mPickDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The managed dialog is built by onCreateDialog for this id on first use.
				showDialog(DATE_PICKER_ID);
				
			}
		});
        // Loads the product types once per creation; the receivers registered below get the reply
        // even while the activity is paused.
        Intent it = new Intent(this, WSProductType.class);
        startService(it);
        
        myReceiverObj = new MyReceiver();
        mr = new MyReceiverST();
        mr2 = new MyReceiverST();
        
   	    // Register the receivers for the service results; onDestroy unregisters them, so they get
   	    // broadcasts while the screen exists, paused or not.
   		IntentFilter intentFA = new IntentFilter("PTFINISH");
        // getInstance returns the same per-application manager each time, so the three
        // registrations share one broadcaster.
        LocalBroadcastManager bmA = LocalBroadcastManager.getInstance(this);
        bmA.registerReceiver(myReceiverObj, intentFA);
        
        IntentFilter intentFA1 = new IntentFilter("STFINISH");
        LocalBroadcastManager bmA1 = LocalBroadcastManager.getInstance(this);
        bmA1.registerReceiver(mr, intentFA1);
        
        IntentFilter intentFA2 = new IntentFilter("SUMSTFINISH");
        LocalBroadcastManager bmA2 = LocalBroadcastManager.getInstance(this);
        bmA2.registerReceiver(mr2, intentFA2);
       
    }
    
	@Override
   	protected void onDestroy() {
   	    // Unregister since the activity is gone
   		LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
   		LocalBroadcastManager.getInstance(this).unregisterReceiver(mr);
   		LocalBroadcastManager.getInstance(this).unregisterReceiver(mr2);
   	    super.onDestroy();
   	}
    
    @Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_search_st)
		{
			// No product type is chosen until the type list has loaded with an OK row.
			if (gProductType == null) {
				Toast.makeText(this, R.string.msgSelectProductType, Toast.LENGTH_SHORT).show();
				return;
			}
			// Adds 1 to the 0-based month with no zero padding; for example, mmonth 2 and mday 5
			// end the string in "-3-5".
			int Month = mmonth+1;
			mDate = myear+"-"+Month+"-"+mday;
			// Stays up until a results broadcast reaches MyReceiverST.
			pd = ProgressDialog.show(wood_stock.this, "Waiting","Connect Internet");
			
			// Both services get identical type and date extras; the list reply and the totals
			// reply come back under separate actions.
			Intent it = new Intent(this, WSStock.class);
			it.putExtra("type", gProductType.toString());
			it.putExtra("date", mDate.toString());
			
			Intent it2 = new Intent(this, WSsumStock.class);
			it2.putExtra("type", gProductType.toString());
			it2.putExtra("date", mDate.toString());
			
			// Nothing here orders the two replies; each receiver branch handles only its own
			// action.
			startService(it);
			startService(it2);
		}
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
        getMenuInflater().inflate(R.menu.menu_wood_stock, menu);
        return true;
        
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id)	{
		case DATE_PICKER_ID:
			// Opens at the stored date, which is today until a date has been set.
			return new DatePickerDialog(this,pickerListener,myear,mmonth,mday);
		}	
		return null;
	}
	
	/**
	 * Handles both "STFINISH" and "SUMSTFINISH"; mr and mr2 are separate instances, each
	 * registered for one action in onCreate, so the action checks below pick the branch.
	 */
	private class MyReceiverST extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The progress dialog is dismissed first, for either action, before any parsing can
			// throw.
			pd.dismiss();
		
			// The two if blocks check the action independently; a broadcast matches at most one of
			// them.
			if(intent.getAction().equals("STFINISH")){
				try {
					// The reply is a JSON array string under the "data" extra; a malformed string
					// or a missing key lands in the catch below as a toast.
					String JSONString = intent.getStringExtra("data");
					JSONArray jsonArray = new JSONArray(JSONString);
					ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
					// The previous search's rows go first, so a reply without OK rows shows an
					// empty list.
					((ListView) findViewById(R.id.lvStock)).setAdapter(null);
					for (int i=0; i<jsonArray.length(); ++i)
					{
						// Rows are filtered by RESULT; a non-OK row shows a toast but the loop
						// goes on to the next row.
						if(jsonArray.getJSONObject(i).getString("RESULT").equals("OK"))
						{
							
					        JSONObject jsonChildNode = jsonArray.getJSONObject(i);
					        HashMap<String, String> map = new HashMap<String, String>();
					        map.put("Times", jsonChildNode.getString("Times"));
					        map.put("DirectIN", jsonChildNode.getString("DirectIN"));
					        map.put("StockIN", jsonChildNode.getString("StockIN"));
					        map.put("TotalIN", jsonChildNode.getString("TotalIN"));
					        map.put("StockOUT", jsonChildNode.getString("StockOUT"));
					        map.put("TotalOUT", jsonChildNode.getString("TotalOUT"));
					        MyArrList.add(map);
					        
					        SimpleAdapter sAdap;
							// The adapter is rebuilt after each OK row over the growing list, so
							// the list ends up holding every OK row in array order; rows OK, not
							// OK, OK give two list items and one toast.
							sAdap = new SimpleAdapter(wood_stock.this, MyArrList, R.layout.stock_list,
						                    new String[] {"Times","DirectIN","StockIN","TotalIN","StockOUT","TotalOUT"}, new int[] {
						                            R.id.txt_time_list, R.id.txt_direct_list, R.id.txt_stock_in_list, R.id.txt_sum_in_list, R.id.txt_order_list, R.id.txt_sum_out_list});
							ListView StockTable = (ListView) findViewById(R.id.lvStock);
							StockTable.setAdapter(sAdap);
					        
	
						}else 
						{
							Toast.makeText(wood_stock.this, "! Data not found", Toast.LENGTH_LONG).show();
						}
					}
					
					
				} catch (JSONException e) {
					Toast.makeText(wood_stock.this, "! Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				
			}
			
			
			if(intent.getAction().equals("SUMSTFINISH")){
				try {
					String JSONString = intent.getStringExtra("data");
					JSONArray jsonArray = new JSONArray(JSONString);
					ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
					for (int i=0; i<jsonArray.length(); ++i)
					{
						// Same RESULT filter as the list branch.
						if(jsonArray.getJSONObject(i).getString("RESULT").equals("OK"))
						{
							
					        JSONObject jsonChildNode = jsonArray.getJSONObject(i);
					        HashMap<String, String> map = new HashMap<String, String>();
					        map.put("DirectIN", jsonChildNode.getString("DirectIN"));
					        map.put("StockIN", jsonChildNode.getString("StockIN"));
					        map.put("TotalIN", jsonChildNode.getString("TotalIN"));
					        map.put("StockOUT", jsonChildNode.getString("StockOUT"));
					        map.put("TotalOUT", jsonChildNode.getString("TotalOUT"));
					        MyArrList.add(map);
					        
					        // Each OK row overwrites the five footer views, so with several OK
					        // rows the last row's values stay shown.
					        sumDirectIn.setText(jsonChildNode.getString("DirectIN").toString());
					        sumStockIn.setText(jsonChildNode.getString("StockIN").toString());
					        sumStockOUT.setText(jsonChildNode.getString("StockOUT").toString());
					        sumTotalIn.setText(jsonChildNode.getString("TotalIN").toString());
					        sumTotalOUT.setText(jsonChildNode.getString("TotalOUT").toString());
					        
	
						}else 
						{
							Toast.makeText(wood_stock.this, "! Data not found", Toast.LENGTH_LONG).show();
						}
					}
					
					
				} catch (JSONException e) {
					// Footer values set before the failure stay on screen.
					Toast.makeText(wood_stock.this, "! Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				
			}
		}
		
	}
	
	private class MyReceiver extends BroadcastReceiver{
		   
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// This receiver is registered only for PTFINISH.
			if(intent.getAction().equals("PTFINISH")){

				try {
					String JSONString = intent.getStringExtra("data");
					JSONArray jsonArray = new JSONArray(JSONString);
					final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
					for (int i=0; i<jsonArray.length(); ++i)
					{
						if(jsonArray.getJSONObject(i).getString("RESULT").equals("OK"))
						{
							
					        JSONObject jsonChildNode = jsonArray.getJSONObject(i);
					        HashMap<String, String> map = new HashMap<String, String>();
					        // Type_ID arrives as a JSON number and is stored as its decimal
					        // string, the form later sent as the "type" extra.
					        map.put("Type_ID", String.valueOf(jsonChildNode.getInt("Type_ID")));
					        map.put("type_name", jsonChildNode.getString("type_name"));
					        MyArrList.add(map);
							
							SimpleAdapter sAdap;
							// Each row's Type_ID and type_name fill the two text views of the
							// product_type layout.
							sAdap = new SimpleAdapter(wood_stock.this, MyArrList, R.layout.product_type,
						                    new String[] {"Type_ID","type_name"}, new int[] {
						                            R.id.Type_ID, R.id.Type_Name});
							// The spinner gets a fresh adapter over the same list after every OK
							// row, as in the stock list.
							spinner.setAdapter(sAdap);
							
							final AlertDialog.Builder viewDetails = new AlertDialog.Builder(wood_stock.this);
					        // Positions reported here index MyArrList directly, which matches the
					        // adapter's order because both use the same list.
					        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
					        {
					            @SuppressWarnings("unchecked")
								@Override
					            public void onItemSelected(AdapterView<?> parent, View view, 
					                int position, long id) 
					            {
					                String selState1 = MyArrList.get(position).get("Type_ID").toString();
					                String selState2 = MyArrList.get(position).get("type_name").toString();
					                
					                // gProductType stays null until the spinner reports a
					                // selection; onClick asks for a type until then.
					                gProductType = selState1; // Global Variable
					            }
					            @Override
					            public void onNothingSelected(AdapterView<?> parent) 
					            {
					                // Only a toast; gProductType keeps its previous value.
					                Toast.makeText(wood_stock.this, "Your Selected : Nothing", Toast.LENGTH_SHORT).show();
					            }
					        });

							
							
						}else 
						{
							Toast.makeText(wood_stock.this, "! Data not found", Toast.LENGTH_LONG).show();
						}
					}
					
					
				} catch (JSONException e) {
					Toast.makeText(wood_stock.this, "! Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				
			}
		}
		
	}
	
	  
	/**
	 * Only updates the stored date and its display; nothing is fetched until the search button is
	 * pressed again.
	 */
	private DatePickerDialog.OnDateSetListener pickerListener = new
			DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int years, int months, int days) {
					
					// months comes 0-based from the picker and is stored as is; the display below
					// adds 1 as at startup.
					myear = years;
					mmonth = months;
					mday = days;
					
					mDateDisplay.setText(new StringBuilder().append(mday)
							.append("-").append(mmonth + 1).append("-").append(myear)
							.append(" "));
				}
			};	
			
			

			
			/**
			 * Satisfies the implemented item-click interface; the body does nothing when called.
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}

}
