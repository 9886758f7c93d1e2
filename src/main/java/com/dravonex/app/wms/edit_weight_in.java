/*
 * Shows one web-registered weigh-in queue entry, chosen by the WebID extra, and lets the user
 * cancel it, edit it or check whether its tail can be changed. Every server call follows the same
 * round trip: the screen starts the WebServiceReturn service with a url and a returnCode. The
 * reply comes back as a local broadcast whose action equals that returnCode, and MyReceiver
 * branches on the action to update the screen. The shared static Branch fields supply the branch
 * and the logged-in employee for each request. pEmpID, filled in by the WebRegister reply, gates
 * the cancel and edit buttons, so the fetch must complete before those actions are allowed.
 */
package com.dravonex.app.wms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.app.wms.R;

import org.json.JSONArray;
import org.json.JSONException;

public class edit_weight_in extends Activity implements View.OnClickListener {
    Button btClose, btCancel, btChangeTail, btEdit;
    TextView FirstDrivenNo, TailDrivenNo, TruckType, CustomerType, CustomerName, Inorder, DateRecord,
            TimeQueue, ProductType, ProductName, DO, DrivenName, DrivenTel;

    MyReceiver myReceiverObj;
    ProgressDialog pdData, pdCancel;
    /**
     * Key of the entry shown here, taken from the WebID extra; it goes into every request URL and
     * is handed on to the edit screens.
     */
    String webID;
    /**
     * pEmpID holds the employee ID that the WebRegister reply names for this entry. It stays null
     * until that reply is parsed.
     */
    String msgNoAuthorize, msgConfirmDelete, msgTitleDelete, msgAuthenticationFail, pEmpID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_weight_in);

        /** กำหนดpointer widget */
        btClose = (Button) findViewById(R.id.bnt_close);
        btCancel = (Button) findViewById(R.id.bnt_cancel);
        btChangeTail = (Button) findViewById(R.id.bnt_change_tail);
        btEdit = (Button) findViewById(R.id.bnt_edit);

        btClose.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        btEdit.setOnClickListener(this);
        btChangeTail.setOnClickListener(this);

        // Loaded once here so the dialogs, toasts and receiver can reuse them without repeated
        // resource lookups.
        msgNoAuthorize = getResources().getString(R.string.msgNoAuthorize);
        msgConfirmDelete = getResources().getString(R.string.msgConfirmDelete);
        msgTitleDelete = getResources().getString(R.string.msgTitleDelete);
        msgAuthenticationFail = getResources().getString(R.string.msgAuthenticationFail);

        FirstDrivenNo = (TextView) findViewById(R.id.txt_first_driven);
        TailDrivenNo = (TextView) findViewById(R.id.txt_tail_driven);
        TruckType = (TextView) findViewById(R.id.txt_truck_type);
        CustomerType = (TextView) findViewById(R.id.txt_customer_type);
        CustomerName = (TextView) findViewById(R.id.txt_customer);
        Inorder = (TextView) findViewById(R.id.txt_aim);
        DateRecord = (TextView) findViewById(R.id.txt_date_in);
        TimeQueue = (TextView) findViewById(R.id.txt_time);
        ProductType = (TextView) findViewById(R.id.txt_product_type);
        ProductName = (TextView) findViewById(R.id.txt_product_name);
        DO = (TextView) findViewById(R.id.txt_DO);
        DrivenName = (TextView) findViewById(R.id.txt_driven_name);
        DrivenTel = (TextView) findViewById(R.id.txt_driven_tel);

        Intent getData = getIntent();
        try {
            webID = getData.getStringExtra("WebID");
            // The fetch runs only for a non-empty WebID, and only then is pdData created. The
            // returnCode "WebRegister" becomes the broadcast action that MyReceiver matches to
            // fill in the fields.
            if (!"".equals(webID)) {
                String url = "https://wms.example/WS2/api/Queue/WebRegister?webid=" + webID + "&BranchID=" + Branch.BranchID;
                pdData = ProgressDialog.show(edit_weight_in.this, "Waiting", "Loading Data...");
                final Intent intent = new Intent(edit_weight_in.this, WebServiceReturn.class);
                intent.putExtra("url", url);
                intent.putExtra("returnCode", "WebRegister");
                startService(intent);
            }

        } catch (Exception e) {
        }
        // One receiver instance is registered under three actions, each matching a returnCode this
        // screen sends to WebServiceReturn.
        myReceiverObj = new MyReceiver();
        IntentFilter filterWebRegister = new IntentFilter("WebRegister");
        LocalBroadcastManager.getInstance(edit_weight_in.this).registerReceiver(myReceiverObj, filterWebRegister);
        IntentFilter filterCancelWeb = new IntentFilter("CancelWeb");
        LocalBroadcastManager.getInstance(edit_weight_in.this).registerReceiver(myReceiverObj, filterCancelWeb);

        IntentFilter filterQueueCheck = new IntentFilter("CheckChangeTail");
        LocalBroadcastManager.getInstance(edit_weight_in.this).registerReceiver(myReceiverObj, filterQueueCheck);
    }

    @Override
    protected void onDestroy() {
        // Unregistering the single instance removes it from all three filters at once.
        LocalBroadcastManager.getInstance(edit_weight_in.this).unregisterReceiver(myReceiverObj);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        String url;
        switch (v.getId()) {
            case R.id.bnt_close:
                // Clears the shared entry key that the edit and tail screens receive from this
                // screen before leaving.
                Branch.WebID = "";
                finish();
                break;

            case R.id.bnt_cancel:
                // Only the employee named in the loaded entry may cancel it. A non-null
                // Branch.EmpID never equals the null pEmpID, so before the reply arrives this
                // shows the no-authorize toast.
                if (Branch.EmpID.equals(pEmpID)) {
                    new AlertDialog.Builder(edit_weight_in.this)
                            .setTitle(msgTitleDelete)
                            .setMessage(msgConfirmDelete)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                  /*กดปุ่ม Yes*/
                                    String url = "https://wms.example/WS2/api/Queue/CancelWebRegister?WebID=" + webID + "&BranchID=" + Branch.BranchID + "&EmpID=" + Branch.EmpID;
                                    pdCancel = ProgressDialog.show(edit_weight_in.this, "Waiting",
                                            "Loading Data...");
                                    Intent intent = new Intent(edit_weight_in.this,
                                            WebServiceReturn.class);
                                    intent.putExtra("url", url);
                                    intent.putExtra("returnCode", "CancelWeb");
                                    startService(intent);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    /*กดปุ่ม No*/
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    Toast.makeText(edit_weight_in.this, msgNoAuthorize, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.bnt_change_tail:
                // No owner check happens here, so any employee can ask. The server's answer,
                // handled under "CheckChangeTail", decides whether edit_tail opens.
                url = "https://wms.example/WS2/api/Queue/CheckChangeFirstTail?WebID=" + webID + "&BranchID=" + Branch.BranchID + "&EmpID=" + Branch.EmpID;
                Intent intent = new Intent(edit_weight_in.this, WebServiceReturn.class);
                intent.putExtra("url", url);
                intent.putExtra("returnCode", "CheckChangeTail");
                startService(intent);
                break;

            case R.id.bnt_edit:
                // Same owner check as cancel. The WebID is passed both as an extra and in
                // Branch.WebID for the edit screen.
                if (Branch.EmpID.equals(pEmpID)) {
                    intent = new Intent(edit_weight_in.this, register_weight_in_1.class);
                    intent.putExtra("WebID", webID);
                    Branch.WebID = webID;
                    startActivity(intent);
                } else {
                    Toast.makeText(edit_weight_in.this, msgNoAuthorize, Toast.LENGTH_LONG).show();
                }
            default:
                break;
        }
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The reply is expected to be a JSON array; only its first object is read.
            if (intent.getAction().equals("WebRegister")) {
                pdData.dismiss();
                try {
                    // Convert String to json array
                    String json = intent.getStringExtra("data");
                    // An empty array or a missing key throws JSONException, which ends up in the
                    // error toast and skips the remaining fields.
                    JSONArray jArray = new JSONArray(json);
                    FirstDrivenNo.setText(jArray.getJSONObject(0).getString("FirstDriven"));
                    TailDrivenNo.setText(jArray.getJSONObject(0).getString("TailDriven"));
                    TruckType.setText(jArray.getJSONObject(0).getString("TruckType"));
                    CustomerType.setText(jArray.getJSONObject(0).getString("CustomerTypeName"));
                    CustomerName.setText(jArray.getJSONObject(0).getString("customername"));
                    Inorder.setText(jArray.getJSONObject(0).getString("aim_name"));
                    DateRecord.setText(jArray.getJSONObject(0).getString("queue_date"));
                    TimeQueue.setText(jArray.getJSONObject(0).getString("queue_time"));
                    ProductType.setText(jArray.getJSONObject(0).getString("producttype"));
                    ProductName.setText(jArray.getJSONObject(0).getString("productname"));
                    DO.setText(jArray.getJSONObject(0).getString("DO"));
                    DrivenName.setText(jArray.getJSONObject(0).getString("driver_name"));
                    DrivenTel.setText(jArray.getJSONObject(0).getString("driver_tel"));
                    // Stored last, so a parse failure on any earlier key leaves pEmpID unchanged
                    // and the cancel and edit buttons stay refused.
                    pEmpID = jArray.getJSONObject(0).getString("EmpID");
                } catch (JSONException e) {
                    Toast.makeText(edit_weight_in.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("CancelWeb")) {
                pdCancel.dismiss();
               /*รับค่าข้อมูลจากคลาส WebServiceReturn*/
                String data = intent.getStringExtra("data");
                // The reply is split on colons, and the second and third parts are read as status
                // and message. For example, "x:OK:Removed" gives status "OK" and message
                // "Removed".
                String[] sText = data.split(":");
                // A reply without status and message, e.g. "Error" from a failed request, is
                // shown as a failure.
                if (sText.length < 3) sText = new String[]{data, "fail", data};
                String strStatus = sText[1].trim();
                String strMessage = sText[2].trim();
                Log.d("Response", strStatus + "  " + strMessage);
                // A status that is neither "fail" nor "OK" shows nothing and keeps the screen
                // open.
                if (strStatus.toString().equals("fail")) {
                    Toast.makeText(edit_weight_in.this, "! Error " + strMessage, Toast.LENGTH_LONG).show();
                } else if (strStatus.toString().equals("OK")) {

                    Toast.makeText(edit_weight_in.this, "Success", Toast.LENGTH_LONG).show();
                    Intent intent1 = new Intent(edit_weight_in.this, register_weight_in.class);
                    try {
                        // CLEAR_TOP brings an existing register_weight_in to the front by closing
                        // the activities above it; this screen then finishes and clears
                        // Branch.WebID.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1);
                        Branch.WebID = "";
                        edit_weight_in.this.finish();
                    } catch (Exception e) {
                    }
                }
            } else if (intent.getAction().equals("CheckChangeTail")) {
                String json = intent.getStringExtra("data");
                // Only the exact string "true" opens the tail editor; any other reply counts as
                // refused.
                if (json.equals("true")) {
                    Intent intent1 = new Intent(edit_weight_in.this, edit_tail.class);
                    intent1.putExtra("WebID", webID);
                    Branch.WebID = webID;
                    startActivity(intent1);
                } else {
                    Toast.makeText(edit_weight_in.this, msgAuthenticationFail, Toast.LENGTH_SHORT).show();
                }
                Log.d("Response", json);
            }
        }
    }
}
