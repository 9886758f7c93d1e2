/*
 * Runs a log-in screen that checks the entered account against two web endpoints in turn and then
 * opens the next screen. A login tap hashes the password, shows a progress dialog and starts
 * WebServiceReturn with a URL and a return code. The inner receiver is registered for the
 * "Authentication" and "AuthenticationWeb" actions; it closes the matching dialog and reads the
 * JSON in the "data" extra. If the first check's Result is not OK, it starts the second check;
 * either success stores Branch.EmpID, sets Branch.Authen and opens a queue or truck-scale screen
 * chosen by Branch.AppCode. Entered credentials and the remember flag are kept in the
 * "MY_Authentication" preferences.
 */
package com.dravonex.app.wms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.app.wms.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is its own click, focus and touch listener, so a single object handles the buttons,
 * both text fields and the image.
 */
public class login extends Activity implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener{

    EditText eUsername;
    EditText ePassWord;
    Button bLogin;
    Button bRegister;
    CheckBox rRemember;
    /**
     * Message texts are loaded from resources in onCreate and used as dialog and failure texts.
     */
    String msgAthenticationFail;
    String msgCheckUserName;
    String msgCheckUserNameWeb;
    /**
     * Holds the hex hash of the last submitted password; it is set in onClick just before the
     * first request and read only there.
     */
    String passwordMD5;
    /**
     * Each dialog marks one request in flight: onClick refuses to start while either is showing,
     * and the receiver drops a reply whose dialog is not showing.
     */
    ProgressDialog pdAuthentication;
    ProgressDialog PdAuthenticationWeb;
    SharedPreferences sharepreferences;
    /**
     * A single receiver serves both actions; it is registered twice in onCreate and removed once
     * in onDestroy.
     */
    MyReceiver myReceiverObj;
    ImageView imageView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        eUsername = (EditText) findViewById(R.id.editTextUser);
        ePassWord = (EditText) findViewById(R.id.editTextPass);
        bLogin = (Button) findViewById(R.id.bntLogin);
        bRegister = (Button) findViewById(R.id.bntRegis);
        rRemember = (CheckBox) findViewById(R.id.ckRemember);


        imageView = ((ImageView) findViewById(R.id.imageView));
        imageView.setOnTouchListener(this);



        msgCheckUserName = getResources().getString(R.string.msgCheckUserName);
        msgCheckUserNameWeb = getResources().getString(R.string.msgCheckUserNameWeb);
        msgAthenticationFail = getResources().getString(R.string.msgAthenticationFail);
        sharepreferences = getSharedPreferences("MY_Authentication", Context.MODE_PRIVATE);

        // Fields start with the last remembered values, or empty; the checkbox defaults to checked
        // when nothing has been saved yet.
        eUsername.setText(sharepreferences.getString("Username", ""));
        ePassWord.setText(sharepreferences.getString("Password", ""));
        rRemember.setChecked(sharepreferences.getBoolean("Is_remember_password", true));

        // Set listener
        eUsername.setOnFocusChangeListener(this);
        ePassWord.setOnFocusChangeListener(this);
        bLogin.setOnClickListener(this);
        bRegister.setOnClickListener(this);

        // Registering with two filters lets one onReceive branch on the action name;
        // LocalBroadcastManager keeps these broadcasts inside the app process.
        myReceiverObj = new MyReceiver();
        IntentFilter filter = new IntentFilter("Authentication");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);
        IntentFilter filterWeb = new IntentFilter("AuthenticationWeb");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filterWeb);

        // Keeps the soft keyboard closed when the screen opens, even if a text field takes focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onDestroy() {

        // Unregistered first, so no reply reaches this activity while it is being destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
        super.onDestroy();
        // Saves the remember flag and, when checked, the current field values and Branch.EmpID,
        // whatever the outcome of any log-in attempt.
        SharedPreferences.Editor editor = sharepreferences.edit();
        editor.putBoolean("Is_remember_password", rRemember.isChecked());
        if (rRemember.isChecked()) {
            editor.putString("Username", eUsername.getText().toString());
            editor.putString("Password", ePassWord.getText().toString());
            editor.putString("EmpID", Branch.EmpID.toString());
            Toast.makeText(this, Branch.EmpID.toString(), Toast.LENGTH_SHORT).show();
        }
        // commit writes synchronously, so the values are stored before this method returns.
        editor.commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bntLogin) {
            // A tap while a check is under way (a quick second tap) is ignored, so each dialog
            // has its own reply to close it.
            if ((pdAuthentication != null && pdAuthentication.isShowing()) || (PdAuthenticationWeb != null && PdAuthenticationWeb.isShowing())) return;
            // The empty-field checks run in order, so with both fields empty only the user-name
            // message shows.
            if (eUsername.getText().toString().equals(""))
            {
                Toast.makeText(this,"Please Input UserName",Toast.LENGTH_LONG).show();
            } else if (ePassWord.getText().toString().equals(""))
            {
                Toast.makeText(this,"Please Input Password",Toast.LENGTH_LONG).show();
            }
            else
            {
                //Convert password to MD5
                passwordMD5 = stringToMD5(ePassWord.getText().toString());

                // The dialog must be showing when the reply arrives, because the receiver ignores
                // replies whose dialog is not showing.
                pdAuthentication = ProgressDialog.show(this, "Checking", msgCheckUserName);
                Intent intent = new Intent(this, WebServiceReturn.class);
                intent.putExtra("url", "https://idms.example/ws/api/idms/authentication/?account="+Uri.encode(eUsername.getText().toString())+"&password="+passwordMD5+"&service=0000&agentid=YOUR_AGENT_ID&agentcode=YOUR_AGENT_CODE");
                // returnCode equals the action the receiver filters on, which routes the reply to
                // the first branch of onReceive.
                intent.putExtra("returnCode", "Authentication");
                startService(intent);
            }
        }
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so this can touch the views and dialogs
     * directly.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("Authentication")) {
                // A reply while no dialog is up here answered another log-in screen left open.
                if (pdAuthentication == null || !pdAuthentication.isShowing()) return;
                pdAuthentication.dismiss();

                try {
                    // The "data" extra must be a JSON object with a Result key; otherwise a
                    // JSONException shows an error toast and no second check is started.
                    JSONObject jsonRespon = new JSONObject(intent.getStringExtra("data"));

                    // Any Result other than OK goes to the second check instead of failing at
                    // once.
                    if (jsonRespon.getString("Result").equals("OK")) {
                        // result ok
                        Branch.EmpID=jsonRespon.getString("EmpId");
                        Toast.makeText(login.this, "Login success", Toast.LENGTH_LONG).show();
                        // This is the same save as in onDestroy, done at success time with the
                        // values that just passed.
                        SharedPreferences.Editor editor = sharepreferences.edit();
                        editor.putBoolean("Is_remember_password", rRemember.isChecked());
                        if (rRemember.isChecked()) {
                            editor.putString("Username", eUsername.getText().toString());
                            editor.putString("Password", ePassWord.getText().toString());
                            editor.putString("EmpID", Branch.EmpID.toString());
                        }
                        editor.commit();
                        Branch.Authen = true ;

                        // == compares String references: the queue screen opens only when AppCode
                        // is the same object as the literal "Q", as an interned constant "Q" would
                        // be; otherwise, null included, the truck-scale screen opens.
                        if (Branch.AppCode=="Q")
                        {
                            Intent intent1 = new Intent(com.dravonex.app.wms.login.this, Queue_Branch_Activity.class);
                            startActivity(intent1);
                        }
                        else {
                            Intent intent1 = new Intent(com.dravonex.app.wms.login.this, truck_scale_all.class);
                            startActivity(intent1);
                        }
                    }
                    else
                    {
                        //Try check user name and password in web
                        PdAuthenticationWeb = ProgressDialog.show(com.dravonex.app.wms.login.this, "Checking", msgCheckUserNameWeb);
                        Intent intent1 = new Intent(com.dravonex.app.wms.login.this, WebServiceReturn.class);
                        // This request sends the password as typed, URL-encoded, instead of the
                        // hash, together with Branch.BranchID.
                        intent1.putExtra("url", "https://hrms.example/WS2/api/General/AuthenHRMS?UserName="+Uri.encode(eUsername.getText().toString())+"&PassWord="+Uri.encode(ePassWord.getText().toString())+"&BranchID="+Branch.BranchID);
                        intent1.putExtra("returnCode", "AuthenticationWeb");
                        startService(intent1);
                    }
                } catch (JSONException e) {
                    Toast.makeText(login.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
            else if (intent.getAction().equals("AuthenticationWeb")) {
                if (PdAuthenticationWeb == null || !PdAuthenticationWeb.isShowing()) return;
                PdAuthenticationWeb.dismiss();

                try {
                    // For example "[]" gives the failure toast, while "[ ]" passes the text check
                    // and then throws at getJSONObject(0), giving the error toast.
                    JSONArray jsonRespon = new JSONArray(intent.getStringExtra("data"));

                    if (intent.getStringExtra("data").equals("[]"))
                    {
                        Toast.makeText(login.this, msgAthenticationFail, Toast.LENGTH_LONG).show();
                    }
                    else if (jsonRespon.getJSONObject(0).getString("RESULT").equals("OK")) {
                        // result ok
                        Branch.EmpID=jsonRespon.getJSONObject(0).getString("EmpID");
                        Toast.makeText(login.this, "Login success", Toast.LENGTH_LONG).show();
                        SharedPreferences.Editor editor = sharepreferences.edit();
                        editor.putBoolean("Is_remember_password", rRemember.isChecked());
                        if (rRemember.isChecked()) {
                            editor.putString("Username", eUsername.getText().toString());
                            editor.putString("Password", ePassWord.getText().toString());
                            editor.putString("EmpID", Branch.EmpID.toString());
                        }
                        editor.commit();
                        Branch.Authen = true ;

                        if (Branch.AppCode=="Q")
                        {
                            Intent intent1 = new Intent(com.dravonex.app.wms.login.this, Queue_Branch_Activity.class);
                            startActivity(intent1);
                        }
                        else {
                            Intent intent1 = new Intent(com.dravonex.app.wms.login.this, truck_scale_all.class);
                            startActivity(intent1);
                        }
                    }
                    else
                    {
                        // A RESULT other than OK ends the flow with the failure message; there is
                        // no further fallback.
                        Toast.makeText(login.this, msgAthenticationFail, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(login.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hashes text.getBytes() in the platform default charset and writes each byte as two lowercase
     * hex digits, giving 32 characters; a byte of -1 becomes "ff" because %02x formats a Byte as
     * unsigned. If the digest cannot be created, "MD5 Failed" is returned instead of throwing.
     */
    public static final String stringToMD5(String text){
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("md5");
            md.update(text.getBytes());
            byte[] hash = md.digest();
            StringBuilder buf = new StringBuilder();
            for(int i =0; i<hash.length; i++){
                buf.append(String.format("%02x", hash[i]));
            }
            return buf.toString().toLowerCase();
        } catch (Exception exp) {
            return "MD5 Failed";
        }
    }

    /**
     * The view must be attached to a window, since its window token is what the keyboard is hidden
     * from.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // On Focus change
    public void onFocusChange(View v, boolean hasFocus){
        // Hides the keyboard as soon as either field loses focus; gaining focus does nothing here.
        if(!hasFocus) {
            hideKeyboard(v);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Tapping the image hides the keyboard; returning false leaves the touch unconsumed, so
        // the view's own handling still runs.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        return false;
    }

}
