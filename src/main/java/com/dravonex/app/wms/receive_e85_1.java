/*
 * Loads one registered delivery for receiving, shows its customer, product, weigh-in and first
 * image, and lets the user confirm a store before moving on to the checkpoint screen. onCreate
 * starts three WebServiceReturn requests (store list, the delivery's register record and its
 * image), each tagged with a returnCode, and registers one local receiver under action names that
 * match those codes. MyReceiver fills the views, the store spinner and the picture from the JSON
 * each reply carries, and sets gStoreID, which the next button checks and copies into session.
 * Because the store list and register replies may arrive in either order, the register handler
 * only selects a store row that is already in the spinner.
 */
package com.dravonex.app.wms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.app.wms.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the edit, next, back and camera views itself, and onClick picks the action by
 * view id.
 */
public class receive_e85_1 extends Activity implements View.OnClickListener {

    Button bnt_next;
    Button bnt_back;
    ImageView   iv_cam_in1;
    Button bnt_edit;

    ProgressDialog pdType;
    ProgressDialog pdCusType;
    ProgressDialog pdCus;
    ProgressDialog pdProduct;

    String pProductID;
    TextView spCustomerType;
    TextView spCustomer;
    TextView spProduct;
    TextView spProductType;
    Spinner spStore;
    String gStoreID = "0"; // no store chosen until the store list or LoadRegister sets one
    TextView txtWeightIn;
    ProgressDialog pdData;
    TextView TypeName;
    /**
     * Receive type code sent as the TypeName query parameter of the store request, for example
     * CHIP when Branch.ReceiveType is Chip.
     */
    String TypeName2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_receive_e85_1);
        iv_cam_in1 = (ImageView) findViewById(R.id.iv_camera_in1);
        iv_cam_in1.setOnClickListener(this);

        msgMatSAP   = getResources().getString(R.string.msgMatSAP);
        msgSelectStore  = getResources().getString(R.string.msgSelectStore);

        bnt_edit    = (Button)findViewById(R.id.bnt_edit);
        bnt_edit.setOnClickListener(this);

        bnt_next = (Button) findViewById(R.id.bnt_next);
        bnt_back = (Button) findViewById(R.id.bnt_back);
        bnt_back.setOnClickListener(this);
        bnt_next.setOnClickListener(this);

        spCustomer = (TextView) findViewById(R.id.sp_customer);
        spCustomerType = (TextView) findViewById(R.id.sp_customer_type);
        spProductType = (TextView) findViewById(R.id.sp_product_type);
        spProduct = (TextView) findViewById(R.id.sp_product);
        spStore = (Spinner) findViewById(R.id.sp_store);
        txtWeightIn = (TextView) findViewById(R.id.txt_data_weight_in);

        // Load text of massage
        msgWaitRegister = getResources().getString(R.string.msgWaitRegister);
        msgSelectCustomerType = getResources().getString(R.string.msgSelectCustomerType);
        msgSelectCustomer = getResources().getString(R.string.msgSelectCustomer);
        msgSelectInorder = getResources().getString(R.string.msgSelectInorder);
        msgSelectProductType = getResources().getString(R.string.msgSelectProductType);
        msgSelectProduct = getResources().getString(R.string.msgSelectProduct);
        msgMatSAP = getResources().getString(R.string.msgMatSAP);


        TypeName    = (TextView)findViewById(R.id.branch_name);
        TypeNameChip        = getResources().getString(R.string.TypeNameChip);
        TypeNameLog         = getResources().getString(R.string.TypeNameLog);
        TypeNameChe         = getResources().getString(R.string.TypeNameChe);
        TypeNameFuel        = getResources().getString(R.string.TypeNameFuel);
        TypeNameOther       = getResources().getString(R.string.TypeNameOther);

        // Maps Branch.ReceiveType to the label shown and the code used in the store query: Log
        // becomes WOOD, Fuel keeps its own spelling, and any other type shows the Other label and
        // sends an empty code.
        if(Branch.ReceiveType=="Chip"){ TypeName.setText(TypeNameChip); TypeName2="CHIP"; }
        else if(Branch.ReceiveType=="Log") { TypeName2="WOOD"; TypeName.setText(TypeNameLog);}
        else if(Branch.ReceiveType=="Che") { TypeName2="CHE"; TypeName.setText(TypeNameChe);;}
        else if(Branch.ReceiveType=="Fuel") { TypeName2="Fuel"; TypeName.setText(TypeNameFuel);;}
        else { TypeName.setText(TypeNameOther); TypeName2=""; }

        // Both buttons stay off until the Image reply arrives, so the user cannot leave or
        // continue before that request has answered.
        bnt_next.setEnabled(false);
        bnt_back.setEnabled(false);

        // Store list for this branch and receive type; its reply is handled in the Store branch of
        // MyReceiver, which listens for actions named after each returnCode.
        Intent storeIntent = new Intent(this, WebServiceReturn.class);
        storeIntent.putExtra("url", "https://api.example/WS2/api/General/Store?BranchID="+Branch.BranchID+"&TypeName="+TypeName2);
        storeIntent.putExtra("returnCode", "Store");
        startService(storeIntent);

        // The delivery number is typed or scanned by the user, so it is encoded for the queries.
        String deliveryID = Branch.DeliveryID;
        // Encoding turns a space into + and & into %26, so a value such as "A 1&2" cannot split
        // the query string; if encoding throws, deliveryID keeps the raw Branch.DeliveryID value.
        try {
            deliveryID = URLEncoder.encode(Branch.DeliveryID, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Register record of this delivery; its reply fills the text views and sets gStoreID,
        // session.weight_no and session.DO.
        Intent loadRegister = new Intent(this, WebServiceReturn.class);
        loadRegister .putExtra("url", "https://api.example/WS2/api/Receive/LoadRegister?deliveryID="+deliveryID+"&BranchID="+Branch.BranchID);
        loadRegister .putExtra("returnCode", "LoadRegister");
        startService(loadRegister );

        // Open API shot for service GET Image
        Intent mServiceIntent_Image = new Intent(this, WebServiceReturn.class);
        // Image of the delivery, requested with the same encoded id; its reply also re-enables
        // next and back.
        mServiceIntent_Image.putExtra("url", "https://api.example/WS2/api/General/GetImage?DeliveryID=" + deliveryID + "&BranchID=" + Branch.BranchID);
        mServiceIntent_Image.putExtra("returnCode", "Image");
        startService(mServiceIntent_Image);

        // The receiver is registered here until onDestroy, so a reply that arrives while the
        // activity is paused is still delivered to it.
        myReceiverObj = new receive_e85_1.MyReceiver();
        // Receiver Program
        IntentFilter filterCustomer = new IntentFilter("Customer");
        // A single receiver object serves every filter below, and onReceive tells the replies
        // apart by their action name.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filterCustomer);
        IntentFilter filterProduct = new IntentFilter("Product");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filterProduct);
        IntentFilter filterCustomerType = new IntentFilter("CustomerType");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filterCustomerType);
        IntentFilter filterProductType = new IntentFilter("productType");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filterProductType);
        IntentFilter filterImage = new IntentFilter("Image");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filterImage);

        IntentFilter filterLoadRegister = new IntentFilter("LoadRegister");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filterLoadRegister);

        IntentFilter filterSAPCode = new IntentFilter("SAP_code");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filterSAPCode);

        IntentFilter filterStore = new IntentFilter("Store");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filterStore);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key leaves like the back button, back to BranchSelect.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.bnt_edit:

                 // Edit re-enables the customer and product fields that the layout may show as
                 // locked.
                 spCustomer.setEnabled(true);
                 spCustomerType.setEnabled(true);

                spProduct.setEnabled(true);
                spProductType.setEnabled(true);

                // Store stays disabled while progress is 4
                if(session.progress=="4")  spStore.setEnabled(false);
                else spStore.setEnabled(true);

                break;
            case R.id.bnt_next:
                // A store must be selected
                if (gStoreID.equals("0")) {
                    // gStoreID is still 0 here when neither the store spinner nor the register
                    // reply has set a store.
                    Toast.makeText(this, msgSelectStore, Toast.LENGTH_SHORT).show();
                } else {
                    //CheckPoint
                    intent = new Intent(this, ProductCheckPoint.class);
                    // Clears the six image strings shared through Branch before opening
                    // ProductCheckPoint.
                    Branch.ImageStr1="";
                    Branch.ImageStr2="";
                    Branch.ImageStr3="";
                    Branch.ImageStr4="";
                    Branch.ImageStr5="";
                    Branch.ImageStr6="";

                    // The product type, product and customer values are read from the views at
                    // click time, so they hold whatever the register reply or later edits left
                    // there.
                    session.rStoreID=gStoreID.toString();
                    session.rProductType=spProductType.getText().toString();
                    session.MAT_DESC=spProduct.getText().toString();
                    session.VEND_DESC=spCustomer.getText().toString();
                    startActivity(intent);
                }
                break;

            case R.id.bnt_back:
                finish();
                break;

            case R.id.iv_camera_in1:

                // Tapping the picture opens the camera screen for slot 1, recorded both as an
                // intent extra and in Branch.CamNoID, after clearing all six shared image strings.
                Branch.ImageStr1="";
                Branch.ImageStr2="";
                Branch.ImageStr3="";
                Branch.ImageStr4="";
                Branch.ImageStr5="";
                Branch.ImageStr6="";

                intent = new Intent(this, MainShowCamara.class);
                intent.putExtra("CameraNo", "1");      // add Camera No
                Branch.CamNoID="1";
                startActivity(intent);

               break;

            default:
                break;
        }
    }

    // BraodCast Receiver Intent object for catching message
    MyReceiver myReceiverObj;
    Bitmap preview;  // Bitmap decoded from the Base64 image

    // Massages
    String msgWaitRegister;
    String msgSelectCustomerType;
    String msgSelectCustomer;
    String msgSelectInorder;
    String msgSelectProductType;
    String msgSelectProduct;
    String msgSelectStore;
    String msgMatSAP;

    //for delivery type
    String TypeNameChip;
    String TypeNameLog;
    String TypeNameChe;
    String TypeNameFuel;
    String TypeNameOther;

    // Save Item selected
    String gCustomerType;
    String gCustomerID;
    String gProductID;
    String gProductType;
    String gSAPCode2; // check code SAP
    Boolean gSAPCode;

    @Override
    protected void onDestroy() {
        // Unregistering the one receiver object removes it from all eight filters registered in
        // onCreate, so no reply reaches this activity after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
        super.onDestroy();
    }

    // create local Broadcast Receiver program
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the first object of the reply is read; an empty array or a missing key raises
            // JSONException, which is shown in a toast and leaves the remaining views unchanged.
            if (intent.getAction().equals("LoadRegister")) {
                try {
                    String data = intent.getStringExtra("data");

                    JSONArray ja = new JSONArray(data);

                    spCustomer.setText(ja.getJSONObject(0).getString("Customer_Name"));
                    spCustomerType.setText(ja.getJSONObject(0).getString("CustomerTypeName"));
                    spProductType.setText(ja.getJSONObject(0).getString("type_name"));
                    spProduct.setText(ja.getJSONObject(0).getString("ProductName"));
                    txtWeightIn.setText(ja.getJSONObject(0).getString("receive_datein"));

                    pProductID = ja.getJSONObject(0).getString("ProductID");
                    // The store id from the register record replaces any store picked earlier; it
                    // is kept as text and compared below with the Store_id text of each spinner
                    // row.
                    gStoreID = ja.getJSONObject(0).getString("store_ID");

                    session.weight_no = ja.getJSONObject(0).getString("Weight_no");
                    session.DO  =  ja.getJSONObject(0).getString("Delivery_No");

                    //Check status progress spiner
                    for (int i = 0; i < spStore.getCount(); i++) {
                        // Each item is one of the HashMaps the Store branch put into the spinner
                        // adapter.
                        HashMap<String, String> value = (HashMap<String, String>) spStore.getItemAtPosition(i);
                        if (value.get("Store_id").equals(gStoreID)) {
                            spStore.setSelection(i);

                               if(session.progress=="4") spStore.setEnabled(false);
                               else spStore.setEnabled(true);

                            break;
                        }
                    }

                } catch (JSONException e) {
                    Toast.makeText(receive_e85_1.this, "! Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
            else if (intent.getAction().equals("Image")) {
                try {
                    String data = intent.getStringExtra("data");

                    JSONArray ja = new JSONArray(data);
                     // The buttons are enabled as soon as the reply parses as an array, even when
                     // no row reports OK.
                     bnt_next.setEnabled(true);
                     bnt_back.setEnabled(true);

                    for (int i = 0; i < ja.length(); i++) {
                        // Each row is checked on its own, so several rows without RESULT OK show
                        // several toasts.
                        if (ja.getJSONObject(i).getString("RESULT").equals("OK")) {
                            String StPic1 = ja.getJSONObject(i).getString("Image1");

                            // The literal text null marks a row without a picture; any other value
                            // is decoded from Base64 into a bitmap and shown in the camera view,
                            // and if the bytes are not an image the decoder returns null and the
                            // view is cleared.
                            if (!StPic1.equals("null")) {
                                byte[] decodedString = Base64.decode(StPic1, Base64.DEFAULT);
                                preview = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                ImageView img = (ImageView) findViewById(R.id.iv_camera_in1);
                                img.setImageBitmap(preview);
                            }
                        } else {
                            Toast.makeText(receive_e85_1.this, "! Data not found", Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (JSONException e) {
                    Toast.makeText(receive_e85_1.this, "! Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
            else if (intent.getAction().equals("SAP_code")) {
                // The reply is read as text and compared with "true"; only then are the selections
                // copied into session and receive_2_1 opened, otherwise the msgMatSAP text is
                // shown.
                gSAPCode2 = intent.getStringExtra("data");
                gSAPCode = intent.getBooleanExtra("data", false);
                if(gSAPCode2.equals("true"))
                {
                    Intent nextIntent = new Intent(receive_e85_1.this, receive_2_1.class);
                    // The preview bitmap is recycled and dropped before leaving this screen, since
                    // the next screen does not use it.
                    if (preview != null) {
                        preview.recycle();
                    }
                    preview=null;
                    session.rProductID=gProductID;
                    session.rProductType=gProductType.toString();
                    session.rCustomerType=gCustomerType.toString();
                    session.rCustomerID=gCustomerID.toString();
                    session.rStoreID=gStoreID.toString();
                    // With CLEAR_TOP, if receive_2_1 is already in the task, the activities above
                    // it are closed instead of stacking a new copy on top.
                    nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(nextIntent);
                }

                else{
                    Toast.makeText(receive_e85_1.this, msgMatSAP, Toast.LENGTH_LONG).show();
                }
            }
            else if (intent.getAction().equals("Store")) {
                try {
                    String data = intent.getStringExtra("data");

                    // Collects one map per OK row, holding Store_id converted to text and
                    // store_name, as the data of the spinner adapter.
                    ArrayList MyArrList = new ArrayList();
                    JSONArray ja = new JSONArray(data);
                    for (int i = 0; i < ja.length(); i++) {
                        if (ja.getJSONObject(i).getString("RESULT").equals("OK")) {
                            JSONObject jo = ja.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("Store_id", String.valueOf(jo.getInt("Store_id")));
                            map.put("store_name", jo.getString("store_name"));

                            MyArrList.add(map);
                            SimpleAdapter sAdap;
                            // The adapter and listener are rebuilt after each OK row added, so the
                            // spinner ends up listing every OK row in reply order; a row that is
                            // not OK only shows a toast and is skipped.
                            sAdap = new SimpleAdapter(receive_e85_1.this, MyArrList, R.layout.customer_spiner_medium,
                                    new String[]{"Store_id", "store_name"}, new int[]{R.id.sp_id, R.id.sp_name});
                            spStore.setAdapter(sAdap);
                            AlertDialog.Builder adb = new AlertDialog.Builder(receive_e85_1.this);
                            spStore.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parent,
                                                           View arg1, int pos, long arg3) {
                                    // Picking a row sets gStoreID to that row's Store_id, for
                                    // example choosing the row built from Store_id 7 sets it to
                                    // "7", which the next button then checks and passes on.
                                    String Store_id = ((HashMap<String, String>) MyArrList.get(pos)).get("Store_id").toString();
                                    String store_name = ((HashMap<String, String>) MyArrList.get(pos)).get("store_name").toString();

                                    gStoreID = Store_id;
                                }


                                // Only shows a toast and leaves gStoreID at its last value.
                                public void onNothingSelected(AdapterView<?> arg0) {
                                    Toast.makeText(receive_e85_1.this, "Your Selected : " + "Nothing",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            Toast.makeText(receive_e85_1.this, "! Data not found", Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (JSONException e) {
                    Toast.makeText(receive_e85_1.this, "! Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }
    }
}
