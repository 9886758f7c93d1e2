/*
 * Shows a report of weights summed per product over a date range, with an optional product-type
 * filter. At creation the screen fills both date labels with today's date, starts the
 * WSProductType service behind a progress dialog and registers two local receivers. The "PTFINISH"
 * broadcast carries a JSON list of product types that fills the spinner. The search button starts
 * WSSumWeight with the selected type and both dates, and the "WDFINISH" broadcast fills the list
 * view with the results. Tapping a row opens weight_details_main for that product with the same
 * dates, so the date fields, gProductType and mDate/mDate2 are shared state that links these
 * steps.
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

public class weight_daily extends Activity implements View.OnClickListener{

	Spinner spinner;
	private TextView mDateDisplay,mDateDisplay2;
	private Button mPickDate,mPickDate2;
	/**
	 * Start date as picked, with the month zero-based as Calendar returns it; the picker listener
	 * writes it and onClick reads it.
	 */
	private int myear;
	private int mmonth;
	private int mday;
	/**
	 * End date, kept in the same zero-based form as the start date.
	 */
	private int myear2;
	private int mmonth2;
	private int mday2;
	/**
	 * Being static, this value is shared by every instance of the screen; only the list-row click
	 * writes it.
	 */
	static int gProductID;//ใช้สำหรับMappingIDสำหรับ
	String gProductType = "0";//ใช้สำหรับRequest Parameter
	Button gBtSearch_wd;
    /**
     * Shown in onClick and dismissed by MyReceiverW, so a results broadcast is expected only after
     * a search has started.
     */
    ProgressDialog pd;
    MyReceiver myReceiverObj;
    MyReceiverW myReceiverObj2;
    /**
     * Request codes passed to showDialog and matched in onCreateDialog to choose which date picker
     * to build.
     */
    static final int DATE_PICKER_ID = 1111; 
    String mDate,mDate2;//ใช้สำหรับRequest Parameter
    /**
     * Progress dialog for the product-type load; MyReceiver dismisses it when the type list
     * arrives.
     */
    ProgressDialog pdType;
    ListView lv;
    static final int DATE_PICKER_ID2 = 1112; 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight_daily);
		spinner =(Spinner) findViewById(R.id.sp_wd_product_type);		
        gBtSearch_wd=(Button) findViewById(R.id.bt_search);
        gBtSearch_wd.setOnClickListener(this);
        mDateDisplay = (TextView) findViewById(R.id.dateDisplay);
        mPickDate = (Button) findViewById(R.id.pickDate);
        mDateDisplay2 = (TextView) findViewById(R.id.dateDisplay2);
        mPickDate2 = (Button) findViewById(R.id.pickDate2);
		final Calendar c = Calendar.getInstance();
		myear = c.get(Calendar.YEAR);
		mmonth = c.get(Calendar.MONTH);
		mday = c.get(Calendar.DAY_OF_MONTH);
		// Display format is day-month-year with a trailing space; the month gets +1 because
		// Calendar.MONTH is zero-based, so index 0 shows as 1.
		mDateDisplay.setText(new StringBuilder().append(mday).append("-").append(mmonth + 1).append("-").append(myear).append(" "));
	        mPickDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DATE_PICKER_ID);
            }
        });
	        //get the current date
			final Calendar c2 = Calendar.getInstance();
			myear2 = c2.get(Calendar.YEAR);
			mmonth2 = c2.get(Calendar.MONTH);
			mday2 = c2.get(Calendar.DAY_OF_MONTH);

			//display the current date
			mDateDisplay2.setText(new StringBuilder().append(mday2).append("-").append(mmonth2 + 1).append("-").append(myear2).append(" "));
		        mPickDate2.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		                showDialog(DATE_PICKER_ID2);
		            }
		        });
        
     //----------------------------------------------------- Product Type----------------------------------------------------         
        pdType= ProgressDialog.show(this,"Waiting","Loading ...");
   	    // The product-type service runs in the background and reports back through the "PTFINISH"
   	    // broadcast that MyReceiver handles.
   	    Intent intent = new Intent(weight_daily.this,WSProductType.class);
        startService(intent);   
        
        // Receivers are built and registered here and unregistered in onDestroy, so broadcasts
        // sent while the activity is paused are still delivered to this screen.
        myReceiverObj = new MyReceiver();
        myReceiverObj2 = new MyReceiverW();
        IntentFilter intentF= new IntentFilter("PTFINISH");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, intentF);
        IntentFilter intentD= new IntentFilter("WDFINISH");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj2, intentD);
              
	}
	/**
	 * Stores the chosen start date in the fields onClick reads and refreshes the first label in
	 * the same format onCreate uses.
	 */
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
	    // ทำอะไรเมื่อกดปุ่ม set
		public void onDateSet(DatePicker view, int year, int month, int day) {
            myear = year;
            mmonth = month;
            mday = day;
			mDateDisplay.setText(
			        new StringBuilder()
			        .append(mday).append("-")
			        .append(mmonth + 1).append("-")
			        .append(myear).append(" "));
		} 
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_weight_daily, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// Returning true marks the settings item as handled; it has no other action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	    @Override
	    protected void onDestroy() {
	        // Both receivers were registered in onCreate and must be removed here before
	        // super.onDestroy.
	        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
	        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj2);
	        super.onDestroy();
	    }	   
	    @Override
		public void onClick(View v) {
			if (v.getId() == R.id.bt_search) {
				// The Calendar month is zero-based, so 1 is added for the request; an index of 2
				// is sent as 3.
				int infmmonth = mmonth + 1;
				int infmmonth2 = mmonth2 + 1;
				// The request format is year-month-day without zero padding, unlike the day-first
				// display; these strings are also passed on to the details screen.
				mDate=myear + "-" + infmmonth +"-" +  mday;
				mDate2=myear2 + "-" + infmmonth2 +"-" +  mday2;
			    Intent intent = new Intent(weight_daily.this,WSSumWeight.class);
			    // gProductType is set by the spinner's selection listener, which is attached only
			    // after the product-type broadcast returns a row with RESULT "OK". Until then it
			    // is "0", which asks for all types.
			    intent.putExtra("type", gProductType.toString());
			    intent.putExtra("dateStart", mDate.toString());
			    intent.putExtra("dateEnd",mDate2.toString());
		        intent.putExtra("Result","all");
			    // The progress dialog stays up until MyReceiverW handles the "WDFINISH" broadcast.
			    pd= ProgressDialog.show(this,"Waiting","Connect Internet");
		       startService(intent);
			    
	 		}
	  }
	    	    
		@Override
		protected Dialog onCreateDialog(int id) {
			// The Activity calls this only the first time each id is shown and keeps the dialog
			// after that, so the date fields seed only that first picker.
			switch (id) {
			case DATE_PICKER_ID:
				return new DatePickerDialog(this, pickerListener, myear, mmonth,
						mday);
			case DATE_PICKER_ID2:
				return new DatePickerDialog(this, pickerListener2, myear2, mmonth2,
						mday2);
			}
			// Any other id gets no dialog.
			return null;
		}
		/**
		 * Stores the chosen end date and refreshes the second label; the same rules apply as for
		 * pickerListener.
		 */
		private DatePickerDialog.OnDateSetListener pickerListener2 = new DatePickerDialog.OnDateSetListener() {
			// ทำอะไรเมื่อกดปุ่ม set
			public void onDateSet(DatePicker view, int year2, int month2, int day2) {
				myear2 = year2;
				mmonth2 = month2;
				mday2 = day2;
				mDateDisplay2.setText(
				        new StringBuilder()
				        .append(mday2).append("-")
				        .append(mmonth2 + 1).append("-")
				        .append(myear2).append(" "));
			}
		};
	   /**
	    * Turns the JSON product-type list into spinner entries; each entry maps "Type_ID" and
	    * "type_name" to the two text views in the product_type layout.
	    */
	   private class MyReceiver extends BroadcastReceiver{
	    	@Override
	    	public void onReceive(Context context, Intent intent){
		        // The loading dialog is closed first, so it goes away even if parsing fails below.
		        pdType.dismiss();
		        String action=intent.getAction();
		        action.equals("PTFINISH");
		        try {	        		
		        		JSONArray prodType = new JSONArray(intent.getStringExtra("data"));
		        		ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();		        				        		
		        		for (int i = 0; i < prodType.length(); i++) {	
		        				// Each row must have a RESULT of "OK" to be shown; a row without a
		        				// RESULT key throws JSONException and ends the loop.
		        				if (prodType.getJSONObject(i).getString("RESULT").equals("OK")){ /*เช็คค่า Result ว่าเป็น OK ไม่*/			    	    				    		
			        			JSONObject c = prodType.getJSONObject(i);			        						        			
			        			HashMap<String, String> map = new HashMap<String, String>(); 
			        			// The numeric Type_ID is stored as a string because SimpleAdapter
			        			// and the request extra both use strings.
			        			map.put("Type_ID", String.valueOf(c.getInt("Type_ID")));
			        			map.put("type_name", c.getString("type_name"));			        				        			
			        			MyArrList.add(map);		        		       
		        			/*config item list*/
		        			SimpleAdapter adapter = new SimpleAdapter(weight_daily.this,MyArrList, R.layout.product_type,
		        										new String[] {"Type_ID", "type_name"}, new int[] {R.id.Type_ID,R.id.Type_Name});
		        			// The adapter is rebuilt and set after every OK row, so once the loop
		        			// ends the spinner holds all OK rows in order.
		        			spinner.setAdapter(adapter);	    	    											        
							
					        AlertDialog.Builder mybuilder = new AlertDialog.Builder(weight_daily.this);  		       
					        // Attaching the listener only here means the type filter stays at its
					        // default until at least one OK row exists.
					        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

									public void onItemSelected(
											AdapterView<?> parant, View view,
											int postion, long row_id) {
										// The spinner position indexes MyArrList directly because
										// the adapter was built from that same list.
										String mTypeID = MyArrList.get(postion).get("Type_ID").toString();
										String mPrdType = MyArrList.get(postion).get("type_name").toString();
										gProductType = mTypeID;
									}

									public void onNothingSelected(AdapterView<?> patent) {
										Toast.makeText(weight_daily.this,							
												"Your Selected : " + "Nothing", Toast.LENGTH_SHORT).show();
									}						    		 
							});						
	        			}else{
	        				// This runs once for each non-OK row, so a response with three such
	        				// rows shows three toasts.
	        				Toast.makeText(weight_daily.this, "! Data not found", Toast.LENGTH_LONG).show() ;
	        			}
		        		} 
		        	} catch (JSONException e) {
		           		// A malformed payload or missing key stops processing; rows already added
		           		// stay in the spinner.
		           		Toast.makeText(weight_daily.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show() ;
		        		e.printStackTrace();
		        	}
		}//mtdReceive
	}	 
        	/**
        	 * Shows the summed-weight results, where the service's "data" extra is either the
        	 * literal "Error", the literal "[]" or a JSON array of rows.
        	 */
        	private class MyReceiverW extends BroadcastReceiver{
	    	@Override
	    	public void onReceive(Context context, Intent intent){
	    		// pd was created in onClick, so this handler depends on a search having been
	    		// started first.
	    		pd.dismiss();
	        	 String action=intent.getAction();		        	 
 	           		if(action.equals("WDFINISH")){						
		        		String result =intent.getStringExtra("data");		        		
		        		if(result.equals("Error")){
		        			Toast.makeText(weight_daily.this, "Error", Toast.LENGTH_LONG).show();
		        		}else{		        								        				
		        			// The exact text "[]" means no matching rows; the list is emptied so
		        			// results from an earlier search do not stay on screen.
		        			if(result.equals("[]")){
			        			Toast.makeText(weight_daily.this, "No Data", Toast.LENGTH_LONG).show();
			        			lv= (ListView) findViewById(R.id.ListWeight);
			        			lv.setAdapter(null);
				      		}else{				        				
				 		        try {				        		
				 		        		JSONArray RecWeight = new JSONArray(intent.getStringExtra("data"));
				 		        		ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();		        				        		
				 		        		for (int i = 0; i < RecWeight.length(); i++) {	
				 		        				// Rows whose RESULT is not "OK" are skipped and each
				 		        				// one shows a toast, just as in MyReceiver.
				 		        				if (RecWeight.getJSONObject(i).getString("RESULT").equals("OK")){ /*เช็คค่า Result ว่าเป็น OK ไม่*/			    	    				    		
					 			        			JSONObject c = RecWeight.getJSONObject(i);
					 			        			HashMap<String, String> map = new HashMap<String, String>(); 
					 			        			map.put("productcode", c.getString("productcode"));
					 			        			// Product_ID is kept in the row map but not bound to
					 			        			// a view; the row click reads it to open the details
					 			        			// screen.
					 			        			map.put("Product_ID", String.valueOf(c.getInt("Product_ID")));
					 			        			map.put("ProductName", c.getString("ProductName"));					 			        			
					 		        				map.put("WeightIn", c.getString("WeightIn"));
					 		        				map.put("weightout", c.getString("weightout"));
					 		        				map.put("weightcut", c.getString("weightcut"));
					 		        				map.put("weightnet", c.getString("weightnet"));
					 		        				map.put("amount", c.getString("amount"));
					 			        			MyArrList.add(map);		        		       
				 		        				/*config item list*/
				 		        				SimpleAdapter adapter = new SimpleAdapter(weight_daily.this,MyArrList, R.layout.activity_weight_list,
				 				        										new String[] {"ProductName","WeightIn", "weightout", "weightcut", "weightnet","productcode","amount"},
				 							        
				 							        										new int[] {R.id.txt_product_name_list,R.id.txt_weight_in_list, R.id.txt_weight_out_list, 
				 								        													R.id.txt_weight_cut_list, R.id.txt_weight_net_list,R.id.txt_product_code_list,R.id.txt_amount_list});
				 		        								// The list is rebound after each OK row, so the
				 		        								// final adapter holds every OK row.
				 		        								lv= (ListView) findViewById(R.id.ListWeight);				 		        								
				 		        				   				 		        				lv.setAdapter(adapter);					 		        								 		 		        												            
				 		        				// The position maps straight into MyArrList because
				 		        				// the adapter was built from it.
				 		        				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {	 														
				 														public void onItemClick(
																					AdapterView<?> parant, View view,
																					int postion, long row_id) {
				 																String mProlID = MyArrList.get(postion).get("Product_ID").toString();
																				// A non-numeric Product_ID would throw
																				// NumberFormatException here; getInt above makes the
																				// string numeric.
																				gProductID = Integer.parseInt(mProlID);
																				Intent intent = new Intent(weight_daily.this, weight_details_main.class);
																				intent.putExtra("ProductID", gProductID);
																				// The details screen gets the same request-format
																				// dates that produced this list, taken from the last
																				// search.
																				intent.putExtra("DateRecord",mDate.toString());
																				intent.putExtra("DateRecord2",mDate2.toString());
																				intent.putExtra("Result","all");
																				startActivity(intent);
				 														}																			 																	
				 												});		
				 		        				}else{
				 		        					Toast.makeText(weight_daily.this, "! Data not found", Toast.LENGTH_LONG).show() ;
				 		        				}														
				 								}							
				 		        	} catch (JSONException e) {
				 		           		Toast.makeText(weight_daily.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show() ;
				 		        		e.printStackTrace();
				 		        		}		        						      		
		        		          		}//if result equal []		        	
	              		}//if result eqaul error		        					        
	        	}//end action
	 		}  		
	 }
}
