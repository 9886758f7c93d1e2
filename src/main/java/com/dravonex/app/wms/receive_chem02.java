/*
 * Second step of receiving a purchase-order chemical item. It shows values already held in the
 * shared session object and collects a delivery order number, a weight, an optional density and a
 * receipt date, then writes them back into session before opening ProductCheckPoint. When
 * session.PLANT is set, onCreate starts the WebServiceReturn service, and MyReceiver fills the
 * storage spinner from the "STORAGE" reply, which sets gStorageID. Which inputs are shown and
 * which are required depend on session.GR_TYPE, session.PO_UNIT and the group code in
 * session.MAT_CODE, and onCreate and onClick test these in the same way.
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
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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

public class receive_chem02 extends Activity implements View.OnClickListener {
	
	TextView tVendorName, tItemNo, tProductName, tPO, tPlant, tRemainWeight, tUnit, tUnit2,tStoreg;
	EditText eDO, eWeight;
    MyReceiver myReceiverObj;
    EditText eDensity;

    String msgWaitData, msgCheckWeight, msgTitleQuantity, msgConfirmQuantity, msgCheckDO, msgCheckDensity;
    
    String msgCheckGR_Type;
    
    Button btNext, btBack,btBack2;

    ProgressDialog pdData;
    Spinner spStoreg;
    /**
     * Storage ID of the selected spinner row. It stays empty when no plant is set or the reply is
     * "[]", and in that case onClick leaves session.LGORT as it was.
     */
    String gStorageID="";

    /**
     * Receipt date as year-month-day with no zero padding, kept in step with the picker and copied
     * into session.mDate by onClick.
     */
    String mDate;
    
    TextView tUnitDensity, tDensity;

    private int myear;
    private int mmonth;
    private int mday;
    
    private TextView mDateDisplay;
    
    int WeightDiff;
    
    /**
     * Id passed to showDialog, which onCreateDialog matches to build the date picker.
     */
    static final int DATE_PICKER_ID = 1111;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_chem02);
		
		mDateDisplay = (TextView) findViewById(R.id.txt_date_in);

        msgWaitData = this.getResources().getString(R.string.msgWaitData);
        
        msgCheckWeight = this.getResources().getString(R.string.msgCheckWeight);
        msgCheckDO = this.getResources().getString(R.string.msgCheckDO);
        
        msgTitleQuantity = this.getResources().getString(R.string.msgTitleQuantity);
        msgConfirmQuantity = this.getResources().getString(R.string.msgConfirmQuantity);
        
        msgCheckDensity = this.getResources().getString(R.string.msgCheckDensity);
        
        msgCheckGR_Type = this.getResources().getString(R.string.msgCheckGR_Type);
        
		tVendorName = (TextView)findViewById(R.id.txt_vendor_name);		
		tItemNo = (TextView)findViewById(R.id.txt_item);
		
		tProductName = (TextView)findViewById(R.id.txt_product_name);
		tPlant = (TextView)findViewById(R.id.txt_plant);
		tUnit = (TextView)findViewById(R.id.txt_unit);
		tUnit2 = (TextView)findViewById(R.id.txt_unit2);
		tPO = (TextView)findViewById(R.id.txt_PO);
		tRemainWeight = (TextView)findViewById(R.id.remain_weight);
				
		eDO = (EditText)findViewById(R.id.edit_DO);
		eWeight = (EditText) findViewById(R.id.edit_weight);
		tUnitDensity = (TextView)findViewById(R.id.lbl_Density);
		tDensity = (TextView)findViewById(R.id.txt_unit_density);
		eDensity = (EditText) findViewById(R.id.edit_density);
		
		tStoreg = (TextView)findViewById(R.id.txt_storage);
		spStoreg = (Spinner)findViewById(R.id.sp_storage);
		
		final TextView tPlant1 = (TextView)findViewById(R.id.txt_plant1);
		final TextView tWeightLabel = (TextView) findViewById(R.id.textViewWeight);
		
		btNext = (Button)findViewById(R.id.bnt_next);
		btBack = (Button)findViewById(R.id.bnt_back);
		btBack2 = (Button)findViewById(R.id.bnt_back2);
		
		btNext.setOnClickListener(this);
		btBack.setOnClickListener(this);
        btBack2.setOnClickListener(this);


        final Calendar c = Calendar.getInstance();
        myear = c.get(Calendar.YEAR);
        mmonth = c.get(Calendar.MONTH);
        mday = c.get(Calendar.DAY_OF_MONTH);

        // The display uses day-month-year while mDate uses year-month-day. Both add 1 because
        // Calendar.MONTH counts from 0, so January, value 0, is shown as 1.
        mDateDisplay.setText(mday + "-" + (mmonth + 1) + "-" + myear + " ");

        mDate = myear + "-" + (mmonth + 1) + "-" + mday;

		//Load Data
		tVendorName.setText(session.VEND_DESC);
		tItemNo.setText(session.PO_ITEM);
		tUnit.setText(session.PO_UNIT);
        Log.d("PRODUCT",session.MAT_CODE.toString());

        // For unit M3 the weight field is labelled KG and the PO unit moves to the second label.
        // Any other unit appears in both labels.
        if (session.PO_UNIT.equals("M3")){
            tUnit.setText("KG");
            tUnit2.setText(session.PO_UNIT);
        } else {
            tUnit.setText(session.PO_UNIT);
            tUnit2.setText(session.PO_UNIT);
        }

		tRemainWeight.setText(session.REMAIN_QTY);
		
		tProductName.setText(session.MAT_DESC);
		tPO.setText(session.PO_NO);
		
		tPlant.setVisibility(View.GONE);
        tPlant1.setVisibility(View.GONE);
		
		// The storage list is requested only when a plant is set. The reply arrives later through
		// MyReceiver, which dismisses pdData.
		if(session.PLANT!="" && session.PLANT!=null)
		{
            tStoreg.setVisibility(View.VISIBLE);
            spStoreg.setVisibility(View.VISIBLE);

            Intent msgIntent = new Intent(this, WebServiceReturn.class);
            pdData = ProgressDialog.show(this, "Waiting", msgWaitData);
            msgIntent.putExtra("url", "https://portal.example/WS2/api/Chemical/GetStorage?PlantNo="+session.PLANT);
            msgIntent.putExtra("returnCode", "STORAGE");
            startService(msgIntent);
		}
		else
		{
			tStoreg.setVisibility(View.GONE);
	        spStoreg.setVisibility(View.GONE);
		}
		
		myReceiverObj = new MyReceiver();
		// Listens for local broadcasts with the "STORAGE" action, the reply that fills the storage
		// spinner.
		IntentFilter iFilter = new IntentFilter("STORAGE");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, iFilter);
		
		// Density inputs appear for group 612000000000 only with unit L, and for 611000000000 or
		// 610000000000 under any unit. The latter two also get a g/mL label. The group is taken
		// from MAT_CODE indexes 6 through 17, so MAT_CODE must hold at least 18 characters or
		// substring throws.
		if((session.PO_UNIT.equals("L") && session.MAT_CODE.substring(6, 18).equals("612000000000")) ||
        		session.MAT_CODE.substring(6, 18).equals("611000000000") ||
        		session.MAT_CODE.substring(6, 18).equals("610000000000"))
        {
        	tUnitDensity.setVisibility(View.VISIBLE);
            tDensity.setVisibility(View.VISIBLE);
            eDensity.setVisibility(View.VISIBLE);
            
            if(session.MAT_CODE.substring(6, 18).equals("611000000000") ||
            		session.MAT_CODE.substring(6, 18).equals("610000000000"))
            {
            	tDensity.setText("g/mL");
            }
        }
        else
        {
        	tUnitDensity.setVisibility(View.GONE);
            tDensity.setVisibility(View.GONE);
            eDensity.setVisibility(View.GONE);
        }
		
		// GR_TYPE "A" hides the weight entry. onClick requires a weight only for "S", so with "A"
		// session.Weight gets whatever the hidden field holds, normally empty.
		if(session.GR_TYPE.equals("A"))
        {
            tUnit.setVisibility(View.GONE);
            eWeight.setVisibility(View.GONE);
            tWeightLabel.setVisibility(View.GONE);
        }
        else
        {
        	tUnit.setVisibility(View.VISIBLE);
            eWeight.setVisibility(View.VISIBLE);
            tWeightLabel.setVisibility(View.VISIBLE);
        }
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		mDateDisplay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The Activity builds this dialog once through onCreateDialog and reuses it
                // afterwards, so a reopened picker keeps the last chosen date.
                showDialog(DATE_PICKER_ID);

            }
        });
	}

	@Override
	public void onClick(View v) {
		// Next shows only the first failing check, in this order: GR type set, DO entered, weight
		// present for "S", then density present for unit L with one of the three groups.
		switch (v.getId()) {
			case R.id.bnt_next:
                if(session.GR_TYPE.equals(""))
                {
                    Toast.makeText(this, msgCheckGR_Type, Toast.LENGTH_LONG).show();
                }
                else if(eDO.getText().toString().equals(""))
                {
                    Toast.makeText(this, msgCheckDO, Toast.LENGTH_LONG).show();
                }
                else if(eWeight.getText().toString().equals("") && session.GR_TYPE.equals("S"))
                {
                    Toast.makeText(this, msgCheckWeight, Toast.LENGTH_LONG).show();
                }
                else if(session.PO_UNIT.equals("L") && session.MAT_CODE.substring(6, 18).equals("612000000000") && eDensity.getText().toString().equals(""))
                {
                    Toast.makeText(this, msgCheckDensity, Toast.LENGTH_LONG).show();
                }
                else if(session.PO_UNIT.equals("L") &&
                        (session.MAT_CODE.substring(6, 18).equals("611000000000") ||
                        session.MAT_CODE.substring(6, 18).equals("610000000000")) && eDensity.getText().toString().equals(""))
                {
                    Toast.makeText(this, msgCheckDensity, Toast.LENGTH_LONG).show();
                }
                else
                {
                    // Both branches store DO, weight, date and storage in session and then open
                    // ProductCheckPoint. Only "S" also stores product_name, and it keeps density
                    // only for unit L.
                    if(session.GR_TYPE.equals("S"))
                    {
                        // An empty gStorageID keeps any session.LGORT already set, the same value
                        // the receiver preselects in the spinner.
                        if(gStorageID != "")
                        {
                            session.LGORT = gStorageID;
                        }

                        session.DO = eDO.getText().toString();
                        session.Weight = eWeight.getText().toString();
                        session.product_name = tProductName.getText().toString();
                        session.mDate = mDate;

                        if(session.PO_UNIT.equals("L") &&
                                session.MAT_CODE.substring(6, 18).equals("612000000000")) {
                            session.Density = eDensity.getText().toString();
                        } else if (session.PO_UNIT.equals("L") &&
                                (session.MAT_CODE.substring(6, 18).equals("611000000000") ||
                                session.MAT_CODE.substring(6, 18).equals("610000000000"))) {
                            session.Density = eDensity.getText().toString();
                        }

                        // This activity stays on the back stack, so returning from
                        // ProductCheckPoint shows the entered values again.
                        Intent i = new Intent(receive_chem02.this, ProductCheckPoint.class);
                        startActivity(i);
                    }
                    else
                    {
                        session.DO = eDO.getText().toString();
                        session.Weight = eWeight.getText().toString();
                        session.mDate = mDate;

                        if(gStorageID != "")
                        {
                            session.LGORT = gStorageID;
                        }

                        // In the non-"S" branch, density is saved whenever it is shown: groups
                        // 611000000000 and 610000000000 under any unit, 612000000000 with unit L.
                        if((session.PO_UNIT.equals("L") &&
                                session.MAT_CODE.substring(6, 18).equals("612000000000")) ||
                                session.MAT_CODE.substring(6, 18).equals("611000000000") ||
                                session.MAT_CODE.substring(6, 18).equals("610000000000"))
                        {
                            session.Density = eDensity.getText().toString();
                        }

                        Intent i = new Intent(receive_chem02.this, ProductCheckPoint.class);
                        startActivity(i);
                    }
                }
                break;
			// Both back buttons just close this screen and return to the previous activity.
			case R.id.bnt_back2:
				finish();
				break;
			case R.id.bnt_back:
				finish();
				break;
		}
		
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_PICKER_ID:
                // Opens on the current myear, mmonth and mday, which are today's date on first
                // use.
                DatePickerDialog ddpp = new DatePickerDialog(this, pickerListener, myear, mmonth, mday);
                return ddpp;
        }
        return null;
    }

    /**
     * Updates both the visible text and mDate, the value onClick copies into session.mDate.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
        	myear = selectedYear;
            mmonth = selectedMonth;
            mday = selectedDay;
            
            // Show selected date 
            mDateDisplay.setText(new StringBuilder().append(mday)
                    .append("-").append(mmonth + 1).append("-").append(myear)
                    .append(" "));

            mDate = myear + "-" + (mmonth + 1) + "-" + mday;
        }
    };
    
    /**
     * The receiver is registered from onCreate until onDestroy, so a "STORAGE" reply that arrives
     * while the screen is paused still fills the picker and dismisses pdData.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
        super.onDestroy();
    }

    /**
     * Turns the storage JSON reply into spinner rows. The "data" extra must be present. Exactly
     * "[]" hides the storage controls. Otherwise each element whose RESULT is "OK" adds a row and
     * every other element shows a "Data not found" toast.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context mContext, Intent mIntent) {

            if(mIntent.getAction().equals("STORAGE")) {
                // Closes the progress dialog opened when the request was sent.
                pdData.dismiss();
                
                if(mIntent.getStringExtra("data").equals("[]"))
                {
                	tStoreg.setVisibility(View.GONE);
                	spStoreg.setVisibility(View.GONE);
                }
                else
                {
                	try {

                        // Each element is read for RESULT, StorageID and Description. A missing
                        // key raises JSONException and ends the loop.
                        JSONArray jarr = new JSONArray(mIntent.getStringExtra("data"));

                        final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();

                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject jsonobject = jarr.getJSONObject(i);

                            String result = jsonobject.getString("RESULT");

                            if(result.equals("OK"))
                            {
                                jsonobject = jarr.getJSONObject(i);

                                HashMap<String, String> map = new HashMap<String, String>();

                                map.put("StorageID", jsonobject.getString("StorageID"));
                                map.put("Description", jsonobject.getString("Description"));

                                MyArrList.add(map);

                                // The adapter and listener are rebuilt after every OK row, so the
                                // spinner always holds the rows added so far. For example, three
                                // OK rows set the adapter three times, and the last adapter holds
                                // all three rows.
                                SimpleAdapter sAdap;
                                sAdap = new SimpleAdapter(receive_chem02.this, MyArrList, R.layout.custom_spiner_small,
                                        new String[] {"StorageID", "Description"}, new int[] {R.id.sp_id,R.id.sp_name});

                                spStoreg.setAdapter(sAdap);

                                AlertDialog.Builder builder = new AlertDialog.Builder(receive_chem02.this);

                                spStoreg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // The position indexes MyArrList directly because the
                                        // adapter was built from that list in the same order.
                                        HashMap<String, String> obj = MyArrList.get(position);

                                        // The spinner also reports its initial selection here, so
                                        // gStorageID becomes the first row's ID, or the
                                        // preselected one, without any user touch.
                                        gStorageID  = obj.get("StorageID").toString();
                                        Log.d("Result", String.valueOf(gStorageID));
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });

                                // Preselects the row whose StorageID equals session.LGORT, for
                                // example a storage saved on an earlier pass. If no row matches,
                                // the first row stays selected.
                                for (int j = 0; j < spStoreg.getCount(); j++){
                                    HashMap<String, String> obj = (HashMap<String, String>) spStoreg.getItemAtPosition(j);
                                    if (obj.get("StorageID").equals(session.LGORT)){
                                        spStoreg.setSelection(j);
                                        break;
                                    }
                                }
                            } else {
                                Toast.makeText(receive_chem02.this, "! Data not found", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        // Rows added before the failing element stay in the spinner. The error
                        // text is shown to the user.
                        Toast.makeText(receive_chem02.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
