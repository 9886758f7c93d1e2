/*
 * Screen for changing which tail a queue entry uses. onCreate requests the tail list and, when a
 * non-empty "WebID" extra is given, the entry's old data, both through WebServiceReturn. One
 * receiver handles the "TailList", "QueueData" and "SaveTail" replies: it fills the spinner, whose
 * selection sets gTailID, and fills the old-data text views. Save checks gTailID, asks for
 * confirmation and sends a request that returns "SaveTail"; a "true" reply closes the screen. Each
 * reply dismisses the progress dialog opened with its request.
 */
package com.dravonex.app.wms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

public class edit_tail extends Activity implements View.OnClickListener{
	/**
	 * A single receiver instance is registered for three actions and unregistered once, in
	 * onDestroy.
	 */
	MyReceiver myReceiverObj;
	Button btBack,btSave;
	
	TextView OldFirstDriven,OldTailDriven,DateQueue,TiemQueue;
	EditText SeachDriven;
	Spinner SPTailDriven;
	/**
	 * Each dialog is shown just before its request and dismissed only by the matching reply.
	 */
	ProgressDialog pdTailList,pdWebRegister,pdEditTail;
	
	/**
	 * gTailID holds the AutoID of the selected spinner row and stays null until a row is selected.
	 * webID comes from the launching intent and is used in both the load URL and the save URL.
	 */
	String gTailID , webID;
	String msgWaitRegister,msgConfirmEditTail,msgTitleEditTail,msgCheckTailID , 
			msgNoSave,msgSaveSuccess;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tail);
		btBack = (Button) findViewById(R.id.btn_back);
		btSave = (Button) findViewById(R.id.btn_save);
		
		OldFirstDriven = (TextView)findViewById(R.id.txt_old_driven);
		OldTailDriven = (TextView)findViewById(R.id.txt_old_tail);
		DateQueue = (TextView)findViewById(R.id.txt_date_queue);
		TiemQueue = (TextView)findViewById(R.id.txt_time_queue);
		
		SeachDriven = (EditText)findViewById(R.id.txt_search_driven);
		SPTailDriven = (Spinner)findViewById(R.id.lv_driven_tail);
		
		msgWaitRegister = getResources().getString(R.string.msgWaitRegister);
		msgConfirmEditTail = getResources().getString(R.string.msgConfirmEditTail);
		msgTitleEditTail = getResources().getString(R.string.msgTitleEditTail);
		msgCheckTailID = getResources().getString(R.string.msgCheckTailID);
		msgNoSave = getResources().getString(R.string.msgNoSave);
		msgSaveSuccess = getResources().getString(R.string.msgSaveSuccess);
		
		btBack.setOnClickListener(this);
		btSave.setOnClickListener(this);
		
		pdTailList = ProgressDialog.show(edit_tail.this, "Waiting","Loading TailList...");
		Intent local = new Intent(edit_tail.this , WebServiceReturn.class);        
        // The tail list is requested before the receiver is registered; the reply is delivered on
        // the main thread, so it arrives after onCreate below has registered the receiver.
        local.putExtra("url", "https://wms.warehouse.example/WS2/api/Queue/GetFirstDrivenToTail?BranchID="+Branch.BranchID);
        local.putExtra("returnCode", "TailList");
        startService(local);
        
        Intent parameters = getIntent();
        // A missing "WebID" extra leaves webID null, so equals throws, and the empty catch skips
        // loading. pdWebRegister then stays null and no "QueueData" reply is requested.
        try{
        	webID = parameters.getStringExtra("WebID");
        	if(!webID.equals("")){
            	String url = "https://wms.warehouse.example/WS2/api/Queue/GetOldTailData?WebID="
            			+webID+"&BranchID="+Branch.BranchID;
            	pdWebRegister = ProgressDialog.show(edit_tail.this, "Waiting","Loading Data..."); //Progress Dialog 
                Intent local2 = new Intent(edit_tail.this , WebServiceReturn.class);        
                local2.putExtra("url", url);
                local2.putExtra("returnCode", "QueueData");
                startService(local2);
            }
        }catch (Exception e) {}
        
		
		/************Set Broadcast Receiver*************************/
		myReceiverObj = new MyReceiver();
		// Each action is registered with its own filter on the same receiver, so onReceive must
		// branch on the action.
		IntentFilter filter = new IntentFilter("QueueData");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);
        
        filter = new IntentFilter("TailList");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);
		
        filter = new IntentFilter("SaveTail");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back :
			finish();
			break;
		case R.id.btn_save :{
			// Null, empty and "0" all count as no tail selected, so the request is never sent
			// without a real AutoID.
			if (gTailID == null || gTailID.equals("") || gTailID.equals("0")){
				Toast.makeText(edit_tail.this, msgCheckTailID, Toast.LENGTH_LONG).show();
			}else{
				new AlertDialog.Builder(this).setTitle(msgTitleEditTail)
				.setMessage(msgConfirmEditTail)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int id) { 
					    	// The new first-driven number and province are sent empty; only
					    	// BranchID, WebID, TailID and EmpID carry values.
					    	String url = "https://wms.warehouse.example/WS2/api/Queue/?BranchID="+Branch.BranchID+
									"&WebID="+webID+"&NewFirstDrivenNo=&NewFirstDrivenProv="+
									"&TailID="+gTailID+"&AppCode=Android&EmpID="+Branch.EmpID;
					    	Log.d("Response",url);
					    	
					    	// The dialog is created here, before the request starts, so it exists
					    	// when the "SaveTail" reply dismisses it.
					    	pdEditTail = ProgressDialog.show(edit_tail.this, "Waiting",msgWaitRegister);
							Intent local3 = new Intent(edit_tail.this , WebServiceReturn.class);        
							local3.putExtra("url", url.trim());
							local3.putExtra("returnCode", "SaveTail");
					        startService(local3);
					    }
					 })
					 .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int id) {
						        // User cancelled the dialog
						    }
					 })
					   .setIcon(android.R.drawable.ic_dialog_alert)
					   .show();
					}
			}
			break;
		
		default:
			break;
		}
		
	}
	
	private class MyReceiver extends BroadcastReceiver {

		@Override
        public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("QueueData")) {
				// This dialog exists only when the old-data load was started in onCreate, which is
				// the only path that sends "QueueData".
				pdWebRegister.dismiss(); // Stop Progress Dialog Register
				try {
                	String Return = intent.getStringExtra("data");
                	 // Only the first element is used. An empty array makes getJSONObject(0) throw
                	 // JSONException, which shows the error toast.
                	 JSONArray jsonObjMain = new JSONArray(Return);
                     OldFirstDriven.setText(jsonObjMain.getJSONObject(0).getString("FirstDriven"));
                     OldTailDriven.setText(jsonObjMain.getJSONObject(0).getString("TailDriven"));
                     DateQueue.setText(jsonObjMain.getJSONObject(0).getString("queue_date"));
                     TiemQueue.setText(jsonObjMain.getJSONObject(0).getString("queue_tiem"));
                }catch (JSONException e ) { // Error exception
                	Toast.makeText(edit_tail.this, "! Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
                	e.printStackTrace();
                }
				
			}else if (intent.getAction().equals("TailList")) {
				pdTailList.dismiss(); // Stop Progress Dialog 
				try {
					String Return = intent.getStringExtra("data");
                	
                	 JSONArray jsonObjMainTailList = new JSONArray(Return);
            		 ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
            		 HashMap<String, String> map; 
            			 JSONObject jsonObjTailList = null;
            			 // For each row whose "Result" is "OK", a map is added and the adapter is
            			 // rebuilt from the list so far; each other row shows its own toast. For
            			 // example, rows OK, OK, NG set the adapter twice, leave two entries, and
            			 // show one toast.
            			 for (int a=0;a< jsonObjMainTailList.length();a++){
	                		if (jsonObjMainTailList.getJSONObject(a).getString("Result").equals("OK")){
	                			jsonObjTailList =  jsonObjMainTailList.getJSONObject(a);
		                		
			            			map = new HashMap<String, String>();
			            				map.put("AutoID",
			            						String.valueOf(jsonObjTailList
	                								.getString("AutoID")));
			            				map.put("First_Driven_No", jsonObjTailList
	                								.getString("First_Driven_No"));
			            			MyArrList.add(map);
		            			SimpleAdapter sAdap;
		            			// The adapter maps "AutoID" to sp_id and "First_Driven_No" to
		            			// sp_name in the custom_spiner row layout.
		            			sAdap = new SimpleAdapter(edit_tail.this, MyArrList,
	                				R.layout.custom_spiner, new String[] { "AutoID",
	                						"First_Driven_No"}, new int[] {
	                					R.id.sp_id, R.id.sp_name});
	                				SPTailDriven.setAdapter(sAdap);
		            		new AlertDialog.Builder(edit_tail.this);
		            		    // The listener is replaced on every OK row. Each one reads the
		            		    // same list, which is never reassigned, so a spinner position
		            		    // always indexes MyArrList.
		            		    SPTailDriven.setOnItemSelectedListener(
		            		    		new AdapterView.OnItemSelectedListener(){
			            		    		@SuppressWarnings("unchecked")
											@Override
			            		    		public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
			            		    			
			            		    			String strMCID = ((HashMap<String, String>)MyArrList.get(position)).get("AutoID").toString();
			            		 				String strDriven = ((HashMap<String, String>)MyArrList.get(position)).get("First_Driven_No").toString();
			            		 				// Only the AutoID is kept; it is what the save URL
			            		 				// sends as TailID.
			            		 				gTailID = strMCID;
			            		    		}

											@Override
											public void onNothingSelected(
													AdapterView<?> arg0) {
												// Selecting nothing leaves gTailID unchanged, so an
												// earlier selection still counts when Save is
												// pressed.
												Toast.makeText(edit_tail.this, "Your Selected : "+"Nothing", Toast.LENGTH_SHORT).show();
												
											}
			            		    	});
	                		}else {
	                			 Toast.makeText(edit_tail.this, "! Data not found", Toast.LENGTH_LONG).show();
	                		}
            			 }
                }catch (JSONException e ) { // Error exception
                	Toast.makeText(edit_tail.this, "! Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
                	e.printStackTrace();
                }
			}else if (intent.getAction().equals("SaveTail")) { //Saving
				pdEditTail.dismiss(); // Stop Progress Dialog 
				String Return = intent.getStringExtra("data");
				// Only the exact body "true" counts as success and closes the screen; an empty
				// body gives null and counts as not saved.
				if ("true".equals(Return)){
					 Toast.makeText(edit_tail.this, msgSaveSuccess, Toast.LENGTH_SHORT).show();
					 finish();
				}else{
					Toast.makeText(edit_tail.this, msgNoSave, Toast.LENGTH_SHORT).show();
				}
                // String.valueOf logs "null" rather than throwing when the reply had no body.
                Log.d("Response",String.valueOf(Return));
			}
        }
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering only here means replies that arrive while paused are still handled, and
		// their dialogs dismissed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
		super.onDestroy();
		
	}

}
