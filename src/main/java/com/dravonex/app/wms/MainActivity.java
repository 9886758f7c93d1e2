/*
 * Home screen that checks the app version and harvester access when it starts, then routes the
 * menu buttons. With a connection, onCreate sends a version request and an AuthenHV request for
 * the stored employee id to WebServiceReturn. MyReceiver, registered only between onResume and
 * onPause, stores the server version and URL in Branch and opens HarvesterCheckout when the
 * reply's HV flag is true. The select buttons set Branch.AppCode and open login or truck_scale_all
 * when the versions match, and otherwise offer a store update. Logout clears the stored and
 * in-memory employee id.
 */
package com.dravonex.app.wms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.app.wms.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener{

	CountDownTimer mCount1;
	Button bn_logout;
	ProgressDialog pdAuthen1,pdVersion;
	SharedPreferences sharepreferences;
	String msgClickHome,msgCheckVersion,msgConfirmUpdate,msgConfirmUpdate2;
		
	MyReceiver myReceiverObj;
	TextView UserName,Version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);	
		msgClickHome = getResources().getString(R.string.msgClickHome);
		msgCheckVersion = getResources().getString(R.string.msgCheckVersion);
		msgConfirmUpdate = getResources().getString(R.string.msgConfirmUpdate);
		msgConfirmUpdate2 = getResources().getString(R.string.msgConfirmUpdate2);
		
		UserName=(TextView)findViewById(R.id.txt_login_name);
		
		Button selectBtn1 = (Button) findViewById(R.id.select1);
        selectBtn1.setOnClickListener(this);
        findViewById(R.id.select2).setOnClickListener(this);
        findViewById(R.id.select3).setOnClickListener(this);

        bn_logout=(Button)findViewById(R.id.bnt_logout);
        bn_logout.setOnClickListener(this);
		
		Version = (TextView) findViewById(R.id.txt_version);
		Version.setText(Branch.UserVersion);
		
		// The id and username come from the "MY_Authentication" preferences. A missing key gives
		// "", which onClick treats as not logged in.
		sharepreferences = getSharedPreferences("MY_Authentication", Context.MODE_PRIVATE);
		Branch.EmpID = sharepreferences.getString("EmpID", "");
		UserName.setText(sharepreferences.getString("Username", ""));
		
		if (isInternetOn()){
			pdVersion = ProgressDialog.show(MainActivity.this, "Waiting",msgCheckVersion);
			Intent intent_15 = new Intent(MainActivity.this, WebServiceReturn.class);
            intent_15.putExtra("url", "https://wms.warehouse.example/WS2/api/General/GetVersion");
            intent_15.putExtra("returnCode", "Version");
            startService(intent_15);
            Intent intentHV = new Intent(MainActivity.this, WebServiceReturn.class);
            // The employee id is appended as it stands, so an empty id still sends the request
            // with an empty EmpID parameter.
            intentHV.putExtra("url", "https://wms.warehouse.example/WS2/api/General/AuthenHV?EmpID=" + Branch.EmpID);
            intentHV.putExtra("returnCode", "AuthenHV");
            startService(intentHV);
            
        	// A fallback that closes the version dialog after 3 s even when no reply comes, while
        	// this screen is started (`active`).
        	mCount1 = new CountDownTimer(3000, 3000) {
        		@Override
        		public void onFinish() {
        			if (active){
        				if (pdVersion!=null){
        					if (pdVersion.isShowing()){
        						pdVersion.dismiss();
        			  	 	}
        				}
        			}
        		}
        		@Override
        		public void onTick(long millisUntilFinished) {
        		}
        	}.start();
			
		}else{
			 Toast.makeText(MainActivity.this, " No Internet Connected ", Toast.LENGTH_LONG).show();
		}
		
		// The receiver is created here but registered only in onResume, so replies broadcast while
		// the screen is paused are not handled by it.
		myReceiverObj = new MyReceiver();
		
		session.ReceivePhoto1=null;
		session.ReceivePhoto2=null;
	}
	
	/**
	 * Read by the timer in onCreate; true while this screen is started.
	 */
	static boolean active = false;

	@Override
	protected void onStart() {
		super.onStart();
		active = true;
	}

	@Override
	protected void onStop() {
		active = false;
		super.onStop();
	}

	/**
	 * The else-if branch has an empty body, so every case other than those in the first condition
	 * returns false, including disconnected and suspended states.
	 */
	public final boolean isInternetOn() {
		// A state of CONNECTING also counts as online. On a device without one of these radios
		// getNetworkInfo returns null, which counts as not connected.
		ConnectivityManager cm = (ConnectivityManager) getBaseContext()
		.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Check Connection Type here
		if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
				|| cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTING
				|| cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING
				|| cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
			return true;    
		}else if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != NetworkInfo.State.DISCONNECTED && (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED)) {
		}
		return false;	
	}
	
	
	@Override
	protected void onResume() {
		// Both filters are registered again on each resume, and the single unregister call in
		// onPause removes them together.
		IntentFilter intentFilter3 = new IntentFilter("Version");
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(myReceiverObj, intentFilter3);
        IntentFilter intentFilter1 = new IntentFilter("AuthenHV");
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(myReceiverObj, intentFilter1);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(myReceiverObj);
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back opens the home screen with a new-task HOME intent instead of finishing this
	    // activity. Returning true stops the default back handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(i);
            return true;
		}
	    
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select1:
		case R.id.select2:
		case R.id.select3:
			if (isInternetOn()){
				 // Maps the button to an app code: select2 gives "S", select3 gives "Q", and
				 // select1 gives "W".
				 Branch.AppCode = v.getId() == R.id.select2 ? "S" : v.getId() == R.id.select3 ? "Q" : "W";
				 // CurrentVersion is set from the Version reply, and the menu opens only when it
				 // equals the installed UserVersion.
				 if (Branch.CurrentVersion.equals(Branch.UserVersion)){
					 // An empty id (the default, after logout, or stored empty) means no log-in.
					 if (Branch.EmpID.equals("")) {
						 Intent intent = new Intent(MainActivity.this,login.class);
						 startActivity(intent);
					 }else{
						 Intent i = new Intent(MainActivity.this, truck_scale_all.class);
						 startActivity(i);	
					 }
				 }else{
					 AlertDialog.Builder dialog = new AlertDialog.Builder(this); 
					 if (Branch.CurrentVersion!=Branch.UserVersion){				
						 dialog.setTitle(msgConfirmUpdate);
						 dialog.setMessage(msgConfirmUpdate2);
						 dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {  
						        public void onClick(DialogInterface dialog, int whichButton) {
						        	String packageName = getApplicationContext().getPackageName();
						        	 try 
						        	 {
						        	 	// Tries the market: URI first; if no activity handles it,
						        	 	// the ActivityNotFoundException branch opens the Play
						        	 	// Store web page for the same package name.
						        	 	startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+ packageName)));
						        	 } 
						        	 catch (ActivityNotFoundException anfe) 
						        	 {
						        		 startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
						        	 }					            
						        }  
						    });
						 dialog.show();
					 }
				 }
			}
			else
				 Toast.makeText(this, " No Internet Connected ", Toast.LENGTH_SHORT).show();
			break;
		case R.id.bnt_logout:
			// Logout clears the in-memory id and the stored "EmpID" preference.
			sharepreferences.edit().remove("EmpID").commit();
			// Clearing the field as well as the preference makes the next select button go to
			// login.
			Branch.EmpID = "";
			Branch.ThempBranch = "";
			UserName.setText("");
			Toast.makeText(this, "Logout success", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	private class MyReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context arg0, Intent arg1) {
	    		
	    	if (arg1.getAction().equals("Version")){
	    		// Dismissed before parsing, so the dialog closes even on invalid JSON; the timer
	    		// in onCreate is the fallback when no reply arrives.
	    		pdVersion.dismiss();	    			
	    		try {

					JSONArray arr = new JSONArray(arg1.getStringExtra("data"));
					for(int i=0; i<arr.length();i++){
						if (arr.getJSONObject(i).getString("RESULT").equals("OK")){
							JSONObject obj = arr.getJSONObject(i);
							// Each OK row overwrites CurrentVersion and Url, so the last OK row
							// wins.
							Branch.CurrentVersion = obj.getString("Version");
							Branch.Url  = obj.getString("Url");
							if (Branch.CurrentVersion != Branch.UserVersion){
								
							 }	
						}else{
							Toast.makeText(MainActivity.this, "! No Data", Toast.LENGTH_LONG).show();
						}
					}
					
				} catch (JSONException e) {
					Toast.makeText(MainActivity.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();

				}
	    		
	    	}else if(arg1.getAction().equals("AuthenHV")){
	    		// The AuthenHV reply also closes pdVersion, so whichever reply arrives first
	    		// closes it.
	    		pdVersion.dismiss();	    			
	    		try {
	    			JSONArray arr = new JSONArray(arg1.getStringExtra("data"));
	    			for(int i=0; i<arr.length();i++){
	    				if (arr.getJSONObject(i).getString("RESULT").equals("OK")){
	    					
	    					// For each OK row whose HV flag is true, HarvesterCheckout is started.
	    					Branch.HV = arr.getJSONObject(i).getBoolean("HV");
	    					
	    					if (Branch.HV){							
	    						Intent intent = new Intent(MainActivity.this, HarvesterCheckout.class);
	    						startActivity(intent);
	    					} 
	    				}else{
	    					Toast.makeText(MainActivity.this, "! No Data", Toast.LENGTH_LONG).show();
	    				}
	    			}
	    			
	    		} catch (JSONException e) {
	    			Toast.makeText(MainActivity.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
	    			e.printStackTrace();
	    			
	    		}
	    	}
	        
	    }

	}
}
