/*
 * Fetches and lists queue registrations for the current branch between two chosen dates,
 * optionally filtered by driven number, and opens either the new-registration screen or the edit
 * screen for a tapped row. Tapping either date label shows a managed DatePickerDialog. Its
 * listener stores the chosen date in the year, month and day fields and rebuilds both the label
 * and the year-month-day query string. The search button shows a progress dialog and starts
 * WebServiceReturn with a URL and the reply action "QueueRegister". MyReceiver, registered for
 * that action in onCreate, dismisses the dialog and turns the JSON reply into list rows, while
 * Branch supplies the branch name, ids and the shared WebID.
 */
package com.dravonex.app.wms;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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

public class register_weight_in extends Activity implements OnClickListener{
    Button btBack,btsearch;
    EditText driven_no;
    ImageButton ImNewRegister;
    ListView lv;
    ProgressDialog pdData;
    /**
     * Count of rows whose RESULT is "OK" in the latest reply; it is reset to zero on every reply
     * and shown in TxtAmount.
     */
    int amount;
    TextView branchname;
    TextView TxtAmount;
    String msgWaitRegister;
    private TextView mDateDisplay,mDateDisplay2;
    private Button mPickDate,mPickDate2;
    /**
     * Fields without a 2 hold the from-date and fields with a 2 hold the to-date; month is the
     * 0-based Calendar index, so the label and query both add 1.
     */
    private  int myear,myear2;
    private  int mmonth,mmonth2;
    private int mday,mday2;
    /**
     * Query form is year-month-day with no zero padding: year Y, month index 2 and day 5 give
     * "Y-3-5". The label uses day-month-year with a trailing space instead.
     */
    String mDate,mDate2;
    /**
     * Dialog ids passed to showDialog by the two date labels and matched in onCreateDialog.
     */
    static final int DATE_PICKER_ID = 1111;
    static final int DATE_PICKER_ID2 = 1112;
    ImageButton search;
    // Broadcast intent receiver
    MyReceiver myReceiverObj;


    /**
     * From-date listener; it updates the stored fields, the label and mDate together so a later
     * search uses the picked value.
     */
    private OnDateSetListener pickerListener = new OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            myear = year;
            mmonth = month;
            mday = day;

            mDateDisplay.setText(new StringBuilder()
                    .append(mday).append("-")
                    .append((mmonth + 1)).append("-")
                    .append(myear).append(" "));

            String monthtext=String.valueOf(mmonth + 1);
            mDate = myear + "-" + monthtext + "-" + mday;

        }
    };
    /**
     * Same steps as pickerListener, applied to the to-date fields, mDateDisplay2 and mDate2.
     */
    private OnDateSetListener pickerListener2 = new OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            myear2 = year;
            mmonth2 = month;
            mday2 = day;

            mDateDisplay2.setText(new StringBuilder()
                    .append(mday2).append("-")
                    .append((mmonth2 + 1)).append("-")
                    .append(myear2).append(" "));

            String monthtext2=String.valueOf(mmonth2 + 1);
            mDate2 = myear2 + "-" + monthtext2 + "-" + mday2;

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_weight_in);

        btBack=(Button)findViewById(R.id.bnt_back);
        btBack.setOnClickListener(this);
        btsearch=(Button)findViewById(R.id.bt_search);
        driven_no=(EditText)findViewById(R.id.edit_driven);
        ImNewRegister=(ImageButton)findViewById(R.id.IbtRegister);
        lv = (ListView)findViewById(R.id.lv_register_list);

        btsearch.setOnClickListener(this);
        ImNewRegister.setOnClickListener(this);
        TxtAmount=(TextView)findViewById(R.id.txt_amount);
        msgWaitRegister= getResources().getString(R.string.msgWaitRegister);
        branchname=(TextView)findViewById(R.id.branch_name);
        branchname.setText(Branch.BranchName);
        mDateDisplay = (TextView)findViewById(R.id.txt_date_from);
        mDateDisplay2 = (TextView)findViewById(R.id.txt_date_to);

        // Keeps the keyboard closed when the screen opens, even though driven_no is an editable
        // field.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Registered once per instance here; the matching unregister is in onDestroy.
        myReceiverObj = new MyReceiver();
        IntentFilter filter = new IntentFilter("QueueRegister");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);

        // Both ends of the range start at today, so a search made before any pick covers a single
        // day.
        final Calendar c = Calendar.getInstance();
        myear = c.get(Calendar.YEAR); //Current Year
        mmonth = c.get(Calendar.MONTH); //Current Month
        mday = c.get(Calendar.DAY_OF_MONTH); //Current Day

        final Calendar c2 = Calendar.getInstance();
        myear2 = c2.get(Calendar.YEAR);
        mmonth2 = c2.get(Calendar.MONTH);
        mday2 = c2.get(Calendar.DAY_OF_MONTH);

        mDateDisplay.setText(new StringBuilder().append(mday).append("-")
                .append(mmonth + 1).append("-").append(myear).append(" "));
        String monthtext=String.valueOf(mmonth + 1);
        mDate = myear + "-" + monthtext + "-" + mday;

        mDateDisplay2.setText(new StringBuilder().append(mday2).append("-")
                .append(mmonth2 + 1).append("-").append(myear2).append(" "));
        String monthtext2=String.valueOf(mmonth2 + 1);
        mDate2 = myear2 + "-" + monthtext2 + "-" + mday2;


        mDateDisplay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_PICKER_ID);
            }
        });
        mDateDisplay2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_PICKER_ID2);
            }
        });
    }

    /**
     * The receiver stays registered from onCreate until here, so a reply that arrives while
     * paused is still handled and its progress dialog dismissed.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.IbtRegister:
                // Branch.WebID is static state shared with other screens; it is emptied before
                // register_weight_in_1 starts.
                Branch.WebID="";
                Intent i = new Intent(this ,register_weight_in_1.class);
                startActivity(i);
                break;
            case R.id.bnt_back:
                finish();
                break;
            case R.id.bt_search:
                // Rebuilds both query strings from the stored fields so the URL reflects the
                // latest picks.
                String monthtext=String.valueOf(mmonth + 1);
                String monthtext2=String.valueOf(mmonth2 + 1);

                mDate = myear + "-" + monthtext + "-" + mday;
                mDate2 = myear2 + "-" + monthtext2 + "-" + mday2;
                // search data
                pdData= ProgressDialog.show(register_weight_in.this,"Waiting",msgWaitRegister);
                Intent intent1 = new Intent(register_weight_in.this,WebServiceReturn.class);
                // driven_no text is URL-encoded, so spaces or query delimiters stay part of the
                // value.
                String drivenQuery = "";
                // If encoding throws, drivenQuery stays empty; an empty text field likewise sends
                // an empty driven_no parameter.
                try {
                    drivenQuery = URLEncoder.encode(driven_no.getText().toString(), "UTF-8");
                } catch (Exception e) {
                }
                // Dates go in as built above, without encoding; BranchID and EmpID come from the
                // static Branch fields.
                intent1.putExtra("url","https://wms.server.example/WS2/api/Queue/WebRegister?DateStart="+mDate+"&DateEnd="+mDate2+"&driven_no="+drivenQuery+"&BranchID="+Branch.BranchID+"&EmpID="+Branch.EmpID);
                // returnCode names the broadcast action the service replies with, and must match
                // the filter in onCreate.
                intent1.putExtra("returnCode","QueueRegister");
                startService(intent1);
                break;
        }
    }
    /**
     * The Activity caches managed dialogs, so this runs only on the first showDialog for each id,
     * and the picker opens at the stored values from that moment; unknown ids get null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_PICKER_ID:
                return new DatePickerDialog(this, pickerListener, myear, mmonth, mday);
            case DATE_PICKER_ID2:
                return new DatePickerDialog(this, pickerListener2, myear2, mmonth2, mday2);
        }
        return null;
    }
    /**
     * Handles the service reply; "Error" and "[]" are matched as exact strings before any JSON
     * parsing.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("QueueRegister")) {
                String result = intent.getStringExtra("data");
                pdData.dismiss();
                amount= 0;
                if(result.equals("Error")) {
                    Toast.makeText(register_weight_in.this, "Error", Toast.LENGTH_LONG).show();
                }else if(result.equals("[]")) {
                    Toast.makeText(register_weight_in.this, "No Data", Toast.LENGTH_LONG).show();
                    // clear listview
                    lv = (ListView)findViewById(R.id.lv_register_list);
                    // A null adapter empties the list left from an earlier search.
                    lv.setAdapter(null);

                }else {
                    try {
                        amount = 0;
                        // A missing key in any element throws JSONException, which stops the loop
                        // and leaves rows added so far on screen.
                        JSONArray jsonArray = new JSONArray(intent.getStringExtra("data"));
                        ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
                        // Example: for three elements with RESULT "OK", "OK" and "FAIL", amount
                        // ends at 2, two rows show and one "Data not found" toast appears.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.getJSONObject(i).getString("RESULT").equals("OK")) {
                                amount += 1;
                                JSONObject obj = jsonArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("AutoID", String.valueOf(obj.getInt("AutoID")));
                                map.put("No", obj.getString("No"));
                                map.put("DateRecord", obj.getString("DateRecord"));
                                map.put("DO", obj.getString("DO"));
                                map.put("queue_date", obj.getString("queue_date"));
                                map.put("queue_time", obj.getString("queue_time"));
                                map.put("truck_typename", obj.getString("truck_typename"));
                                map.put("Driven_no", obj.getString("Driven_no"));
                                map.put("ProductName", obj.getString("ProductName"));
                                map.put("Customer_Name", obj.getString("Customer_Name"));
                                map.put("Weight_no", obj.getString("Weight_no"));
                                map.put("aim_name", obj.getString("aim_name"));
                                map.put("CustomerTypeName", obj.getString("CustomerTypeName"));
                                map.put("receive_weightin", obj.getString("receive_weightin"));
                                map.put("receive_weightout", obj.getString("receive_weightout"));
                                map.put("receive_weightnet", obj.getString("receive_weightnet"));
                                map.put("receive_datein", obj.getString("receive_datein"));
                                map.put("receive_dateout", obj.getString("receive_dateout"));
                                MyArrList.add(map);
                                // The adapter is rebuilt over the whole list after each OK row, so
                                // after the loop it holds every OK row in array order.
                                SimpleAdapter mSchedule = new SimpleAdapter(register_weight_in.this, MyArrList, R.layout.queue_list,
                                        new String[]{"No", "DO", "queue_date", "Weight_no", "queue_time", "Driven_no", "Customer_Name",
                                                "ProductName", "receive_datein", "receive_dateout", "truck_typename", "aim_name",
                                                "receive_weightin", "receive_weightout", "receive_weightnet", "CustomerTypeName"},
                                        new int[]{R.id.txt_no, R.id.txt_do, R.id.txt_queue_date, R.id.txt_weight_no, R.id.txt_queue_time, R.id.txt_driven_no,
                                                R.id.txt_supplier_name, R.id.txt_product, R.id.txt_date_in, R.id.txt_date_out, R.id.txt_truck_type,
                                                R.id.txt_aim, R.id.txt_sum_in, R.id.txt_sum_out, R.id.txt_sum_net, R.id.txt_sup_type});
                                lv = (ListView) findViewById(R.id.lv_register_list);
                                lv.setAdapter(mSchedule);
                                // only rows still waiting for weigh-in can be edited
                                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // position indexes MyArrList, which holds only OK rows in
                                        // adapter order, so the map matches the tapped row.
                                        String Weight_no = MyArrList.get(position).get("Weight_no");
                                        String DateIn = MyArrList.get(position).get("receive_datein");
                                        // AutoID is passed as WebID to edit_weight_in; any other
                                        // pair of these two values ignores the tap.
                                        if (Weight_no.equals("-") && DateIn.equals("Waiting")) {
                                            String WebID=MyArrList.get(position).get("AutoID");
                                            Intent intent = new Intent(register_weight_in.this,edit_weight_in.class);
                                            intent.putExtra("WebID",WebID);
                                            startActivity(intent);
                                        }
                                    }
                                });
                                // Set after each OK row, so the label ends at the final count.
                                TxtAmount.setText(String.valueOf(amount));
                            } else {
                                Toast.makeText(register_weight_in.this, "! Data not found", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(register_weight_in.this, "! Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
