/*
 * Shows a branch's receive records for a chosen date range and lets the user confirm a record's
 * check-out. Requests go out by starting WebServiceReturn with a url and a returnCode, and replies
 * come back as local broadcasts whose action equals that returnCode; MyReceiver handles both
 * "ReceiveList" and "Update". List replies are parsed into MyArrList, which ImageAdapter renders
 * and the row-tap handler reads. Tapping a row whose status_receive is "1" stores ReceiveID and
 * opens a check-out dialog; Save, after a confirm, sends the request, and an "OK" reply reloads
 * the list with the current dates.
 */
package com.dravonex.app.wms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.app.wms.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class receive_e85_list extends Activity implements View.OnClickListener{

	  // Date Picker
		 static final int DATE_PICKER_ID = 1111;
		 static final int DATE_PICKER_ID2 = 1112;
		 /**
		  * Check-out dialog built on each qualifying row tap; onClick dismisses it from its Save
		  * and Cancel buttons.
		  */
		 Dialog dialogShoppingItem;
		  private TextView mDateDisplay, mDateDisplay2; 
		  private Button mPickDate,mPickDate2; 
		  /**
		   * Start (myear, mmonth, mday) and end (myear2, mmonth2, mday2) dates as Calendar fields,
		   * so the months are 0-based and need +1 wherever they are shown or sent.
		   */
		  private int myear, mmonth, mday, myear2, mmonth2, mday2; 
		  
	 
	Button btBack,btsearch;
	MyReceiver myReceiverObj;
	String msgWaitRegister,msgConfirmReceiveOut;
	/**
	 * pdData covers list requests and pdUpdate covers confirm requests; each is dismissed by the
	 * reply with the matching action.
	 */
	ProgressDialog pdData,pdUpdate;
	EditText driven_no;
	ListView lv;
	/**
	 * Rows from the last non-empty list reply, one map of text values per record, shared by the
	 * adapter and the tap handler.
	 */
	ArrayList<HashMap<String, String>> MyArrList; 
	ImageButton search, ImNewRegister;
	TextView TxtAmount,branchname;
	/**
	 * Count of rows with RESULT "OK" in the last list reply; reset to zero on every reply.
	 */
	int amount;
	/**
	 * mDate and mDate2 are the request forms of the two dates, year-month-day without zero
	 * padding; ReceiveID is the record last tapped.
	 */
	String mDate,mDate2,ReceiveID;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_chem_list);
		btBack = (Button)findViewById(R.id.bnt_back);
		btBack.setOnClickListener(this);
		
		btsearch = (Button)findViewById(R.id.bt_search);
		driven_no = (EditText)findViewById(R.id.edit_driven);
		ImNewRegister = (ImageButton) findViewById(R.id.IbtRegister);
		lv = (ListView) findViewById(R.id.lv_register_list);
		btsearch.setOnClickListener(this);
	    ImNewRegister.setOnClickListener(this);
	    TxtAmount = (TextView) findViewById(R.id.txt_amount);
		msgWaitRegister = getResources().getString(R.string.msgWaitRegister);
		msgConfirmReceiveOut = getResources().getString(R.string.msgConfirmReceiveOut);
		
		 branchname = (TextView) findViewById(R.id.branch_name);
		 branchname.setText(Branch.BranchName);
		 
		 mDateDisplay = (TextView) findViewById(R.id.txt_date_from); 
		 mDateDisplay2 = (TextView) findViewById(R.id.txt_date_to); 
		 // Keeps the soft keyboard closed when the screen opens, even though driven_no is an
		 // EditText.
		 this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		 myReceiverObj = new MyReceiver();
		 // The receiver is registered for both actions from here until onDestroy, so a reply
		 // that arrives while the screen is paused still closes its progress dialog.
		 IntentFilter filter1 = new IntentFilter("ReceiveList");   
		 LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter1); 
		 
		 IntentFilter filter2 = new IntentFilter("Update");   
		 LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter2); 
		 // Both ends of the range start at today's date, so the first search covers a single day.
		 final Calendar caldate= Calendar.getInstance(); 
		 myear = caldate.get(Calendar.YEAR); 
		 mmonth = caldate.get(Calendar.MONTH); 
		 mday = caldate.get(Calendar.DAY_OF_MONTH);
		 
		 
		 final Calendar caldate2= Calendar.getInstance(); 
		 myear2 = caldate2.get(Calendar.YEAR); 
		 mmonth2 = caldate2.get(Calendar.MONTH); 
		 mday2 = caldate2.get(Calendar.DAY_OF_MONTH);
		 
		// The label reads day-month-year with a trailing space, while mDate is year-month-day; for
		// example, day 5 of month index 2 shows "5-3-<year> " and is sent as "<year>-3-5".
		mDateDisplay.setText(new StringBuilder().append(mday).append("-").append(mmonth + 1).append("-").append(myear).append(" "));
		int mmm = mmonth+1;
		mDate = myear + "-" + mmm + "-" + mday;
		
		mDateDisplay2.setText(new StringBuilder().append(mday2).append("-").append(mmonth2 + 1).append("-").append(myear2).append(" "));
		int mmm2 = mmonth2+1;
		mDate2 = myear2 + "-" + mmm2 + "-" + mday2;
		
		 // Taps on the date labels open the matching picker through the activity's managed
		 // dialogs.
		 mDateDisplay.setOnClickListener(new View.OnClickListener() { 
		        public void onClick(View arg0) { 
		         showDialog(DATE_PICKER_ID); 
		        } 
		       }); 
		 mDateDisplay2.setOnClickListener(new View.OnClickListener() { 
		        public void onClick(View arg0) { 
		         showDialog(DATE_PICKER_ID2); 
		        } 
		       }); 
		    
		
	}
	
	    @Override 
	    protected void onDestroy() { 
	     // One unregister removes this receiver for every filter it was registered with, so the
	     // two registrations in onCreate need only this single call.
	     LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj); 
	     super.onDestroy(); 
	    } 

		/**
		 * A single receiver serves both actions and branches on getAction. The reply text is in
		 * the "data" extra, where "Error" and "[]" are treated as special values before any
		 * parsing.
		 */
		private class MyReceiver extends BroadcastReceiver {  
			
			  
		    @Override 
		    public void onReceive(Context context, Intent intent) { 
		      
		    	//============  ReceiveList   
		            if(intent.getAction().equals("ReceiveList")){ 
		              String msg = intent.getStringExtra("data");            
		             
		              // pdData is only assigned when this screen starts a list request. A "ReceiveList"
		              // reply asked for by another list screen can arrive before any search here.
		              if (pdData != null) pdData.dismiss();
		              // Every list reply clears the count and the tapped ReceiveID, so a check-out
		              // confirm has to follow a tap made after the latest reply.
		              amount = 0;
		              ReceiveID = "";
		              if(msg.equals("Error")){
		            	  Toast.makeText(receive_e85_list.this, "Error" , Toast.LENGTH_LONG).show();
		              }else{
		            	  if(msg.equals("[]")){
				            	  Toast.makeText(receive_e85_list.this, "No Data" , Toast.LENGTH_LONG).show();
				            	  // An empty result removes the adapter, so the old rows vanish
				            	  // instead of staying on screen.
				            	  lv = (ListView) findViewById(R.id.lv_register_list);
								  lv.setAdapter(null);
				              }else{
				            	  try {
				    					amount = 0;
				    			 	  	final String msg2 = intent.getStringExtra("data");  
				    			 	  	// The reply must be a JSON array of objects; anything else
				    			 	  	// raises JSONException, which the catch below turns into
				    			 	  	// an error toast.
				    			 	  	JSONArray contacts = new JSONArray(msg2); 
			    			 	  		// A fresh list replaces the previous rows. The adapter
			    			 	  		// reads MyArrList at draw time, so it always shows the
			    			 	  		// newest list.
			    			 	  		MyArrList = new ArrayList<HashMap<String, String>>();
			    			 	  		for (int i = 0; i < contacts.length(); i++) {
			    						// Only elements whose RESULT is "OK" become rows; any
			    						// other element gives one "Data not found" toast and is
			    						// skipped.
			    						if(contacts.getJSONObject(i).getString("RESULT").equals("OK")){
			    							amount++;
			        	   			 	JSONObject c = contacts.getJSONObject(i);
			        	       				HashMap<String, String> map = new HashMap<String, String>();
			        	   			 		// ReceiveID must be numeric in the JSON, because
			        	   			 		// getInt throws on other values; it is stored as text
			        	   			 		// for the request URL.
			        	   			 		map.put("ReceiveID", String.valueOf(c.getInt("ReceiveID")));
				       	                    map.put("No", c.getString("No"));
				       	                    map.put("ReceiveDate", c.getString("ReceiveDate"));
				       	                    map.put("DO", c.getString("DO"));
				       	                    map.put("Customer_code", c.getString("Customer_code"));
				       	                    map.put("type_name", c.getString("type_name"));
				       	                    map.put("ProductName", c.getString("ProductName"));
				       	                    map.put("Customer_Name", c.getString("Customer_Name"));
				       	                    map.put("status_receive", c.getString("status_receive"));
				       	                    map.put("aim_name", c.getString("aim_name"));
				       	                    map.put("receive_weightin", c.getString("receive_weightin"));
				       	                    map.put("receive_weightout", c.getString("receive_weightout"));
				       	                    map.put("weight_no", c.getString("weight_no"));
				       	                    map.put("receive_weightnet", c.getString("receive_weightnet"));
				       	                    map.put("receive_datein", c.getString("receive_datein"));
				       	                    map.put("receive_dateout", c.getString("receive_dateout"));
				       	                    map.put("CheckInBy", c.getString("CheckInBy"));
				       	                    map.put("First_Driven_No", c.getString("First_Driven_No"));
				       	                    map.put("Second_driven_no", c.getString("Second_driven_no"));
				       	                    map.put("ReceiveStatus", c.getString("ReceiveStatus"));
				       	                  
				       	                    MyArrList.add(map);
				       	                    // The adapter and the item listener are set again
				       	                    // after each row is added, so rows parsed before a
				       	                    // later element fails are still shown.
				       	                    lv = (ListView) findViewById(R.id.lv_register_list);
				       	                    lv.setAdapter(new ImageAdapter(receive_e85_list.this));
				       	          			
				       	          			// A context menu is registered for the list, but no
				       	          			// menu is built in this activity.
				       	          			registerForContextMenu(lv);
				       	          			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				       	      			@Override
				       	      			
				       	      			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				       	      				
				       	      				// position matches the MyArrList index, because the
				       	      				// adapter puts rows in list order.
				       	      				ReceiveID = MyArrList.get(position).get("ReceiveID");
				       	      				String str = MyArrList.get(position).get("status_receive");
				       	      				// receive_weightout is read as text, so an empty weight-out
				       	      				// does not stop the tap. Neither this value nor
				       	      				// ProductName is used further in this method.
				       	      				String receive_weight_out = MyArrList.get(position).get("receive_weightout");
				       	      				String ProductName = MyArrList.get(position).get("ProductName");
				       	      				
				       	      				// Only rows with status_receive "1" open the check-out
				       	      				// dialog; tapping any other row just records its
				       	      				// ReceiveID.
				       	      				if(str.equals("1")){					
				       	      					dialogShoppingItem = new Dialog(receive_e85_list.this);
				       	     					dialogShoppingItem.requestWindowFeature(Window.FEATURE_NO_TITLE);
				       	     					dialogShoppingItem.setContentView(R.layout.dialog_check_out);
				       	     					Button buttonItemSave = (Button) dialogShoppingItem.findViewById(R.id.buttonItemSave);
				       	     					Button buttonItemCancel = (Button) dialogShoppingItem.findViewById(R.id.buttonItemCancel);
				       	     					// Both dialog buttons call the activity's onClick,
				       	     					// which tells them apart by view id.
				       	     					buttonItemSave.setOnClickListener(receive_e85_list.this);
				       	     					buttonItemCancel.setOnClickListener(receive_e85_list.this);
				       	     					dialogShoppingItem.show();
				       	      				}
				       	      				
				       	      			}
				       	      		});
				       	          			
				       	          			

			    							// The total shows the rows counted so far. If no
			    							// element is "OK", it keeps its previous value.
			    							TxtAmount.setText(String.valueOf(amount));	
			        	   			 }else{
			        	   				Toast.makeText(receive_e85_list.this, "! Data not found", Toast.LENGTH_LONG).show();
				        	   		 }
			                      	   				
			                    	} //end for loop 
			    			}
				    		catch (JSONException e) {
								Toast.makeText(receive_e85_list.this, "! Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}
				            	  
		              }
		            }
		            }else if(intent.getAction().equals("Update")){ 
			              String msg = intent.getStringExtra("data");
			              // pdUpdate is null until a confirm has been sent in this screen, which
			              // is why it is checked before dismiss.
			              if (pdUpdate != null) pdUpdate.dismiss();
			              amount = 0;
			              ReceiveID = "";
			              if(msg.equals("Error")){
			            	  Toast.makeText(receive_e85_list.this, "Error" , Toast.LENGTH_LONG).show();
			              }else{
			            	  if(msg.equals("[]")){
					            	  Toast.makeText(receive_e85_list.this, "No update" , Toast.LENGTH_LONG).show();
					            
					              }else{
					            	  // The reply is split on colons, with the status in the
					            	  // second part and the message in the third; " x : OK :
					            	  // saved" gives "OK" and "saved". A reply with fewer than
					            	  // three parts throws ArrayIndexOutOfBoundsException here.
					            	  String param[] = intent.getStringExtra("data").split(":");
			               			 String KeyStatus = param[1].trim();
			               			 String KeyMessage = param[2].trim();
			               			 
			               			 Log.d("Response",KeyStatus+"  "+KeyMessage); 
			               			if(KeyStatus.toString().equals("fail")){  
			               				Toast.makeText(receive_e85_list.this, "! Error "+KeyMessage, Toast.LENGTH_LONG).show();
							   		}else if(KeyStatus.toString().equals("OK")){
							   			Toast.makeText(receive_e85_list.this,"Success", Toast.LENGTH_LONG).show();
							   			// After a successful check-out the list is requested again
							   			// for the same range, so the record's new status is shown.
							   			int mm = mmonth + 1;
							 			int mm2 = mmonth2 + 1;
							 	        mDate = myear+"-"+mm+"-"+mday;
							 	        mDate2 = myear2+"-"+mm2+"-"+mday2;
							 	        // pdData is set before the service starts, so the
							 	        // "ReceiveList" reply that follows can dismiss it.
							 	        pdData = ProgressDialog.show(receive_e85_list.this, "Waiting", msgWaitRegister);
							 	        Intent intent1 = new Intent(receive_e85_list.this, WebServiceReturn.class);
										intent1.putExtra("url", "https://wms.example/WS2/api/Receive/ReceiveList?BranchID="+Branch.BranchID+"&StartDate="+mDate+"&EndDate="+mDate2);					
										intent1.putExtra("returnCode", "ReceiveList");
										startService(intent1);
							   		}
					     	   		
					                }
			              }
			            }
		    } 
		  
		 
		    
		} 
	
	  /**
	   * Checks the mobile and Wi-Fi networks only. It returns true if either is connected or
	   * connecting. A device without a mobile network (its network info is null) counts it as not
	   * connected.
	   */
	  public final boolean isInternetOn() {  
		    Context context = getBaseContext();  
		    
		    ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		    if ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.CONNECTED) || (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.CONNECTING) || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.CONNECTING || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.CONNECTED ) {  
		      return true;  
		    } else if ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.DISCONNECTED) || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.DISCONNECTED) {  
		   
		      return false;  
		    }  
		  
		    // Any other state, such as suspended, also falls through to false.
		    return false;  
		}
	  	@Override
		public boolean onKeyDown(int keyCode, android.view.KeyEvent event) 
		{
			// Returning true marks the back key as consumed, so the activity is not finished by
			// it.
			if(keyCode == KeyEvent.KEYCODE_BACK) //Back key pressed?
			{
				return true; // Do nothing!
			}

			return super.onKeyDown(keyCode, event);
		}
		
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buttonItemCancel:
				// Cancel closes only the check-out dialog; ReceiveID keeps the tapped row.
				dialogShoppingItem.dismiss();
				break;
			case R.id.buttonItemSave:
				 // Connectivity is checked here and again in the confirm handler, because the
				 // network can drop while the confirm box is open.
				 if(isInternetOn()){
					 EditText numberAmount = (EditText) dialogShoppingItem.findViewById(R.id.numberAmount);
					 
					 // A second confirm box sits above the check-out dialog; No closes only the
					 // confirm box, so the check-out dialog stays open.
					 new AlertDialog.Builder(this)
				        .setMessage(msgConfirmReceiveOut)
				        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				            	 if(isInternetOn()){
				            		 pdUpdate = ProgressDialog.show(receive_e85_list.this, "Waiting", msgWaitRegister);
				            		 Intent intent = new Intent(receive_e85_list.this, WebServiceReturn.class);
									 // ReceiveID is the row last tapped. Because any reply clears
									 // it, no broadcast should arrive between the tap and this
									 // request.
									 intent.putExtra("url", "https://wms.example/WS2/api/Receive/ConfirmReceiveOut?ReceiveID="+ReceiveID+"&BranchID="+Branch.BranchID+"&EmpID="+Branch.EmpID);					
									 intent.putExtra("returnCode", "Update");
									 startService(intent);
				            	 }else{
				            				Toast.makeText(receive_e85_list.this, " No Internet Connected ", Toast.LENGTH_LONG).show();
				            		 }
				            	// The check-out dialog is closed after Yes whether or not the
				            	// request was sent.
				            	dialogShoppingItem.dismiss();
				            }
				        })
				        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

				            public void onClick(DialogInterface dialog, int which) {
				            }
				            
				        })
				        .show();	 
				 }else{
      				Toast.makeText(this, " No Internet Connected ", Toast.LENGTH_LONG).show();
      				// Without a network the check-out dialog is closed, so the user must tap the
      				// row again to retry.
      				dialogShoppingItem.dismiss();
					 }
				break;
			case R.id.IbtRegister:
				// The register button leaves for branch selection.
				startActivity(new Intent(this, BranchSelect.class));
				break;
			case R.id.bt_search:

	   		 if(isInternetOn()){
	   			// The request dates are rebuilt from the stored fields, in the same format the
	   			// pickers produce.
	   			int mm = mmonth + 1;
 			 	int mm2 = mmonth2 + 1;
 	 	        mDate = myear+"-"+mm+"-"+mday;
 	 	        mDate2 = myear2+"-"+mm2+"-"+mday2;
	   			 // The progress dialog stays up until the "ReceiveList" broadcast arrives and
	   			 // dismisses it.
	   			 pdData = ProgressDialog.show(receive_e85_list.this, "Waiting", msgWaitRegister);
				 Intent intent = new Intent(this, WebServiceReturn.class);
		    	 intent.putExtra("url", "https://wms.example/WS2/api/Receive/ReceiveList?BranchID="+Branch.BranchID+"&StartDate="+mDate+"&EndDate="+mDate2);
				 intent.putExtra("returnCode", "ReceiveList");
				 startService(intent);

		     }else{
		    	 Toast.makeText(this, " No Internet Connected ", Toast.LENGTH_LONG).show();
		     }
			break;
					
			case R.id.bnt_back:
			
			// Where the back button leads depends on the branch id held in Branch.
			String BranchID = Branch.BranchID;
			if(BranchID == "501"){				
			}else if(BranchID == "505"){
				Intent intent = new Intent( this, BranchSelect.class);
				startActivity(intent);
			}
			
			break;
				
				
			}
		}
		
		/**
		 * Renders one row per MyArrList entry. getItem and getItemId both return the position, so
		 * callers look rows up in MyArrList by that index.
		 */
		public class ImageAdapter extends BaseAdapter {
			private Context context;
			public ImageAdapter(Context context) {
		        this.context = context;
		    }
			public int getCount() {
				return MyArrList.size();
			}
			public Object getItem(int position) {
				return position;
			}
			public long getItemId(int position) {
				return position;
			}
			public View getView(int position, View convertView, ViewGroup parent) {
				View grid;
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// A recycled row is reused and every field is set again below, so no text from an
				// earlier record is left behind.
				if (convertView == null) {
					// The row is inflated without a parent, so the root layout parameters in the
					// row layout are not applied.
					grid = inflater.inflate(R.layout.receive_e85_list, null);
					} else {
					grid = convertView;
					}

				TextView No = (TextView) grid.findViewById(R.id.txt_no);
				No.setPadding(0, 0, 0, 0);
				No.setText(MyArrList.get(position).get("No"));
				
				TextView Cus_code = (TextView) grid.findViewById(R.id.txt_supplier_code);
				Cus_code.setPadding(0, 0, 0, 0);
				Cus_code.setText(MyArrList.get(position).get("Customer_code"));
				
				TextView No_Weight = (TextView) grid.findViewById(R.id.txt_weight_no);
				No_Weight.setPadding(0, 0, 0, 0);
				No_Weight.setText(MyArrList.get(position).get("weight_no"));
				
				TextView ReceiveDate = (TextView) grid.findViewById(R.id.txt_receive_date);
				ReceiveDate.setPadding(0, 0, 0, 0);
				ReceiveDate.setText(MyArrList.get(position).get("ReceiveDate"));
				
				TextView Cus_name = (TextView) grid.findViewById(R.id.txt_supplier_name);
				Cus_name.setPadding(0, 0, 0, 0);
				Cus_name.setText(MyArrList.get(position).get("Customer_Name"));
				
				TextView Aim_name = (TextView) grid.findViewById(R.id.txt_aim_no);
				Aim_name.setPadding(0, 0, 0, 0);
				Aim_name.setText(MyArrList.get(position).get("aim_name"));
				
				TextView Product_name = (TextView) grid.findViewById(R.id.txt_product);
				Product_name.setPadding(0, 0, 0, 0);
				Product_name.setText(MyArrList.get(position).get("ProductName"));
				
				TextView first_driven = (TextView) grid.findViewById(R.id.txt_first_driven);
				first_driven.setPadding(0, 0, 0, 0);
				first_driven.setText(MyArrList.get(position).get("First_Driven_No"));
				
				TextView second_driven = (TextView) grid.findViewById(R.id.txt_last_driven);
				second_driven.setPadding(0, 0, 0, 0);
				second_driven.setText(MyArrList.get(position).get("Second_driven_no"));
				
				TextView sum_weight_in = (TextView) grid.findViewById(R.id.txt_sum_in);
				sum_weight_in.setPadding(0, 0, 0, 0);
				sum_weight_in.setText(MyArrList.get(position).get("receive_weightin"));
				
				
				TextView sum_weight_out = (TextView) grid.findViewById(R.id.txt_sum_out);
				sum_weight_out.setPadding(0, 0, 0, 0);
				sum_weight_out.setText(MyArrList.get(position).get("receive_weightout"));
				
				TextView sum_net = (TextView) grid.findViewById(R.id.txt_sum_net);
				sum_net.setPadding(0, 0, 0, 0);
				sum_net.setText(MyArrList.get(position).get("receive_weightnet"));
				
				TextView Customer_code = (TextView) grid.findViewById(R.id.txt_supplier_code);
				Customer_code.setPadding(0, 0, 0, 0);
				Customer_code.setText(MyArrList.get(position).get("Customer_code"));
				
				TextView date_in = (TextView) grid.findViewById(R.id.txt_date_in);
				date_in.setPadding(0, 0, 0, 0);
				date_in.setText(MyArrList.get(position).get("receive_datein"));
				
				TextView date_out = (TextView) grid.findViewById(R.id.txt_date_out);
				date_out.setPadding(0, 0, 0, 0);
				date_out.setText(MyArrList.get(position).get("receive_dateout"));
				
				TextView check_in_by = (TextView) grid.findViewById(R.id.txt_receive_by);
				check_in_by.setPadding(0, 0, 0, 0);
				check_in_by.setText(MyArrList.get(position).get("CheckInBy"));

				TextView SendSap = (TextView) grid.findViewById(R.id.txt_send_sap);
				SendSap.setPadding(0, 0, 0, 0);
				SendSap.setText(MyArrList.get(position).get("ReceiveStatus"));
				// A ReceiveStatus of "CHECK_OUT" shows green, and any other value shows orange.
				if(MyArrList.get(position).get("ReceiveStatus").equals("CHECK_OUT")){
					SendSap.setBackgroundColor( getResources().getColor( R.color.Green2 ) );
				}else{
					SendSap.setBackgroundColor( getResources().getColor( R.color.Orange ) );
				}
				
				return grid;
			}
		}
		
		
		/**
		 * showDialog creates each picker only once and reuses it afterwards. Its first date comes
		 * from the fields when it is first opened; later opens show the date last picked in that
		 * same dialog.
		 */
		@Override 
	    protected Dialog onCreateDialog(int id) { 
	     switch (id) { 
	     case DATE_PICKER_ID: 
	      DatePickerDialog aa = new DatePickerDialog(this, pickerListener, myear, mmonth, mday);
	      return aa; 
	     case DATE_PICKER_ID2: 
		      DatePickerDialog aa2 = new DatePickerDialog(this, pickerListener2, myear2, mmonth2, mday2);
		      return aa2; 
	     } 
	     // Ids other than the two picker ids get no dialog.
	     return null; 
	    } 

	 
	    /**
	     * Stores the chosen start date and updates both its label and mDate. The month arrives
	     * 0-based, so index 11 becomes 12 in the text.
	     */
	    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
		    public void onDateSet(DatePicker view, int wyear, int wmonth, int wday) { 
		    	
		     myear = wyear; 
		     mmonth = wmonth; 
		     mday = wday;
		     mDateDisplay.setText(new StringBuilder().append(mday).append("-").append(mmonth + 1).append("-").append(myear).append(" "));
		     int mm = mmonth+1;
		     mDate = myear+"-"+mm+"-"+mday;
		    }
		   };

		   /**
		    * Does the same for the end date; nothing checks that the end date falls on or after
		    * the start date.
		    */
		   private DatePickerDialog.OnDateSetListener pickerListener2 = new DatePickerDialog.OnDateSetListener() {
			    public void onDateSet(DatePicker view, int wyear, int wmonth, int wday) { 
			    	
			     myear2 = wyear; 
			     mmonth2 = wmonth; 
			     mday2 = wday;
			     mDateDisplay2.setText(new StringBuilder().append(mday2).append("-").append(mmonth2 + 1).append("-").append(myear2).append(" "));
			     int mm2 = mmonth2+1;
			     mDate2 = myear2+"-"+mm2+"-"+mday2;
			    }
			   };
		
		
}
