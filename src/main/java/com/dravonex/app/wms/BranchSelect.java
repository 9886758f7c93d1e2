/*
 * Starts a goods receipt from a scanned or typed number, by one of three paths chosen by button.
 * The E85 buttons set Branch to branch "505" and open the receiving or list screen at once. The
 * chemical button sets branch "501", shows a wait dialog and asks WebServiceReturn for the PO,
 * whose answer comes back as a local "PO" broadcast to MyReceiver. That dialog is the state shared
 * by request and reply: the receiver acts only while it shows, dismisses it, copies the first OK
 * row into session and opens receive_chem02.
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
import android.widget.EditText;
import android.widget.Toast;

import com.example.app.wms.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Entry of goods receiving. The scanned number (session.PO_Scan) is a delivery id for an E85
 * receipt or a PO number for a chemical receipt; the PO is asked from Chemical/GetPO and its
 * first OK row fills the session fields that receive_chem02 reads.
 */
public class BranchSelect extends Activity implements View.OnClickListener {

    EditText ePOScan;
    /**
     * Wait dialog of the PO request; it shows from the moment the request is sent until MyReceiver
     * handles the reply.
     */
    ProgressDialog pdData;
    MyReceiver myReceiverObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_select);
        ePOScan = (EditText) findViewById(R.id.edit_po_scan);
        findViewById(R.id.bnt_e85).setOnClickListener(this);
        findViewById(R.id.bnt_e85_list).setOnClickListener(this);
        findViewById(R.id.bnt_chem).setOnClickListener(this);
        findViewById(R.id.bnt_back).setOnClickListener(this);
        myReceiverObj = new MyReceiver();
        // Registered here and removed in onDestroy, so a reply that arrives while this screen is
        // paused is still received.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, new IntentFilter("PO"));
    }

    @Override
    public void onClick(View v) {
        // Read and trimmed for every button, back included, so session.PO_Scan holds the current
        // field text before any other screen starts; "  123 " becomes "123", and a field of only
        // spaces counts as empty below.
        session.PO_Scan = ePOScan.getText().toString().trim();
        switch (v.getId()) {
            case R.id.bnt_e85:
                if (session.PO_Scan.equals("")) {
                    Toast.makeText(this, getResources().getString(R.string.msgScanNo), Toast.LENGTH_LONG).show();
                    break;
                }
                // Literals: the receiving screens test BranchID and BranchName with ==.
                Branch.BranchID = "505";
                Branch.BranchName = "E85";
                // The scanned number is the delivery id that the E85 receiving screen works on.
                Branch.DeliveryID = session.PO_Scan;
                startActivity(new Intent(this, receive_e85_1.class));
                break;
            // The list needs no scanned number, so there is no empty check here, and DeliveryID
            // keeps whatever it held before.
            case R.id.bnt_e85_list:
                Branch.BranchID = "505";
                Branch.BranchName = "E85";
                startActivity(new Intent(this, receive_e85_list.class));
                break;
            case R.id.bnt_chem:
                if (session.PO_Scan.equals("")) {
                    Toast.makeText(this, getResources().getString(R.string.msgScanNo), Toast.LENGTH_LONG).show();
                    break;
                }
                // A second tap while the dialog is up (a quick double tap) is ignored.
                if (pdData != null && pdData.isShowing()) break;
                Branch.BranchID = "501";
                Branch.BranchName = "AA";
                // Shown before the service starts, so both the double-tap guard above and the
                // receiver's check see it.
                pdData = ProgressDialog.show(this, "Waiting", getResources().getString(R.string.msgWaitData));
                Intent intent = new Intent(this, WebServiceReturn.class);
                // The scanned or typed number goes into the query encoded.
                String poNo = session.PO_Scan;
                try {
                    // Encoding keeps spaces or & in a PO number from breaking the query; for
                    // example "A B&1" is sent as "A+B%261".
                    poNo = URLEncoder.encode(session.PO_Scan, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                intent.putExtra("url", "https://portal.example/WS2/api/Chemical/GetPO?PO_NO=" + poNo + "&BranchID=" + Branch.BranchID);
                // The service broadcasts its reply under this action name, which matches the
                // filter registered in onCreate.
                intent.putExtra("returnCode", "PO");
                startService(intent);
                break;
            case R.id.bnt_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
        super.onDestroy();
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("PO")) {
                // A reply while no dialog is up here answered another entry screen left open.
                if (pdData == null || !pdData.isShowing()) return;
                // Dismissed before parsing, so a malformed reply or one with no OK row still
                // closes the dialog and lets the user tap again.
                pdData.dismiss();
                try {
                    JSONArray ja = new JSONArray(intent.getStringExtra("data"));
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        // Rows are checked in order, and only the first with RESULT "OK" is used;
                        // a missing RESULT or field key throws JSONException and ends in the error
                        // toast.
                        if (jo.getString("RESULT").equals("OK")) {
                            session.MAT_CODE = jo.getString("MAT_CODE");
                            session.MAT_DESC = jo.getString("MAT_DESC");
                            session.PO_NO = jo.getString("PO_NO");
                            session.PO_ITEM = jo.getString("PO_ITEM");
                            session.VEND_CODE = jo.getString("VEND_CODE");
                            session.VEND_DESC = jo.getString("VEND_DESC");
                            session.PO_QTY = jo.getString("PO_QTY");
                            session.PO_UNIT = jo.getString("PO_UNIT");
                            session.REMAIN_QTY = jo.getString("REMAIN_QTY");
                            session.LGORT = jo.getString("LGORT");
                            session.GR_TYPE = jo.getString("GR_TYPE");
                            session.PLANT = jo.getString("PLANT");
                            session.weight_no = jo.getString("Weight_no");
                            startActivity(new Intent(BranchSelect.this, receive_chem02.class));
                            // Returning skips the "not found" toast, which is reached only when no
                            // row was OK, an empty array included.
                            return;
                        }
                    }
                    Toast.makeText(BranchSelect.this, "! Data not found", Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    Toast.makeText(BranchSelect.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
