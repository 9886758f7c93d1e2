/*
 * Lets the user filter weighing records by a start and end date, product type, product, aim,
 * customer and truck number, then shows the matching rows with totals and opens select_camera for
 * a tapped row. onCreate sets both dates to today and starts WSProductType plus three
 * WebServiceReturn requests, each behind its own progress dialog. It then registers one MyReceiver
 * for seven local broadcast actions. MyReceiver dispatches on the action: each list reply rebuilds
 * a spinner whose listener writes the chosen id into gProductType, gProduct, gInorder or
 * gCustomer, and choosing a type requests that type's products again. The search button combines
 * those fields, the two dates and the encoded truck number into a detail query and a sum query,
 * and their replies fill the ListView and the four total views.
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
import android.view.WindowManager;
import android.widget.AdapterView;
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
 * Acts as its own click listener for the back and search buttons. The rest of its state is the
 * views, the two dates kept as separate year, zero-based month and day fields, the four chosen
 * filter ids, and one progress dialog per pending request.
 */
public class weight_search_picture extends Activity implements View.OnClickListener {
    ListView lv;
    EditText editTruckno;
    Spinner spinner, spinnerPro, spinnerAim, spinnerCus;
    Button btBack, btSearch;
    TextView branchname, weightAmount, weightIn, weightOut, weightNet;
    static int gProductID = 0;

    /**
     * Each holds the id string of the selected row in the matching spinner. gProductType starts as
     * "0" from onCreate, while the other three stay null until their spinner reports a selection.
     * All four are concatenated directly into the search query.
     */
    String gProductType, gProduct, gInorder, gCustomer;

    //Date
    private int myear, mmonth, mday;
    private TextView mDateDisplay;
    private Button mPickDate;
    /**
     * Ids passed to showDialog for the two pickers; onCreateDialog switches on them, so the two
     * values must stay distinct.
     */
    static final int DATE_PICKER_ID = 1111; // Date picker ID

    /**
     * Same layout as the start-date fields, but for the end of the range.
     */
    private int myear2, mmonth2, mday2;
    private TextView mDateDisplay2;
    private Button mPickDate2;
    static final int DATE_PICKER_ID2 = 1112; // Date picker ID

    /**
     * Filled on each search as year-month-day with a one-based month and no zero padding, so a
     * month index of 2 and day 5 give a string ending in -3-5.
     */
    String mDate, mDate2;

    //ProgressDialog
    ProgressDialog pdType, pdProduct, pdAim, pdCus, pdData;
    /**
     * One receiver instance serves every action, and onDestroy must unregister this same object.
     */
    MyReceiver myReceiverObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_search_picture);

        editTruckno = (EditText) findViewById(R.id.edit_truck_input);

        branchname = (TextView) findViewById(R.id.branch_name);
        // Branch fields are read statically; BranchID and EmpID also go into every request URL
        // below.
        branchname.setText(Branch.BranchName);

        // Keeps the soft keyboard hidden when the screen opens, even though the truck number field
        // can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        spinner = (Spinner) findViewById(R.id.sp_product_type);
        spinnerPro = (Spinner) findViewById(R.id.sp_product);
        spinnerAim = (Spinner) findViewById(R.id.sp_aim);
        spinnerCus = (Spinner) findViewById(R.id.sp_cus);

        btBack = (Button) findViewById(R.id.bnt_back);
        btBack.setOnClickListener(this);

        //Sum
        weightAmount = (TextView) findViewById(R.id.txt_sum_amount);
        weightIn = (TextView) findViewById(R.id.txt_sum_in_foot);
        weightOut = (TextView) findViewById(R.id.txt_sum_out_foot);
        weightNet = (TextView) findViewById(R.id.txt_sum_net_foot);

        //search data
        btSearch = (Button) findViewById(R.id.bt_search);
        btSearch.setOnClickListener(this);
        //Date default
        // capture our View elements
            mDateDisplay = (TextView) findViewById(R.id.dateDisplay);
            mPickDate = (Button) findViewById(R.id.pickDate);

                    //date now.
                    Calendar dateNow = Calendar.getInstance();
                    // Calendar months are zero-based and DatePickerDialog uses the same
                    // convention, so mmonth is stored unshifted and passed to the picker as is;
                    // only display and query add one.
                    myear = dateNow.get(Calendar.YEAR);
                    mmonth = dateNow.get(Calendar.MONTH);
                    mday = dateNow.get(Calendar.DAY_OF_MONTH);
                    // Display order is day-month-year with a trailing space, so day 5 and month
                    // index 2 show as 5-3-<year>; the search query uses year-month-day instead.
                    mDateDisplay.setText(new StringBuilder().append(mday).append("-")
                            .append(mmonth + 1).append("-").append(myear).append(" "));

            // add a click listener to the button
            mPickDate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // showDialog calls onCreateDialog only the first time for an id and reuses
                    // that dialog afterwards, so the picker is seeded with today's date once and
                    // then keeps its own last value.
                    showDialog(DATE_PICKER_ID);
                }
            });

        //Date 2
        // capture our View elements
        mDateDisplay2 = (TextView) findViewById(R.id.dateDisplay2);
        mPickDate2 = (Button) findViewById(R.id.pickDate2);

        //date now.
        Calendar dateNow2 = Calendar.getInstance();
        myear2 = dateNow2.get(Calendar.YEAR);
        // Same as the start date, so an untouched search sends the same day as both DateStart and
        // DateEnd.
        mmonth2 = dateNow2.get(Calendar.MONTH);
        mday2 = dateNow2.get(Calendar.DAY_OF_MONTH);
        mDateDisplay2.setText(new StringBuilder().append(mday2).append("-")
                .append(mmonth2 + 1).append("-").append(myear2).append(" "));

        // add a click listener to the button
        mPickDate2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DATE_PICKER_ID2);
            }
        });

        // Four progress dialogs are opened in a row, one per startup request. Each is dismissed
        // only by the receiver branch for its own action; pdType is dismissed by the PTFINISH
        // branch.
        pdType = ProgressDialog.show(this, "Waiting", "Loading ...");
        startService(new Intent(this, WSProductType.class));
        // gProductType is still null on a fresh instance, so "0" is in place before the product
        // request below builds its type_id; a later type selection replaces it.
        if (gProductType == null) {
            gProductType = "0";
        }

        //get Customer
        pdCus = ProgressDialog.show(this, "Waiting", "Loading Customer ...");
        Intent cusIntent = new Intent(this, WebServiceReturn.class);
        // The returnCode string equals the "Customer" action the receiver registers for below,
        // which is the branch that fills spinnerCus.
        cusIntent.putExtra("url",  "https://server.example/WS2/api/" + "General/CustomerID?" +
                "BranchID=" + Branch.BranchID +
                "&EmpID=" + Branch.EmpID);
        cusIntent.putExtra("returnCode", "Customer");
        startService(cusIntent);

        //get Product
        pdProduct = ProgressDialog.show(this, "Waiting", "Loading Product ...");
        Intent productIntent = new Intent(this, WebServiceReturn.class);
        // Sent with type_id "0" before any type has been chosen; the type spinner's listener sends
        // the same request again with the chosen type.
        productIntent.putExtra("url",  "https://server.example/WS2/api/" + "General/Product?" +
                "type_id=" + gProductType +
                "&BranchID=" + Branch.BranchID +
                "&EmpID=" + Branch.EmpID);
        productIntent.putExtra("returnCode", "Product");
        startService(productIntent);

        //In Order (เป้าหมาย)
        pdAim = ProgressDialog.show(this, "Waiting", "Loading ...");
        Intent aimIntent = new Intent(this, WebServiceReturn.class);
        // returnCode is InOrders, the same string as the action whose branch fills spinnerAim.
        aimIntent.putExtra("url",  "https://server.example/WS2/api/" + "General/Inorder?" +
                "BranchID=" + Branch.BranchID +
                "&EmpID=" + Branch.EmpID);
        aimIntent.putExtra("returnCode", "InOrders");
        startService(aimIntent);


        // The receiver is registered here and stays until onDestroy, so replies that arrive while
        // the screen is paused still reach it.
        myReceiverObj = new MyReceiver();
        //Filter for ProductType
        IntentFilter intentFilter = new IntentFilter("PTFINISH");
        // Each filter names one action, and onReceive compares getAction() with the same strings,
        // so a new action needs both a filter here and a branch in the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, intentFilter);
        //Filter for Product
        IntentFilter intentFilter2 = new IntentFilter("Product");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, intentFilter2);
        //Filter for Inorders
        IntentFilter intentFilter3 = new IntentFilter("InOrders");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, intentFilter3);
        //Filter for Customer
        IntentFilter intentFilter4 = new IntentFilter("Customer");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, intentFilter4);
        //Filter for ReturnData
        IntentFilter intentFilter5 = new IntentFilter("ReturnData");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, intentFilter5);
        //Filter for sumNetData
        IntentFilter intentFilter6 = new IntentFilter("sumNetData");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, intentFilter6);
        //Filter for WDFINISH
        IntentFilter intentFilter7 = new IntentFilter("WDFINISH");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, intentFilter7);
    }

    @Override
    protected void onDestroy() {
        // A single unregister removes the receiver from every filter registered in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_weight_search_data, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Both btBack and btSearch route here, so the switch on view id decides between closing
        // the screen and running a search.
        switch (v.getId()) {
            case R.id.bnt_back:
                finish();
                break;
            case R.id.bt_search:

                //get date to string
                int realMonth = mmonth + 1;
                int realMonth2 = mmonth2 + 1;
                // Builds year-month-day from the picker fields, so month index 11 and day 3 give
                // <year>-12-3; the values are not zero-padded.
                mDate = myear + "-" + realMonth + "-" + mday;
                mDate2 = myear2 + "-" + realMonth2 + "-" + mday2;

                // The truck number is read at click time and URL-encoded before it goes into the
                // query.
                EditText edit = (EditText) findViewById(R.id.edit_truck_input);
                // URLEncoder turns spaces into + and reserved characters into percent escapes; an
                // empty field encodes to an empty string, and the empty default stays only if the
                // catch runs.
                String truckNo = "";
                try {
                    truckNo = URLEncoder.encode(edit.getText().toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // A single pdData covers the whole search; only the ReturnData branch dismisses
                // it, not the sum reply.
                pdData = ProgressDialog.show(this, "Waiting", "Loading data...");
                // The same Intent object carries both requests. After the first startService,
                // putExtra overwrites url and returnCode with the sum query, so both extras must
                // be replaced before the second call.
                Intent dataIntent = new Intent(this, WebServiceReturn.class);
                // The detail and sum URLs share every parameter and differ only in the endpoint
                // path, so a filter added to one belongs in the other as well.
                dataIntent.putExtra("url", "https://server.example/WS2/api/" + "getWeight/weight_details?" +
                        "DateStart=" + mDate +
                        "&DateEnd=" + mDate2 +
                        "&type_id=" + gProductType +
                        "&ProductID=" + gProduct +
                        "&aim_no=" + gInorder +
                        "&truckno=" + truckNo +
                        "&supplierid=" + gCustomer +
                        "&BranchID=" + Branch.BranchID +
                        "&EmpID=" + Branch.EmpID) ;
                // ReturnData matches the receiver branch that rebuilds the weight ListView.
                dataIntent.putExtra("returnCode", "ReturnData");
                startService(dataIntent);

                //Sum Data
                dataIntent.putExtra("url", "https://server.example/WS2/api/" + "getWeight/SumWeightNet?" +
                        "DateStart=" + mDate +
                        "&DateEnd=" + mDate2 +
                        "&type_id=" + gProductType +
                        "&ProductID=" + gProduct +
                        "&aim_no=" + gInorder +
                        "&truckno=" + truckNo +
                        "&supplierid=" + gCustomer +
                        "&BranchID=" + Branch.BranchID +
                        "&EmpID=" + Branch.EmpID) ;
                // sumNetData matches the branch that writes the four total views.
                dataIntent.putExtra("returnCode", "sumNetData");
                startService(dataIntent);

                break;
        }
    }

    //Date

    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            // Stores the picker's zero-based month back into mmonth, so the +1 shift in display
            // and query stays correct; the search reads these fields only when it is clicked.
            myear = selectedYear;
            mmonth = selectedMonth;
            mday = selectedDay;
            mDateDisplay.setText(new StringBuilder().append(mday).append("-")
                    .append(mmonth + 1).append("-").append(myear).append(" "));

        }
    };

    //date 2
    private DatePickerDialog.OnDateSetListener pickerListener2 = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            // Same as the start-date listener, but for the end-of-range fields and display.
            myear2 = selectedYear;
            mmonth2 = selectedMonth;
            mday2 = selectedDay;
            mDateDisplay2.setText(new StringBuilder().append(mday2).append("-")
                    .append(mmonth2 + 1).append("-").append(myear2).append(" "));

        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds a picker seeded with the stored fields for the given id; any other id returns
        // null.
        switch (id) {
            case DATE_PICKER_ID:

                // open datepicker dialog.
                // set date picker for current date
                // add pickerListener listner to date picker
                return new DatePickerDialog(this, pickerListener, myear,
                        mmonth, mday);

            case DATE_PICKER_ID2:

                return new DatePickerDialog(this, pickerListener2, myear2,
                        mmonth2, mday2);
        }
        return null;
    }

    //Receiver
    private class MyReceiver extends BroadcastReceiver {
        /**
         * Compares the action with each registered name in turn. Every list branch parses the data
         * extra as a JSON array and turns each row into a map, and a row whose RESULT is not OK
         * produces a toast instead of an entry.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("PTFINISH")){
                // Dismissed before parsing, so the dialog closes even when the data is not valid
                // JSON.
                pdType.dismiss();
                try {
                    JSONArray jsonArray = new JSONArray(intent.getStringExtra("data"));
                    // Declared final so the selection listener can read it. The adapter shows this
                    // same list, so a spinner position is also an index into it.
                    final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();

                    //set Type
                    for(int i=0; i < jsonArray.length(); i++){
                        // A row without a RESULT key throws JSONException, which exits the loop
                        // into the catch and keeps the rows already added. A row whose RESULT is
                        // not OK shows one toast and is skipped.
                        if(jsonArray.getJSONObject(i).getString("RESULT").equals("OK")){
                            JSONObject jsb = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();

                            // getInt requires Type_ID to be numeric. It is stored as a string
                            // because SimpleAdapter binds text and gProductType is later
                            // concatenated into URLs.
                            map.put("Type_ID", String.valueOf(jsb.getInt("Type_ID")));
                            map.put("type_name", jsb.getString("type_name"));

                            MyArrList.add(map);

                            // The adapter is rebuilt after each OK row over the same growing list.
                            // Three OK rows therefore create three adapters, and the last one
                            // lists all three in reply order.
                            SimpleAdapter simpleAdapter = new SimpleAdapter(weight_search_picture.this, MyArrList, R.layout.dropdownlist,
                                    new String[] {"Type_ID", "type_name"}, new int[] {R.id.Type_ID, R.id.Type_Name});
                            spinner.setAdapter(simpleAdapter);

                            AlertDialog.Builder builder = new AlertDialog.Builder(weight_search_picture.this);

                            // Setting a listener on each pass replaces the previous one; the last
                            // one stays, and it reads the full list by position.
                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    String Type_ID = MyArrList.get(position).get("Type_ID").toString();
                                    String Type_Name = MyArrList.get(position).get("type_name").toString();
                                    // Choosing a type updates the filter and requests that type's
                                    // products without showing pdProduct; the Product branch then
                                    // clears the old product adapter and gProduct.
                                    gProductType = Type_ID;

                                    //get Product when set Type
                                    Intent productIntent = new Intent(weight_search_picture.this, WebServiceReturn.class);
                                    productIntent.putExtra("url",  "https://server.example/WS2/api/" + "General/Product?" +
                                            "type_id=" + gProductType +
                                            "&BranchID=" + Branch.BranchID +
                                            "&EmpID=" + Branch.EmpID);
                                    productIntent.putExtra("returnCode", "Product");
                                    startService(productIntent);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                    // Only informs the user; gProductType keeps its last value.
                                    Toast.makeText(weight_search_picture.this, "Your Selected : " + "Nothing",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }else {
                            Toast.makeText(weight_search_picture.this, "! Data not found", Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (JSONException e) {
                    Toast.makeText(weight_search_picture.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }else if(intent.getAction().equals("Product")){
                // Also reached after the type listener's request, and by then pdProduct was
                // already dismissed by the first reply.
                pdProduct.dismiss();
                // The last type's products and choice go first, so a type without products keeps
                // none of them.
                spinnerPro.setAdapter(null);
                gProduct = null;
                try {
                    JSONArray jsonArray = new JSONArray(intent.getStringExtra("data"));
                    final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();

                    //set Product
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (jsonArray.getJSONObject(i).getString("RESULT").equals("OK")) {
                            JSONObject jsb = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();

                            // Product_ID must be numeric for getInt. The same two-key map shape as
                            // the type list lets the shared dropdownlist layout bind it to the
                            // Type_ID and Type_Name views.
                            map.put("Product_ID", String.valueOf(jsb.getInt("Product_ID")));
                            map.put("ProductName", jsb.getString("ProductName"));

                            MyArrList.add(map);

                            SimpleAdapter simpleAdapter = new SimpleAdapter(weight_search_picture.this, MyArrList, R.layout.dropdownlist,
                                    new String[]{"Product_ID", "ProductName"}, new int[]{R.id.Type_ID, R.id.Type_Name});
                            spinnerPro.setAdapter(simpleAdapter);

                            AlertDialog.Builder builder = new AlertDialog.Builder(weight_search_picture.this);

                            spinnerPro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    String Product_ID = MyArrList.get(position).get("Product_ID").toString();
                                    String ProductName = MyArrList.get(position).get("ProductName").toString();
                                    // gProduct takes the id at the selected position and is sent
                                    // as ProductID on the next search.
                                    gProduct = Product_ID;
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                    Toast.makeText(weight_search_picture.this, "Your Selected : " + "Nothing", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Toast.makeText(weight_search_picture.this, "! Data not found", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(weight_search_picture.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }   else if (intent.getAction().equals("InOrders")) {
                // Unlike the product branch, nothing is cleared first, so a reply without OK rows
                // leaves the previous aim adapter and gInorder in place.
                pdAim.dismiss();
                try {
                    JSONArray jsonArray = new JSONArray(intent.getStringExtra("data"));
                    final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();

                    //set InOrders
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (jsonArray.getJSONObject(i).getString("RESULT").equals("OK")) {
                            JSONObject jsb = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();

                            // aim_no is read with getString rather than getInt, so non-numeric
                            // codes are accepted and sent unchanged as aim_no.
                            map.put("aim_no", jsb.getString("aim_no"));
                            map.put("aim_name", jsb.getString("aim_name"));

                            MyArrList.add(map);

                            SimpleAdapter simpleAdapter = new SimpleAdapter(weight_search_picture.this, MyArrList, R.layout.dropdownlist,
                                    new String[]{"aim_no", "aim_name"}, new int[]{R.id.Type_ID, R.id.Type_Name});
                            spinnerAim.setAdapter(simpleAdapter);

                            AlertDialog.Builder builder = new AlertDialog.Builder(weight_search_picture.this);

                            spinnerAim.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    String aim_no = MyArrList.get(position).get("aim_no").toString();
                                    String aim_name = MyArrList.get(position).get("aim_name").toString();
                                    gInorder = aim_no;
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                    Toast.makeText(weight_search_picture.this, "Your Selected : " + "Nothing", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Toast.makeText(weight_search_picture.this, "! Data not found", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(weight_search_picture.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("Customer")) {
                // Same pattern as the other lists; Customer_id must be numeric and is sent as
                // supplierid at search time.
                pdCus.dismiss();
                try {
                    JSONArray jsonArray = new JSONArray(intent.getStringExtra("data"));
                    final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();

                    //set Customer
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (jsonArray.getJSONObject(i).getString("RESULT").equals("OK")) {
                            JSONObject jsb = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put("Customer_id", String.valueOf(jsb.getInt("Customer_id")));
                            map.put("Customer_Name", jsb.getString("Customer_Name"));

                            MyArrList.add(map);

                            SimpleAdapter simpleAdapter = new SimpleAdapter(weight_search_picture.this, MyArrList, R.layout.dropdownlist,
                                    new String[]{"Customer_id", "Customer_Name"}, new int[]{R.id.Type_ID, R.id.Type_Name});
                            spinnerCus.setAdapter(simpleAdapter);

                            AlertDialog.Builder builder = new AlertDialog.Builder(weight_search_picture.this);

                            spinnerCus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    String Customer_id = MyArrList.get(position).get("Customer_id").toString();
                                    String Customer_Name = MyArrList.get(position).get("Customer_Name").toString();
                                    gCustomer = Customer_id;
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                    Toast.makeText(weight_search_picture.this, "Your Selected : " + "Nothing", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Toast.makeText(weight_search_picture.this, "! Data not found", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(weight_search_picture.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("ReturnData")) {
                try {
                    // Parsing comes first, so if the data is not a JSON array the catch both shows
                    // the toast and dismisses pdData; otherwise pdData is dismissed right after
                    // parsing.
                    JSONArray jsonArray = new JSONArray(intent.getStringExtra("data"));
                    pdData.dismiss();
                    // The last search's rows go first, so a reply without OK rows leaves the list empty.
                    ((ListView) findViewById(R.id.lvWeightDetials)).setAdapter(null);
                    final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();

                    //set weight details
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each OK row becomes one list entry, and every key read below must be
                        // present in it, or getString throws and the catch ends the loop with only
                        // the earlier rows shown.
                        if (jsonArray.getJSONObject(i).getString("RESULT").equals("OK")) {
                            JSONObject jsb = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put("No", jsb.getString("No"));
                            // DeliveryID must be numeric for getInt and is stored as a string; it
                            // is the value handed to select_camera when the row is tapped.
                            map.put("DeliveryID", String.valueOf(jsb.getInt("DeliveryID")));
                            map.put("Delivery_No", jsb.getString("Delivery_No"));
                            map.put("Receive_queueno", jsb.getString("Receive_queueno"));
                            map.put("ProductName", jsb.getString("ProductName"));
                            map.put("Weight_no", jsb.getString("Weight_no"));
                            map.put("store_name", jsb.getString("store_name"));
                            map.put("aim_name", jsb.getString("aim_name"));
                            map.put("driven_no", jsb.getString("driven_no"));
                            map.put("Customer_Name", jsb.getString("Customer_Name"));
                            map.put("DateRegister", jsb.getString("DateRegister"));
                            map.put("receive_Timein", jsb.getString("receive_Timein"));
                            map.put("receive_TimeOut", jsb.getString("receive_TimeOut"));
                            map.put("receive_weightin", jsb.getString("receive_weightin"));
                            map.put("receive_weightout", jsb.getString("receive_weightout"));
                            map.put("receive_weightnet", jsb.getString("receive_weightnet"));
                            map.put("CustomerTypeName", jsb.getString("CustomerTypeName"));
                            map.put("CycleTime", jsb.getString("CycleTime"));

                            MyArrList.add(map);

                            // Keys and view ids are paired by position, so both arrays must keep
                            // the same order and length.
                            SimpleAdapter simpleAdapter = new SimpleAdapter(weight_search_picture.this, MyArrList,
                                    R.layout.weight_details_pic,
                                    new String[]{"No", "ProductName", "store_name", "aim_name", "driven_no", "Customer_Name",
                                            "receive_Timein",  "receive_TimeOut", "receive_weightin", "receive_weightout" ,
                                            "receive_weightnet", "CustomerTypeName", "Weight_no", "CycleTime", "Delivery_No", "DeliveryID"},
                                    new int[]{R.id.txt_details_no, R.id.txt_details_product, R.id.txt_details_store, R.id.txt_details_aim,
                                                R.id.txt_details_truck_no, R.id.txt_details_supplier, R.id.txt_details_date_in,
                                                R.id.txt_details_date_out ,R.id.txt_details_sum_in, R.id.txt_details_sum_out ,
                                                R.id.txt_details_sum_net, R.id.txt_detail_sup_type, R.id.txt_details_weight_no,
                                                R.id.txt_details_cycle_time ,R.id.txt_detail_do, R.id.txt_delivery_id});
                            // The ListView is looked up again for each OK row, and lv ends up
                            // referring to the same view every time.
                            lv = (ListView) findViewById(R.id.lvWeightDetials);
                            lv.setAdapter(simpleAdapter);

                            // Registered once per OK row like the spinner listeners; the last one
                            // covers every row because it reads the shared list by position.
                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent startIntent = new Intent(weight_search_picture.this, select_camera.class);

                                    // The position indexes MyArrList directly, because the adapter
                                    // shows that list in the same order and no header rows are
                                    // added here.
                                    String deliveryID = MyArrList.get(position).get("DeliveryID").toString();
                                    startIntent.putExtra("DeliveryID", deliveryID);

                                    // The six static Branch image strings are set to empty before
                                    // select_camera starts, so nothing from a previously opened
                                    // row remains in them.
                                    Branch.ImageStr1 = "";
                                    Branch.ImageStr2 = "";
                                    Branch.ImageStr3 = "";
                                    Branch.ImageStr4 = "";
                                    Branch.ImageStr5 = "";
                                    Branch.ImageStr6 = "";
                                    startActivity(startIntent);
                                }
                            });
                        } else {
                            Toast.makeText(weight_search_picture.this, "! Data not found", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(weight_search_picture.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    pdData.dismiss();
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("sumNetData")) {
                // A data extra equal to the literal Error gets a toast before any parsing; any
                // other text must be a JSON array.
                if (intent.getStringExtra("data").equals("Error")) {
                    Toast.makeText(weight_search_picture.this, "Error", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONArray jsonArray = new JSONArray(intent.getStringExtra("data"));
                        // Each row overwrites all four totals, so with several rows the last one
                        // is shown, and an empty array leaves the previous totals unchanged.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // The key case differs between fields (WeightIn, weightout, weightnet)
                            // and must match the reply exactly, because org.json keys are
                            // case-sensitive.
                            weightAmount.setText(jsonArray.getJSONObject(i).getString("amount"));
                            weightIn.setText(jsonArray.getJSONObject(i).getString("WeightIn"));
                            weightOut.setText(jsonArray.getJSONObject(i).getString("weightout"));
                            weightNet.setText(jsonArray.getJSONObject(i).getString("weightnet"));
                        }
                    } catch (JSONException e) {
                        Toast.makeText(weight_search_picture.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
