/*
 * Presents a screen of branch buttons and sends the user to a menu for the chosen branch. A tap
 * writes that branch's ID and name into the shared static Branch fields, and Branch.AppCode then
 * picks a queue, stock control or truck scale menu. If Branch.ThempBranch already holds the chosen
 * branch, the menu opens at once. Otherwise a progress dialog appears and the WebServiceReturn
 * service is started with an authentication URL. The inner receiver gets the reply as a local
 * "AuthenBranch" broadcast, closes the dialog, stores the granted rights in Branch and opens the
 * same menu.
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
import android.widget.Toast;

import com.example.app.wms.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles all twelve buttons (eleven branch buttons plus the back button) by switching
 * on the view ID. A new button therefore needs both a listener registration in onCreate and a case
 * in that switch.
 */
public class truck_scale_wood_chip extends Activity implements View.OnClickListener {

	/**
	 * Each branch button's field name carries the branch ID that its case assigns to
	 * Branch.BranchID, and btBack leads to MainActivity. These references are only read in
	 * onCreate, to attach the click listener.
	 */
	Button bt520,bt523,bt525,bt526,bt527,bt528,bt529,bt530,bt531,bt532,bt533,btBack;
	/**
	 * Kept as a field because onDestroy must hand unregisterReceiver the same instance that
	 * onCreate registered. A fresh instance there would leave the registered one attached.
	 */
	MyReceiver myReceiverObj;
	/**
	 * Null until the first tap that needs authentication. onClick creates it and ignores taps
	 * while it shows, and MyReceiver dismisses it when the reply arrives. Each new request
	 * replaces the reference with a new dialog.
	 */
	ProgressDialog pdAuthentication;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must define every ID looked up below. A missing one makes findViewById return
		// null, and the matching setOnClickListener call then throws a NullPointerException during
		// creation.
		setContentView(R.layout.activity_truck_scale_wood_chip);

        // The resource IDs use the same numbers as the field names, and the cases in onClick use
        // the same IDs. Keep all three in step when a branch is added or removed.
        bt520 = (Button) findViewById(R.id.bnt_520);
        bt523 = (Button) findViewById(R.id.bnt_523);
        bt525 = (Button) findViewById(R.id.bnt_525);
        bt526 = (Button) findViewById(R.id.bnt_526);
        bt527 = (Button) findViewById(R.id.bnt_527);
        bt528 = (Button) findViewById(R.id.bnt_528);
        bt529 = (Button) findViewById(R.id.bnt_529);
        bt530 = (Button) findViewById(R.id.bnt_530);
        bt531 = (Button) findViewById(R.id.bnt_531);
        bt532 = (Button) findViewById(R.id.bnt_532);
        bt533 = (Button) findViewById(R.id.bnt_533);
		btBack = (Button) findViewById(R.id.bnt_back);

		// Without this registration the back button would do nothing, because the bnt_back case in
		// onClick is its only behaviour.
		btBack.setOnClickListener(this);
		
		// All branch buttons share this activity as their listener. The switch in onClick tells
		// them apart by view ID, not by the field that holds them.
		bt520.setOnClickListener(this);
        bt523.setOnClickListener(this);
        bt525.setOnClickListener(this);
        bt526.setOnClickListener(this);
        bt527.setOnClickListener(this);
        bt528.setOnClickListener(this);
        bt529.setOnClickListener(this);
        bt530.setOnClickListener(this);
        bt531.setOnClickListener(this);
        bt532.setOnClickListener(this);
        bt533.setOnClickListener(this);

        // One receiver instance is created per activity instance. It is registered from here
        // until onDestroy, so a reply that arrives while the activity is paused still closes its
        // progress dialog.
        myReceiverObj=new MyReceiver();
		// This action string must equal the "returnCode" extra that onClick puts on every service
		// intent. A broadcast under any other action never reaches MyReceiver.
		IntentFilter intentFilter=new IntentFilter("AuthenBranch");
		// LocalBroadcastManager only delivers broadcasts sent through the same manager inside this
		// app process, and it delivers them on the main thread. That is why the receiver can
		// dismiss the dialog and start activities directly.
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, intentFilter);

	}
	@Override
	protected void onDestroy()
	{
		// This must pair with the registration in onCreate. LocalBroadcastManager keeps a
		// reference to the receiver until it is unregistered.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
		// From here on no AuthenBranch reply reaches this activity. A request still in flight when
		// the screen is destroyed therefore changes no Branch field and opens no menu.
		super.onDestroy();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_truck_scale_wood_chip, menu);
		// Returning true lets the inflated menu be shown; returning false would keep it hidden.
		return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item ID is compared against the single settings item this screen defines.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action. Returning true only stops further
            // handling.
            return true;
        }

        // Every other item falls through to the default Activity handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware back key finishes this activity. The on-screen back button instead starts
        // MainActivity and leaves this one running, so the two paths end in different states.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

            // Returning true marks the key as handled, so the default back handling does not also
            // run on top of finish().
            return true;

        }
        // All keys other than back keep their default behaviour.
        return super.onKeyDown(keyCode, event);

    }

	@Override
	public void onClick(View v) {
		// Only the direct-navigation paths use this variable. Each authentication path builds its
		// own service intent.
		Intent conIntent;
		// A tap while the authentication dialog is up (a quick second tap) is ignored, so each
		// dialog has its own reply to close it.
		if (pdAuthentication != null && pdAuthentication.isShowing()) return;

		// Every branch case first stores its ID and name in Branch. The URL built below and the
		// ThempBranch comparison both read Branch.BranchID, and MyReceiver later copies it into
		// ThempBranch.
		switch(v.getId()){
            // Worked example for branch 520. With AppCode "W" and ThempBranch already holding 520,
            // truck_scale_menu opens with no network call. If ThempBranch holds another branch or
            // is null, the dialog appears and an authentication request for 520 is sent instead.
            case R.id.bnt_520:
                // These static fields are written before any check. They stay set even when
                // AppCode matches none of the three modes and the tap opens nothing.
                Branch.BranchName = "SLD";
                Branch.BranchID = "520";
                //kick to base on branch menu
                if (Branch.AppCode == "Q"){
                    // MyReceiver sets ThempBranch after a successful check. A later tap on the
                    // same branch therefore skips the server round trip and takes this path.
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, Main_Queue_Menu.class);
                        // This activity is not finished here, so the branch list keeps its state
                        // while the menu is open.
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        // The service performs the network request. This screen only learns the
                        // outcome through the broadcast that MyReceiver handles.
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        // The dialog is kept in a field so the receiver can dismiss it.
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        // The stored employee ID and the branch ID just set go into the query
                        // string. For an EmpID of E1 and branch 520 the URL ends in
                        // EmpID=E1&BranchID=520.
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        // The service is expected to broadcast its result under this action name.
                        // That name must match the IntentFilter in onCreate and the check in
                        // MyReceiver.
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        // startService returns at once. The dialog stays up, and further taps are
                        // ignored, until MyReceiver dismisses it.
                        startService(conIntent_open);
                    }
                } else if (Branch.AppCode == "S") {
                    if (Branch.ThempBranch == Branch.BranchID) {
                        // After a successful reply, MyReceiver opens this same activity for mode
                        // S, so both routes end on the same screen.
                        conIntent = new Intent(truck_scale_wood_chip.this, stock_control_select.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                }else if(Branch.AppCode == "W"){
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, truck_scale_menu.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                }
                // Without this break the next case would overwrite BranchID with 523 after the
                // request for 520 had already been sent, and the receiver would then record the
                // wrong branch.
                break;
            // Same flow as the 520 case, with BranchID 523 and BranchName PTC. Only these two
            // assignments differ, so a change to the navigation or authentication steps has to be
            // repeated in all eleven branch cases.
            case R.id.bnt_523:
                // Here the ID is assigned before the name, the reverse of the 520 case. The order
                // has no effect, because neither field is read until the AppCode check.
                Branch.BranchID = "523";
                Branch.BranchName = "PTC";
                //kick to base on branch menu
                if (Branch.AppCode == "Q"){
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, Main_Queue_Menu.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        // For branch 523 the query string ends in BranchID=523. Only that part
                        // changes from case to case; EmpID comes from the same shared field.
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                } else if (Branch.AppCode == "S") {
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, stock_control_select.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                }else if(Branch.AppCode == "W"){
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, truck_scale_menu.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                }
                // Ends the 523 case. Falling through would replace BranchID before the reply
                // arrives.
                break;
            // Branch 525 (name SAK) follows the same pattern: store the branch, then either open
            // the mode's menu directly or show the dialog and start the AuthenBranch request.
            case R.id.bnt_525:
                Branch.BranchID = "525";
                Branch.BranchName = "SAK";
                //kick to base on branch menu
                if (Branch.AppCode == "Q"){
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, Main_Queue_Menu.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        // With ThempBranch still holding an earlier branch, say 523, this request
                        // for 525 goes out, and a successful reply moves ThempBranch to 525.
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                } else if (Branch.AppCode == "S") {
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, stock_control_select.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                }else if(Branch.AppCode == "W"){
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, truck_scale_menu.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                }
                break;
            // Branch 526 (name BAK) sets the name first and the ID second; as with 520, that order
            // changes nothing.
            case R.id.bnt_526:
                Branch.BranchName = "BAK";
                Branch.BranchID = "526";
                //kick to base on branch menu
                if (Branch.AppCode == "Q"){
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, Main_Queue_Menu.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        // The request for 526 is identical to the other cases apart from the
                        // branch ID in the query string.
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                } else if (Branch.AppCode == "S") {
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, stock_control_select.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                }else if(Branch.AppCode == "W"){
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, truck_scale_menu.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                }
                break;
            // Branch 527 (name HTL), handled exactly like the branches above.
            case R.id.bnt_527:
                Branch.BranchID = "527";
                Branch.BranchName = "HTL";
                //kick to base on branch menu
                if (Branch.AppCode == "Q"){
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, Main_Queue_Menu.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        // Each authentication path creates a new dialog and stores it in
                        // pdAuthentication. The guard at the top of onClick stops a second tap
                        // from replacing one that is still showing.
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                } else if (Branch.AppCode == "S") {
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, stock_control_select.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                }else if(Branch.AppCode == "W"){
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, truck_scale_menu.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                }
                break;
            // Branch 528 (name JTR), with the name assigned before the ID, as in the 520 and 526
            // cases.
            case R.id.bnt_528:
                Branch.BranchName = "JTR";
                Branch.BranchID = "528";
                //kick to base on branch menu
                if (Branch.AppCode == "Q"){
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, Main_Queue_Menu.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        // If AppCode is Q, S or W but ThempBranch differs from 528, one of the
                        // three identical request blocks runs. Which one depends only on AppCode.
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                } else if (Branch.AppCode == "S") {
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, stock_control_select.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                }else if(Branch.AppCode == "W"){
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, truck_scale_menu.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                }
                break;
            // Branch 529 (name WTN), handled the same way as the other branch cases.
            case R.id.bnt_529:
                Branch.BranchID = "529";
                Branch.BranchName = "WTN";
                //kick to base on branch menu
                if (Branch.AppCode == "Q"){
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, Main_Queue_Menu.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        // The reply for this request carries no branch ID that the receiver reads.
                        // The receiver instead uses Branch.BranchID, which still holds 529 because
                        // taps are ignored while the dialog shows.
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                } else if (Branch.AppCode == "S") {
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, stock_control_select.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                }else if(Branch.AppCode == "W"){
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, truck_scale_menu.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                }
                break;
            // Branch 530 (name CBD), same flow as the other branch cases.
            case R.id.bnt_530:
                Branch.BranchID = "530";
                Branch.BranchName = "CBD";
                //kick to base on branch menu
                if (Branch.AppCode == "Q"){
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, Main_Queue_Menu.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        // For branch 530 the query string ends in BranchID=530, after the stored
                        // EmpID.
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                } else if (Branch.AppCode == "S") {
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, stock_control_select.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                }else if(Branch.AppCode == "W"){
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, truck_scale_menu.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                }
                break;
            // Branch 531 (name PSD), same flow as the other branch cases.
            case R.id.bnt_531:
                Branch.BranchID = "531";
                Branch.BranchName = "PSD";
                //kick to base on branch menu
                if (Branch.AppCode == "Q"){
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, Main_Queue_Menu.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        // Sends the authentication request for 531; the result arrives later in
                        // MyReceiver.
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                } else if (Branch.AppCode == "S") {
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, stock_control_select.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                }else if(Branch.AppCode == "W"){
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, truck_scale_menu.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                }
                break;
            // Branch 532 (name SRW), same flow as the other branch cases.
            case R.id.bnt_532:
                Branch.BranchID = "532";
                Branch.BranchName = "SRW";
                //kick to base on branch menu
                if (Branch.AppCode == "Q"){
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, Main_Queue_Menu.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        // Authentication request for 532, built the same way as in the other
                        // cases.
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                } else if (Branch.AppCode == "S") {
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, stock_control_select.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                }else if(Branch.AppCode == "W"){
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, truck_scale_menu.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                }
                break;
            // Branch 533 (name NOB), the last of the eleven branch cases.
            case R.id.bnt_533:
                Branch.BranchID = "533";
                Branch.BranchName = "NOB";
                //kick to base on branch menu
                if (Branch.AppCode == "Q"){
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, Main_Queue_Menu.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        // Authentication request for 533. As everywhere else, the action name
                        // passed as returnCode must match the IntentFilter in onCreate.
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                } else if (Branch.AppCode == "S") {
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, stock_control_select.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                }else if(Branch.AppCode == "W"){
                    if (Branch.ThempBranch == Branch.BranchID) {
                        conIntent = new Intent(truck_scale_wood_chip.this, truck_scale_menu.class);
                        startActivity(conIntent);
                    }else {
                        //Authen
                        String strURL;
                        Intent conIntent_open = new Intent(truck_scale_wood_chip.this, WebServiceReturn.class);
                        pdAuthentication = ProgressDialog.show(truck_scale_wood_chip.this, "Checking", "Authentication ...");
                        strURL = "https://wms.example/WS2/api/general/AuthenBranch?EmpID=" + Branch.EmpID + "&BranchID=" + Branch.BranchID;
                        conIntent_open.putExtra("url",strURL);
                        conIntent_open.putExtra("returnCode","AuthenBranch");
                        startService(conIntent_open);
                    }
                }
                break;
            // The on-screen back button has no branch assignment, so it leaves Branch as the last
            // tap left it.
            case R.id.bnt_back:
                // Starts MainActivity without calling finish(), unlike the hardware back key in
                // onKeyDown, which ends this screen.
                Intent intent = new Intent(truck_scale_wood_chip.this, MainActivity.class);
                startActivity(intent);
                break;
		}
	}
	/**
	 * A non-static inner class, so it can reach pdAuthentication and start activities with this
	 * activity as the context. It is only registered between onCreate and onDestroy of the
	 * activity that created it.
	 */
	private class MyReceiver extends BroadcastReceiver
	{

		/**
		 * Runs on the main thread, which LocalBroadcastManager uses for delivery. Dismissing the
		 * dialog, showing toasts and starting activities here therefore need no thread switch.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registered in onCreate only admits this action. The check keeps the
			// handler tied to the same "AuthenBranch" string that onClick passes to the service as
			// "returnCode".
			if(intent.getAction().equals("AuthenBranch"))
			{
				// The dialog is closed before parsing, so it goes away whether the reply grants
				// access, refuses it, or fails to parse. It was shown by the click that started
				// the "AuthenBranch" request; the branch picker's own requests (no dialog up here)
				// are left to it.
				if (pdAuthentication == null || !pdAuthentication.isShowing()) return;
				// Closing the dialog before parsing means the guard in onClick lets taps through
				// again even if parsing fails below.
				pdAuthentication.dismiss();
				// Everything after this point depends on the reply's shape. Any malformed text or
				// missing key leads to the catch block.
				try {
					// The "data" extra holds the reply as JSON array text, for example
					// [{"RESULT":"OK","EmpID":"E1","Queue":true,"StockControl":false}].
					JSONArray jArray = new JSONArray(intent.getStringExtra("data"));

					// Each element is handled on its own. An empty array only closes the dialog,
					// with no toast and no navigation. Two OK elements would start the menu twice.
					for(int i=0;i<jArray.length();i++) {
						JSONObject json_data =jArray.getJSONObject(i);
						// A missing RESULT key throws JSONException, which jumps to the catch
						// below and skips any remaining elements.
						if(json_data.getString("RESULT").equals("OK"))
						{
							// c is the same element as json_data, fetched again by the same index.
							JSONObject c =jArray.getJSONObject(i);
							// The reply's EmpID replaces the stored one. The next AuthenBranch URL
							// built in onClick uses this new value.
							Branch.EmpID = c.getString("EmpID");
							// "Queue" and "StockControl" must be present and hold booleans, or
							// getBoolean throws and the catch runs. For the example reply, Queue
							// becomes true and Stock becomes false.
							Branch.Queue = c.getBoolean("Queue");
							Branch.Stock = c.getBoolean("StockControl");
							// Copying the current branch ID makes later taps on this branch take
							// the direct path in onClick. Tapping another branch triggers a new
							// check.
							Branch.ThempBranch = Branch.BranchID;
							// Set only inside this OK path, after every field read from the reply
							// has been parsed successfully.
							Branch.Authen = true;
							// Like the direct-navigation path in onClick, this opens the menu of
							// the mode in Branch.AppCode.
							Intent conIntent = new Intent(truck_scale_wood_chip.this, Branch.AppCode == "S" ? stock_control_select.class : Branch.AppCode == "Q" ? Main_Queue_Menu.class : truck_scale_menu.class);
							// The intent built just above opens stock_control_select for S and
							// Main_Queue_Menu for Q. Any other AppCode, not only W, opens
							// truck_scale_menu.
							startActivity(conIntent);
						}else {
							// One toast is shown per element whose RESULT is not OK.
							// Branch.ThempBranch is left unchanged, so tapping the branch again
							// sends a new request.
							Toast.makeText(truck_scale_wood_chip.this, "! No have permission", Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					// Fields assigned before the failing key keep their new values. For example, a
					// reply missing "Queue" still updates Branch.EmpID, but ThempBranch and Authen
					// stay as they were.
					Toast.makeText(truck_scale_wood_chip.this, "! Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
					// The stack trace goes to the log in addition to the toast, which only shows
					// the exception message.
					e.printStackTrace();
				}
			}
		}

	}
}
