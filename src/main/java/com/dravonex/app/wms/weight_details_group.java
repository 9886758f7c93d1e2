/*
 * Shows a grouped weight report for the branch held in Branch. It reads a date range and product
 * and customer filters from the launching intent. It then asks the WebServiceReturn service for a
 * detail list and for a totals row, and fills a list and four footer totals from the replies. Each
 * request carries a returnCode that matches one of the receiver's registered actions, and
 * onReceive picks its parsing by action. The "Result" extra picks the list mode: "Group1" rows are
 * customer type groups and "GroupChip" rows are single customers. Tapping a row opens
 * weight_details_group2 with the same filters plus that row's key.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so the back button needs no separate listener object.
 */
public class weight_details_group extends Activity implements View.OnClickListener{
    /**
     * Filled once in onCreate from Branch.BranchName and not updated after that.
     */
    TextView	branchname;
    /**
     * Footer totals, written only by the Group1SumWeightNet reply; they keep their layout text
     * until that reply arrives and parses.
     */
    TextView weightAmount,weightIn,weightOut,weightNet;
    /**
     * Filter values copied from the launch intent in onCreate. The row click handlers call
     * toString on all but gCustomerTypeGroup, so those extras must be present before a row is
     * tapped. gCustomerTypeGroup goes only into the request URLs and is not passed to the next
     * screen.
     */
    String gProductType,gProductID,gInorder,gCustomer,gCustomerTypeGroup;

    ProgressDialog	pd;	  		//progress dialog on web service call
    /**
     * A single receiver instance serves all three actions; onDestroy needs this same reference to
     * unregister it.
     */
    MyReceiver 		myReceiverObj;
    Button btBack;

    /**
     * Looked up when a list reply adds a row rather than in onCreate, so it stays null until a
     * list reply with at least one OK row arrives.
     */
    ListView lv;
    /**
     * Start and end of the requested range (DateRecord, DateRecord2), sent as DateStart and
     * DateEnd and forwarded unchanged on row click.
     */
    String mDate,mDate2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_details_group);
        weightAmount = findViewById(R.id.txt_sum_amount);
        weightIn     = findViewById(R.id.txt_sum_in_foot);
        weightOut    = findViewById(R.id.txt_sum_out_foot);
        weightNet    = findViewById(R.id.txt_sum_net_foot);

        btBack = findViewById(R.id.bnt_back);
        btBack.setOnClickListener(this);

        branchname  = findViewById(R.id.branch_name);
        branchname.setText(Branch.BranchName);

        myReceiverObj 	= 	new MyReceiver();
        // One receiver covers all three actions. onReceive tells them apart by action.
        // Registration happens here and is undone in onDestroy, so replies that arrive while
        // paused are still handled.
        IntentFilter intentFilter = new IntentFilter("Group1WeightNet");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter("Group1WeightChip");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj,intentFilter2);

        IntentFilter intentFilter3 = new IntentFilter("Group1SumWeightNet");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, intentFilter3);

        final Intent launchIntent 				= 	getIntent();

        try {
            // The Result extra selects which returnCode the list request uses. If the extra is
            // missing, equals throws and the catch below shows an error toast. Any other value
            // sends no request and shows no progress dialog.
            if (launchIntent.getStringExtra("Result").equals("Group1")){

                gCustomerTypeGroup  = launchIntent.getStringExtra("CustomerType_Group2");
                mDate           = launchIntent.getStringExtra("DateRecord");
                mDate2			=	launchIntent.getStringExtra("DateRecord2");
                gProductType    = launchIntent.getStringExtra("type_id");
                gProductID      = launchIntent.getStringExtra("product_id");
                gInorder        = launchIntent.getStringExtra("aim_no");
                gCustomer       = launchIntent.getStringExtra("customer");
                // One dialog covers both requests, but only a list reply dismisses it; the totals
                // reply leaves it showing.
                pd = ProgressDialog.show(weight_details_group.this, "Waiting", "Loading data...");
                // The same Intent object is started twice. The second pair of putExtra calls
                // overwrites url and returnCode before the second startService.
                Intent intent = new Intent(weight_details_group.this, WebServiceReturn.class);
                // Filter values are concatenated into the query; only the customer type group, a
                // name, is URL-encoded. A date or id holding '&', '#' or a space changes the
                // query, and a null id extra is sent as the text "null".
                intent.putExtra("url", "https://wms.weighstation.example/WS2/api/getWeight/Group1WeightNet?DateStart="+mDate+"&DateEnd="+ mDate2+"&type_id="+ gProductType+ "&ProductID="+ gProductID+ "&aim_no="+
                        gInorder + "&supplierid="+ gCustomer+"&BranchID="+Branch.BranchID+ "&customertype_group="+ URLEncoder.encode(gCustomerTypeGroup, "UTF-8") + "&EmpID="+ Branch.EmpID);
                // The list reply is expected under this name as its action, which sends it to the
                // customer-type branch of onReceive.
                intent.putExtra("returnCode","Group1WeightNet");
                startService(intent);

                //sum

                intent.putExtra("url", "https://wms.weighstation.example/WS2/api/getSumWeight/Group1WeightNet?DateStart="+mDate+"&DateEnd="+ mDate2+"&type_id="+ gProductType+ "&ProductID="+ gProductID+ "&aim_no="+
                        gInorder + "&supplierid="+ gCustomer+"&BranchID="+Branch.BranchID+ "&customertype_group="+ URLEncoder.encode(gCustomerTypeGroup, "UTF-8") + "&EmpID="+ Branch.EmpID);
                // The totals request uses the same filters as the list request, and its path
                // differs only in getSumWeight. Its reply fills the four footer views.
                intent.putExtra("returnCode","Group1SumWeightNet");
                startService(intent);

            }else if (launchIntent.getStringExtra("Result").equals("GroupChip")){

                gCustomerTypeGroup  = launchIntent.getStringExtra("CustomerType_Group2");
                mDate           = launchIntent.getStringExtra("DateRecord");
                mDate2			=	launchIntent.getStringExtra("DateRecord2");
                gProductType    = launchIntent.getStringExtra("type_id");
                gProductID      = launchIntent.getStringExtra("product_id");
                gInorder        = launchIntent.getStringExtra("aim_no");
                gCustomer       = launchIntent.getStringExtra("customer");
                pd = ProgressDialog.show(weight_details_group.this, "Waiting", "Loading data...");
                Intent intent = new Intent(weight_details_group.this, WebServiceReturn.class);
                // Same endpoint and query as the Group1 list request; only the returnCode differs.
                // So the two modes differ only in how onReceive parses the rows and what a row tap
                // forwards.
                intent.putExtra("url","https://wms.weighstation.example/WS2/api/getWeight/Group1WeightNet?DateStart="+mDate+"&DateEnd="+ mDate2+"&type_id="+ gProductType+ "&ProductID="+ gProductID+ "&aim_no="+
                        gInorder + "&supplierid="+ gCustomer+"&BranchID="+Branch.BranchID+ "&customertype_group="+ URLEncoder.encode(gCustomerTypeGroup, "UTF-8") + "&EmpID="+ Branch.EmpID);
                intent.putExtra("returnCode","Group1WeightChip");
                startService(intent);

                //Summary
                intent.putExtra("url", "https://wms.weighstation.example/WS2/api/getSumWeight/Group1WeightNet?DateStart="+mDate+"&DateEnd="+ mDate2+"&type_id="+ gProductType+ "&ProductID="+ gProductID+ "&aim_no="+
                       gInorder + "&supplierid="+ gCustomer+"&BranchID="+Branch.BranchID+ "&customertype_group="+ URLEncoder.encode(gCustomerTypeGroup, "UTF-8") + "&EmpID="+ Branch.EmpID);
                // Both modes request totals under the same returnCode, so one receiver branch
                // serves them both.
                intent.putExtra("returnCode","Group1SumWeightNet");
                startService(intent);

            }


        } catch (Exception e) {
            // Catches anything thrown while building the requests, including a null extra reaching
            // equals or URLEncoder.encode. Nothing is undone: a dialog already shown or a request
            // already started stays in place.
            e.printStackTrace();
            Toast.makeText(weight_details_group.this,"Error "+e.toString(),Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onDestroy() {
        // A single unregister call removes the receiver from all three filters registered in
        // onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
        super.onDestroy();
    }
    /**
     * Receives the results of the web service calls started in onCreate. Only actions registered
     * in onCreate arrive here, until the screen is destroyed.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch handles one of the three returnCodes sent from onCreate.
            if (intent.getAction().equals("Group1WeightNet"))
            {

                String data = intent.getStringExtra("data");
                // Dismissed before the data checks so the dialog also closes on error and empty
                // replies. The reply must carry a data extra, and "Error" and "[]" are matched
                // only as exact strings.
                pd.dismiss();
                if (data.equals("Error"))
                {
                    Toast.makeText(weight_details_group.this,"Error", Toast.LENGTH_LONG).show();
                }
                else if (data.equals("[]"))
                {
                    Toast.makeText(weight_details_group.this,"No Data", Toast.LENGTH_LONG).show();
                }
                else
                {
                    try
                    {
                        JSONArray jsonArray = new JSONArray(intent.getStringExtra("data"));
                        final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
                        // Each element needs a RESULT field, or getString throws. That ends the
                        // loop through the JSONException catch, and rows already added stay on
                        // screen.
                        for (int i = 0; i< jsonArray.length(); i++){
                            JSONObject json_data = jsonArray.getJSONObject(i);
                            String Result = json_data.getString("RESULT").toString();
                            // Elements whose RESULT is not OK are left out of the list, and each
                            // one raises its own toast, so three such elements show three toasts.
                            if (Result.equals("OK")) {
                                JSONObject jsonChildNode;
                                // Reads the same element as json_data again; all six fields must
                                // be present or the JSONException catch fires.
                                jsonChildNode		= jsonArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("CustomerTypeName",  jsonChildNode.getString("CustomerTypeName"));
                                map.put("WeightIn", 			jsonChildNode.getString("WeightIn"));
                                map.put("weightout", 			jsonChildNode.getString("weightout"));
                                map.put("weightcut", 			jsonChildNode.getString("weightcut"));
                                map.put("weightnet", 			jsonChildNode.getString("weightnet"));
                                map.put("amount", 			jsonChildNode.getString("amount"));

                                MyArrList.add(map);

                                // The adapter and click listener are rebuilt after every added
                                // row. With three OK rows the list is set three times, and the
                                // last adapter, holding all three rows, remains.
                                SimpleAdapter  mSchedule = new SimpleAdapter (weight_details_group.this, MyArrList, R.layout.activity_weight_group1,
                                        new String[] { "CustomerTypeName","WeightIn","weightout","weightcut","weightnet","amount"},
                                        new int[] {R.id.txt_source_name,R.id.txt_weight_in_list,R.id.txt_weight_out_list,R.id.txt_weight_cut_list,R.id.txt_weight_net_list,R.id.txt_amount_list});
                                lv = findViewById(R.id.lvWeightDetials);
                                lv.setAdapter(mSchedule);

                                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The position indexes MyArrList directly, because the
                                        // adapter shows that same list in the same order.
                                        String CustomerTypeName		=MyArrList.get(position).get("CustomerTypeName").toString();


                                        // The tapped group is identified only by CustomerTypeName,
                                        // and Result is set to Group2 for the next screen, the
                                        // same way this screen reads its own Result extra.
                                        Intent intent = new Intent(weight_details_group.this, weight_details_group2.class);
                                        intent.putExtra("CustomerTypeName",CustomerTypeName);
                                        intent.putExtra("DateRecord",mDate.toString());
                                        intent.putExtra("DateRecord2",mDate2.toString());
                                        intent.putExtra("type_id",gProductType.toString());
                                        intent.putExtra("product_id",gProductID.toString());
                                        intent.putExtra("aim_no",gInorder.toString());
                                        intent.putExtra("customer",gCustomer.toString());

                                        intent.putExtra("Result","Group2");
                                        startActivity(intent);
                                    }
                                });
                            }else
                            {
                                Toast.makeText(weight_details_group.this, "! Data not found", Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                    catch (JSONException e) {
                        Toast.makeText(weight_details_group.this,"! Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }else if (intent.getAction().equals("Group1WeightChip"))
            {

                String data = intent.getStringExtra("data");
                pd.dismiss();
                if (data.equals("Error"))
                {
                    Toast.makeText(weight_details_group.this,"Error", Toast.LENGTH_LONG).show();
                }
                else if (data.equals("[]"))
                {
                    Toast.makeText(weight_details_group.this,"No Data", Toast.LENGTH_LONG).show();
                }
                else
                {
                    try
                    {
                        JSONArray jsonArray = new JSONArray(intent.getStringExtra("data"));
                        final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i< jsonArray.length(); i++){
                            JSONObject json_data = jsonArray.getJSONObject(i);
                            String Result = json_data.getString("RESULT").toString();
                            if (Result.equals("OK")) {
                                JSONObject jsonChildNode;
                                jsonChildNode		= jsonArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                // Rows show customer_name. Customer_code is stored in the map but
                                // not bound by the adapter; it is kept only so a tap can forward
                                // it.
                                map.put("customer_name",  jsonChildNode.getString("customer_name"));
                                map.put("WeightIn", 			jsonChildNode.getString("WeightIn"));
                                map.put("weightout", 			jsonChildNode.getString("weightout"));
                                map.put("weightcut", 			jsonChildNode.getString("weightcut"));
                                map.put("weightnet", 			jsonChildNode.getString("weightnet"));
                                map.put("amount", 			jsonChildNode.getString("amount"));
                                map.put("Customer_code", 			jsonChildNode.getString("Customer_code"));
                                MyArrList.add(map);

                                // Rebuilt per row as in the customer-type list, with the same
                                // layout and view ids; only the first key differs.
                                SimpleAdapter  mSchedule = new SimpleAdapter (weight_details_group.this, MyArrList, R.layout.activity_weight_group1,
                                        new String[] { "customer_name","WeightIn","weightout","weightcut","weightnet","amount"},
                                        new int[] {R.id.txt_source_name,R.id.txt_weight_in_list,R.id.txt_weight_out_list,R.id.txt_weight_cut_list,R.id.txt_weight_net_list,R.id.txt_amount_list});
                                lv = findViewById(R.id.lvWeightDetials);
                                lv.setAdapter(mSchedule);

                                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        String CustomerName		=MyArrList.get(position).get("customer_name").toString();
                                        String Customer_code		=MyArrList.get(position).get("Customer_code").toString();


                                        // Forwards customer_name and Customer_code with Result
                                        // GroupChip, the same mode name this screen was launched
                                        // with.
                                        Intent intent = new Intent(weight_details_group.this, weight_details_group2.class);
                                        intent.putExtra("customer_name",CustomerName);
                                        intent.putExtra("DateRecord",mDate.toString());
                                        intent.putExtra("DateRecord2",mDate2.toString());
                                        intent.putExtra("type_id",gProductType.toString());
                                        intent.putExtra("product_id",gProductID.toString());
                                        intent.putExtra("aim_no",gInorder.toString());
                                        intent.putExtra("customer",gCustomer.toString());
                                        intent.putExtra("Customer_code",Customer_code.toString());
                                        intent.putExtra("Result","GroupChip");
                                        startActivity(intent);
                                    }
                                });
                            }else
                            {
                                Toast.makeText(weight_details_group.this, "! Data not found", Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                    catch (JSONException e) {
                        Toast.makeText(weight_details_group.this,"! Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }else if (intent.getAction().equals("Group1SumWeightNet"))
            {

                String data = intent.getStringExtra("data");
                // The totals branch never dismisses the progress dialog and shows no toast for
                // "Error". An "[]" reply parses to an empty array and leaves the footer unchanged.
                if (!data.equals("Error"))
                {
                    try
                    {
                        JSONArray jsonArray = new JSONArray(intent.getStringExtra("data"));

                        for (int i = 0; i< jsonArray.length(); i++){
                                    // Each element overwrites all four footer views, so when the
                                    // reply holds more than one element, the last element's values
                                    // remain.
                                    weightAmount.setText(jsonArray.getJSONObject(i).getString("amount"));
                                    weightIn.setText(jsonArray.getJSONObject(i).getString("WeightIn"));
                                    weightOut.setText(jsonArray.getJSONObject(i).getString("weightout"));
                                    weightNet.setText(jsonArray.getJSONObject(i).getString("weightnet"));

                        }
                    }
                    catch (JSONException e) {
                        // A missing field stops the loop, so views already set from earlier fields
                        // or elements keep those values.
                        Toast.makeText(weight_details_group.this,"! Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the back button is wired to this listener. The receiver is released by onDestroy
        // after finish, not here.
        if (id == R.id.bnt_back) {
            finish();
        }
    }
}
