/*
 * Displays one weighbridge camera picture and loads all six pictures of a delivery from the
 * server, then keeps them in Branch. onCreate turns the camera number into an int, looks up the
 * stored Base64 string with getImageStr, and either shows it or starts WebServiceReturn with the
 * "ShowImage" return code. MyReceiver stores all six strings from the first OK row of the reply,
 * then shows the chosen one through showImage. Later screens for other cameras of the same
 * delivery therefore find their pictures already loaded.
 */
package com.dravonex.app.wms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.app.wms.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one weighbridge camera picture of the delivery in Branch.DeliveryID large. The camera
 * number comes from the "CameraNo" extra (or Branch.CamNoID): 1-3 weigh-in, 4-6 weigh-out. The
 * picture is Branch.ImageStrN when already loaded, else it is asked from General/GetImage and
 * kept there.
 */
public class MainShowCamara extends Activity implements View.OnClickListener {

    ImageView ivCamera;
    TextView tvCameraNo, tvMessage;
    MyReceiver myReceiverObj;
    /**
     * Set in onCreate; MyReceiver reads it again to pick the picture once the reply arrives.
     */
    int cameraNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_show_camara);

        ivCamera = (ImageView) findViewById(R.id.iv_show_camera);
        tvCameraNo = (TextView) findViewById(R.id.tv_camera_no);
        tvMessage = (TextView) findViewById(R.id.tv_camera_msg);
        findViewById(R.id.bnt_back).setOnClickListener(this);

        // The extra wins over Branch.CamNoID; for example "5" shows weigh-out camera 5 whatever
        // CamNoID holds.
        String no = getIntent().getStringExtra("CameraNo");
        if (no == null) {
            no = Branch.CamNoID;
        }
        try {
            cameraNo = Integer.parseInt(no);
        } catch (NumberFormatException e) {
            // A missing or non-numeric number, such as "" when CamNoID was never set, falls back
            // to camera 1.
            cameraNo = 1;
        }
        tvCameraNo.setText("Camera " + cameraNo);
        myReceiverObj = new MyReceiver();
        // Registered until onDestroy, so a reply that comes while the screen is paused is shown.
        IntentFilter intentFilter = new IntentFilter("ShowImage");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, intentFilter);

        String img = getImageStr(cameraNo);
        // An empty string means not loaded yet; "null" counts as loaded and shows the no-picture
        // message without another request.
        if (img != null && img.length() > 0) {
            showImage(img);
        } else {
            tvMessage.setText("Loading ...");
            Intent intent = new Intent(this, WebServiceReturn.class);
            // The query names only the delivery and the branch, and the reply carries all six
            // pictures, not just this camera's.
            intent.putExtra("url", "https://wms.example/WS2/api/General/GetImage?DeliveryID=" + Branch.DeliveryID + "&BranchID=" + Branch.BranchID);
            intent.putExtra("returnCode", "ShowImage");
            startService(intent);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnt_back:
                finish();
                break;
        }
    }

    /** Shows a Base64 picture, or a message for "null". */
    void showImage(String img) {
        // The org.json getString turns a JSON null into the text "null", so a camera with no
        // picture arrives in this form.
        if (img.equals("null")) {
            tvMessage.setText("No picture from this camera");
            Toast.makeText(this, "No picture from this camera", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // Base64.decode throws IllegalArgumentException on bad input, which is caught below;
            // bytes that are not an image make decodeByteArray return null, which leaves the view
            // empty.
            byte[] bytes = Base64.decode(img, Base64.DEFAULT);
            Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            ivCamera.setImageBitmap(bm);
            tvMessage.setText("");
        } catch (IllegalArgumentException e) {
            tvMessage.setText("! Error : " + e.getMessage());
        }
    }

    /**
     * Maps 1-6 to Branch.ImageStr1..6; any other number gives "", which onCreate treats as not
     * loaded.
     */
    static String getImageStr(int no) {
        switch (no) {
            case 1: return Branch.ImageStr1;
            case 2: return Branch.ImageStr2;
            case 3: return Branch.ImageStr3;
            case 4: return Branch.ImageStr4;
            case 5: return Branch.ImageStr5;
            case 6: return Branch.ImageStr6;
        }
        return "";
    }

    /**
     * Handles the GetImage reply: rows with RESULT and Image1-Image6. The six pictures of the
     * "OK" row are kept in Branch.ImageStr1..6.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ShowImage")) {
                try {
                    JSONArray ja = new JSONArray(intent.getStringExtra("data"));
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jObject = ja.getJSONObject(i);
                        if (jObject.getString("RESULT").equals("OK")) {
                            // All six are stored, not only this camera's, so each is ready for
                            // later screens of the same delivery.
                            Branch.ImageStr1 = jObject.getString("Image1");
                            Branch.ImageStr2 = jObject.getString("Image2");
                            Branch.ImageStr3 = jObject.getString("Image3");
                            Branch.ImageStr4 = jObject.getString("Image4");
                            Branch.ImageStr5 = jObject.getString("Image5");
                            Branch.ImageStr6 = jObject.getString("Image6");
                            // The return means that any later OK row is never read.
                            showImage(getImageStr(cameraNo));
                            return;
                        }
                    }
                    // Reached when no row has RESULT "OK", an empty array included.
                    tvMessage.setText("! Data not found");
                    Toast.makeText(MainShowCamara.this, "! Data not found", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    // A missing reply or one that is not JSON.
                    tvMessage.setText("! Error : " + e.getMessage());
                    Toast.makeText(MainShowCamara.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
