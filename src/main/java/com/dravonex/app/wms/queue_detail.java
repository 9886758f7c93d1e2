/*
 * Shows the queue entries for one date, time slot and truck type as a scrolling list. onCreate
 * reads the Date, Times and Type extras, labels the header from Type, opens a progress dialog and
 * starts the WebServiceReturn service with a query URL and the return code "queue_detail". It also
 * registers MyReceiver on the local broadcast manager for that same action. When the reply
 * arrives, MyReceiver closes the dialog, parses the JSON array into MyArrList and attaches an
 * ImageAdapter, which builds each row from MyArrList and the label strings cached in onCreate;
 * onDestroy unregisters the receiver.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.app.wms.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class queue_detail extends Activity implements View.OnClickListener {


    TextView TypeName;
    Button btBack;

    /**
     * Header labels for the known truck types plus a fallback, filled from resources in onCreate.
     */
    String TypeNameChip,TypeNameLog,TypeNameChe,TypeNameFuel,TypeNameOther,msgWaitData;

    ListView lv;
    ProgressDialog pdData;
    /**
     * One map per JSON object from the latest reply, keyed by the JSON field names; ImageAdapter
     * reads it by position, so it must be assigned before any adapter is attached.
     */
    ArrayList<HashMap<String, String>> MyArrList;
    /**
     * Copied from the launching intent; all three go into the query, and mDate is also printed on
     * every row as its date line.
     */
    String Times, mDate, Type;
    MyReceiver myReceiverObj;

    /**
     * Label prefixes that getView puts in front of each row value; Status0 to Status4 are the
     * texts shown for the queue_status codes.
     */
    String Q_no, Q_time, Q_date, Q_register, Supplier, product, type, Driver, Tel, FirstDriven;
    String Status0,Status1,Status2,Status3,Status4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue_detail);

        // The resource strings are resolved once here, and getView and the header selection below
        // only read the cached fields.
        msgWaitData = this.getResources().getString(R.string.msgWaitData);

        TypeName =(TextView) findViewById(R.id.branch_name);
        btBack = (Button) findViewById(R.id.bnt_back);

        TypeNameChip = this.getResources().getString(R.string.TypeNameChip);
        TypeNameLog = this.getResources().getString(R.string.TypeNameLog);
        TypeNameChe = this.getResources().getString(R.string.TypeNameChe);
        TypeNameFuel = this.getResources().getString(R.string.TypeNameFuel);
        TypeNameOther = this.getResources().getString(R.string.TypeNameOther);

        btBack.setOnClickListener(this);

        Q_no = this.getResources().getString(R.string.Q_no);
        Q_time = this.getResources().getString(R.string.Q_time);
        Q_register = this.getResources().getString(R.string.Q_register);
        Q_date = this.getResources().getString(R.string.Q_date);
        Supplier = this.getResources().getString(R.string.Supplier);
        product = this.getResources().getString(R.string.product);
        type = this.getResources().getString(R.string.type);
        Driver = this.getResources().getString(R.string.Driver);
        Tel = this.getResources().getString(R.string.Tel);
        FirstDriven = this.getResources().getString(R.string.FirstDriven);
        Status1 = this.getResources().getString(R.string.Status1);
        Status2 = this.getResources().getString(R.string.Status2);
        Status3 = this.getResources().getString(R.string.Status3);
        Status4 = this.getResources().getString(R.string.Status4);
        Status0 = this.getResources().getString(R.string.Status0);

        Intent intent = getIntent();
        Times = intent.getStringExtra("Times");
        mDate = intent.getStringExtra("Date");
        Type = intent.getStringExtra("Type");
        Log.d("Response", Type);

        // The comparison is case-sensitive, and calling equals on the literal keeps a null Type
        // from throwing here. Any other value, such as "fuel" in lower case, falls through to
        // TypeNameOther.
        if("Chip".equals(Type))
        {
            TypeName.setText(TypeNameChip);
        }
        else if("Log".equals(Type))
        {
            TypeName.setText(TypeNameLog);
        }
        else if("Che".equals(Type))
        {
            TypeName.setText(TypeNameChe);
        }
        else if("Fuel".equals(Type))
        {
            TypeName.setText(TypeNameFuel);
        }
        else
        {
            TypeName.setText(TypeNameOther);
        }


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        try {

            // Type is sent exactly as received, so an unrecognised type is still queried even
            // though the header shows the fallback label.
            String url = "https://wms.example/WS2/api/queue/queue_details?DateStart=" + mDate + "&time=" + Times + "&BranchID=" + Branch.BranchID + "&type=" + Type;

            // The dialog stays open until MyReceiver dismisses it on the first matching broadcast.
            pdData = ProgressDialog.show(queue_detail.this, "Waiting", "Loading Data...");

            Intent it = new Intent(this, WebServiceReturn.class);
            it.putExtra("url", url);
            // This return code and the IntentFilter action below are the same string; changing one
            // without the other leaves the reply unheard and the dialog open.
            it.putExtra("returnCode", "queue_detail");
            startService(it);
        } catch (Exception e) {
        }



        // registered here and unregistered in onDestroy, so a reply that arrives while paused is
        // still received
        myReceiverObj = new MyReceiver();
        //Add Intent Filter
        IntentFilter filter = new IntentFilter("queue_detail");
        // Registration happens after startService, so the receiver is in place before onCreate
        // returns and before any reply is dispatched on the main thread.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);

    }

    @Override
    public void onClick(View v) {

        // Only the back button is wired to this listener.
        switch (v.getId()) {

            case R.id.bnt_back:
                finish();
                break;
        }
    }

    /**
     * Unregistering here pairs with the registration in onCreate, so each activity instance drops
     * its own receiver.
     */
    @Override
    protected void onDestroy() {
        //UnRegister Receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);

        super.onDestroy();
    }

    /**
     * Runs on the main thread for each "queue_detail" broadcast and turns the reply into list
     * rows.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The dialog is closed before the reply is checked, so error replies and bad JSON also
            // dismiss it.
            pdData.dismiss();

            // The filter admits only this action, so for this receiver the check always passes.
            if (intent.getAction().equals("queue_detail")) {
                // The literal "Error" marks a failed request; the list is left as it was and only
                // a toast is shown.
                if (intent.getStringExtra("data").equals("Error"))
                    Toast.makeText(queue_detail.this, "Error", Toast.LENGTH_LONG).show();
                else {

                    try {
                        JSONArray jsonArray = new JSONArray(intent.getStringExtra("data"));
                        // A fresh list on each reply replaces the previous entries instead of
                        // appending to them.
                        MyArrList = new ArrayList<HashMap<String, String>>();

                        // Every element must carry all thirteen keys, because getString throws
                        // JSONException on a missing one. If the third object lacks queue_status,
                        // the first two rows are already shown when the catch block displays its
                        // toast. An empty array skips the loop, so no new adapter is attached.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put("queue_time", jsonObject.getString("queue_time"));
                            map.put("queue_no", jsonObject.getString("queue_no"));
                            map.put("driven_no", jsonObject.getString("driven_no"));
                            map.put("truck_typename", jsonObject.getString("truck_typename"));
                            map.put("queue_group", jsonObject.getString("queue_group"));
                            map.put("CustomerTypeName", jsonObject.getString("CustomerTypeName"));
                            map.put("FirstName", jsonObject.getString("FirstName"));
                            map.put("date_record", jsonObject.getString("date_record"));
                            map.put("Driver_Name", jsonObject.getString("Driver_Name"));
                            map.put("Driver_tel", jsonObject.getString("Driver_tel"));
                            map.put("queue_status", jsonObject.getString("queue_status"));
                            map.put("ProductName", jsonObject.getString("ProductName"));
                            map.put("Customer_Name", jsonObject.getString("Customer_Name"));


                            MyArrList.add(map);
                            // The adapter is attached inside the loop, so after the last element
                            // the view shows every parsed entry; getCount reads MyArrList live.
                            lv = (ListView) findViewById(R.id.lv_queue);
                            lv.setAdapter(new ImageAdapter(queue_detail.this));

                            registerForContextMenu(lv);

                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                                }
                            });
                        }

                    } catch (JSONException e) {
                        Toast.makeText(queue_detail.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }
            }


        }
    }

    /**
     * Reads the outer activity's MyArrList and label fields directly rather than holding its own
     * copy of the data.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context context;

        public ImageAdapter(Context c) {
            context = c;
        }

        public int getCount() {
            return MyArrList.size();
        }

        /**
         * Returns the position, not the map, so callers must index MyArrList themselves.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given and rewrites every text field and the status background on
         * each call, so a recycled row keeps nothing from its previous position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row;
            if (convertView == null) {
                // Inflated without a parent, so layout parameters from the row's root element are
                // not applied against the list.
                row = li.inflate(R.layout.activity_queue_column, null);

            } else
                row = convertView;

            TextView txt_time = (TextView) row.findViewById(R.id.txt_time);
            txt_time.setPadding(0, 0, 0, 0);
            txt_time.setText(Q_time + MyArrList.get(position).get("queue_time"));

            TextView txt_date = (TextView) row.findViewById(R.id.txt_date);
            // Every row shows the requested date from the intent, not a value from its own entry.
            txt_date.setText(Q_date + mDate);

            TextView txt_queue_no = (TextView) row.findViewById(R.id.txt_queue_no);
            txt_queue_no.setPadding(0, 0, 0, 0);
            txt_queue_no.setText(Q_no + MyArrList.get(position).get("queue_no"));

            TextView txt_first_driven = (TextView) row.findViewById(R.id.txt_first_driven);
            txt_first_driven.setPadding(0, 0, 0, 0);
            txt_first_driven.setText(FirstDriven + MyArrList.get(position).get("driven_no"));

            TextView txt_truck_type = (TextView) row.findViewById(R.id.txt_truck_type);
            txt_truck_type.setPadding(0, 0, 0, 0);
            txt_truck_type.setText(MyArrList.get(position).get("truck_typename"));

            TextView txt_product_name = (TextView) row.findViewById(R.id.txt_product_name);
            txt_product_name.setPadding(0, 0, 0, 0);
            txt_product_name.setText(product + MyArrList.get(position).get("ProductName"));

            TextView txt_customer_type = (TextView) row.findViewById(R.id.txt_customer_type);
            txt_customer_type.setPadding(0, 0, 0, 0);
            txt_customer_type.setText(type + MyArrList.get(position).get("CustomerTypeName"));

            TextView txt_customer_name = (TextView) row.findViewById(R.id.txt_customer_name);
            txt_customer_name.setPadding(0, 0, 0, 0);
            txt_customer_name.setText(Supplier + MyArrList.get(position).get("Customer_Name"));

            TextView txt_driver_name = (TextView) row.findViewById(R.id.txt_driver_name);
            txt_driver_name.setPadding(0, 0, 0, 0);
            txt_driver_name.setText(Driver + MyArrList.get(position).get("Driver_Name"));

            TextView txt_driver_tel = (TextView) row.findViewById(R.id.txt_driver_tel);
            txt_driver_tel.setPadding(0, 0, 0, 0);
            txt_driver_tel.setText(Tel + MyArrList.get(position).get("Driver_tel"));

            TextView txt_driver_registerd = (TextView) row.findViewById(R.id.txt_register_name);
            txt_driver_registerd.setPadding(0, 0, 0, 0);
            txt_driver_registerd.setText(Q_register + MyArrList.get(position).get("FirstName"));

            TextView txt_date_register = (TextView) row.findViewById(R.id.txt_date_register);
            txt_date_register.setPadding(0, 0, 0, 0);
            // Uses the same Q_date prefix as the date line above, but with the entry's own
            // date_record value.
            txt_date_register.setText(Q_date + MyArrList.get(position).get("date_record"));


            TextView txt_queue_status = (TextView) row.findViewById(R.id.txt_queue_status);
            txt_queue_status.setPadding(0, 0, 0, 0);

            // The status arrives as a string, so codes are compared as text: "1" gives Green2 with
            // Status1, "3" Red with Status3, "2" colorPrimary with Status2, "0" Yellow with
            // Status0.
            String Status = MyArrList.get(position).get("queue_status");


            if(Status.equals("1"))
            {
                 txt_queue_status.setBackgroundColor(getResources().getColor(R.color.Green2));
                 txt_queue_status.setText(Status1);

            }
            else if(Status.equals("3"))
            {
                txt_queue_status.setBackgroundColor(getResources().getColor(R.color.Red));
                txt_queue_status.setText(Status3);

            }
            else if(Status.equals("2"))
            {
                txt_queue_status.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                txt_queue_status.setText(Status2);

            }
            else if(Status.equals("0"))
            {
                txt_queue_status.setBackgroundColor(getResources().getColor(R.color.Yellow));
                txt_queue_status.setText(Status0);

            }
            else
            {
                // Any other code, for example "4" or "7", is shown with the window background
                // color and Status4.
                txt_queue_status.setBackgroundColor(getResources().getColor(R.color.windowBackground));
                txt_queue_status.setText(Status4);
            }


            return row;

        }
    }
}
