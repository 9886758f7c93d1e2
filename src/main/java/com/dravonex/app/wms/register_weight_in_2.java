/*
 * Second step of a weigh-in registration: it takes the product, customer and order codes passed in
 * the intent and shapes the form by branch ID, product type and order code. The form collects the
 * driver, plates, provinces, truck type, queue time, company, owner and store. Server lists are
 * fetched by starting WebServiceReturn with a URL and a returnCode. Each reply comes back as a
 * local broadcast whose action is that returnCode, and MyReceiver parses it, fills the matching
 * spinner and installs a listener that copies the chosen ID into a g* field. Save checks those
 * fields in a fixed order, asks for confirmation and sends RegisterOnline, or UpdateRegister
 * carrying Branch.WebID. An OK reply clears WebID and returns to register_weight_in, and the
 * driver name and first plate are kept in shared preferences between visits.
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
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.app.wms.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form's state lives in the g* string fields, which the spinner listeners fill with the
 * selected item's ID. The save checks treat the value "0" as not chosen for truck type, province,
 * tail province, owner truck and store. gTime uses "" for the same purpose.
 */
public class register_weight_in_2  extends Activity implements View.OnClickListener  {

	/**
	 * Each plate is typed as two parts, First_driven/First_driven2 for the head and
	 * Last_driven/Last_driven2 for the tail. The parts are joined with "-" whenever they are sent
	 * or read back.
	 */
	EditText DrivenNo,DrivenTel,First_driven,First_driven2,Last_driven,Last_driven2,DO;

	/**
	 * lbl_company and lblCompany2 are both bound to R.id.lbl_company in onCreate, so a visibility
	 * change through either name acts on the same view.
	 */
	TextView lbl_last_province,lbl_last_driven,lbl_dat,lbl_queue,lbl_company,lbl_owner_truck,lbl_DO,branchname;
	TextView lbl_store,lbl_amount;
	Button btSave,btBack,btSearch;
	Spinner spCarProv,spTailProv,spQueue,spCompany,spAmount,spOwnerList;
	Spinner sp_amount,spStore,spTruck;

	MyReceiver myReceiverObj;
	/**
	 * Each progress dialog belongs to one returnCode and is dismissed in MyReceiver when the
	 * broadcast with that action arrives.
	 */
	ProgressDialog pdFullDriven,pdTruckType,pdProvince,pdTailProvince,pdOwnerTruck;
	ProgressDialog pdQueue,pdRegister,pdOwnerList;
	boolean CHKDO = false;
	/**
	 * mDate is the date sent to the server, built as year-month-day with no zero padding and with
	 * the month shifted up by one from Calendar's 0-based month.
	 */
	String mDate,textQueue,textAmount,gTime,OldgTime,msgConfirmRegister,pTruckType,pCompanyID,msgSelectFirstDrivenNo;
	String msgSelectProvince,msgSelectTailDrivenNo,msgSelectTailProvince,msgSelectDO,msgSelectTime,msgTitleRegister,msgWaitRegister,msgSelectOwnerTuck,msgSelectStore;
	/**
	 * gCheckTail holds the chkTail text of the selected truck type. Only the exact value "true"
	 * makes the tail plate and tail province required on save.
	 */
	String garound,msgSelectTruckType,msgSelectDrivenName,gProductSource,gOwnerListID,gOwnerTruckID,gStore,gCompany,gCompanyDestID,gTreeType,gCheckTail;
	String pProvince,pProvinceID,pTailProvince,pTuckTypeID;
	private String[] arraySpinner;
	/**
	 * Parsed once in onCreate from the ProductType, ProductID and customer extras, and sent as
	 * numbers in every registration URL.
	 */
	int gCustomer,gProduct,gProductType;
	String gTruckType,gProvicne,gTailProvince,gCustomerType,gOrderID;
	/**
	 * Date parts kept in Calendar form, with a 0-based month, so they can seed the
	 * DatePickerDialog directly.
	 */
	private int mmonth;
	private int myear;
	private int mday;
	private Button mPickDate;
	private TextView mDateDisplay; 
	/**
	 * The ID passed to showDialog when the date text is tapped, and matched in onCreateDialog.
	 */
	static final int DATE_PICKER_ID = 1111; 
	/**
	 * Starts as the "MY_Driven" store. For branch 501 with product type 20 it is switched to
	 * "DrivenProfile", and onDestroy writes to whichever store it points at last.
	 */
	SharedPreferences share_preference;
	String lblTruckType,lblCompany ;
	TextView  lblCompany2;
	/**
	 * Read by the save check: when true, a queue time must have been chosen. Every branch of
	 * onCreate assigns it, and the date picker can set it again later.
	 */
	Boolean checkQueue;

	/*****************************************************************
	 * @Purpose Read the parameters passed from register_weight_in
	 *          and load the lists shown in activity_register_weight_in_2
	 ****************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_weight_in_2);

		// The driver name and both first-plate parts are prefilled from this store a few lines
		// below, and onDestroy writes them back.
		share_preference = getSharedPreferences("MY_Driven", MODE_PRIVATE);
		// Later code calls equals on Branch.WebID, so a null value is replaced with an empty
		// string here first.
		if(Branch.WebID == null){
			Branch.WebID = "";
		}
		// All toast texts for the save checks are read from string resources once, here, and kept
		// in fields.
		textQueue = getResources().getString(R.string.textQueue);
		textAmount = getResources().getString(R.string.textAmount);
		msgConfirmRegister = getResources().getString(R.string.msgConfirmRegister);
		msgSelectDrivenName = getResources().getString(R.string.msgSelectDrivenName);
		msgSelectTruckType = getResources().getString(R.string.msgSelectTruckType);
		msgSelectFirstDrivenNo = getResources().getString(R.string.msgSelectFirstDrivenNo);
		msgSelectProvince = getResources().getString(R.string.msgSelectProvince);
		msgSelectTailDrivenNo = getResources().getString(R.string.msgSelectTailDrivenNo);
		msgSelectTailProvince = getResources().getString(R.string.msgSelectTailProvince);
		msgSelectDO = getResources().getString(R.string.msgSelectDO);
		msgSelectTime = getResources().getString(R.string.msgSelectTime);
		msgTitleRegister = getResources().getString(R.string.msgTitleRegister);
		msgWaitRegister = getResources().getString(R.string.msgWaitRegister);
		msgSelectOwnerTuck = getResources().getString(R.string.msgSelectOwnerTuck);
		msgSelectStore = getResources().getString(R.string.msgSelectStore);

		// lblTruckType is shown in lbl_company for branches 502 and 503, where spCompany holds
		// owner trucks rather than companies.
		lblCompany = getResources().getString(R.string.lbl_company);
		lblTruckType = getResources().getString(R.string.lbl_truck_type);

		lbl_amount = (TextView) findViewById(R.id.lbl_amount);
		lblCompany2 = (TextView) findViewById(R.id.lbl_company);
		lbl_last_province = (TextView) findViewById(R.id.lbl_last_province);
		lbl_last_driven = (TextView) findViewById(R.id.lbl_last_driven);
		lbl_dat = (TextView) findViewById(R.id.lbl_dat);
		lbl_queue = (TextView) findViewById(R.id.lbl_queue);
		lbl_company= (TextView) findViewById(R.id.lbl_company);
		lbl_owner_truck= (TextView) findViewById(R.id.lbl_owner_truck);

		lbl_DO= (TextView) findViewById(R.id.lbl_DO);
		branchname = (TextView)findViewById(R.id.branch_name);
		branchname.setText(Branch.BranchName);

		lbl_store= (TextView) findViewById(R.id.lbl_store_id);
		spTruck = (Spinner)findViewById(R.id.lv_truck_type);
		spCarProv = (Spinner)findViewById(R.id.lv_province);
		spTailProv = (Spinner)findViewById(R.id.lv_second_province);
		spAmount = (Spinner)findViewById(R.id.sp_amount);
		spQueue = (Spinner)findViewById(R.id.sp_queue);
		spStore = (Spinner)findViewById(R.id.sp_store_id);
		btSave = (Button) findViewById(R.id.btn_save);
		btBack = (Button) findViewById(R.id.btn_prev);
		btSearch = (Button) findViewById(R.id.bnt_search);

		DrivenTel = (EditText) findViewById(R.id.txt_driven_tel);
		DrivenNo = (EditText) findViewById(R.id.txt_driven);
		First_driven= (EditText) findViewById(R.id.txt_first_driven);
		First_driven2= (EditText) findViewById(R.id.txt_first_driven2);
		Last_driven= (EditText) findViewById(R.id.txt_last_driven);
		Last_driven2= (EditText) findViewById(R.id.txt_last_driven2);
		spCompany = (Spinner)findViewById(R.id.lv_company);
		// spOwnerList is bound to the lv_ax_company view. It is filled by the OwnerList reply and
		// sets gOwnerListID, which is sent as AXTruckCode.
		spOwnerList = (Spinner)findViewById(R.id.lv_ax_company);
		spAmount = (Spinner)findViewById(R.id.sp_amount);
		DO= (EditText) findViewById(R.id.txt_DO);

		//DATE PICKER
		mDateDisplay = (TextView) findViewById(R.id.txt_date_in);
		//add button click event
		btSave.setOnClickListener(this);
		btBack.setOnClickListener(this);
		btSearch.setOnClickListener(this);

		// Empty strings are the defaults, so a first visit shows blank driver fields.
		DrivenNo.setText(share_preference.getString("driven_name", ""));
		First_driven.setText(share_preference.getString("first_driven1",""));
		First_driven2.setText(share_preference.getString("first_driven2",""));

		// Branches 502 and 503 show the store picker and request its list, because the save step
		// for those branches requires gStore to be set. lbl_company takes the truck-type label there,
		// while the owner-truck label stays hidden until the owner with ID "2" is chosen.
		if(Branch.BranchID.equals("502") || Branch.BranchID.equals("503")){
			lbl_company.setText(lblTruckType);
			lbl_owner_truck.setVisibility(View.GONE);
			spOwnerList.setVisibility(View.VISIBLE);

			lbl_store.setVisibility(View.VISIBLE);
			spStore.setVisibility(View.VISIBLE);

			// The Store reply fills spStore. Selecting an entry sets gStore, which is sent as
			// store_id in a new registration.
			Intent iWS = new Intent(com.dravonex.app.wms.register_weight_in_2.this, WebServiceReturn.class);
			iWS.putExtra("url", "https://wms.scale.example/WS2/api/General/GetStore?BranchID="+Branch.BranchID+"&EmpID="+Branch.EmpID);
			iWS.putExtra("returnCode", "Store");
			startService(iWS);
		}else{
			lbl_owner_truck.setVisibility(View.GONE);
			spOwnerList.setVisibility(View.GONE);

			lbl_store.setVisibility(View.GONE);
			spStore.setVisibility(View.GONE);
		}

		// Keeps the soft keyboard closed when the form opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		String pProductType = new String(),pProductID,pCustomerID;
		// gTime "" means no queue time is chosen yet. gCompany "" keeps the company checks on save
		// from calling equals on null.
		gTime = "";
		gCompany = "";
		Intent myIntent = getIntent();
		// Intent.getStringExtra returns null for a missing extra, so the fields set here can be
		// null if the caller left them out.
		try{
			pProductType = myIntent.getStringExtra("ProductType");
			pProductID = myIntent.getStringExtra("ProductID");
			pCustomerID = myIntent.getStringExtra("customer");
			gCustomerType = myIntent.getStringExtra("customerType");
			gOrderID = myIntent.getStringExtra("aim_no");
			gProductSource = myIntent.getStringExtra("ProductSource");
			gCompanyDestID = myIntent.getStringExtra("CompanyDestID");
			gTreeType = myIntent.getStringExtra("TreeTypeID");
		}catch(Exception ex){
			pProductType = myIntent.getStringExtra("ProductType");
			pProductID = myIntent.getStringExtra("ProductID");
			pCustomerID = myIntent.getStringExtra("customer");

		}
		// ProductType, ProductID and customer must be numeric strings. Integer.parseInt throws
		// NumberFormatException for a missing or non-numeric value, and onCreate stops there.
		gProductType = Integer.parseInt(pProductType);
		gProduct = Integer.parseInt(pProductID);
		gCustomer = Integer.parseInt(pCustomerID);

		// Branch 501 with product type 20 uses the trip-count spinner in place of DO, queue and
		// company. LoadAmount fills it with the fixed choices 1 to 5.
		if(Branch.BranchID.equals("501") && gProductType == 20){

			lbl_DO.setVisibility(View.GONE);
			DO.setVisibility(View.GONE);
			spAmount.setVisibility(View.VISIBLE);
			spQueue.setVisibility(View.GONE);
			lbl_queue.setVisibility(View.GONE);
			lblCompany2.setVisibility(View.GONE);
			spCompany.setVisibility(View.GONE);
			lbl_amount.setVisibility(View.VISIBLE);
			spAmount.setVisibility(View.VISIBLE);
			LoadAmount();


		}else if(Branch.BranchID.equals("501") && gProductType == 5){///FUEL
			// Branch 501 fuel entries show the DO field, the queue time spinner and the company
			// spinner. The company list itself is requested further down.
			lbl_queue.setVisibility(View.VISIBLE);
			lbl_DO.setVisibility(View.VISIBLE);
			DO.setVisibility(View.VISIBLE);
			spAmount.setVisibility(View.GONE);
			spQueue.setVisibility(View.VISIBLE);
			lblCompany2.setVisibility(View.VISIBLE);
			lbl_amount.setVisibility(View.GONE);
			spCompany.setVisibility(View.VISIBLE);
			spAmount.setVisibility(View.GONE);

			lbl_company.setVisibility(View.VISIBLE);

		}else if(Branch.BranchID.equals("502") || Branch.BranchID.equals("503")){

			// For branches 502 and 503, order codes "06" and "07" swap DO, queue and owner truck
			// for the trip-count spinner. gOrderID comes from the aim_no extra and must be present
			// for this equals call.
			if(gOrderID.equals("06") || gOrderID.equals("07")){

				lbl_DO.setVisibility(View.GONE);
				DO.setVisibility(View.GONE);
				spAmount.setVisibility(View.GONE);
				spQueue.setVisibility(View.GONE);
				lblCompany2.setVisibility(View.GONE);
				lbl_amount.setVisibility(View.VISIBLE);
				spAmount.setVisibility(View.VISIBLE);
				lbl_queue.setVisibility(View.GONE);
				spCompany.setVisibility(View.GONE);
				spOwnerList.setVisibility(View.GONE);
				checkQueue = false;
				LoadAmount();
				
			}else{

				// Other order codes at branches 502 and 503 show DO, the queue time and spCompany,
				// which is later filled with owner trucks.
				lbl_DO.setVisibility(View.VISIBLE);
				DO.setVisibility(View.VISIBLE);
				spAmount.setVisibility(View.GONE);
				spQueue.setVisibility(View.VISIBLE);
				lblCompany2.setVisibility(View.VISIBLE);
				lbl_amount.setVisibility(View.GONE);
				spAmount.setVisibility(View.GONE);
				lbl_queue.setVisibility(View.VISIBLE);
				spCompany.setVisibility(View.VISIBLE);
				spOwnerList.setVisibility(View.VISIBLE);
				lbl_company.setVisibility(View.VISIBLE);
			}

		}else{
			// Any other branch, including 501 with a product type other than 20 or 5, shows DO and
			// the queue time but hides the company and owner spinners.
			lbl_DO.setVisibility(View.VISIBLE);
			DO.setVisibility(View.VISIBLE);
			spAmount.setVisibility(View.GONE);
			spQueue.setVisibility(View.VISIBLE);
			lblCompany2.setVisibility(View.VISIBLE);
			lbl_amount.setVisibility(View.GONE);
			spAmount.setVisibility(View.GONE);
			lbl_queue.setVisibility(View.VISIBLE);
			spCompany.setVisibility(View.GONE);
			spOwnerList.setVisibility(View.GONE);
			lbl_company.setVisibility(View.GONE);
		}



		/**** get current date time with calendar ****/
		final Calendar c = Calendar.getInstance(); 
		// The form starts on today's date. With day 5 and Calendar month 2, the display reads
		// "5-3-" plus the year and a trailing space, and mDate reads the year then "-3-5".
		myear = c.get(Calendar.YEAR); 
		mmonth = c.get(Calendar.MONTH);
		mday = c.get(Calendar.DAY_OF_MONTH); 
		mDateDisplay.setText(new StringBuilder().append(mday).append("-") 
				.append(mmonth+1).append("-").append(myear).append(" ")); 

		mDate = myear+"-"+(mmonth+1)+"-"+mday;

		// vURL is the queue time request for today, and MyURL is the company list request. A
		// request is sent only when its string was filled.
		String vURL="",MyURL="";
		if(Branch.BranchID.equals("501")){

			if(gProductType == 2 || gProductType == 10 || (gProductType == 5 && Branch.WebID == "")){
				checkQueue = true;
				// Branch 501 chooses the queue endpoint by product type: 2 uses Queue_Time_TT_log
				// and hides the company, 5 uses Queue_Time_TT_Fuel and also asks for the company
				// list, and 10 uses getWeight/Queue_TT by employee.
				if(gProductType == 2){
					vURL = "https://wms.scale.example/WS2/api/queue/Queue_Time_TT_log?Date="+mDate+"&BranchID="+Branch.BranchID+"&C_ID="+Branch.CID;
					spCompany.setEnabled(false);
					spCompany.setVisibility(View.GONE);

				}else if (gProductType == 5){
					vURL = "https://wms.scale.example/WS2/api/queue/Queue_Time_TT_Fuel?Date="+mDate+"&BranchID="+Branch.BranchID+"&C_ID="+Branch.CID;
					MyURL = "https://wms.scale.example/WS2/api/General/Company?BranchID="+Branch.BranchID;
					spCompany.setEnabled(true);
					spCompany.setVisibility(View.VISIBLE);

				}else{
					vURL = "https://wms.scale.example/WS2/api/getWeight/Queue_TT?Date="+mDate+"&EmpID="+Branch.EmpID;
					spCompany.setEnabled(false);
					spCompany.setVisibility(View.GONE);
				}
				// pdQueue is assigned only on the onCreate queue requests. Queue requests sent
				// later from the date picker show no dialog of their own.
				pdQueue = ProgressDialog.show(com.dravonex.app.wms.register_weight_in_2.this,"Waiting", "Loading Queue...");

				Intent iWS = new Intent(com.dravonex.app.wms.register_weight_in_2.this, WebServiceReturn.class);
				iWS.putExtra("url", vURL);
				iWS.putExtra("returnCode", "Queue");
				startService(iWS);
			}else if(Branch.WebID != "" && gProductType == 5){///FUEL
				checkQueue = false;
				// Only the company list is requested on this branch; no queue list is loaded for
				// today.
				MyURL = "https://wms.scale.example/WS2/api/General/Company?BranchID="+Branch.BranchID;
				spCompany.setEnabled(true);

			}else{
				checkQueue = false;
			}
			// The company list is requested once, whichever branch above filled MyURL. Its reply
			// fills spCompany and sets gCompany.
			if(!MyURL.equals("")){
				Intent iWS = new Intent(com.dravonex.app.wms.register_weight_in_2.this, WebServiceReturn.class);
				iWS.putExtra("url", MyURL);
				iWS.putExtra("returnCode", "Company");
				startService(iWS);
			}
			// For branch 501 this overrides every assignment above, so no queue time is required
			// on save until the date picker sets checkQueue again.
			checkQueue = false;
		}else if(Branch.BranchID.equals("505") || Branch.BranchID.equals("502") || Branch.BranchID.equals("503")){
			if(Branch.WebID.equals("")){
				if(Branch.BranchID.equals("502") || Branch.BranchID.equals("503") ){
					// At branches 502 and 503, order codes 06, 07, 02 and 04 need no queue time.
					// The other codes need one, but their queue list is fetched only from the date
					// picker, because that request needs the first plate and province.
					if(gOrderID.equals("06") || gOrderID.equals("07") || gOrderID.equals("02") || gOrderID.equals("04")){
						checkQueue = false;
					}else{
						checkQueue = true;
					}
				}else{
					// Branch 505 loads the Queue_Time list for today by date and branch only, and
					// makes the queue time required.
					vURL = "https://wms.scale.example/WS2/api/queue/Queue_Time?Date="+mDate+"&BranchID="+Branch.BranchID;
					pdQueue = ProgressDialog.show(com.dravonex.app.wms.register_weight_in_2.this,"Waiting", "Loading Queue...");

					Intent iWS = new Intent(com.dravonex.app.wms.register_weight_in_2.this, WebServiceReturn.class);
					iWS.putExtra("url", vURL);
					iWS.putExtra("returnCode", "Queue");
					startService(iWS);
					checkQueue = true;
				}
			}else{
				checkQueue = false;
			}
		}else{
			checkQueue = false;
		}

		/*** Add Listener for button click to pop up the date picker dialog ***/
		mDateDisplay.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				showDialog(DATE_PICKER_ID); 

			} 
		}); 

		// Each list request gets its own progress dialog, which stays up until the matching
		// broadcast dismisses it. The receiver stays registered while the activity is paused, so
		// a broadcast arriving then still dismisses it.
		pdTruckType = ProgressDialog.show(com.dravonex.app.wms.register_weight_in_2.this,"Waiting", "Loading TruckType ...");
		// The TruckType reply fills spTruck. Its listener also decides whether the tail plate
		// fields are shown.
		Intent iWS = new Intent(com.dravonex.app.wms.register_weight_in_2.this, WebServiceReturn.class);
		iWS.putExtra("url", "https://wms.scale.example/WS2/api/General/TruckType?BranchID="+Branch.BranchID);
		iWS.putExtra("returnCode", "TruckType");
		startService(iWS); 

		// The same Province endpoint is called twice under different return codes, so "Province"
		// fills the head-plate spinner and "tailProvince" fills the tail-plate spinner, each with
		// its own list and listener.
		pdProvince= ProgressDialog.show(com.dravonex.app.wms.register_weight_in_2.this,"Waiting", "Loading Province ...");
		iWS = new Intent(com.dravonex.app.wms.register_weight_in_2.this, WebServiceReturn.class);
		iWS.putExtra("url", "https://wms.scale.example/WS2/api/General/Province?BranchID="+Branch.BranchID);
		iWS.putExtra("returnCode", "Province");
		startService(iWS); 

		pdTailProvince= ProgressDialog.show(com.dravonex.app.wms.register_weight_in_2.this,"Waiting", "Loading Province ...");
		iWS = new Intent(com.dravonex.app.wms.register_weight_in_2.this, WebServiceReturn.class);
		iWS.putExtra("url", "https://wms.scale.example/WS2/api/General/Province?BranchID="+Branch.BranchID);
		iWS.putExtra("returnCode", "tailProvince");
		startService(iWS); 


		// Owner trucks are loaded for branches 502 and 503 unless the order code is 06 or 07. The
		// reply is placed in spCompany, the same spinner the company list uses.
		if((Branch.BranchID.equals("503") || Branch.BranchID.equals("502") ) && (!gOrderID.equals("06") && !gOrderID.equals("07"))){
			MyURL = "https://wms.scale.example/WS2/api/General/OwnerTruck?BranchID="+Branch.BranchID;
			pdOwnerTruck= ProgressDialog.show(com.dravonex.app.wms.register_weight_in_2.this,"Waiting", "OwnerTruck...");

			iWS = new Intent(com.dravonex.app.wms.register_weight_in_2.this, WebServiceReturn.class);
			iWS.putExtra("url", MyURL);
			iWS.putExtra("returnCode", "OwnerTruck");
			startService(iWS); 

		}

		if(Branch.WebID != "" ){
			// Extras of an existing registration are copied into the selection fields. The
			// receivers use gTruckType, gProvicne, gTailProvince, gCompany and gOwnerTruckID to
			// reselect their spinners when each list arrives.
			gTruckType = myIntent.getStringExtra("TruckType");
			gProvicne = myIntent.getStringExtra("Province");
			gTailProvince  = myIntent.getStringExtra("TailProvince");
			OldgTime = myIntent.getStringExtra("Time");
			gCompany = myIntent.getStringExtra("Company");

			DrivenTel.setText(myIntent.getStringExtra("DrivenTel"));
			DrivenNo.setText(myIntent.getStringExtra("DrivenName"));
			DO.setText(myIntent.getStringExtra("DO"));

			gCompanyDestID = myIntent.getStringExtra("CompanyDestID");
			gTreeType = myIntent.getStringExtra("TreeTypeID");


			// Plates arrive as one "part1-part2" string. For example "AB-123" gives "AB" and
			// "123". A value with no "-" or a null value throws, the catch leaves the fields as
			// they were, and only a first part is never set alone.
			String tFistDrivenFull = myIntent.getStringExtra("FistDrivenFull");
			String tLastDrivenFull = myIntent.getStringExtra("LastDrivenFull");
			if(Branch.BranchID.equals("502") || Branch.BranchID.equals("503")){
				// TruckOwner and AXTruckCode are read only for branches 502 and 503, where the
				// owner spinners exist.
				gOwnerTruckID = myIntent.getStringExtra("TruckOwner");
				gOwnerListID = myIntent.getStringExtra("AXTruckCode");
			}

			try {

				String[] fristdriven = tFistDrivenFull.split("-");
				String f1 = fristdriven[0];
				String f2 = fristdriven[1];
				First_driven.setText(f1);
				First_driven2.setText(f2);

			} catch (Exception ex) {
			}

			if(tLastDrivenFull != ""){
				try {
					// The tail plate is split the same way as the first plate, with failures
					// leaving the tail fields unchanged.
					String[] lastdriven = tLastDrivenFull.split("-");
					String f1 = lastdriven[0];
					String f2 = lastdriven[1];
					Last_driven.setText(f1);
					Last_driven2.setText(f2);
				} catch (Exception ex) {
				}
			}

			// These loops select the entry whose ID equals the value read from the extras. A
			// spinner whose list has not arrived yet has a count of 0, so nothing is selected
			// here, and the reselect loop in MyReceiver makes the selection when the list comes.
			for (int y = 0; y < spTruck.getCount(); y++) {
				String map = ((HashMap<String,?>)spTruck.getItemAtPosition(y)).get("truck_typeid").toString();
				if(map.equals(gTruckType)){
					spTruck.setSelection(y);
					break;
				}
			}

			if(Branch.BranchID != "502" && Branch.BranchID != "503" ){
				// The company list matches on company_no.
				for (int y = 0; y < spCompany.getCount(); y++) {
					String map = ((HashMap<String,?>)spCompany.getItemAtPosition(y)).get("company_no").toString();

					if(map.equals(gCompany)){
						spCompany.setSelection(y);
						break;
					}
				}
			}else{
				// The owner truck list in spCompany matches on Truck_ID instead.
				for (int y = 0; y < spCompany.getCount(); y++) {
					String map = ((HashMap<String,?>)spCompany.getItemAtPosition(y)).get("Truck_ID").toString();
					if(map.equals(gOwnerTruckID)){
						spCompany.setSelection(y);
						break;
					}
				}
			}

			// The head-plate province is matched by ProvinceID against the Province extra.
			for (int y = 0; y < spCarProv.getCount(); y++) {
				String map = ((HashMap<String,?>)spCarProv.getItemAtPosition(y)).get("ProvinceID").toString();
				if(map.equals(gProvicne)) {
					spCarProv.setSelection(y);
					break;
				}

			}
			if(gTailProvince != ""){
				for (int y = 0; y < spTailProv.getCount(); y++) {
					String map = ((HashMap<String,?>)spTailProv.getItemAtPosition(y)).get("ProvinceID").toString();
					if(map.equals(gTailProvince)) {
						spTailProv.setSelection(y);
						break;
					}

				}
			}



		}else{
			if(Branch.BranchID.equals("501") && gProductType == 20){
				// Branch 501 with product type 20 switches to the "DrivenProfile" store. It
				// refills the driver fields and keeps the stored truck type and province, and the
				// Province reply selects pProvinceID when the list arrives.
				share_preference = getSharedPreferences("DrivenProfile", MODE_PRIVATE);
				DrivenNo.setText(share_preference.getString("driven_name", ""));
				First_driven.setText(share_preference.getString("first_driven1",""));
				First_driven2.setText(share_preference.getString("first_driven2",""));
				pTuckTypeID  = share_preference.getString("Truck_Type","");
				pProvinceID  = share_preference.getString("first_province","");

			}
		}
		myReceiverObj = new MyReceiver();
		// The receiver is registered for every web service return code until onDestroy.
		IntentFilter filter = new IntentFilter("TruckType");          
		// Each action string equals a returnCode given to WebServiceReturn above or in the click
		// and date handlers, and MyReceiver branches on intent.getAction().
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);
		filter = new IntentFilter("Province");          
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);
		filter = new IntentFilter("tailProvince");          
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);
		filter = new IntentFilter("Queue");          
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);
		filter = new IntentFilter("Register");          
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);
		filter = new IntentFilter("FullDriven");          
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);
		filter = new IntentFilter("Company");          
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);
		filter = new IntentFilter("OwnerTruck");          
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);
		filter = new IntentFilter("OwnerList");          
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);
		filter = new IntentFilter("CHKDO");          
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);
		filter = new IntentFilter("Store");          
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);
	}
	@Override
	protected void onDestroy() {
		// The receiver is removed before anything else, so no later broadcast reaches the views of
		// a destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
		try{
			// super.onDestroy runs inside the try, so the preference writes below still follow it
			// in the same block.
			super.onDestroy();
			// save the last entered driver data
			SharedPreferences.Editor e = share_preference.edit();
			e.putString("driven_name",DrivenNo.getText().toString());
			e.putString("first_driven1",First_driven.getText().toString());
			e.putString("first_driven2",First_driven2.getText().toString());

			// The truck type and province are stored only when a real choice was made, so a "0"
			// placeholder never overwrites a saved value.
			if(!gTruckType.equals("0") && !gTruckType.equals(null)){
				e.putString("Truck_Type", gTruckType.toString());
			}

			if(!gProvicne.equals("0") && !gProvicne.equals(null)){
				e.putString("first_province", gProvicne.toString());
			}
			// commit writes synchronously, so the values are stored before onDestroy returns.
			e.commit();
		}catch(Exception ex){
		}
	}
	/**** Method to create dialog ****/
	protected Dialog onCreateDialog(int id) 
	{ 
		// Only DATE_PICKER_ID builds a dialog, and any other ID returns null. Dialogs from
		// showDialog are created once and then reused by the activity, so the first build fixes
		// the picker's starting date.
		switch (id) 
		{ 
		case DATE_PICKER_ID: 
			return new DatePickerDialog(this, pickerListener, myear, mmonth, mday); 

		} 
		return null; 
	} 

	/**
	 * Runs when the user confirms a date. It stores the date in the same two forms used by
	 * onCreate, then requests the queue times for that date, because queue slots are per day.
	 */
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() 
	{ 

		public void onDateSet(DatePicker view, int selectedYear, 
				int selectedMonth, int selectedDay) 
		{ 
			myear = selectedYear; 
			mmonth = selectedMonth; 
			mday = selectedDay; 

			mDateDisplay.setText(new StringBuilder().append(mday) 
					.append("-").append(mmonth + 1).append("-").append(myear) 
					.append(" ")); 

			mDate = myear+"-"+(mmonth + 1)+"-"+mday;
			String MyURL = "";
			Intent iWS;
			if(Branch.BranchID.equals("501")){
				// Branch 501 chooses the endpoint by product type: 2 uses Queue_Time_TT_log and 10
				// uses getWeight/Queue_TT. Further down, 5 uses the fuel list, 11 uses the chem
				// list and 20 needs no queue. Any other type, such as 7, also uses the chem list
				// and requires a time.
				if(gProductType == 2 || gProductType == 10){
					checkQueue = true;
					if(gProductType == 2){
						MyURL = "https://wms.scale.example/WS2/api/queue/Queue_Time_TT_log?Date="+mDate+"&BranchID="+Branch.BranchID+"&C_ID="+Branch.CID;
					}else{
						MyURL = "https://wms.scale.example/WS2/api/getWeight/Queue_TT?Date="+mDate+"&EmpID="+Branch.EmpID;
					}
				}else if(gProductType == 5 ){
					checkQueue = true;
					MyURL = "https://wms.scale.example/WS2/api/queue/Queue_Time_TT_Fuel?Date="+mDate+"&BranchID="+Branch.BranchID+"&C_ID="+Branch.CID;
				}else if(gProductType == 11 ){
					checkQueue = true;
					MyURL = "https://wms.scale.example/WS2/api/queue/Queue_Time_TT_Chem?Date="+mDate+"&BranchID="+Branch.BranchID+"&C_ID="+Branch.CID;
				}else{
					if(gProductType == 20){
						checkQueue = false;
					}else{
						MyURL = "https://wms.scale.example/WS2/api/queue/Queue_Time_TT_Chem?Date="+mDate+"&BranchID="+Branch.BranchID+"&C_ID="+Branch.CID;
						checkQueue = true;
					}
				}
				if(MyURL != ""){

					// No progress dialog is shown for this request. The Queue reply replaces the
					// spQueue list and its listener.
					iWS = new Intent(com.dravonex.app.wms.register_weight_in_2.this, WebServiceReturn.class);
					iWS.putExtra("url", MyURL);
					iWS.putExtra("returnCode", "Queue");
					startService(iWS);
				}


			}else if(Branch.BranchID.equals("505")  || Branch.BranchID.equals("502") || Branch.BranchID.equals("503")){
				// Branches 502 and 503 with order codes 06, 07, 02 or 04 need no queue time,
				// matching the rule in onCreate.
				if((Branch.BranchID.equals("502") || Branch.BranchID.equals("503")) && (gOrderID.equals("06") || gOrderID.equals("07") || gOrderID.equals("02") || gOrderID.equals("04"))){
					checkQueue = false;
				}else{
					checkQueue = true;
					// The Queue_Time request here needs both first-plate parts and a chosen
					// head-plate province. If either is missing, only a toast is shown, but
					// checkQueue is already true, so save will still demand a time.
					if(!First_driven.getText().toString().equals("") && !First_driven2.getText().toString().equals("")){
						// gProvicne "0" is the unselected province. The value must already have
						// been set by the Province list or the extras.
						if(gProvicne.equals("0")){
							Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, msgSelectProvince, Toast.LENGTH_SHORT).show();
						}else{
							// The plate parts are URL-encoded on their own, as for the lookup.
							String pFirstDriven = First_driven.getText()+"-"+First_driven2.getText();
							try{
								pFirstDriven = URLEncoder.encode(First_driven.getText().toString(),"UTF-8")+"-"+URLEncoder.encode(First_driven2.getText().toString(),"UTF-8");
							}catch(Exception ex){
							}
							// The request carries the date, branch, product, encoded first plate,
							// its province and the employee ID.
							MyURL = "https://wms.scale.example/WS2/api/queue/Queue_Time?Date="+mDate+"&BranchID="+Branch.BranchID+"&ProductID="+gProduct+"&FirstDrivenNo="+pFirstDriven+"&FirstDrivenProv="+gProvicne+"&EmpID="+Branch.EmpID;
							iWS = new Intent(com.dravonex.app.wms.register_weight_in_2.this, WebServiceReturn.class);
							iWS.putExtra("url", MyURL);
							iWS.putExtra("returnCode", "Queue");
							startService(iWS); 
						}
					}else{
						Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, msgSelectFirstDrivenNo, Toast.LENGTH_SHORT).show();
					}
				}

			}else{
				// Any other branch needs no queue time after a date change.
				checkQueue = false;
			} 


		}
	}; 

	/**
	 * Fills the trip-count spinner with the fixed texts "1" to "5". The chosen text goes into
	 * garound, which only the RegisterOnline URL sends, as around.
	 */
	public void LoadAmount() {
		arraySpinner = new String[] {
				"1", "2", "3","4", "5"
		};
		Spinner s = (Spinner) findViewById(R.id.sp_amount);
		ArrayAdapter adapter_amount = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, arraySpinner);
		s.setAdapter(adapter_amount);

		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
			                           int position, long id) {
				// The adapter's item at the selected position is the chosen count text, for
				// example position 2 gives "3".
				garound = (String) adapter_amount.getItem(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}

	@Override
	public void onClick(View v) {
		String MyURL = "";
		Intent iWS;
		switch (v.getId()) {
		case R.id.bnt_search:
			// Search needs both first-plate parts. It looks up earlier data for that plate, and
			// the FullDriven reply fills the tail plate, both provinces and the truck type.
			if(First_driven.getText().toString().equals("") || First_driven2.getText().toString().equals("")){
				Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, msgSelectFirstDrivenNo, Toast.LENGTH_SHORT).show();
			}else{
				String getFullDriven="",getFullDriven2="";


				try {	
					// Each part is encoded on its own. If encoding fails, that part becomes empty
					// and the request still goes out with "-" between the parts.
					getFullDriven = URLEncoder.encode(First_driven.getText().toString(), "UTF-8");
				} catch (Exception ex) {
					getFullDriven = "";
				}
				try {	
					getFullDriven2 = URLEncoder.encode(First_driven2.getText().toString(), "UTF-8");
				} catch (Exception ex) {
					getFullDriven2 = "";
				}


				MyURL = "https://wms.scale.example/WS2/api/General/full_driven?driven_no="+getFullDriven+"-"+getFullDriven2+"&BranchID="+Branch.BranchID;
				Log.d("Response", String.valueOf(MyURL));
				// pdFullDriven is dismissed when the FullDriven broadcast arrives.
				pdFullDriven = ProgressDialog.show(com.dravonex.app.wms.register_weight_in_2.this,"Waiting", msgWaitRegister);
				iWS = new Intent(com.dravonex.app.wms.register_weight_in_2.this, WebServiceReturn.class);
				iWS.putExtra("url", MyURL);
				iWS.putExtra("returnCode", "FullDriven");
				startService(iWS); 

			}
			break;
		case R.id.btn_prev:
			// Back closes this step and goes back to the previous activity on the stack.
			finish();
			break;
		// Save runs its checks in order. The first failing check shows its toast, and break leaves
		// the switch without sending anything.
		case R.id.btn_save:  
			// At branches 502 and 503, orders other than 06 and 07 need an owner truck, while
			// orders 06 and 07 need a store. For example, order "06" with gStore "0" stops here
			// with the store message.
			if((Branch.BranchID.equals("502") || Branch.BranchID.equals("503")) && (!gOrderID.equals("06") && !gOrderID.equals("07"))){
				if(gOwnerTruckID.equals("0")){
					Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, msgSelectOwnerTuck, Toast.LENGTH_SHORT).show();					
					break;
				} 
			}else if((Branch.BranchID.equals("502") || Branch.BranchID.equals("503")) && (gStore.equals("0"))){
				Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, msgSelectStore, Toast.LENGTH_SHORT).show();					
				break;
			}

			if(DrivenNo.getText().toString().equals("")){
				Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, msgSelectDrivenName, Toast.LENGTH_SHORT).show();					
				break;
			} 


			if(First_driven.getText().toString().equals("")||First_driven2.getText().toString().equals("")){
				Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, msgSelectFirstDrivenNo, Toast.LENGTH_SHORT).show();					
				break;
			} 

			// gTruckType "0" is the placeholder entry of the truck type list.
			if(gTruckType.equals("0")){
				Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, msgSelectTruckType, Toast.LENGTH_SHORT).show();					
				break;
			} 
			// An empty tail plate part is rejected only when the selected truck type has chkTail
			// "true".
			if(Last_driven.getText().toString().equals("") || Last_driven2.getText().toString().equals("") ){
				if(gCheckTail.equals("true")){
					Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, msgSelectTailDrivenNo, Toast.LENGTH_SHORT).show();					
					break;
				}
			} 
			if(gProvicne.equals("0")){
				Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, msgSelectProvince, Toast.LENGTH_SHORT).show();					
				break;
			} 
			// The tail province is required only for truck types whose chkTail is "true".
			if(gCheckTail.equals("true") && gTailProvince.equals("0")){
				Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, msgSelectTailProvince, Toast.LENGTH_SHORT).show();					
				break;
			} 
			// An empty DO is accepted when the branch is 502 or 503, the order code is 06 or 07,
			// Branch.CID is "6", or the product type is 20; the nested checks below decide the
			// remaining cases.
			if(DO.getText().toString().equals("")){
				if(!Branch.BranchID.equals("503") && !Branch.BranchID.equals("502") && !gOrderID.equals("06") && !gOrderID.equals("07")){
					if(Branch.CID.equals("6")){}else{
						if(Branch.BranchID == "501"){}else{
							if(gProductType == 20){

							}else{
								Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, msgSelectDO, Toast.LENGTH_SHORT).show();					
								break;
							}

						}
					}

				}
			} 
			// When a queue list is in use, a time must have been picked in spQueue, whose listener
			// sets gTime.
			if(checkQueue){
				if(gTime == ""){
					Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, msgSelectTime, Toast.LENGTH_SHORT).show();					
					break;
				}
			}
			// Fuel at branch 501 needs a company other than "0" or empty. gCompany "1" is refused
			// at any branch with the same message.
			if((gProductType == 5  && Branch.BranchID.equals("501") && (gCompany.equals("0") || gCompany.equals("")) )||(gCompany.equals("1"))){
				Toast.makeText(this, "please select company", Toast.LENGTH_SHORT).show();
			}else{
				if((gCustomerType.equals("04") || gCustomerType.equals("15")) && (gOrderID.equals("01") || gOrderID.equals("03"))  && (Branch.BranchID == "501" && gProductType == 2) && !CHKDO){
					Toast.makeText(this, "Please Check DO ", Toast.LENGTH_SHORT).show();
				}else{
					// Nothing is sent until the user confirms. The negative button only closes the
					// dialog.
					new AlertDialog.Builder(this)
							.setTitle(msgTitleRegister)
							.setMessage(msgConfirmRegister)
							.setPositiveButton(android.R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
								String MyURL = "";
								String pStore = "";
								String pDrivenTel = DrivenTel.getText().toString();
								String pDrivenName = DrivenNo.getText().toString();
								// Spaces in the driver name become "-", and "&" is removed from
								// the name and phone before encoding. For example "A B&C" is sent
								// as "A-BC".
								pDrivenName = pDrivenName.replace(" ", "-");
								pDrivenName = pDrivenName.replace("&", "");
								pDrivenTel = pDrivenTel.replace("&", "");
								try{
									pDrivenTel = URLEncoder.encode(pDrivenTel,"UTF-8");
								}catch(Exception ex){
								}

								try{
									pDrivenName = URLEncoder.encode(pDrivenName,"UTF-8");
								}catch(Exception ex){
								}
								// The plates, DO and first name are URL-encoded too, each plate part
								// on its own and joined with a literal "-".
								String pFirstDriven = First_driven.getText()+"-"+First_driven2.getText(), pTailDriven = Last_driven.getText()+"-"+Last_driven2.getText(), pDO = DO.getText().toString(), pFistName = Branch.FirstName.trim();
								try{
									pFirstDriven = URLEncoder.encode(First_driven.getText().toString(),"UTF-8")+"-"+URLEncoder.encode(First_driven2.getText().toString(),"UTF-8");
									pTailDriven = URLEncoder.encode(Last_driven.getText().toString(),"UTF-8")+"-"+URLEncoder.encode(Last_driven2.getText().toString(),"UTF-8");
									pDO = URLEncoder.encode(pDO,"UTF-8");
									pFistName = URLEncoder.encode(pFistName,"UTF-8");
								}catch(Exception ex){
								}

								// A destination company passed in as CompanyDestID replaces the
								// selected company when it is neither empty nor "0". For example
								// "12" is sent as Company2=12. A null extra throws inside the try
								// and leaves gCompany as it was.
								try{
									if(!gCompanyDestID.equals("") && !gCompanyDestID.equals("0")){
										gCompany = gCompanyDestID;
									}
								}catch(Exception ex){
								}

								Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, String.valueOf(gCompanyDestID), Toast.LENGTH_SHORT).show();
								if(Branch.WebID == ""){

									try{
										pStore = gStore;
									}catch(Exception ex){
									}
				    					// New registration. The plates, DO and first name are
				    					// URL-encoded, and each plate is sent as "part1-part2".
				    					// If no tail plate is entered the value is just "-".
				    					// Fields never chosen are sent as the text "null".
				    					MyURL = "https://wms.scale.example/WS2/api/Queue/RegisterOnline?Date="+mDate+"&Queuetime="+gTime+"&customerid="+gCustomer+"&customertype="+gCustomerType+"&productid="+gProduct+"&producttype="+gProductType+"&trucktype="+gTruckType+"&aim_no="+gOrderID+"&BranchID="+Branch.BranchID+"&drivenname="+pDrivenName+"&first_driven_no="+pFirstDriven+"&first_driven_prov="+gProvicne+"&tail_driven_no="+pTailDriven+"&tail_driven_prov="+gTailProvince+"&DeliveyNo="+pDO+"&CID="+Branch.CID+"&EmpID="+Branch.EmpID+"&Company="+Branch.CompanyID+"&FistName="+pFistName+"&Company2="+gCompany+"&driventel="+pDrivenTel+"&store_id="+pStore+"&TruckOwner="+gOwnerTruckID+"&AXTruckCode="+gOwnerListID+"&around="+garound+"&SourceProduct="+gProductSource+"&WoodType_ID="+gTreeType;						
				    				}
				    				else{
				    					// The update form identifies the registration by WebID,
				    					// sends the date and time as NewDate and newQueuetime, and
				    					// sends the first plate as driven_no. It leaves out
				    					// store_id, around and WoodType_ID.
				    					MyURL = "https://wms.scale.example/WS2/api/Queue/UpdateRegister?WebID="+Branch.WebID+"&NewDate="+mDate+"&newQueuetime="+gTime+"&customerid="+gCustomer+"&customertype="+gCustomerType+"&productid="+gProduct+"&producttype="+gProductType+"&trucktype="+gTruckType+"&aim_no="+gOrderID+"&BranchID="+Branch.BranchID+"&drivenname="+pDrivenName+"&driven_no="+pFirstDriven+"&first_driven_prov="+gProvicne+"&tail_driven_no="+pTailDriven+"&tail_driven_prov="+gTailProvince+"&DeliveyNo="+pDO+"&CID="+Branch.CID+"&EmpID="+Branch.EmpID+"&Company="+Branch.CompanyID+"&FistName="+pFistName+"&Company2="+gCompany+"&driventel="+pDrivenTel+"&TruckOwner="+gOwnerTruckID+"&AXTruckCode="+gOwnerListID+"&SourceProduct="+gProductSource;
				    				}
				    				Log.d("Response", String.valueOf(MyURL));
				    				// pdRegister stays up until the Register broadcast dismisses
				    				// it. The URL is trimmed before it goes to the service.
				    				pdRegister = ProgressDialog.show(com.dravonex.app.wms.register_weight_in_2.this,"Waiting", msgWaitRegister);
				    				Intent iWS = new Intent(com.dravonex.app.wms.register_weight_in_2.this, WebServiceReturn.class);
				    				iWS.putExtra("url", MyURL.trim());
				    				iWS.putExtra("returnCode", "Register");
				    				startService(iWS); 

				   		}
				   		})
				   		.setNegativeButton(android.R.string.no,
				   			new DialogInterface.OnClickListener() {
				   		public void onClick(DialogInterface dialog, int which) {
				   		// do nothing
				   		}
				   		})
				   		.setIcon(android.R.drawable.ic_dialog_alert).show();
				}
			} 
			break;
		}	
	}

	/**
	 * Handles every web service reply. Most list replies are JSON arrays whose elements carry
	 * RESULT. Each element with "OK" is appended, and the adapter and listener are rebuilt after
	 * each one, so the spinner ends with all OK items in server order. Each other element shows "!
	 * Data not found" once, and a JSONException shows its message while items added before it
	 * stay.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String data= "";

			if(intent.getAction().equals("TruckType")){
				// The dialog is dismissed before parsing, so it closes even when the reply fails
				// to parse.
				pdTruckType.dismiss();
				try {
					JSONArray Trucktype = new JSONArray(intent.getStringExtra("data"));
					final ArrayList MyArrList = new ArrayList();
					for(int i=0; i<Trucktype.length(); i++) {
						JSONObject c;
						if (Trucktype.getJSONObject(i).getString("RESULT").equals("OK")) {
							c = Trucktype.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("truck_typeid", String.valueOf(c.getString("truck_typeid")));
							map.put("truck_typename", c.getString("truck_typename"));
							map.put("chkTail", c.getString("chkTail"));
							MyArrList.add(map);
							SimpleAdapter sAdap;
							sAdap = new SimpleAdapter(com.dravonex.app.wms.register_weight_in_2.this, MyArrList, R.layout.custom_spiner,
									new String[]{"truck_typeid", "truck_typename", "chkTail"}, new int[]{R.id.sp_id, R.id.sp_name, R.id.sp_tail});
							spTruck.setAdapter(sAdap);

							final AlertDialog.Builder alert = new AlertDialog.Builder(com.dravonex.app.wms.register_weight_in_2.this);
							spTruck.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									// The listener reads from the list that backs the adapter, so
									// position maps straight to the entry shown.
									String truckTypeID = ((HashMap<String,String>)MyArrList.get(position)).get("truck_typeid").toString();
									String chkTail = ((HashMap<String,String>)MyArrList.get(position)).get("chkTail").toString();
									gTruckType = truckTypeID;
									gCheckTail = chkTail;

									// A truck type with chkTail "true" shows and enables the tail
									// plate and tail province inputs. Any other value hides and
									// disables them, and save then skips the tail checks.
									if(gCheckTail.equals("true")){
										Last_driven.setEnabled(true);
										Last_driven2.setEnabled(true);
										spTailProv.setEnabled(true);

										Last_driven.setVisibility(View.VISIBLE);
										Last_driven2.setVisibility(View.VISIBLE);
										spTailProv.setVisibility(View.VISIBLE);
										lbl_last_province.setVisibility(View.VISIBLE);
										lbl_last_driven.setVisibility(View.VISIBLE);
										lbl_dat.setVisibility(View.VISIBLE);

									}else{
										Last_driven.setEnabled(false);
										Last_driven2.setEnabled(false);
										spTailProv.setEnabled(false);
										Last_driven.setVisibility(View.GONE);
										Last_driven2.setVisibility(View.GONE);
										spTailProv.setVisibility(View.GONE);
										lbl_last_province.setVisibility(View.GONE);
										lbl_last_driven.setVisibility(View.GONE);
										lbl_dat.setVisibility(View.GONE);

									}
								}
								public void onNothingSelected(AdapterView<?> adapterView) {
									Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "Your Selected : Nothing", Toast.LENGTH_SHORT).show();
									return;
								}
							});
							// Reselects gTruckType, whether it came from the extras or an earlier
							// choice, after each rebuild of the adapter.
							for (int y = 0; y < spTruck.getCount(); y++) {
								String map2 = ((HashMap) spTruck.getItemAtPosition(y)).get("truck_typeid").toString();
								if(map2.equals(gTruckType)) {
									spTruck.setSelection(y);
									break;
								}
							}

						}else{
							Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "! Data not found", Toast.LENGTH_LONG).show();
						}
					}
				}catch(JSONException e){
					Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} 
			}else if (intent.getAction().equals("Province")) {
				pdProvince.dismiss();
				try {
					JSONArray provinces = new JSONArray(intent.getStringExtra("data"));
					final ArrayList MyArrList = new ArrayList();
					for(int i=0; i<provinces.length(); i++) {
						JSONObject c;
						if (provinces.getJSONObject(i).getString("RESULT").equals("OK")) {
							c = provinces.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							// ProvinceID is read as an int and stored as text, for example 10
							// becomes "10". That text is what gProvicne and the reselect loops
							// compare with.
							map.put("ProvinceID", String.valueOf(c.getInt("ProvinceID")));
							map.put("ProvinceName", c.getString("ProvinceName"));
							MyArrList.add(map);
							SimpleAdapter sAdap;
							sAdap = new SimpleAdapter(com.dravonex.app.wms.register_weight_in_2.this, MyArrList, R.layout.custom_spiner,
									new String[]{"ProvinceID", "ProvinceName"}, new int[]{R.id.sp_id, R.id.sp_name});
							spCarProv.setAdapter(sAdap);

							final AlertDialog.Builder alert = new AlertDialog.Builder(com.dravonex.app.wms.register_weight_in_2.this);
							spCarProv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									String sname = ((HashMap<String,String>)MyArrList.get(position)).get("ProvinceID").toString();
									gProvicne = sname;
								}
								public void onNothingSelected(AdapterView<?> adapterView) {
									Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "Your Selected : Nothing", Toast.LENGTH_SHORT).show();
									return;
								}
							});

							for (int y = 0; y < spCarProv.getCount(); y++) {
								String map2 = ((HashMap) spCarProv.getItemAtPosition(y)).get("ProvinceID").toString();
								if(map2.equals(gProvicne)) {
									spCarProv.setSelection(y);
									break;
								}

							}
							if(pProvinceID != ""){
								// This loop runs after the gProvicne match, so a stored
								// first_province from preferences wins when both are found.
								for (int y = 0; y < spCarProv.getCount(); y++) {
									String map2 = ((HashMap) spCarProv.getItemAtPosition(y)).get("ProvinceID").toString();
									if(map2.equals(pProvinceID)) {
										spCarProv.setSelection(y);
										break;
									}

								}
							}



						}	else{
							Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "! Data not found", Toast.LENGTH_LONG).show();
						}
					}
				}catch(JSONException e){
					Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} 

			}else if (intent.getAction().equals("CHKDO")) {
				try {
					// The reply is parsed only to check that it is a JSON object. The raw text is
					// shown as a toast, and a parse failure shows the error instead.
					JSONObject Ws = new JSONObject(intent.getStringExtra("data"));
					Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, intent.getStringExtra("data"), Toast.LENGTH_LONG).show();

				}catch(JSONException e){
					Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} 

			}else if (intent.getAction().equals("tailProvince")) {
				// Mirrors the Province handler for the tail-plate spinner and gTailProvince, but
				// shows no toast when nothing is selected.
				pdTailProvince.dismiss();
				try {
					JSONArray tailProvinces = new JSONArray(intent.getStringExtra("data"));
					final ArrayList MyArrList = new ArrayList();
					for(int i=0; i<tailProvinces.length(); i++) {
						JSONObject c;
						if (tailProvinces.getJSONObject(i).getString("RESULT").equals("OK")) {
							c = tailProvinces.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("ProvinceID", String.valueOf(c.getInt("ProvinceID")));
							map.put("ProvinceName", c.getString("ProvinceName"));
							MyArrList.add(map);
							SimpleAdapter sAdap;
							sAdap = new SimpleAdapter(com.dravonex.app.wms.register_weight_in_2.this, MyArrList, R.layout.custom_spiner,
									new String[]{"ProvinceID", "ProvinceName"}, new int[]{R.id.sp_id, R.id.sp_name});
							spTailProv.setAdapter(sAdap);

							final AlertDialog.Builder alert = new AlertDialog.Builder(com.dravonex.app.wms.register_weight_in_2.this);
							spTailProv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									String sname = ((HashMap<String,String>)MyArrList.get(position)).get("ProvinceID").toString();
									gTailProvince = sname;
								}
								public void onNothingSelected(AdapterView<?> adapterView) {
									return;
								}
							});

							for (int y = 0; y < spTailProv.getCount(); y++) {
								String map2 = ((HashMap) spTailProv.getItemAtPosition(y)).get("ProvinceID").toString();
								if(map2.equals(gTailProvince)) {
									spTailProv.setSelection(y);
									break;
								}

							}

						}	else{
							Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "! Data not found", Toast.LENGTH_LONG).show();
						}
					}
				}catch(JSONException e){
					Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} 

			}  else if (intent.getAction().equals("Queue")) {
				try{
					// pdQueue is assigned only by the onCreate queue requests. When it was never
					// shown, dismiss throws, and the empty catch lets handling continue.
					pdQueue.dismiss();
				}catch(Exception ex){
				}
				data = intent.getStringExtra("data");
				// An "Error" reply shows one toast here, and the JSON parse below then fails and
				// shows a second, with the message.
				if(data.equals("Error")){
					Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "Error", Toast.LENGTH_LONG).show();
				}else{
					if(data.equals("[]")){
						// An empty array clears the spinner, because the loop below then adds
						// nothing and never sets a new adapter.
						spQueue = (Spinner)findViewById(R.id.sp_queue);
						spQueue.setAdapter(null);
					}
				}

				try {
					JSONArray queueTimes = new JSONArray(intent.getStringExtra("data"));
					final ArrayList MyArrList = new ArrayList();
					for(int i=0; i<queueTimes.length(); i++) {
						// Queue elements carry no RESULT field. Each element must have Times, or
						// the JSONException ends the loop.
						JSONObject c = queueTimes.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("Times", String.valueOf(c.getString("Times")));
						MyArrList.add(map);
						SimpleAdapter sAdap;
						sAdap = new SimpleAdapter(com.dravonex.app.wms.register_weight_in_2.this, MyArrList, R.layout.custom_spiner,
								new String[]{"Times"}, new int[]{R.id.sp_name});
						spQueue.setAdapter(sAdap);

						final AlertDialog.Builder alert = new AlertDialog.Builder(com.dravonex.app.wms.register_weight_in_2.this);
						spQueue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								String sname = ((HashMap<String,String>)MyArrList.get(position)).get("Times").toString();
								// The chosen time text is what save sends as Queuetime or
								// newQueuetime.
								gTime = sname;
							}
							public void onNothingSelected(AdapterView<?> adapterView) {
								Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "Your Selected : Nothing", Toast.LENGTH_SHORT).show();
								return;
							}
						});

					}
				} catch (JSONException e) {
					Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}else if(intent.getAction().equals("Register")){
						pdRegister.dismiss();
						data = intent.getStringExtra("data");
						// The response is split on ':' and fields 1 and 2 are read. For example,
						// "x:OK:saved" gives status "OK" and message "saved". Any status other
						// than "fail" or "OK" does nothing.
						String[] tmp = data.split(":");
						// A reply without status and message, e.g. "Error" from a failed
						// request, is shown as a failure.
						if (tmp.length < 3) tmp = new String[]{data, "fail", data};
						String pStatus = tmp[1].trim();
						String pMessage = tmp[2].trim();

						Log.d("Response", pStatus + "  "+pMessage);
						// "fail" shows the server message. On "OK", WebID is reset to "" so the
						// next entry starts as a new registration.
						if(pStatus.toString().equals("fail")){
							Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "! Error " + pMessage, Toast.LENGTH_LONG).show();
						}else if(pStatus.toString().equals("OK")){
							Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "Success", Toast.LENGTH_LONG).show();
							Branch.WebID = "";
							Intent myIntent = new Intent(com.dravonex.app.wms.register_weight_in_2.this, com.dravonex.app.wms.register_weight_in.class);
							// CLEAR_TOP returns to an existing register_weight_in and removes the
							// activities above it, and finish closes this one too.
							myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(myIntent);

							finish();
						}
					}else if (intent.getAction().equals("Company")){
						// No progress dialog belongs to this request. company_no is read as an int
						// and compared as text with gCompany, which may come from the Company
						// extra.
						try{
							JSONArray companies = new JSONArray(intent.getStringExtra("data"));
							final ArrayList MyArrList = new ArrayList();
							for(int i=0; i<companies.length(); i++) {
								JSONObject c;
								if (companies.getJSONObject(i).getString("RESULT").equals("OK")) {
									c = companies.getJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("company_no", String.valueOf(c.getInt("company_no")));
									map.put("company_name", c.getString("company_name"));
									MyArrList.add(map);
									SimpleAdapter sAdap;
									sAdap = new SimpleAdapter(com.dravonex.app.wms.register_weight_in_2.this, MyArrList, R.layout.custom_spiner,
											new String[]{"company_no", "company_name"}, new int[]{R.id.sp_id, R.id.sp_name});
									spCompany.setAdapter(sAdap);

									final AlertDialog.Builder alert = new AlertDialog.Builder(com.dravonex.app.wms.register_weight_in_2.this);
									spCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
										public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
											String sname = ((HashMap<String,String>)MyArrList.get(position)).get("company_no").toString();
											gCompany = sname;
										}
										public void onNothingSelected(AdapterView<?> adapterView) {
											Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "Your Selected : Nothing", Toast.LENGTH_SHORT).show();
											return;
										}
									});
									for (int y = 0; y < spCompany.getCount(); y++) {
										String map2 = ((HashMap) spCompany.getItemAtPosition(y)).get("company_no").toString();
										if(map2.equals(gCompany)){
											spCompany.setSelection(y);
											break;
										}
									}

								}else{
									Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "! Data not found", Toast.LENGTH_LONG).show();
								}
							}
					}catch(JSONException e){
						Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}else if (intent.getAction().equals("OwnerTruck")){
					// Owner trucks replace whatever adapter spCompany held. The reselect loop
					// matches Truck_ID against gOwnerTruckID, which may come from the TruckOwner
					// extra.
					pdOwnerTruck.dismiss();
					try{
						JSONArray ownerTrucks = new JSONArray(intent.getStringExtra("data"));
						final ArrayList MyArrList = new ArrayList();
						for(int i=0; i<ownerTrucks.length(); i++) {
							JSONObject c;
							if (ownerTrucks.getJSONObject(i).getString("RESULT").equals("OK")) {
								c = ownerTrucks.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("Truck_ID", String.valueOf(c.getInt("Truck_ID")));
								map.put("Truck_Name", c.getString("Truck_Name"));
								MyArrList.add(map);
								SimpleAdapter sAdap;
								sAdap = new SimpleAdapter(com.dravonex.app.wms.register_weight_in_2.this, MyArrList, R.layout.custom_spiner,
										new String[]{"Truck_ID", "Truck_Name"}, new int[]{R.id.sp_id, R.id.sp_name});
								spCompany.setAdapter(sAdap);

								final AlertDialog.Builder alert = new AlertDialog.Builder(com.dravonex.app.wms.register_weight_in_2.this);
								spCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
										String sname = ((HashMap<String,String>)MyArrList.get(position)).get("Truck_ID").toString();
										gOwnerTruckID = sname;
										// Owner truck "2" shows the owner list and requests it
										// again on each such selection, and the OwnerList reply
										// fills spOwnerList. Any other owner hides that list, but
										// gOwnerListID keeps its last value.
										if(gOwnerTruckID.equals("2")){
											lbl_owner_truck.setVisibility(View.VISIBLE);
											spOwnerList.setVisibility(View.VISIBLE);

											String MyURL = "https://wms.scale.example/WS2/api/General/OwnerTruckList?BranchID="+Branch.BranchID;
											Intent iWS2 = new Intent(com.dravonex.app.wms.register_weight_in_2.this, WebServiceReturn.class);
											iWS2.putExtra("url", MyURL);
											iWS2.putExtra("returnCode", "OwnerList");
											startService(iWS2);

										}else{
											lbl_owner_truck.setVisibility(View.GONE);
											spOwnerList.setVisibility(View.GONE);
										}
									}
									public void onNothingSelected(AdapterView<?> adapterView) {
										Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "Your Selected : Nothing", Toast.LENGTH_SHORT).show();
										return;
									}
								});
								for (int y = 0; y < spCompany.getCount(); y++) {
									String map2 = ((HashMap) spCompany.getItemAtPosition(y)).get("Truck_ID").toString();
									if(map2.equals(gOwnerTruckID)){
										spCompany.setSelection(y);
										break;
									}
								}
							}else{
								Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "! Data not found", Toast.LENGTH_LONG).show();
							}
						}
				}catch(JSONException e){
					Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}else if (intent.getAction().equals("Store")){
				try{
					JSONArray stores = new JSONArray(intent.getStringExtra("data"));
					final ArrayList MyArrList = new ArrayList();
					for(int i=0; i<stores.length(); i++) {
						JSONObject c;
						if (stores.getJSONObject(i).getString("RESULT").equals("OK")) {
							c = stores.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							// store_id is read as a string, not an int, and goes into gStore
							// unchanged, so it is sent as the server wrote it.
							map.put("store_id", c.getString("store_id"));
							map.put("store_name", c.getString("store_name"));
							MyArrList.add(map);
							SimpleAdapter sAdap;
							sAdap = new SimpleAdapter(com.dravonex.app.wms.register_weight_in_2.this, MyArrList, R.layout.custom_spiner,
									new String[]{"store_id", "store_name"}, new int[]{R.id.sp_id, R.id.sp_name});
							spStore.setAdapter(sAdap);

							final AlertDialog.Builder alert = new AlertDialog.Builder(com.dravonex.app.wms.register_weight_in_2.this);
							spStore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									String sname = ((HashMap<String,String>)MyArrList.get(position)).get("store_id").toString();
									gStore = sname;
								}
								public void onNothingSelected(AdapterView<?> adapterView) {
									Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "Your Selected : Nothing", Toast.LENGTH_SHORT).show();
									return;
								}
							});
							for (int y = 0; y < spStore.getCount(); y++) {
								String map2 = ((HashMap) spStore.getItemAtPosition(y)).get("store_id").toString();
								if(map2.equals(gStore)){
									spStore.setSelection(y);
									break;
								}
							}

						}else{
							Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "! Data not found", Toast.LENGTH_LONG).show();
						}
					}
				}catch(JSONException e){
					Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

			}else if (intent.getAction().equals("OwnerList")){
				try{
					JSONArray ownerList = new JSONArray(intent.getStringExtra("data"));
					final ArrayList MyArrList = new ArrayList();
					for(int i=0; i<ownerList.length(); i++) {
						JSONObject c;
						if (ownerList.getJSONObject(i).getString("RESULT").equals("OK")) {
							c = ownerList.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							// axcode is kept as the selected owner ID and sent as AXTruckCode in
							// both register URLs.
							map.put("axcode", c.getString("axcode"));
							map.put("vendor_name", c.getString("vendor_name"));
							MyArrList.add(map);
							SimpleAdapter sAdap;
							sAdap = new SimpleAdapter(com.dravonex.app.wms.register_weight_in_2.this, MyArrList, R.layout.custom_spiner,
									new String[]{"axcode", "vendor_name"}, new int[]{R.id.sp_id, R.id.sp_name});
							spOwnerList.setAdapter(sAdap);

							final AlertDialog.Builder alert = new AlertDialog.Builder(com.dravonex.app.wms.register_weight_in_2.this);
							spOwnerList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									String sname = ((HashMap<String,String>)MyArrList.get(position)).get("axcode").toString();
									gOwnerListID = sname;
								}
								public void onNothingSelected(AdapterView<?> adapterView) {
									Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "Your Selected : Nothing", Toast.LENGTH_SHORT).show();
									return;
								}
							});
							for (int y = 0; y < spOwnerList.getCount(); y++) {
								String map2 = ((HashMap) spOwnerList.getItemAtPosition(y)).get("axcode").toString();
								if(map2.equals(gOwnerListID)){
									spOwnerList.setSelection(y);
									break;
								}
							}
						}else{
							Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "! Data not found", Toast.LENGTH_LONG).show();
						}
					}
				}catch(JSONException e){
					Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

			}else if (intent.getAction().equals("FullDriven")){
				pdFullDriven.dismiss();
				data = intent.getStringExtra("data");
				// An empty array means the plate is unknown. Otherwise only the first element is
				// used.
				if(data.equals("[]")){
					Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "No Data", Toast.LENGTH_LONG).show();
				}else{
					try {
						JSONArray myjson = new JSONArray(intent.getStringExtra("data"));

						String TruckType = myjson.getJSONObject(0).getString("truckType");
						String fDriven = myjson.getJSONObject(0).getString("Second_driven_no");
						String fProv = myjson.getJSONObject(0).getString("First_Driven_Prov");
						String fProvTail = myjson.getJSONObject(0).getString("Second_driven_prov");

						// The tail plate and tail province are filled only when the earlier record
						// has a second plate. Its "part1-part2" text is split like the plates in
						// onCreate, and a missing part leaves the fields unchanged.
						if(!fDriven.equals("")){
							try {
								String[] lastdriven = fDriven.split("-");
								String f1 = lastdriven[0];
								String f2 = lastdriven[1];
								Last_driven.setText(f1);
								Last_driven2.setText(f2);
							} catch (Exception ex) {
							}
							for (int ww = 0; ww < spTailProv.getCount(); ww++) {
								String map2 = ((HashMap) spTailProv.getItemAtPosition(ww)).get("ProvinceID").toString();
								if(map2.equals(fProvTail)){
									spTailProv.setSelection(ww);
									break;
								}
							}
						}

						for (int one = 0; one < spCarProv.getCount(); one++) {
							String map3 = ((HashMap) spCarProv.getItemAtPosition(one)).get("ProvinceID").toString();
							if(map3.equals(fProv)){
								spCarProv.setSelection(one);
								break;
							}
						}
						// When this changes the selection, spTruck's listener updates gTruckType
						// and gCheckTail and shows or hides the tail fields for the found type.
						for (int x = 0; x < spTruck.getCount(); x++) {
							String map4 = ((HashMap) spTruck.getItemAtPosition(x)).get("truck_typeid").toString();

							if(map4.equals(TruckType)){
								spTruck.setSelection(x);

								break;
							}
						}


					} catch(JSONException e){
						Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}else{
				Toast.makeText(com.dravonex.app.wms.register_weight_in_2.this, "Error", Toast.LENGTH_LONG).show();
			}
		}
	}
}
