/*
 * Menu for the branch chosen on the picker, showing Branch.BranchName. Most buttons open their
 * screen directly. The weight-in button first asks the WebServiceReturn service for the user's
 * privileges, with the reply action "UserPriv". MyReceiver then stores the add, edit and delete
 * rights and the other user fields in the static Branch fields, and opens register_weight_in only
 * when the add right is granted.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.app.wms.R;

import org.json.JSONArray;
import org.json.JSONException;

public class truck_scale_menu extends Activity implements View.OnClickListener {
    Button btBack;
    MyReceiver myReceiverObj;
    ProgressDialog pdAuthentication;
    /**
     * Loaded once in onCreate and shown when the reply is an empty array.
     */
    String msgAuthenticationFail;
    TextView branchname;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_truck_scale_menu);
        btBack = (Button) findViewById(R.id.bnt_back);
        btBack.setOnClickListener(this);
        msgAuthenticationFail = getResources().getString(R.string.msgAuthenticationFail);
        branchname = (TextView) findViewById(R.id.branch_name);
        // BranchName was set by the branch picker before it opened this screen.
        branchname.setText(Branch.BranchName);

        Button wstButton = (Button) findViewById(R.id.bt_menu_weight_in);
        Button wsumButton = (Button) findViewById(R.id.bt_menu_weight_sum);
        Button ocButton = (Button) findViewById(R.id.bt_menu_onProcess);
        Button sweButton = (Button) findViewById(R.id.bt_menu_search_weight);
        Button wimageButton = (Button) findViewById(R.id.bt_menu_image);
        Button wimBranchButton = (Button) findViewById(R.id.bt_menu_from_branch);

        wstButton.setOnClickListener(this);
        wsumButton.setOnClickListener(this);
        ocButton.setOnClickListener(this);
        sweButton.setOnClickListener(this);
        wimageButton.setOnClickListener(this);
        wimBranchButton.setOnClickListener(this);

        myReceiverObj = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter("UserPriv");

        // Registered for the whole life of the screen and removed in onDestroy, so a reply that
        // arrives while the menu is paused is still handled.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, intentFilter);

    }
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
        super.onDestroy();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bnt_back:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.bt_menu_weight_in:
                // A second tap while the dialog is up (a quick double tap) is ignored, so one
                // request is made and its reply closes the dialog.
                if (pdAuthentication != null && pdAuthentication.isShowing()) break;
                pdAuthentication = ProgressDialog.show(this, "Checking", "Authentication ...");
                Intent intent = new Intent(this, WebServiceReturn.class);
                // This calls a different endpoint from the branch picker. The reply action
                // "UserPriv" must match the IntentFilter set up in onCreate.
                String url = "https://wms.example/WS2/api/General/Authen?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                intent.putExtra("url", url);
                intent.putExtra("returnCode", "UserPriv");
                startService(intent);
                break;

            case R.id.bt_menu_weight_sum:
                startActivity(new Intent(this, weight_daily_finish.class));
                break;

            case R.id.bt_menu_onProcess:
                startActivity(new Intent(this, weight_on_process.class));
                break;
            case R.id.bt_menu_search_weight:
                startActivity(new Intent(this, weight_search_picture.class));
                break;
            case R.id.bt_menu_image:
                startActivity(new Intent(this, Main_Queue_Menu.class));
                break;
            case R.id.bt_menu_from_branch:
                startActivity(new Intent(this, weight_data_from_branch.class));
                break;
        }
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("UserPriv")){
                // Only the menu whose dialog is up asked; an older menu left open ignores it.
                if (pdAuthentication == null || !pdAuthentication.isShowing()) return;
                pdAuthentication.dismiss();
                // The reply is sorted by exact text: "Error", then the empty array "[]", then
                // anything else is parsed as JSON.
                String data = intent.getStringExtra("data");
                if(data.equals("Error"))
                {
                    Toast.makeText(truck_scale_menu.this,"Error" , Toast.LENGTH_LONG).show();
                }
                else if(data.equals("[]"))
                {
                    Toast.makeText(truck_scale_menu.this,msgAuthenticationFail, Toast.LENGTH_LONG).show();
                    // The permissions are cleared, so rights from an earlier reply do not carry
                    // over to this user and branch. CID is reset to "0".
                    Branch.PAdd=false;
                    Branch.PEdit=false;
                    Branch.PDelete=false;
                    Branch.CID="0";
                }
                else {

                    try {
                        String txt_data = intent.getStringExtra("data");
                        JSONArray jsonArray = new JSONArray(txt_data);
                        // Only the first element is read, and any further elements are ignored. A
                        // missing key throws, and the fields set before it keep their new values.
                        Branch.PAdd = jsonArray.getJSONObject(0).getBoolean("AddRegis");
                        Branch.PEdit = jsonArray.getJSONObject(0).getBoolean("EditRegis");
                        Branch.PDelete = jsonArray.getJSONObject(0).getBoolean("DeleteRegis");
                        Branch.CID = jsonArray.getJSONObject(0).getString("C_ID");
                        Branch.FirstName = jsonArray.getJSONObject(0).getString("FirstName");
                        Branch.CompanyID = jsonArray.getJSONObject(0).getString("OwnerCompany");

                        // When AddRegis is false, the fields are still stored but no screen opens
                        // and no message is shown.
                        if (Branch.PAdd) {
                            Intent registerTruck = new Intent(truck_scale_menu.this, register_weight_in.class);

                            startActivity(registerTruck);
                        }
                    } catch (JSONException e) {
                        // Shows the parser's message, for example when the reply is text that is
                        // neither "Error", "[]" nor a JSON array.
                        Toast.makeText(truck_scale_menu.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
