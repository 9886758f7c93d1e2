/*
 * Shows a list of weighing records for one product, date range, order and customer, fetched
 * through the WebServiceReturn service. onCreate reads the launch extras, shows a progress dialog,
 * registers MyReceiver for the "ReturnDataOmProcess" action and then starts the service with a
 * query built from those extras and Branch values. MyReceiver dismisses the dialog, turns the JSON
 * array reply into list rows, and a tap on a row opens select_camera with that row's DeliveryID.
 * The receiver is registered before the service starts and unregistered in onDestroy.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class weight_onprocess_main extends Activity implements View.OnClickListener {

    TextView branchname;
    TextView weightAmount;
    Button btBack;
    /**
     * Holds 0 when the launch intent has no "ProductID" extra, because that is the default given
     * to getIntExtra.
     */
    int gProductID;
    String mDate;
    String mDate2;
    String gInorder;
    String gCustomer;
    /**
     * Shown in onCreate and dismissed only by MyReceiver, so it stays on screen until a reply
     * broadcast arrives.
     */
    ProgressDialog pd;
    ListView lv;
    MyReceiver myReceiverObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_onprocess_main);
        weightAmount = (TextView) findViewById(R.id.txt_sum_amount);
        branchname=(TextView)findViewById(R.id.branch_name);
        branchname.setText(Branch.BranchName);
        btBack = (Button) findViewById(R.id.bnt_back);
        btBack.setOnClickListener(this);

        // The receiver is created and registered here and stays until onDestroy, so a reply
        // broadcast while the screen is paused is still delivered to it.
        myReceiverObj = new MyReceiver();
        // Receive results from WebServiceReturn.
        IntentFilter intentFilter = new IntentFilter("ReturnDataOmProcess");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, intentFilter);
        Intent launchIntent = getIntent();
        try {
            gProductID = launchIntent.getIntExtra("ProductID", 0);
            mDate = launchIntent.getStringExtra("DateRecord");
            mDate2 = launchIntent.getStringExtra("DateRecord2");
            gInorder = launchIntent.getStringExtra("aim_no");
            gCustomer = launchIntent.getStringExtra("customer");
            String mAmount = launchIntent.getStringExtra("amount");

            pd = ProgressDialog.show(this,"Waiting","Loading data...");

            Intent intent_webapi = new Intent(weight_onprocess_main.this, WebServiceReturn.class);
            // The query sends DateStart and DateEnd from the two date extras, a fixed type_id of
            // 0, an empty truckno, and the customer extra as supplierid; a missing string extra is
            // concatenated as the text "null".
            intent_webapi.putExtra("url","https://warehouse.example/WS2/api/getWeight/weight_details_onProcess?DateStart="+mDate+"&DateEnd="+ mDate2+"&type_id=0" +"&ProductID="+gProductID+"&aim_no="+gInorder+"&truckno=&supplierid="+gCustomer+"&BranchID="+Branch.BranchID+"&EmpID="+Branch.EmpID);
            // This must match the IntentFilter action above, or the reply never reaches
            // MyReceiver.
            intent_webapi.putExtra("returnCode","ReturnDataOmProcess");
            weight_onprocess_main.this.startService(intent_webapi);
            // If the "amount" extra is absent, mAmount is null and toString throws
            // NullPointerException, which the catch below reports as a toast after the request has
            // already been started.
            weightAmount.setText(mAmount.toString());

        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this,"Error "+e.toString(),Toast.LENGTH_LONG).show();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_weight_details_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Back only closes this screen; the receiver is then unregistered in onDestroy.
        if(v.getId()==R.id.bnt_back){
            finish();
        }
    }

    /**
     * LocalBroadcastManager delivers to this receiver on the main thread, which is why it can
     * update views and the dialog directly.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("ReturnDataOmProcess")) {
                String ReceivedData = intent.getStringExtra("data");
                // The dialog is dismissed before the reply is inspected, so it closes for error
                // and empty replies as well as for data.
                pd.dismiss();

                // "Error" and "[]" are checked as plain strings before parsing, so neither reply
                // reaches the JSONArray constructor.
                if (ReceivedData.equals("Error")) {
                    Toast.makeText(weight_onprocess_main.this, "Error", Toast.LENGTH_LONG).show();
                } else if (ReceivedData.equals("[]")) {
                    Toast.makeText(weight_onprocess_main.this, "No Data", Toast.LENGTH_LONG).show();

                } else {
                    try {
                        JSONArray ja = new JSONArray(intent.getStringExtra("data"));
                        final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
                        for(int i = 0; i< ja.length(); i++) {
                            // Only elements whose RESULT is "OK" become rows; each other element
                            // shows its own "! Data not found" toast, so a reply of three non-OK
                            // elements gives three toasts and an empty list.
                            if(ja.getJSONObject(i).getString("RESULT").equals("OK")) {
                                // getString and getInt throw JSONException when a field is missing
                                // or of the wrong type, which stops the loop in the catch below;
                                // rows added before that point stay in MyArrList.
                                JSONObject c=ja.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("No", c.getString("No"));
                                // DeliveryID is read as a number and stored as text, so every
                                // value in the map is a String.
                                map.put("DeliveryID", String.valueOf(c.getInt("DeliveryID")));
                                map.put("Delivery_No", c.getString("Delivery_No"));
                                map.put("Receive_queueno", c.getString("Receive_queueno"));
                                map.put("ProductName", c.getString("ProductName"));
                                map.put("Weight_no", c.getString("Weight_no"));
                                map.put("store_name", c.getString("store_name"));
                                map.put("aim_name", c.getString("aim_name"));
                                map.put("driven_no", c.getString("driven_no"));
                                map.put("Customer_Name", c.getString("Customer_Name"));
                                map.put("DateRegister", c.getString("DateRegister"));
                                map.put("receive_Timein", c.getString("receive_Timein"));
                                map.put("receive_TimeOut", c.getString("receive_TimeOut"));
                                map.put("receive_weightin", c.getString("receive_weightin"));
                                map.put("receive_weightout", c.getString("receive_weightout"));
                                map.put("receive_weightnet", c.getString("receive_weightnet"));
                                map.put("CustomerTypeName", c.getString("CustomerTypeName"));
                                MyArrList.add(map);
                                SimpleAdapter sAdap;
                                // The adapter is rebuilt and attached after every OK row, each
                                // time over the same MyArrList, so after the last pass the list
                                // shows all OK rows. The key and view arrays pair by position: for
                                // example, "Weight_no" fills txt_details_weight_no and
                                // "Delivery_No" fills txt_detail_do. DeliveryID, Receive_queueno
                                // and DateRegister are kept in the map but bound to no view.
                                sAdap = new SimpleAdapter(weight_onprocess_main.this, MyArrList, R.layout.weight_details2,
                                        new String[]{"No", "ProductName", "store_name", "aim_name", "driven_no", "Customer_Name","receive_Timein",
                                                "receive_TimeOut","receive_weightin","receive_weightout","receive_weightnet","CustomerTypeName",
                                                "Weight_no", "Delivery_No"},
                                        new int[]{R.id.txt_details_no, R.id.txt_details_product, R.id.txt_details_store
                                                , R.id.txt_details_aim, R.id.txt_details_truck_no, R.id.txt_details_supplier,R.id.txt_details_date_in,
                                                R.id.txt_details_date_out,R.id.txt_details_sum_in,R.id.txt_details_sum_out,R.id.txt_details_sum_net,R.id.txt_detail_sup_type,
                                                R.id.txt_details_weight_no, R.id.txt_detail_do});
                                lv = (ListView) findViewById(R.id.lvWeightDetials);
                                lv.setAdapter(sAdap);
                                // Each pass replaces the previous listener with an equivalent one,
                                // since every listener reads the same list.
                                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent intentCamera = new Intent(weight_onprocess_main.this, select_camera.class);
                                        // position indexes MyArrList directly because the adapter
                                        // shows that list in the same order, so row 0 passes the
                                        // DeliveryID of the first OK element.
                                        intentCamera.putExtra("DeliveryID", MyArrList.get(position).get("DeliveryID").toString());
                                        startActivity(intentCamera);
                                    }
                                });

                            } else {
                                Toast.makeText(weight_onprocess_main.this,"! Data not found",Toast.LENGTH_LONG).show();
                            }
                        }
                    }catch (JSONException e) {
                        // A parse failure is shown with the JSON error message and the rows parsed
                        // so far remain visible.
                        Toast.makeText(weight_onprocess_main.this,"! Error : "+ e.getMessage(),Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }else if (intent.getAction().equals("ReturnDataSumFinish")
                    && !intent.getStringExtra("data").equals("Error")) {
                try {
                    JSONArray ja = new JSONArray(intent.getStringExtra("data"));
                    for (int i = 0; i < ja.length(); i++) {
                        weightAmount.setText(ja.getJSONObject(i).getString("amount"));
                    }

                } catch (JSONException e) {
                    // Malformed sum data leaves the previous amount in place and only shows the
                    // error message.
                    Toast.makeText(weight_onprocess_main.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

        }
    }
}
