/*
 * Shows the details of one queue registration whose id arrives as the "WebID" extra. onCreate
 * raises a progress dialog and sends WebServiceReturn a request for that id and branch. It also
 * registers MyReceiver for the "WebRegister" reply, which fills the text views from the first JSON
 * object. The Close button empties Branch.WebID and opens truck_scale_menu, and the back key is
 * consumed so the user cannot back out.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.app.wms.R;

import org.json.JSONArray;
import org.json.JSONException;

public class register_weight_in_3 extends Activity implements OnClickListener {
    /**
     * Inorder displays aim_name and DateRecord displays queue_date from the reply.
     */
    TextView Inorder,DateRecord,DrivenName,FirstDrivenNo,TailDrivenNo,TruckType
            ,ProductType,ProductName,TimeQueue,CustomerName,CustomerType,DO;
    Button btClose,btEdit;
    ProgressDialog pdData;
    /**
     * Id from the "WebID" extra, used only to build the request URL.
     */
    String webID;

    MyReceiver myReceiverObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_weight_in_3);
        btClose=(Button)findViewById(R.id.bnt_close);
        btEdit=(Button)findViewById(R.id.bnt_edit);
        btClose.setOnClickListener(this);
        btEdit.setOnClickListener(this);

        FirstDrivenNo=(TextView)findViewById(R.id.txt_first_driven);
        TailDrivenNo=(TextView)findViewById(R.id.txt_tail_driven);
        TruckType=(TextView)findViewById(R.id.txt_truck_type);
        CustomerType=(TextView)findViewById(R.id.txt_customer_type);
        CustomerName=(TextView)findViewById(R.id.txt_customer);
        Inorder=(TextView)findViewById(R.id.txt_aim);
        DateRecord=(TextView)findViewById(R.id.txt_date_in);
        TimeQueue=(TextView)findViewById(R.id.txt_time);
        ProductType=(TextView)findViewById(R.id.txt_product_type);
        ProductName=(TextView)findViewById(R.id.txt_product_name);
        DO =(TextView)findViewById(R.id.txt_DO);

        Intent intent = getIntent();
        // If the extra is absent, getStringExtra returns null and equals throws. The empty catch
        // then skips the request, as an empty id does, so no dialog is shown and the fields keep
        // their layout text.
        try {
            webID=intent.getStringExtra("WebID");

            if (!webID.equals("")) {
                String urlData = "https://wms.server.example/WS2/api/Queue/WebRegister?webid=" + webID + "&BranchID=" + Branch.BranchID;
                // display data from queue
                pdData= ProgressDialog.show(register_weight_in_3.this,"Waiting","Loading Data...");
                Intent intent1 = new Intent(register_weight_in_3.this,WebServiceReturn.class);
                intent1.putExtra("url",urlData );
                // The reply action "WebRegister" must match the filter registered below.
                intent1.putExtra("returnCode","WebRegister");
                startService(intent1);

            }
        }catch (Exception e){
        }

        // Broadcast intent receiver
        myReceiverObj = new MyReceiver();
        IntentFilter filter = new IntentFilter("WebRegister");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);

    }
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.bnt_close:
                // Clears the shared static WebID before returning to truck_scale_menu.
                Branch.WebID="";
                Intent i = new Intent(this ,truck_scale_menu.class);
                startActivity(i);
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so Close is the way off this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("WebRegister")) {
                // Dismissed before parsing, so an unreadable reply still closes the dialog.
                pdData.dismiss();
                try {
                    // Only element 0 is read; an empty array or a missing key throws JSONException
                    // and ends in the toast, leaving any fields already set.
                    JSONArray Detail = new JSONArray(intent.getStringExtra("data"));

                    FirstDrivenNo.setText(Detail.getJSONObject(0).getString("FirstDriven"));
                    TailDrivenNo.setText( Detail.getJSONObject(0).getString("TailDriven"));
                    TruckType.setText(Detail.getJSONObject(0).getString("TruckType"));
                    CustomerType.setText(Detail.getJSONObject(0).getString("CustomerTypeName"));
                    CustomerName.setText(Detail.getJSONObject(0).getString("customername"));
                    Inorder.setText(Detail.getJSONObject(0).getString("aim_name"));
                    DateRecord.setText(Detail.getJSONObject(0).getString("queue_date"));
                    TimeQueue.setText(Detail.getJSONObject(0).getString("queue_time"));
                    ProductType.setText(Detail.getJSONObject(0).getString("producttype"));
                    ProductName.setText(Detail.getJSONObject(0).getString("productname"));
                    DO.setText(Detail.getJSONObject(0).getString("DO"));

                } catch (JSONException e) {
                    Toast.makeText(register_weight_in_3.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();

                }

            }else{
                Toast.makeText(register_weight_in_3.this, "Error", Toast.LENGTH_LONG).show();
            }
        }
    }
}
