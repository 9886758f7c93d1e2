/*
 * Shows the weighing totals and a per-delivery detail list for the filter set passed in the
 * launching Intent, and opens select_camera for a tapped row. onCreate reads the filter extras,
 * shows a progress dialog and starts WebServiceReturn twice, once with the sum URL and once with
 * the detail URL, each tagged with its own returnCode. The replies come back as local broadcasts
 * whose action is that returnCode. MyReceiver fills the footer totals from the sum reply, builds
 * the list from the detail reply, and dismisses the dialog only on the detail reply. The receiver
 * stays registered from onCreate until onDestroy.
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

public class weight_details_group2 extends Activity implements View.OnClickListener{
    /**
     * Filter values read from the launch Intent in onCreate and put into both request URLs.
     * gCustomerTypeName holds CustomerTypeName on the Group2 path and Customer_code on the
     * GroupChip path.
     */
    String  gProductType,gInorder,gCustomer,mDate,mDate2,gCustomerTypeName,gProductID;
    /**
     * The four sum views form the footer and are written only from the sum reply; branchname shows
     * the shared Branch.BranchName.
     */
    TextView weightAmount,weightIn,weightOut,weightNet,branchname;
    Button btBack;
    ListView lv;
    /**
     * Created in onCreate just before the requests start; only the detail reply dismisses it.
     */
    ProgressDialog pd;
    MyReceiver myReceiverObj;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_details_group2);
        setContentView(R.layout.activity_weight_details_group);
        weightAmount=(TextView)findViewById(R.id.txt_sum_amount);
        weightIn=(TextView)findViewById(R.id.txt_sum_in_foot);
        weightOut=(TextView)findViewById(R.id.txt_sum_out_foot);
        weightNet=(TextView)findViewById(R.id.txt_sum_net_foot);
        btBack=(Button)findViewById(R.id.bnt_back);
        btBack.setOnClickListener(this);
        branchname=(TextView)findViewById(R.id.branch_name);
        branchname.setText(Branch.BranchName);

        myReceiverObj=new MyReceiver();
        // Both actions go to the same receiver object, registered here so that a reply that
        // arrives while paused still dismisses the dialog. One unregister call in onDestroy
        // removes it for both filters.
        IntentFilter filter = new IntentFilter("ReturnDataSumFinish");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);
        filter = new IntentFilter("ReturnDataDetailFinish");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);
        Intent  intent  =  getIntent();

        // A Result other than Group2 or GroupChip starts no request and shows no dialog. A missing
        // Result makes equals throw NullPointerException, which the catch below turns into a
        // toast.
        try {
            if(intent.getStringExtra("Result").equals("Group2")) {

                gCustomerTypeName = intent.getStringExtra("CustomerTypeName");
                mDate = intent.getStringExtra("DateRecord");
                mDate2 = intent.getStringExtra("DateRecord2");
                gProductType = intent.getStringExtra("type_id");
                gProductID = intent.getStringExtra("product_id");
                gProductType = intent.getStringExtra("type_id");
                gInorder = intent.getStringExtra("aim_no");
                gCustomer = intent.getStringExtra("customer");
                // show is the static ProgressDialog factory, so calling it through the still-null
                // field works; the returned dialog is kept for MyReceiver to dismiss.
                pd = pd.show(this, "Waiting", "Loading data...");
                Intent i = new Intent(this, WebServiceReturn.class);

                // Extras are put into the query string without URL encoding, except the customer
                // type, a name, so an id with a space, '&' or '#' changes the request. A null id
                // extra is sent as the text "null".
                i.putExtra("url", "https://service.example/WS2/api/getSumWeight/SumWeightFinish?DateStart=" + mDate + "&DateEnd=" + mDate2 + "&type_id=" + gProductType + "&ProductID=" + gProductID + "&aim_no=" + gInorder + "&supplierid=" + gCustomer + "&BranchID=" + Branch.BranchID + "&customertype=" + URLEncoder.encode(gCustomerTypeName, "UTF-8") + "&EmpID=" + Branch.EmpID);
                i.putExtra("returnCode", "ReturnDataSumFinish");
                // The same Intent object is reused: the next putExtra calls overwrite url and
                // returnCode before the second startService, so the second request differs only in
                // those two extras.
                startService(i);
                i.putExtra("url", "https://service.example/WS2/api/getWeight/weight_details?DateStart=" + mDate + "&DateEnd=" + mDate2 + "&type_id=" + gProductType + "&ProductID=" + gProductID + "&aim_no=" + gInorder + "&truckno=&supplierid=" + gCustomer + "&BranchID=" + Branch.BranchID + "&customertype=" + URLEncoder.encode(gCustomerTypeName, "UTF-8") + "&EmpID=" + Branch.EmpID);
                // The returnCode becomes the broadcast action; it must match an IntentFilter
                // registered in onCreate and a branch in MyReceiver.
                i.putExtra("returnCode", "ReturnDataDetailFinish");
                startService(i);
            }
            else if(intent.getStringExtra("Result").equals("GroupChip")){
                gCustomerTypeName = intent.getStringExtra("Customer_code");
                mDate = intent.getStringExtra("DateRecord");
                mDate2 = intent.getStringExtra("DateRecord2");
                gProductType = intent.getStringExtra("type_id");
                gProductID = intent.getStringExtra("product_id");
                gProductType = intent.getStringExtra("type_id");
                gInorder = intent.getStringExtra("aim_no");
                gCustomer = intent.getStringExtra("customer");
                pd = pd.show(this, "Waiting", "Loading data...");
                Intent i = new Intent(this, WebServiceReturn.class);

                i.putExtra("url", "https://service.example/WS2/api/getSumWeight/SumWeightFinish?DateStart=" + mDate + "&DateEnd=" + mDate2 + "&type_id=" + gProductType + "&ProductID=" + gProductID + "&aim_no=" + gInorder + "&supplierid=" + gCustomer + "&BranchID=" + Branch.BranchID + "&customertype=" + URLEncoder.encode(gCustomerTypeName, "UTF-8") + "&EmpID=" + Branch.EmpID);
                i.putExtra("returnCode", "ReturnDataSumFinish");
                startService(i);
                i.putExtra("url", "https://service.example/WS2/api/getWeight/weight_details?DateStart=" + mDate + "&DateEnd=" + mDate2 + "&type_id=" + gProductType + "&ProductID=" + gProductID + "&aim_no=" + gInorder + "&truckno=&supplierid=" + gCustomer + "&BranchID=" + Branch.BranchID + "&customertype=" + URLEncoder.encode(gCustomerTypeName, "UTF-8") + "&EmpID=" + Branch.EmpID);
                i.putExtra("returnCode", "ReturnDataDetailFinish");
                startService(i);
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "Error " + e.toString() ,Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Replies that arrive after this point no longer reach MyReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.bnt_back) {
            this.finish();
        }
    }
    /**
     * Dispatches on the broadcast action. Each reply touches only its own views, the footer for
     * the sum and the list and dialog for the detail, so the two replies may arrive in either
     * order.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The detail reply has two special strings, "Error" and "[]", which are checked before
            // parsing; any other text must be a JSON array, or the catch below shows the parse
            // message.
            if(intent.getAction().equals("ReturnDataDetailFinish")){
                String data = intent.getStringExtra("data");
                // Dismissed before the data is inspected, so the dialog also closes on an error
                // reply or an empty result.
                pd.dismiss();
                if (data.equals("Error")){
                    Toast.makeText(weight_details_group2.this, "Error",Toast.LENGTH_LONG).show();
                }
                else if (data.equals("[]")){
                    Toast.makeText(weight_details_group2.this, "No Data",Toast.LENGTH_LONG).show();
                }
                else {
                    try {
                        JSONArray arr = new JSONArray(intent.getStringExtra("data"));
                        List<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
                        // Rows whose RESULT is not OK are skipped with a toast, so MyArrList holds
                        // only the OK rows in array order. For example, results OK, FAIL, OK give
                        // a two-row list and one toast.
                        for (int i = 0; i < arr.length(); i++) {
                            if (arr.getJSONObject(i).getString("RESULT").equals("OK")) {
                                JSONObject obj = arr.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("No",obj.getString("No"));
                                // getInt accepts a number or a numeric string, so 1234 or "1234"
                                // both become "1234". A non-numeric value throws JSONException and
                                // ends the loop, and the rows already set on the list stay
                                // visible.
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
                                // Keys and view ids pair by index, from No to txt_details_no
                                // through Delivery_No to txt_detail_do. The map entries not listed
                                // here, DeliveryID, Receive_queueno and DateRegister, are not
                                // displayed.
                                sAdap = new SimpleAdapter(weight_details_group2.this, MyArrList, R.layout.weight_details2,
                                        new String[]{"No","ProductName", "store_name","aim_name", "driven_no",
                                                "Customer_Name", "receive_Timein", "receive_TimeOut"
                                                , "receive_weightin", "receive_weightout", "receive_weightnet", "CustomerTypeName","Weight_no","Delivery_No"},
                                        new int[]{R.id.txt_details_no, R.id.txt_details_product, R.id.txt_details_store,
                                                R.id.txt_details_aim, R.id.txt_details_truck_no, R.id.txt_details_supplier, R.id.txt_details_date_in
                                                , R.id.txt_details_date_out, R.id.txt_details_sum_in, R.id.txt_details_sum_out, R.id.txt_details_sum_net,
                                                R.id.txt_detail_sup_type,R.id.txt_details_weight_no,R.id.txt_detail_do});
                                //ListView
                                lv = (ListView) findViewById(R.id.lvWeightDetials);
                                // A new adapter and click listener are set after every OK row, so
                                // the list always shows the rows collected so far.
                                lv.setAdapter(sAdap);
                                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    // position is an index into MyArrList because the adapter
                                    // reads that same list.
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                        Intent cameraIntent = new Intent(weight_details_group2.this, select_camera.class);
                                        cameraIntent.putExtra("DeliveryID", MyArrList.get(position).get("DeliveryID").toString());
                                        // The six shared Branch image strings are emptied before
                                        // select_camera opens, so it gets only the DeliveryID
                                        // extra and empty image strings.
                                        Branch.ImageStr1 = "";
                                        Branch.ImageStr2 = "";
                                        Branch.ImageStr3 = "";
                                        Branch.ImageStr4 = "";
                                        Branch.ImageStr5 = "";
                                        Branch.ImageStr6 = "";
                                        startActivity(cameraIntent);
                                    }
                                });
                            } else{
                                Toast.makeText(weight_details_group2.this, "! Data not found",Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(weight_details_group2.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }

            else if (intent.getAction().equals("ReturnDataSumFinish")) {
                // Sum reply: the dialog is left for the detail reply to dismiss.
                String data = intent.getStringExtra("data");
                if(data.equals("Error")){
                    // An "Error" sum reply leaves the footer as laid out and shows no message.
                    return;
                }
                else {
                    try {
                        JSONArray arr = new JSONArray(intent.getStringExtra("data"));
                        // Each element overwrites all four footer values, so with several elements
                        // the last one wins; an empty array leaves the footer unchanged.
                        for (int i = 0; i < arr.length(); i++) {
                            weightAmount.setText(arr.getJSONObject(i).getString("amount"));
                            weightIn.setText(arr.getJSONObject(i).getString("WeightIn"));
                            weightOut.setText(arr.getJSONObject(i).getString("weightout"));
                            weightNet.setText(arr.getJSONObject(i).getString("weightnet"));
                        }
                    } catch (JSONException e) {
                        Toast.makeText(weight_details_group2.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }

        }
    }
}
