/*
 * Shows weighing totals and a per-delivery list for the filters in the launching Intent, in one of
 * two modes chosen by the Result extra. For Customer it queries the _Cust sum and detail endpoints
 * by type and customer type, with product, aim and supplier sent as fixed zero values. For any
 * other non-null Result it queries the plain endpoints by product id, aim number and supplier,
 * with type_id sent as 0. Both requests go through WebServiceReturn and come back as local
 * broadcasts to MyReceiver, which fills the footer totals and builds a list whose rows open
 * select_camera.
 */
package com.dravonex.app.wms;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.app.wms.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class weight_details_main extends Activity implements View.OnClickListener{
    TextView weightAmount,weightIn,weightOut,weightNet,branchname;
    Button btBack;
    ListView lv;
    /**
     * Shown before the requests start; only the detail reply dismisses it.
     */
    ProgressDialog pd;
    MyReceiver myReceiverObj;
    /**
     * Read with getIntExtra, so a missing ProductID becomes 0 and is sent as ProductID=0.
     */
    int gProductID;
     /**
      * String filters placed in the URLs; only those set by the branch that runs are non-null.
      */
     String gProductType,mDate,mDate2,gCustomer,gInorder,gCustomerType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weight_details_main);
        weightAmount=(TextView)findViewById(R.id.txt_sum_amount);
        weightIn=(TextView)findViewById(R.id.txt_sum_in_foot);
        weightOut=(TextView)findViewById(R.id.txt_sum_out_foot);
        weightNet=(TextView)findViewById(R.id.txt_sum_net_foot);
        btBack=(Button)findViewById(R.id.bnt_back);
        btBack.setOnClickListener(this);
        branchname=(TextView)findViewById(R.id.branch_name);
        branchname.setText(Branch.BranchName);
        myReceiverObj=new  MyReceiver();
        // One receiver serves both actions. It is registered here and onDestroy unregisters it
        // from both at once, so replies that arrive while paused are still handled.
        IntentFilter filter = new IntentFilter("ReturnDataDetailFinish");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);
        filter = new IntentFilter("ReturnDataSumFinish");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);
        Intent intent  =  getIntent();

        try {
        // A missing Result makes equals throw here, so no request is sent and the catch shows a
        // toast.
        if(intent.getStringExtra("Result").equals("Customer")){
             gProductType = intent.getStringExtra("DataType");

            mDate = intent.getStringExtra("DateRecord");
            mDate2 = intent.getStringExtra("DateRecord2");
            gCustomerType = intent.getStringExtra("CustomerType");
            // show is a static factory, so calling it through the null field works; the dialog it
            // returns is what MyReceiver dismisses.
            pd=pd.show(this, "Waiting", "Loading data...");
            Intent i = new Intent(this, WebServiceReturn.class);
            //Sum
            i.putExtra("url","https://service.example/WS2/api/getSumWeight/SumWeightFinish_Cust?DateStart="+mDate+"&DateEnd="+
                    mDate2+"&type_id="+gProductType+"&ProductID=0&aim_no=00&supplierid=0&BranchID="+Branch.BranchID+"&customertype="+URLEncoder.encode(gCustomerType, "UTF-8")+"&EmpID="+Branch.EmpID);
            // The returnCode is the action of the broadcast that carries the reply back, and it
            // must match a filter registered in onCreate.
            i.putExtra("returnCode", "ReturnDataSumFinish");
            // The Intent is reused: url and returnCode are overwritten below before the second
            // startService.
            startService(i);
            //Detail
            i.putExtra("url","https://service.example/WS2/api/getWeight/weight_details_Cust?DateStart="+mDate+"&DateEnd="+
                    mDate2+"&type_id="+gProductType+"&ProductID=0&aim_no=00&truckno=&supplierid=0&BranchID="+Branch.BranchID+"&customertype="+URLEncoder.encode(gCustomerType, "UTF-8")+"&EmpID="+Branch.EmpID);
            i.putExtra("returnCode", "ReturnDataDetailFinish");
            startService(i);
        }
            else{
            // This path sends neither customertype nor EmpID and encodes nothing, so a null aim_no
            // or customer extra is sent as the text "null".
            gProductID = intent.getIntExtra("ProductID",0);
            mDate = intent.getStringExtra("DateRecord");
            mDate2 = intent.getStringExtra("DateRecord2");
            gInorder = intent.getStringExtra("aim_no");
            gCustomer = intent.getStringExtra("customer");
                pd=pd.show(this, "Waiting", "Loading data...");
                Intent i = new Intent(this, WebServiceReturn.class);
                //Sum
                i.putExtra("url","https://service.example/WS2/api/getSumWeight/SumWeightFinish?DateStart="+mDate+"&DateEnd="+mDate2+"&type_id=0&ProductID="+gProductID+"&aim_no="+gInorder+"&supplierid="+gCustomer+"&BranchID="+Branch.BranchID);
                i.putExtra("returnCode", "ReturnDataSumFinish");
                startService(i);
                //Detail
                i.putExtra("url","https://service.example/WS2/api/getWeight/weight_details?DateStart="+mDate+"&DateEnd="+mDate2+"&type_id=0&ProductID="+gProductID+"&aim_no="+gInorder+"&truckno=&supplierid="+gCustomer+"&BranchID="+Branch.BranchID);
                i.putExtra("returnCode", "ReturnDataDetailFinish");
                startService(i);
        }
    }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "Error " + e.toString() ,Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_weight_details_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; all other items fall through to the
            // default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.bnt_back) {
            this.finish();
        }
    }
    /**
     * Dispatches on the action. The detail reply drives the list and the dialog and the sum reply
     * drives the footer, so either may arrive first.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("ReturnDataDetailFinish")){
                String data = intent.getStringExtra("data");
                // Closed before the data is checked, so an error reply or an empty result also
                // ends the wait.
                pd.dismiss();
                if (data.equals("Error")){
                    Toast.makeText(weight_details_main.this, "Error",Toast.LENGTH_LONG).show();
                }
                else if (data.equals("[]")){
                    Toast.makeText(weight_details_main.this, "No Data",Toast.LENGTH_LONG).show();
                }
                else {
                    try {
                        JSONArray arr = new JSONArray(intent.getStringExtra("data"));
                        List<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < arr.length(); i++) {
                            // Only rows with RESULT OK are added, each other row shows a toast, so
                            // list positions match MyArrList indices. For example, FAIL, OK, OK
                            // gives two rows and one toast.
                            if (arr.getJSONObject(i).getString("RESULT").equals("OK")) {
                                JSONObject obj = arr.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("No",obj.getString("No"));
                                // getInt takes a number or a numeric string; anything else throws
                                // JSONException, which stops the loop but keeps the rows already
                                // shown.
                                map.put("DeliveryID",String.valueOf( obj.getInt("DeliveryID")));
                                map.put("Delivery_No",obj.getString("Delivery_No"));
                                map.put("Receive_queueno", obj.getString("Receive_queueno"));
                                map.put("ProductName", obj.getString("ProductName"));
                                map.put("Weight_no",obj.getString("Weight_no"));
                                map.put("store_name", obj.getString("store_name"));
                                map.put("aim_name", obj.getString("aim_name"));
                                map.put("driven_no", obj.getString("driven_no"));
                                map.put("Customer_Name", obj.getString("Customer_Name"));
                                map.put("DateRegister", obj.getString("DateRegister"));
                                map.put("receive_Timein", obj.getString("receive_Timein"));
                                map.put("receive_TimeOut", obj.getString("receive_TimeOut"));
                                map.put("receive_weightin", obj.getString("receive_weightin"));
                                map.put("receive_weightout", obj.getString("receive_weightout"));
                                map.put("receive_weightnet", obj.getString("receive_weightnet"));
                                map.put("CustomerTypeName", obj.getString("CustomerTypeName"));
                                MyArrList.add(map);
                                SimpleAdapter sAdap;
                                // Keys pair with view ids by index. DeliveryID, Receive_queueno
                                // and DateRegister are stored but not displayed.
                                sAdap = new SimpleAdapter(weight_details_main.this, MyArrList, R.layout.weight_details2,
                                        new String[]{"No","ProductName", "store_name","aim_name", "driven_no",
                                                "Customer_Name", "receive_Timein", "receive_TimeOut"
                                                , "receive_weightin", "receive_weightout", "receive_weightnet", "CustomerTypeName","Weight_no","Delivery_No"},
                                        new int[]{R.id.txt_details_no, R.id.txt_details_product, R.id.txt_details_store,
                                                R.id.txt_details_aim, R.id.txt_details_truck_no, R.id.txt_details_supplier, R.id.txt_details_date_in
                                                , R.id.txt_details_date_out, R.id.txt_details_sum_in, R.id.txt_details_sum_out, R.id.txt_details_sum_net,
                                                R.id.txt_detail_sup_type,R.id.txt_details_weight_no,R.id.txt_detail_do});
                                //ListView
                                lv = (ListView) findViewById(R.id.lvWeightDetials);
                                // The adapter and click listener are replaced after each OK row,
                                // so the list grows as the loop runs.
                                lv.setAdapter(sAdap);
                                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                        Intent cameraIntent = new Intent(weight_details_main.this, select_camera.class);
                                        // The tapped row's DeliveryID is passed on, and the shared
                                        // Branch image strings are cleared before select_camera
                                        // starts.
                                        cameraIntent.putExtra("DeliveryID", MyArrList.get(position).get("DeliveryID").toString());
                                        Branch.ImageStr1="";
                                        Branch.ImageStr2="";
                                        Branch.ImageStr3="";
                                        Branch.ImageStr4="";
                                        Branch.ImageStr5="";
                                        Branch.ImageStr6="";
                                        startActivity(cameraIntent);
                                    }
                                });
                            } else{
                                Toast.makeText(weight_details_main.this, "! Data not found",Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(weight_details_main.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }

            else if (intent.getAction().equals("ReturnDataSumFinish")) {
                String data = intent.getStringExtra("data");
                // An "Error" sum reply returns silently and leaves the footer as laid out.
                if(data.equals("Error")){
                    return;
                }
                else {
                    try {
                        JSONArray arr = new JSONArray(intent.getStringExtra("data"));
                        // Every element overwrites the four footer values, so the last element's
                        // values remain; an empty array changes nothing.
                        for (int i = 0; i < arr.length(); i++) {
                            weightAmount.setText(arr.getJSONObject(i).getString("amount"));
                            weightIn.setText(arr.getJSONObject(i).getString("WeightIn"));
                            weightOut.setText(arr.getJSONObject(i).getString("weightout"));
                            weightNet.setText(arr.getJSONObject(i).getString("weightnet"));
                        }
                    } catch (JSONException e) {
                        Toast.makeText(weight_details_main.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }

        }
    }
}
