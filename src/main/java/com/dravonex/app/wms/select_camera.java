/*
 * Shows the six camera pictures (three in, three out) stored for one delivery and lets the user
 * open any one of them. onCreate reads the delivery ID from the launching intent into Branch,
 * clears the six shared image strings, shows a progress dialog and asks the WebServiceReturn
 * service for the images of that delivery and branch. The reply comes back as a local broadcast
 * handled by MyReceiver, which closes the dialog and decodes each Base64 picture into its view.
 * Tapping a picture opens MainShowCamara with its camera number, Back closes the screen, and
 * onDestroy unregisters the receiver registered in onCreate.
 */
package com.dravonex.app.wms;

import android.app.Activity;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.app.wms.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class select_camera extends Activity implements View.OnClickListener {

    /**
     * Opened in onCreate and closed only in MyReceiver.onReceive, so if no reply arrives the
     * dialog stays on screen.
     */
    ProgressDialog pdData;
    /**
     * The three in views are filled from Image1 to Image3 and the three out views from Image4 to
     * Image6, and taps on them send camera numbers 1 to 6 in the same order.
     */
    ImageView iv_cam_in1,iv_cam_in2,iv_cam_in3,iv_cam_Out1,iv_cam_Out2,iv_cam_Out3;
    TextView branchname;
    Button btBack;
    MyReceiver myReceiverObj;
    String gDeliveryID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_camera);

        // Initial Image_Camera.
        iv_cam_in1 = (ImageView)findViewById(R.id.iv_camera_in1);
        iv_cam_in2 = (ImageView)findViewById(R.id.iv_camera_in2);
        iv_cam_in3 = (ImageView)findViewById(R.id.iv_camera_in3);
        iv_cam_Out1 = (ImageView)findViewById(R.id.iv_camera_out1);
        iv_cam_Out2 = (ImageView)findViewById(R.id.iv_camera_out2);
        iv_cam_Out3 = (ImageView)findViewById(R.id.iv_camera_out3);

        // Set Event On_Click
        iv_cam_in1.setOnClickListener(this);
        iv_cam_in2.setOnClickListener(this);
        iv_cam_in3.setOnClickListener(this);
        iv_cam_Out1.setOnClickListener(this);
        iv_cam_Out2.setOnClickListener(this);
        iv_cam_Out3.setOnClickListener(this);

        branchname = (TextView) findViewById(R.id.branch_name);
        // Branch.BranchName has to be set before this activity starts, since it is read once here
        // and never refreshed.
        branchname.setText(Branch.BranchName);

        btBack = (Button) findViewById(R.id.bnt_back);
        btBack.setOnClickListener(this);

        //รับ Data จาก Activity อื่น
        Intent data = getIntent();
        try{
            // getStringExtra gives null when the launching intent has no DeliveryID extra, and
            // that null is then stored in Branch and used in the request below.
            gDeliveryID = data.getStringExtra("DeliveryID");
            // Keeping the ID in the static Branch field lets code outside this activity read it
            // without the intent.
            Branch.DeliveryID = gDeliveryID;
            // A new delivery drops the pictures MainShowCamara kept of the last one.
            Branch.ImageStr1 = Branch.ImageStr2 = Branch.ImageStr3 = Branch.ImageStr4 = Branch.ImageStr5 = Branch.ImageStr6 = "";
            Toast.makeText(this, Branch.DeliveryID,Toast.LENGTH_LONG);
        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(this, "Error " + ex.toString(),Toast.LENGTH_LONG).show();
        }

        // Display porgress
        pdData =ProgressDialog.show(this,"Waiting","Loading Image ...");

        // Call Web Service to Show Image Camera.
        Intent intent = new Intent(this, WebServiceReturn.class);
        // The delivery ID and Branch.BranchID are appended to the query string exactly as they
        // are.
        intent.putExtra("url", "https://wms.warehouse.example/WS2/api/General/GetImage?DeliveryID=" + gDeliveryID + "&BranchID=" + Branch.BranchID);
        intent.putExtra("returnCode", "Image");
        startService(intent);

        // The receiver is created and registered here and stays until onDestroy, so a reply that
        // arrives while the screen is hidden still fills the pictures and closes the dialog.
        myReceiverObj = new MyReceiver();
        // The action must match the "returnCode" extra sent to WebServiceReturn above, since
        // that value is the only link between the request and this receiver.
        IntentFilter intentFilter = new IntentFilter("Image");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, intentFilter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_camera, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true consumes the settings item without taking any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, and LocalBroadcastManager keeps a registered
        // receiver until it is removed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
        super.onDestroy();
    }



    @Override
    public void onClick(View v) {
        Intent intent ;

        // Each picture sets its camera number twice, once as the CameraNo extra and once in the
        // shared Branch.CamNoID, so either can be read later. For example, out2 sends "5", the
        // same slot that Image5 fills.
        switch (v.getId()){
            case R.id.iv_camera_in1:
                intent = new Intent(this,MainShowCamara.class);
                intent.putExtra("CameraNo","1");
                Branch.CamNoID = "1";
                startActivity(intent);
                break;

            case R.id.iv_camera_in2:
                intent = new Intent(this,MainShowCamara.class);
                intent.putExtra("CameraNo","2");
                Branch.CamNoID = "2";
                startActivity(intent);
                break;

            case R.id.iv_camera_in3:
                intent = new Intent(this,MainShowCamara.class);
                intent.putExtra("CameraNo","3");
                Branch.CamNoID = "3";
                startActivity(intent);
                break;

            case R.id.iv_camera_out1:
                intent = new Intent(this,MainShowCamara.class);
                intent.putExtra("CameraNo", "4");
                Branch.CamNoID = "4";
                startActivity(intent);
                break;

            case R.id.iv_camera_out2:
                intent = new Intent(this,MainShowCamara.class);
                intent.putExtra("CameraNo", "5");
                Branch.CamNoID = "5";
                startActivity(intent);
                break;

            case R.id.iv_camera_out3:
                intent = new Intent(this,MainShowCamara.class);
                intent.putExtra("CameraNo", "6");
                Branch.CamNoID = "6";
                startActivity(intent);
                break;


            case R.id.bnt_back:
                finish();
                break;
        }
    }


    /**
     * Being an inner class, it reaches the activity's dialog and views directly.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts with the "Image" action are handled, which is the only action the
            // filter in onCreate admits.
            if( intent.getAction().equals("Image")){ /*Get Camera.*/
                // Dismissed before parsing, so the dialog still closes if the JSON turns out to be
                // bad.
                pdData.dismiss();

                JSONArray ja  ;
                try {
                    // The reply is expected to be a JSON array of rows, each holding a RESULT
                    // field and the fields Image1 to Image6.
                    ja = new JSONArray(intent.getStringExtra("data"));
                    JSONObject jObject;
                    // Rows are handled in order, so a later OK row overwrites pictures set by an
                    // earlier one. An empty array changes nothing and shows no toast.
                    for(int i=0; i<=ja.length() -1 ; i++){
                        // check RESULT
                        if(ja.getJSONObject(i).getString("RESULT").equals("OK")){
                            jObject = ja.getJSONObject(i);
                            jObject = ja.getJSONObject(i);
                            // Image1
                            String img = jObject.getString("Image1");
                            // org.json returns the text "null" for a JSON null, so a missing
                            // picture leaves the view's layout image in place.
                            if(!img.equals("null")) {
                                byte[] bytes = Base64.decode(img, Base64.DEFAULT);
                                // decodeByteArray returns null when the bytes are not an image,
                                // and setting a null bitmap blanks the view.
                                Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                ImageView iv = (ImageView) findViewById(R.id.iv_camera_in1);
                                iv.setImageBitmap(bm);
                            }

                            // Image2
                            img =  jObject.getString("Image2");
                            if(!img.equals("null")) {
                                byte[] bytes = Base64.decode(img, Base64.DEFAULT);
                                Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                ImageView iv = (ImageView) findViewById(R.id.iv_camera_in2);
                                iv.setImageBitmap(bm);
                            }

                            // Image3
                            img =  jObject.getString("Image3");
                            if(!img.equals("null")) {
                                byte[] bytes = Base64.decode(img, Base64.DEFAULT);
                                Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                ImageView iv = (ImageView) findViewById(R.id.iv_camera_in3);
                                iv.setImageBitmap(bm);
                            }

                            //Image4
                            img =  jObject.getString("Image4");
                            if(!img.equals("null")) {
                                byte[] bytes = Base64.decode(img, Base64.DEFAULT);
                                Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                ImageView iv = (ImageView) findViewById(R.id.iv_camera_out1);
                                iv.setImageBitmap(bm);
                            }

                            // Image5
                            img =  jObject.getString("Image5");
                            if(!img.equals("null")) {
                                byte[] bytes = Base64.decode(img, Base64.DEFAULT);
                                Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                ImageView iv = (ImageView) findViewById(R.id.iv_camera_out2);
                                iv.setImageBitmap(bm);
                            }
                            // Image6
                            img =  jObject.getString("Image6");
                            if(!img.equals("null")) {
                                byte[] bytes = Base64.decode(img, Base64.DEFAULT);
                                Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                ImageView iv = (ImageView) findViewById(R.id.iv_camera_out3);
                                iv.setImageBitmap(bm);
                            }

                        }else{
                            // One toast is shown for each row whose RESULT is not "OK".
                            Toast.makeText(select_camera.this,"! Data not found",Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    // Only JSON errors are caught here, so any rows handled before the error keep
                    // the pictures they set.
                    Toast.makeText(select_camera.this,"! Error : " + e.getMessage() ,Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        }
    }

}
