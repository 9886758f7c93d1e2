/*
 * Shows a list of branch buttons and, for each tap, decides whether the user may go on to that
 * branch's queue, stock or weighing screen, depending on the mode in Branch.AppCode. A branch tap
 * first stores the branch's ID and name in the static Branch fields. If Branch.ThempBranch already
 * equals that ID, the next screen opens at once. Otherwise a progress dialog is shown and the
 * WebServiceReturn service is started with a URL and the reply action "AuthenBranch". The reply
 * comes back as a local broadcast to MyReceiver, which closes the dialog, reads the JSON, updates
 * Branch and opens the screen that matches the mode. The receiver must be registered in onCreate
 * before any tap can start a request.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.app.wms.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class truck_scale_all extends Activity implements View.OnClickListener {
    Button btBack;
    /**
     * Null until the first request. It is shared with MyReceiver, which acts on a reply only while
     * this dialog is showing.
     */
    ProgressDialog pdAuthentication;
    /**
     * Read once in onCreate and used only to pick the title text.
     */
    String txt_weight_scale,txt_weight_stock,txt_weight_queue;
    TextView AppName;

    /**
     * Kept in a field so that onDestroy unregisters the same object that onCreate registered.
     */
    MyReceiver myReceiverObj;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_truck_scale_all);
        Button select1Button = (Button) findViewById(R.id.select1);
        Button select2Button = (Button) findViewById(R.id.select2);
        Button select3Button = (Button) findViewById(R.id.select3);
        Button select4Button = (Button) findViewById(R.id.select4);
        Button select5Button = (Button) findViewById(R.id.select5);
        Button select6Button = (Button) findViewById(R.id.select6);
        btBack = (Button) findViewById(R.id.bnt_back);
        btBack.setOnClickListener(this);
        Button select7Button = (Button) findViewById(R.id.select7);
        Button select8Button = (Button)  findViewById(R.id.select8);

        select1Button.setOnClickListener(this);
        select2Button.setOnClickListener(this);
        select3Button.setOnClickListener(this);
        select4Button.setOnClickListener(this);
        select5Button.setOnClickListener(this);
        select6Button.setOnClickListener(this);
        select7Button.setOnClickListener(this);
        select8Button.setOnClickListener(this);

        // All three titles are loaded, but only the one matching Branch.AppCode is shown. AppCode
        // is set before this screen opens.
        txt_weight_scale = getResources().getString(R.string.txt_weight_scale);
        txt_weight_stock = getResources().getString(R.string.txt_weight_stock);
        txt_weight_queue = getResources().getString(R.string.txt_weight_queue);

        AppName= (TextView) findViewById(R.id.AppName);
        // The three checks are tried in order. If AppCode matches none of them, the title view is
        // not changed here.
        if(Branch.AppCode =="W"){
            AppName.setText(txt_weight_scale);
        }
        else if(Branch.AppCode =="S"){
            AppName.setText(txt_weight_stock);
        }
        else if(Branch.AppCode =="Q"){
            AppName.setText(txt_weight_queue);
        }
        // The receiver is registered from here until onDestroy, so a reply that arrives while the
        // screen is paused still closes its dialog. The action must match the "returnCode" extra
        // passed to WebServiceReturn below.
        myReceiverObj = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter("AuthenBranch");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, intentFilter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default back handling does not finish this
        // screen. A new MainActivity is started on top instead.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            startActivity(new Intent(this, MainActivity.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_truckscale_all, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action taken.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onDestroy() {
        // Balances the register in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // A tap while the authentication dialog is up (a quick second tap) is ignored, so each
        // dialog has its own reply to close it.
        if (pdAuthentication != null && pdAuthentication.isShowing()) return;
        // Each branch button follows the same pattern: set Branch.BranchID and BranchName first,
        // because the request URL is built from BranchID, then choose a path by AppCode.
        switch (view.getId()) {
            case R.id.bnt_back:
                startActivity(new Intent(this, MainActivity.class));
                break;

            case R.id.select1:
                Branch.BranchID = "501";
                Branch.BranchName = "AA";
                // ThempBranch holds the last branch that MyReceiver accepted. A match skips the
                // request, so going back to the same branch costs no call to the server.
                if(Branch.AppCode=="Q") {
                    if (Branch.ThempBranch == "501") {
                        startActivity(new Intent(this, Main_Queue_Menu.class));
                    } else {
                        Intent intent = new Intent(this, WebServiceReturn.class);
                        // The dialog is kept in a field so that MyReceiver can dismiss it.
                        pdAuthentication = ProgressDialog.show(this, "Checking", "Authentication ...");
                        // Built by plain concatenation of the current EmpID and the BranchID set
                        // just above, with no encoding. For example, EmpID "123" gives
                        // ...?EmpID=123&BranchID=501.
                        String url = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        intent.putExtra("url", url);
                        // This value becomes the broadcast action of the reply. It must stay equal
                        // to the IntentFilter action in onCreate and the check in MyReceiver, or
                        // the dialog never closes.
                        intent.putExtra("returnCode", "AuthenBranch");
                        startService(intent);
                    }
                }
                else if(Branch.AppCode=="S") {
                    if (Branch.ThempBranch == "501") {
                        startActivity(new Intent(this, stock_control_select.class));
                    } else {
                        Intent intent = new Intent(this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(this, "Checking", "Authentication ...");
                        String url = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        intent.putExtra("url", url);
                        intent.putExtra("returnCode", "AuthenBranch");
                        startService(intent);
                    }
                }
                else if(Branch.AppCode=="W") {
                    Intent intent = new Intent(this, WebServiceReturn.class);
                    pdAuthentication = ProgressDialog.show(this, "Checking", "Authentication ...");
                    String url = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                    intent.putExtra("url", url);
                    intent.putExtra("returnCode", "AuthenBranch");
                    startService(intent);

                }
                break;

            // Same pattern for ID "506". Unlike select1, "W" mode here goes straight to
            // truck_scale_menu when the branch was already accepted.
            case R.id.select2:
                Branch.BranchID = "506";
                Branch.BranchName = "AGF";
                if(Branch.AppCode=="Q") {
                    if (Branch.ThempBranch == "506") {
                        startActivity(new Intent(this, Main_Queue_Menu.class));
                    } else {
                        Intent intent = new Intent(this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(this, "Checking", "Authentication ...");
                        String url = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        intent.putExtra("url", url);
                        intent.putExtra("returnCode", "AuthenBranch");
                        startService(intent);
                    }
                }
                else if(Branch.AppCode=="S") {
                    if (Branch.ThempBranch == "506") {
                        startActivity(new Intent(this, stock_control_select.class));
                    } else {
                        Intent intent = new Intent(this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(this, "Checking", "Authentication ...");
                        String url = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        intent.putExtra("url", url);
                        intent.putExtra("returnCode", "AuthenBranch");
                        startService(intent);
                    }
                }
                else if(Branch.AppCode=="W") {
                    if (Branch.ThempBranch == "506") {
                        startActivity(new Intent(this, truck_scale_menu.class));
                    } else {
                        Intent intent = new Intent(this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(this, "Checking", "Authentication ...");
                        String url = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        intent.putExtra("url", url);
                        intent.putExtra("returnCode", "AuthenBranch");
                        startService(intent);
                    }
                }
                break;


            // Same pattern for ID "503", with the shortcut in all three modes.
            case R.id.select3:
                Branch.BranchID = "503";
                Branch.BranchName = "NPS";
                if(Branch.AppCode=="Q") {
                    if (Branch.ThempBranch == "503") {
                        startActivity(new Intent(this, Main_Queue_Menu.class));
                    } else {
                        Intent intent = new Intent(this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(this, "Checking", "Authentication ...");
                        String url = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        intent.putExtra("url", url);
                        intent.putExtra("returnCode", "AuthenBranch");
                        startService(intent);
                    }
                }
                else if(Branch.AppCode=="S") {
                    if (Branch.ThempBranch == "503") {
                        startActivity(new Intent(this, stock_control_select.class));
                    } else {
                        Intent intent = new Intent(this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(this, "Checking", "Authentication ...");
                        String url = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        intent.putExtra("url", url);
                        intent.putExtra("returnCode", "AuthenBranch");
                        startService(intent);
                    }
                }
                else if(Branch.AppCode=="W") {
                    if (Branch.ThempBranch == "503") {
                        startActivity(new Intent(this, truck_scale_menu.class));
                    } else {
                        Intent intent = new Intent(this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(this, "Checking", "Authentication ...");
                        String url = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        intent.putExtra("url", url);
                        intent.putExtra("returnCode", "AuthenBranch");
                        startService(intent);
                    }
                }
                break;

            // Same pattern for ID "505".
            case R.id.select4:
                Branch.BranchID = "505";
                Branch.BranchName = "E85";
                if(Branch.AppCode=="Q") {
                    if (Branch.ThempBranch == "505") {
                        startActivity(new Intent(this, Main_Queue_Menu.class));
                    } else {
                        Intent intent = new Intent(this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(this, "Checking", "Authentication ...");
                        String url = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        intent.putExtra("url", url);
                        intent.putExtra("returnCode", "AuthenBranch");
                        startService(intent);
                    }
                }
                else if(Branch.AppCode=="S") {
                    if (Branch.ThempBranch == "505") {
                        startActivity(new Intent(this, stock_control_select.class));
                    } else {
                        Intent intent = new Intent(this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(this, "Checking", "Authentication ...");
                        String url = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        intent.putExtra("url", url);
                        intent.putExtra("returnCode", "AuthenBranch");
                        startService(intent);
                    }
                }
                else if(Branch.AppCode=="W") {
                    if (Branch.ThempBranch == "505") {
                        startActivity(new Intent(this, truck_scale_menu.class));
                    } else {
                        Intent intent = new Intent(this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(this, "Checking", "Authentication ...");
                        String url = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        intent.putExtra("url", url);
                        intent.putExtra("returnCode", "AuthenBranch");
                        startService(intent);
                    }
                }
                break;

            // Same pattern for ID "513".
            case R.id.select5:
                Branch.BranchID = "513";
                Branch.BranchName = "IP5";
                if(Branch.AppCode=="Q") {
                    if (Branch.ThempBranch == "513") {
                        startActivity(new Intent(this, Main_Queue_Menu.class));
                    } else {
                        Intent intent = new Intent(this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(this, "Checking", "Authentication ...");
                        String url = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        intent.putExtra("url", url);
                        intent.putExtra("returnCode", "AuthenBranch");
                        startService(intent);
                    }
                }
                else if(Branch.AppCode=="S") {
                    if (Branch.ThempBranch == "513") {
                        startActivity(new Intent(this, stock_control_select.class));
                    } else {
                        Intent intent = new Intent(this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(this, "Checking", "Authentication ...");
                        String url = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        intent.putExtra("url", url);
                        intent.putExtra("returnCode", "AuthenBranch");
                        startService(intent);
                    }
                }
                else if(Branch.AppCode=="W") {
                    if (Branch.ThempBranch == "513") {
                        startActivity(new Intent(this, truck_scale_menu.class));
                    } else {
                        Intent intent = new Intent(this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(this, "Checking", "Authentication ...");
                        String url = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        intent.putExtra("url", url);
                        intent.putExtra("returnCode", "AuthenBranch");
                        startService(intent);
                    }
                }
                break;

            case R.id.select6:
                // Leaves the Branch fields unchanged and sends no request.
                startActivity(new Intent(this, truck_scale_wood_chip.class));
                break;
            case R.id.select7:
                // Same pattern for ID "502". This is the only branch case with a fallback when
                // AppCode matches no mode.
                Branch.BranchID = "502";
                Branch.BranchName = "Coal";

                if(Branch.AppCode=="Q") {
                    if (Branch.ThempBranch == "502") {
                        startActivity(new Intent(this, Main_Queue_Menu.class));
                    } else {
                        Intent intent = new Intent(this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(this, "Checking", "Authentication ...");
                        String url = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        intent.putExtra("url", url);
                        intent.putExtra("returnCode", "AuthenBranch");
                        startService(intent);
                    }
                }
                else if(Branch.AppCode=="S") {
                    if (Branch.ThempBranch == "502") {
                        startActivity(new Intent(this, stock_control_select.class));
                    } else {
                        Intent intent = new Intent(this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(this, "Checking", "Authentication ...");
                        String url = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        intent.putExtra("url", url);
                        intent.putExtra("returnCode", "AuthenBranch");
                        startService(intent);
                    }
                }
                else if(Branch.AppCode=="W") {
                    if (Branch.ThempBranch == "502") {
                        startActivity(new Intent(this, truck_scale_menu.class));
                    } else {
                        Intent intent = new Intent(this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(this, "Checking", "Authentication ...");
                        String url = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        intent.putExtra("url", url);
                        intent.putExtra("returnCode", "AuthenBranch");
                        startService(intent);
                    }
                }
                else {
                    // Reached only when AppCode is none of "Q", "S" or "W". In the other branch
                    // cases that situation leaves BranchID and BranchName set and opens nothing.
                    startActivity(new Intent(this, MainActivity.class));
                }
                break;
            case R.id.select8:
                // Opens BranchSelect with no change to the Branch fields.
                startActivity(new Intent(this, BranchSelect.class));
                break;
        }
    }

    /**
     * An inner class, so it can read pdAuthentication and start screens through
     * truck_scale_all.this.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("AuthenBranch")){
                // Only the screen whose dialog is up asked; a reply while none is up here answers
                // another screen left open (the wood chip picker or a newer picker) and is ignored.
                if (pdAuthentication == null || !pdAuthentication.isShowing()) return;
                // The dialog is closed before parsing, so it also goes away when the reply is not
                // valid JSON.
                pdAuthentication.dismiss();

                try {
                    // The "data" extra is expected to hold a JSON array. Any other text, such as
                    // an error word, makes this throw, and the catch below shows a toast.
                    JSONArray array = new JSONArray(intent.getStringExtra("data"));
                    // Each element is handled on its own. An empty array closes the dialog with no
                    // message and no navigation. Two "OK" elements would start the next screen
                    // twice.
                    for (int i = 0; i < array.length(); i++) {
                        if (array.getJSONObject(i).getString("RESULT").equals("OK")) {

                            JSONObject jObject = array.getJSONObject(i);
                            // EmpID is replaced with the value the server returns, so later
                            // requests use it.
                            Branch.EmpID = jObject.getString("EmpID");
                            Branch.Queue = jObject.getBoolean("Queue");
                            Branch.Stock = jObject.getBoolean("StockControl");
                            // A missing "Level", "Queue", "StockControl" or "EmpID" key throws
                            // JSONException. Fields read before the missing key stay updated.
                            String sLevel = jObject.getString("Level");
                            // In "W" mode a Level of "0" opens nothing and does not record the
                            // branch, so the next tap on it asks the service again.
                            if(Branch.AppCode !="W" || sLevel.equals("0") == false ){
                                Branch.ThempBranch = Branch.BranchID;
                                Branch.Authen = true;
                            }

                            // In "W" mode with Level "0", the two checks below also fail, because
                            // AppCode is "W", so no screen opens.
                            if(Branch.AppCode =="W" && sLevel.equals("0") == false ){
                                Intent intent1 = new Intent(truck_scale_all.this, truck_scale_menu.class);
                                startActivity(intent1);
                            }
                            else if(Branch.AppCode =="S") {
                                Intent intent1 = new Intent(truck_scale_all.this, stock_control_select.class);
                                startActivity(intent1);
                            }
                            else if(Branch.AppCode =="Q") {

                                Intent intent1 = new Intent(truck_scale_all.this, Main_Queue_Menu.class);
                                startActivity(intent1);
                            }

                        }
                        else {
                            // ThempBranch is not changed on this path, so the next tap on the
                            // branch asks the server again.
                            Toast.makeText(truck_scale_all.this,"! No have permission" , Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    // Shows the parser's message. Branch fields updated before the failure keep
                    // their new values.
                    Toast.makeText(truck_scale_all.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }
    }
}
