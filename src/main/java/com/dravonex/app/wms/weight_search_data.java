/*
 * Runs a search screen for weighing records. On start it asks background services for product
 * types, products, in-order codes and customers, and fills four spinners from the JSON replies
 * that come back as local broadcasts. Two date pickers, the spinners and a truck-number field
 * supply the filters. The search button sends two requests with the same query string, one for
 * detail rows and one for weight totals. One inner receiver dispatches every reply by its action,
 * dismisses the matching progress dialog, and stores the chosen codes in fields that the next
 * search reads.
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
 * Implements OnClickListener itself, so the search and back buttons share one handler that is
 * keyed on the view id.
 */
public class weight_search_data extends Activity implements View.OnClickListener {

    /**
     * These are the product type, product, in-order and customer spinners. Each gets a new adapter
     * whenever its reply broadcast arrives.
     */
    Spinner spinner,spinnerPro,spinnerAim,spinnerCus;
    EditText editTruckno;
    /**
     * One receiver instance is registered for all seven actions in onCreate and removed in
     * onDestroy.
     */
    MyReceiver myReceiverObj;
    /**
     * There is one progress dialog per request kind. Each is dismissed only by the receiver branch
     * for its own reply action; pdData belongs to the search results branch.
     */
    ProgressDialog pdType,pdProduct,pdAim, pdCus,pdData;

    /**
     * Holds the code of the current type choice as text, because it is concatenated straight into
     * query strings. It is set to "0" in onCreate until the type spinner reports a selection.
     */
    String gProductType;
    static int gProductID;
    /**
     * These hold the product, in-order and customer codes chosen in their spinners. They stay null
     * until a spinner reports a selection, and gProduct is reset to null on every product reply.
     */
    String gProduct;
    String gInorder;
    String gCustomer;
    ListView lv;
    /**
     * These labels are filled from the sumNetData reply.
     */
    TextView weightAmount, weightIn, weightOut, weightNet;
    Button btSearch,btBack;

    //date page
    String mDate,mDate2;
    /**
     * The start date (myear, mmonth, mday) and end date (the fields ending in 2) are kept in
     * Calendar form. The month is zero-based, so every place that shows or sends it adds one.
     */
    private int myear,mmonth,mday,myear2,mmonth2,mday2;
    /**
     * These ids are passed to showDialog and matched in onCreateDialog to choose which date's
     * picker to build.
     */
    static final int DATE_PICKER_ID = 1111;
    static final int DATE_PICKER_ID2 = 1112;
    private Button mPickDate,mPickDate2;
    private TextView mDateDisplay,mDateDisplay2;

    /**
     * Stores the picked start date and redraws its label as day-month-year with a trailing space.
     * DatePicker months are zero-based, so month index 0 is shown as 1.
     */
    private DatePickerDialog.OnDateSetListener pickerListener=new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day_of_month) {
            myear=year;
            mmonth=month;
            mday=day_of_month;
            mDateDisplay.setText(new StringBuilder()
                            .append(mday).append("-")
                            .append((mmonth+1)).append("-")
                            .append(myear).append(" ")
            );
        }
    };
    /**
     * Works the same way as pickerListener, but for the end-date fields and label.
     */
    private DatePickerDialog.OnDateSetListener pickerListener2=new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day_of_month) {
            myear2=year;
            mmonth2=month;
            mday2=day_of_month;
            mDateDisplay2.setText(new StringBuilder()
                            .append(mday2).append("-")
                            .append((mmonth2+1)).append("-")
                            .append(myear2).append(" ")
            );
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or every lookup returns
        // null.
        setContentView(R.layout.activity_weight_search_data);

        editTruckno = findViewById(R.id.edit_truck_input);
        // Keeps the keyboard hidden when the screen opens, even though the truck-number field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        spinner =  findViewById(R.id.sp_product_type);
        spinnerPro =  findViewById(R.id.sp_product);
        spinnerAim =  findViewById(R.id.sp_aim);
        spinnerCus =  findViewById(R.id.sp_cus);

        weightAmount= findViewById(R.id.txt_sum_amount);
        weightIn= findViewById(R.id.txt_sum_in_foot);
        weightOut= findViewById(R.id.txt_sum_out_foot);
        weightNet= findViewById(R.id.txt_sum_net_foot);

        // Both buttons use this activity as their listener; onClick tells them apart by id.
        btSearch=(Button)findViewById(R.id.bt_search);
        btSearch.setOnClickListener(this);
        btBack=(Button)findViewById(R.id.bnt_back);
        btBack.setOnClickListener(this);

        //date
        mDateDisplay =findViewById(R.id.dateDisplay);
        mPickDate=findViewById(R.id.pickDate);


        mDateDisplay2 =findViewById(R.id.dateDisplay2);
        mPickDate2=findViewById(R.id.pickDate2);

        //get the current date
        final Calendar c=Calendar.getInstance();

        //date start
        myear=c.get(Calendar.YEAR);
        // Both dates start as today. Calendar.MONTH is zero-based, which is what DatePickerDialog
        // expects, so only the label adds one.
        mmonth=c.get(Calendar.MONTH);
        mday=c.get(Calendar.DAY_OF_MONTH);

        //display the current date
        mDateDisplay.setText(new StringBuilder()
                        .append(mday).append("-")
                        .append((mmonth+1)).append("-")
                        .append(myear).append(" ")
        );
        // showDialog builds the dialog through onCreateDialog on first use only. Later taps reuse
        // that dialog, which keeps the date that was last picked in it.
        mPickDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_PICKER_ID);
            }
        });
        //date end
        final Calendar c2=Calendar.getInstance();

        // The end date also starts as today, so a search run without touching the pickers covers a
        // single day.
        myear2=c2.get(Calendar.YEAR);
        mmonth2=c2.get(Calendar.MONTH);
        mday2=c2.get(Calendar.DAY_OF_MONTH);

        //display the current date
        mDateDisplay2.setText(new StringBuilder()
                        .append(mday2).append("-")
                        .append((mmonth2+1)).append("-")
                        .append(myear2).append(" ")
        );
        mPickDate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_PICKER_ID2);
            }
        });
        //date end

        //product Type
        pdType = ProgressDialog.show(this, "Waiting", "Loading ...");
        // The product type list comes from WSProductType. Its reply is handled under the PTFINISH
        // action, and that branch dismisses pdType and fills the type spinner.
        Intent intent2 = new Intent(weight_search_data.this, WSProductType.class);//ส่งอินเทนซ์ไปยังไฟล์ WSProductType
        startService(intent2);//เริ่มส่ง
        //end producttype

        if(gProductType==null){
            // Fresh activity fields are null at this point, so the first product request below
            // asks for type_id 0.
            gProductType="0";
        }

        //customer
        pdCus = ProgressDialog.show(this, "Waiting", "Loading Customer ...");
        // WebServiceReturn takes a url extra and a returnCode extra. The receiver listens for
        // actions named after each returnCode and reads the JSON text from the data extra.
        Intent intentCus = new Intent(this, WebServiceReturn.class);
        intentCus.putExtra("url",
                "https://api.example/WS2/api/General/CustomerID?BranchID="+Branch.BranchID+"&EmpID="+Branch.EmpID);
        intentCus.putExtra("returnCode", "Customer");
        startService(intentCus);
        //end customer

        //Product
        pdProduct = ProgressDialog.show(this, "Waiting", "Loading Product ...");
        // This is the initial product list for type 0. The type spinner's listener later replaces
        // it with the products of the chosen type.
        Intent intent = new Intent(this, WebServiceReturn.class);
        intent.putExtra("url",
                "https://api.example/WS2/api/General/Product?type_id="+gProductType+"&BranchID="+Branch.BranchID+"&EmpID="+Branch.EmpID);
        intent.putExtra("returnCode", "Product");
        startService(intent);
        //end product

        //Inorder
        pdAim = ProgressDialog.show(this, "Waiting", "Loading ...");
        // pdAim covers the in-order list request, whose reply arrives under InOrders.
        Intent intentInOrder = new Intent(this, WebServiceReturn.class);
        intentInOrder.putExtra("url",
                "https://api.example/WS2/api/General/Inorder?BranchID="+Branch.BranchID+"&EmpID="+Branch.EmpID);
        intentInOrder.putExtra("returnCode", "InOrders");
        startService(intentInOrder);
        //end Inorder

        myReceiverObj = new MyReceiver();

        // One receiver is registered for every reply action. It stays registered until
        // onDestroy, so replies that arrive while the screen is paused are still delivered.
        IntentFilter intentFilter = new IntentFilter("PTFINISH");
        // Each registerReceiver call adds one more filter for the same receiver, so onReceive must
        // branch on getAction() to tell the replies apart.
        LocalBroadcastManager.getInstance(weight_search_data.this).registerReceiver(myReceiverObj, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter("Product");
        LocalBroadcastManager.getInstance(weight_search_data.this).registerReceiver(myReceiverObj, intentFilter2);

        IntentFilter intentFilter21 = new IntentFilter("InOrders");
        LocalBroadcastManager.getInstance(weight_search_data.this).registerReceiver(myReceiverObj, intentFilter21);

        IntentFilter intentFilter22 = new IntentFilter("Customer");
        LocalBroadcastManager.getInstance(weight_search_data.this).registerReceiver(myReceiverObj, intentFilter22);

        IntentFilter intentFilter3 = new IntentFilter("ReturnData");
        LocalBroadcastManager.getInstance(weight_search_data.this).registerReceiver(myReceiverObj, intentFilter3);

        IntentFilter intentFilter4 = new IntentFilter("sumNetData");
        LocalBroadcastManager.getInstance(weight_search_data.this).registerReceiver(myReceiverObj, intentFilter4);

        IntentFilter intentFilter5 = new IntentFilter("WDFINISH");
        LocalBroadcastManager.getInstance(weight_search_data.this).registerReceiver(myReceiverObj, intentFilter5);
    }

    @Override
    protected void onDestroy(){
        // Unregistering the receiver once removes it from every filter it was registered with
        // in onCreate.
        LocalBroadcastManager.getInstance(weight_search_data.this).unregisterReceiver(myReceiverObj);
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
            // The settings item is consumed with no further action. Any other item goes to the
            // default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        // Dispatches on view id because both buttons share this listener.
        switch (v.getId()){
            case R.id.bnt_back:
                finish();
                break;
            case R.id.bt_search:
                // The stored months are zero-based, so one is added before building the query
                // dates. There is no zero padding: month index 2 and day 5 produce a date ending
                // in "-3-5" after the year.
                int month=mmonth+1;
                int month2=mmonth2+1;
                mDate=myear+ "-"+month+"-"+mday;
                mDate2=myear2+ "-"+month2+"-"+mday2;
                // This lookup uses the same view id as the editTruckno field found in onCreate, so
                // it reads the same text.
                EditText editTruckno=(EditText) findViewById(R.id.edit_truck_input);
                // The typed truck number is URL-encoded before it goes into both queries.
                String truckNo="";
                try {
                    // Spaces become plus signs and other reserved characters become percent
                    // escapes, so "AB 12" is sent as "AB+12". If the exception were thrown,
                    // truckNo stays empty and an empty truckno parameter is sent.
                    truckNo=URLEncoder.encode(editTruckno.getText().toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The ReturnData branch dismisses this dialog whether its JSON parses or not.
                pdData= ProgressDialog.show(this,"Waiting","Loading data...");
                // The detail rows come back under ReturnData. The query carries the dates, the
                // four spinner codes and the truck number captured above.
                Intent intent= new Intent(this, WebServiceReturn.class);//ส่งอินเทนซ์กับไปยังไฟล์ Webservice
                intent.putExtra("url",
                        "https://api.example/WS2/api/getWeight/weight_details?DateStart="+mDate+"&DateEnd="+mDate2+"&type_id="+gProductType+"&ProductID="+gProduct+"&aim_no="+gInorder+"&truckno="+truckNo+"&supplierid="+gCustomer+"&BranchID="+ Branch.BranchID+"&EmpID="+Branch.EmpID);//ส่งurlAPI,เมธทอดไปด้วย
                intent.putExtra("returnCode", "ReturnData");//ส่งreturnCodeไว้รีซีพขอข้อมูลกลับ
                startService(intent);//เริ่มส่ง

                // The same Intent is reused with url and returnCode replaced. The totals request
                // therefore carries identical filters and differs only in its path and reply
                // action.
                intent.putExtra("url",
                        "https://api.example/WS2/api/getWeight/SumWeightNet?DateStart="+mDate+"&DateEnd="+mDate2+"&type_id="+gProductType+"&ProductID="+gProduct+"&aim_no="+gInorder+"&truckno="+truckNo+"&supplierid="+gCustomer+"&BranchID="+ Branch.BranchID+"&EmpID="+Branch.EmpID);//ส่งurlAPI,เมธทอดไปด้วย
                intent.putExtra("returnCode", "sumNetData");//ส่งreturnCodeไว้รีซีพขอข้อมูลกลับ
                startService(intent);//เริ่มส่ง

                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id){
        // onCreateDialog is reached through showDialog. It returns a picker seeded with the
        // current start or end values and wired to the listener that writes them back; any other
        // id gives null.
        switch(id){
            case DATE_PICKER_ID:
                return new DatePickerDialog(this,pickerListener,myear,mmonth,mday);
            case DATE_PICKER_ID2:
                return new DatePickerDialog(this,pickerListener2,myear2,mmonth2,mday2);
        }
        return null;
    }

    /**
     * Handles every broadcast the activity registered by comparing the action against each name in
     * turn. Each list branch parses a JSON array whose elements carry a RESULT flag, and only
     * elements flagged OK become rows.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("PTFINISH")){
                // The dialog is dismissed before parsing, so a JSON error still clears it.
                pdType.dismiss();

                try {
                    // Data that is not a JSON array throws JSONException, and the catch shows the
                    // parser's message.
                    JSONArray jsonCustType = new JSONArray(intent.getStringExtra("data"));//ประกาศตัวแปรชื่อ jsonCustType รับค่าจากที่ส่งมาให้พาโดยใช้ getStringExtra
                    ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();

                    // The adapter is rebuilt and set after each OK element. If a later element
                    // fails to parse, the rows already added stay visible.
                    for(int i=0;i<jsonCustType.length();i++){//คำสั่งวน Fore เพื่ออ่านข้อมูลจาก Object keyจนจบ

                        JSONObject json;
                        // Each element that is not OK shows its own "Data not found" toast, so a
                        // reply with three failed elements shows three toasts.
                        if(jsonCustType.getJSONObject(i).getString("RESULT").equals("OK")){//ถ้าjsonCustType(ที่i)เป็น OK ให้ทำข้างใน IF
                            json=jsonCustType.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();//ประกาศตัวแปร map เป็น HashMap<String, String>
                            // getInt fails on a non-numeric Type_ID and raises JSONException into
                            // the catch. The number is kept as text for the adapter and the query
                            // string.
                            map.put("Type_ID",String.valueOf(json.getInt("Type_ID")));
                            map.put("type_name",json.getString("type_name"));
                            MyArrList.add(map);//น่า map ไปเพิ่มใน MyArrList

                            SimpleAdapter sAdap;
                            sAdap = new SimpleAdapter(weight_search_data.this, MyArrList, R.layout.dropdownlist
                                    , new String[] {"Type_ID", "type_name"}, new int[] {R.id.Type_ID,R.id.Type_Name});
                            spinner.setAdapter(sAdap);

                            AlertDialog.Builder AlertDialog = new AlertDialog.Builder(weight_search_data.this);
                            // A spinner reports its first row as selected after a new adapter is
                            // laid out. This sets the first type and requests its products without
                            // a tap.
                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // The position indexes MyArrList directly because the adapter
                                    // was built from that same list, in the same order.
                                    String SelCode = MyArrList.get(position).get("Type_ID").toString();
                                    String SelName = MyArrList.get(position).get("type_name").toString();
                                    // This code is sent as type_id both by the product request
                                    // below and by the next search.
                                    gProductType=SelCode;

                                    //loadProduct
                                    Intent intent = new Intent(weight_search_data.this, WebServiceReturn.class);//ส่งอินเทนซ์กับไปยังไฟล์ Webservice
                                    // The reply comes back under Product, which clears and refills
                                    // the product spinner. No new progress dialog is shown for
                                    // this request.
                                    intent.putExtra("url",
                                            "https://api.example/WS2/api/General/Product?type_id="+gProductType+"&BranchID="+Branch.BranchID);//ส่งurlAPI,เมธทอดไปด้วย
                                    intent.putExtra("returnCode", "Product");//ส่งreturnCodeไว้รีซีพขอข้อมูลกลับ
                                    startService(intent);//เริ่มส่ง
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> arg0) {
                                    Toast.makeText(weight_search_data.this,"Your Selected : "+"Nothing", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }else{
                            Toast.makeText(weight_search_data.this, "! Data not found", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(weight_search_data.this, "! Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }else if(intent.getAction().equals("Product")){
                // This branch runs for the initial product request and again after each type
                // change.
                pdProduct.dismiss();
                // The last type's products and choice go first, so a type without products keeps
                // none of them.
                spinnerPro.setAdapter(null);
                gProduct=null;

                try {
                    JSONArray jsonCustType = new JSONArray(intent.getStringExtra("data"));//ประกาศตัวแปรชื่อ jsonCustType รับค่าจากที่ส่งมาให้พาโดยใช้ getStringExtra
                    ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();

                    for(int i=0;i<jsonCustType.length();i++){//คำสั่งวน Fore เพื่ออ่านข้อมูลจาก Object keyจนจบ

                        JSONObject json;
                        if(jsonCustType.getJSONObject(i).getString("RESULT").equals("OK")){//ถ้าjsonCustType(ที่i)เป็น OK ให้ทำข้างใน IF
                            json=jsonCustType.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();//ประกาศตัวแปร map เป็น HashMap<String, String>
                                map.put("Product_ID", String.valueOf(json.getInt("Product_ID")));
                            map.put("ProductName",json.getString("ProductName"));
                            MyArrList.add(map);//น่า map ไปเพิ่มใน MyArrList

                            SimpleAdapter sAdap;
                            sAdap = new SimpleAdapter(weight_search_data.this, MyArrList, R.layout.dropdownlist
                                    , new String[] {"Product_ID", "ProductName"}, new int[] {R.id.Type_ID,R.id.Type_Name});
                            // This uses the same per-element rebuild as the type branch and the
                            // same dropdown row layout, with product ids and names in place of
                            // types.
                            spinnerPro.setAdapter(sAdap);

                            AlertDialog.Builder AlertDialog = new AlertDialog.Builder(weight_search_data.this);
                            spinnerPro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    String SelCode = MyArrList.get(position).get("Product_ID").toString();
                                        String SelName = MyArrList.get(position).get("ProductName").toString();
                                    // The next search sends this as ProductID. It stays null if
                                    // the latest product reply had no OK rows.
                                    gProduct=SelCode;
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> arg0) {
                                    Toast.makeText(weight_search_data.this,"Your Selected : "+"Nothing", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }else{
                            Toast.makeText(weight_search_data.this, "! Data not found", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(weight_search_data.this, "! Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }else if(intent.getAction().equals("InOrders")){
                // In-order codes are read with getString rather than getInt, so aim_no is not
                // required to be numeric.
                pdAim.dismiss();

                try {
                    JSONArray jsonShipSale = new JSONArray(intent.getStringExtra("data"));//ประกาศตัวแปรชื่อ jsonShipSale รับค่าจากที่ส่งมาให้พาโดยใช้ getStringExtra
                    ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();

                    for(int i=0;i<jsonShipSale.length();i++){//คำสั่งวน Fore เพื่ออ่านข้อมูลจาก Object keyจนจบ

                        JSONObject json;
                        if(jsonShipSale.getJSONObject(i).getString("RESULT").equals("OK")){//ถ้าjsonShipSale(ที่i)เป็น OK ให้ทำข้างใน IF
                            json=jsonShipSale.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();//ประกาศตัวแปร map เป็น HashMap<String, String>
                            map.put("aim_no",json.getString("aim_no"));
                            map.put("aim_name",json.getString("aim_name"));
                            MyArrList.add(map);//น่า map ไปเพิ่มใน MyArrList

                            SimpleAdapter sAdap;
                            sAdap = new SimpleAdapter(weight_search_data.this, MyArrList, R.layout.dropdownlist
                                    , new String[] {"aim_no", "aim_name"}, new int[] {R.id.Type_ID,R.id.Type_Name});
                            spinnerAim.setAdapter(sAdap);

                            AlertDialog.Builder AlertDialog = new AlertDialog.Builder(weight_search_data.this);
                            spinnerAim.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    String SelCode = MyArrList.get(position).get("aim_no").toString();
                                    String SelName = MyArrList.get(position).get("aim_name").toString();
                                    // The next search sends this as aim_no.
                                    gInorder=SelCode;
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> arg0) {
                                    Toast.makeText(weight_search_data.this,"Your Selected : "+"Nothing", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }else{
                            Toast.makeText(weight_search_data.this, "! Data not found", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(weight_search_data.this, "! Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }else if(intent.getAction().equals("Customer")){
                // Customer reply: dismisses pdCus and fills the customer spinner with the same
                // per-element pattern.
                pdCus.dismiss();

                try {
                    JSONArray jsonCus = new JSONArray(intent.getStringExtra("data"));//ประกาศตัวแปรชื่อ jsonCus รับค่าจากที่ส่งมาให้พาโดยใช้ getStringExtra
                    ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();

                    for(int i=0;i<jsonCus.length();i++){//คำสั่งวน Fore เพื่ออ่านข้อมูลจาก Object keyจนจบ

                        JSONObject json;
                        if(jsonCus.getJSONObject(i).getString("RESULT").equals("OK")){//ถ้าjsonCus(ที่i)เป็น OK ให้ทำข้างใน IF
                            json=jsonCus.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();//ประกาศตัวแปร map เป็น HashMap<String, String>

                            // Customer_id must be numeric for getInt to succeed. The chosen value
                            // is later sent as supplierid.
                            map.put("Customer_id", String.valueOf(json.getInt("Customer_id")));
                            map.put("Customer_Name", json.getString("Customer_Name"));

                            MyArrList.add(map);//น่า map ไปเพิ่มใน MyArrList

                            SimpleAdapter sAdap;
                            sAdap = new SimpleAdapter(weight_search_data.this, MyArrList, R.layout.dropdownlist
                                    , new String[] {"Customer_id", "Customer_Name"}, new int[] {R.id.Type_ID,R.id.Type_Name});
                            spinnerCus.setAdapter(sAdap);

                            AlertDialog.Builder AlertDialog = new AlertDialog.Builder(weight_search_data.this);
                            spinnerCus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    String SelCode = MyArrList.get(position).get("Customer_id").toString();
                                    String SelName = MyArrList.get(position).get("Customer_Name").toString();
                                    // The next search sends this as its supplierid filter.
                                    gCustomer=SelCode;
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> arg0) {
                                    Toast.makeText(weight_search_data.this,"Your Selected : "+"Nothing", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }else{
                            Toast.makeText(weight_search_data.this, "! Data not found", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(weight_search_data.this, "! Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }else if(intent.getAction().equals("ReturnData")){
                    try {
                        JSONArray json = new JSONArray(intent.getStringExtra("data"));//ประกาศตัวแปรชื่อ json รับค่าจากที่ส่งมาให้พาโดยใช้ getStringExtra
                        // The dialog is dismissed only after the array parses; if parsing fails,
                        // the catch below dismisses it instead.
                        pdData.dismiss();
                        // The last search's rows go first, so a reply without OK rows leaves the list
                        // empty.
                        ((ListView) findViewById(R.id.lvWeightDetials)).setAdapter(null);
                        ArrayList<HashMap<String, String>> MyArrList2 = new ArrayList<HashMap<String, String>>();

                        // Elements whose RESULT is not OK are skipped without a toast, unlike in
                        // the spinner branches.
                        for (int i = 0; i < json.length(); i++) {//คำสั่งวน Fore เพื่ออ่านข้อมูลจาก Object keyจนจบ
                            JSONObject jsonChildNode;
                            if (json.getJSONObject(i).getString("RESULT").equals("OK")) {//ถ้าjson(ที่i)เป็น OK ให้ทำข้างใน IF
                                jsonChildNode = json.getJSONObject(i);
                                HashMap<String, String> map2 = new HashMap<String, String>();//ประกาศตัวแปร map2 เป็น HashMap<String, String>
                                map2.put("No", jsonChildNode.getString("No"));
                                // DeliveryID is kept in each map but not bound to any view. It is
                                // read back only by the row click handler.
                                map2.put("DeliveryID", String.valueOf(jsonChildNode.getInt("DeliveryID")));
                                map2.put("Delivery_No", jsonChildNode.getString("Delivery_No"));
                                map2.put("Receive_queueno", jsonChildNode.getString("Receive_queueno"));
                                map2.put("ProductName", jsonChildNode.getString("ProductName"));
                                map2.put("Weight_no", jsonChildNode.getString("Weight_no"));
                                map2.put("store_name", jsonChildNode.getString("store_name"));
                                map2.put("aim_name", jsonChildNode.getString("aim_name"));
                                map2.put("driven_no", jsonChildNode.getString("driven_no"));
                                map2.put("Customer_Name", jsonChildNode.getString("Customer_Name"));
                                map2.put("DateRegister",jsonChildNode.getString("DateRegister"));
                                map2.put("receive_Timein",jsonChildNode.getString("receive_Timein"));
                                map2.put("receive_TimeOut",jsonChildNode.getString("receive_TimeOut"));
                                map2.put("receive_weightin",jsonChildNode.getString("receive_weightin"));
                                map2.put("receive_weightout",jsonChildNode.getString("receive_weightout"));
                                map2.put("receive_weightnet",jsonChildNode.getString("receive_weightnet"));
                                map2.put("CustomerTypeName",jsonChildNode.getString("CustomerTypeName"));
                                map2.put("CycleTime",jsonChildNode.getString("CycleTime"));

                                MyArrList2.add(map2);//น่า map2 ไปเพิ่มใน MyArrList2

                                SimpleAdapter sAdap;
                                // Fifteen keys pair by position with fifteen TextViews in the
                                // weight_details row. Keep both arrays in the same order and
                                // length, or values land in the wrong fields.
                                sAdap = new SimpleAdapter(weight_search_data.this, MyArrList2, R.layout.weight_details
                                        , new String[]{"No", "ProductName", "store_name", "aim_name", "driven_no", "Customer_Name","receive_Timein","receive_TimeOut","receive_weightin","receive_weightout","receive_weightnet", "CustomerTypeName", "Weight_no","CycleTime","Delivery_No"}
                                        , new int[]{R.id.txt_details_no,R.id.txt_details_product,R.id.txt_details_store,R.id.txt_details_aim,R.id.txt_details_truck_no,R.id.txt_details_supplier,R.id.txt_details_date_in,R.id.txt_details_date_out,R.id.txt_details_sum_in,R.id.txt_details_sum_out,R.id.txt_details_sum_net,R.id.txt_detail_sup_type,R.id.txt_details_weight_no,R.id.txt_details_cycle_time,R.id.txt_detail_do});//ให้ map ตามคอลั่ม

                                // This is the same list view cleared above. The adapter and click
                                // listener are replaced after each OK row.
                                lv=(ListView) findViewById(R.id.lvWeightDetials);//ประกาศตัวแปร lv เป็น ListView ตาม id ของ ListView ที่สร้างไว้
                                lv.setAdapter(sAdap);//ให้ Adapter ให้ ListView lv

                                lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                                            long id) {

                                        // Opens select_camera for the tapped row and passes its
                                        // DeliveryID as a string extra. The position matches
                                        // MyArrList2 because the adapter was built from it.
                                        Intent intent = new Intent(weight_search_data.this, select_camera.class);
                                        intent.putExtra("DeliveryID", MyArrList2.get(position).get("DeliveryID").toString());
                                        startActivity(intent);

                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(weight_search_data.this, "! Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
                        pdData.dismiss();
                        e.printStackTrace();
                    }

            }else if(intent.getAction().equals("sumNetData")) {
                // The exact string "Error" marks a failed totals request. Any other text is parsed
                // as a JSON array.
                if(intent.getStringExtra("data").equals("Error")) {
                    Toast.makeText(weight_search_data.this, "Error", Toast.LENGTH_LONG).show();
                }else {
                    try {
                        JSONArray jsonArr = new JSONArray(intent.getStringExtra("data"));//ประกาศตัวแปรชื่อ jsonArr รับค่าจากที่ส่งมาให้พาโดยใช้ getStringExtra
                        // Each element overwrites all four totals, so when there are several
                        // elements the last one is shown. An empty array leaves the previous
                        // totals in place.
                        for (int i = 0; i < jsonArr.length(); i++) {

                            // The key spelling differs per field and must match the reply exactly.
                            // A missing key throws into the catch after the earlier labels were
                            // already set.
                            weightAmount.setText(jsonArr.getJSONObject(i).getString("amount"));
                            weightIn.setText(jsonArr.getJSONObject(i).getString("WeightIn"));
                            weightOut.setText(jsonArr.getJSONObject(i).getString("weightout"));
                            weightNet.setText(jsonArr.getJSONObject(i).getString("weightnet"));
                        }
                    } catch (JSONException e) {
                        Toast.makeText(weight_search_data.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
