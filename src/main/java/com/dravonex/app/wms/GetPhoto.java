/*
 * Shows the photos handed over by the previous screen in a grid, writes a JPEG copy of each to the
 * WmsPhoto folder on external storage, and uploads one receipt record with a photo to a web
 * service. onCreate reads the photo keys and tags from the intent extras and loads each photo's
 * bytes through CacheManager. It writes each photo out with saveImageToGallery or
 * ShareFromToGallery, both of which add the file's Uri to imageUris for the Share button, and
 * fills the grid with squared, resized thumbnails. Confirm checks connectivity, asks the user,
 * then packs receipt fields from the shared session object and the first PPE photo into a
 * parameter list and starts WebServicePostMethod. The service's reply comes back as a local
 * broadcast that MyReceiver handles, closing the progress dialog and, on status OK, clearing part
 * of session.
 */
package com.dravonex.app.wms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.app.wms.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GetPhoto extends Activity implements View.OnClickListener {
    /**
     * pdUpload is shown right after the upload service starts and is dismissed by MyReceiver on an
     * "UploadImage" broadcast; pdUploadExtend is the dialog that MyReceiver dismisses on
     * "UploadImageExtend".
     */
    ProgressDialog pdUpload,pdUploadExtend;
    Boolean vForm=false;
    Button bnt_confirm,bnt_Share ;
    TextView txtPO,txtProduct,txtProductDetail,txtVerdor,txtWeightNo,txtDO;
    String msgTitleReceive,msgConfirmReceive;
    private GridView gridView;
    private GridViewAdapter gridAdapter;
    /**
     * Parallel lists from the intent: photoTag at index i labels the photo whose CacheManager key
     * is photoFile at index i.
     */
    ArrayList<String> photoFile,photoTag;
    /**
     * Grid entries in photoFile order, except that a photo whose bytes fail to load is skipped.
     */
    ArrayList<PhotoItem> photoGridItems ;
    /**
     * File Uris of every JPEG this screen instance has written, in write order; the Share button
     * sends exactly this list.
     */
    ArrayList<Uri> imageUris;
    /**
     * Registered for both upload actions in onCreate and removed in onDestroy.
     */
    MyReceiver myReceiverObj ;

    /**
     * The layout is set first because every findViewById below depends on it, and the receiver is
     * registered before any upload can start. The intent must carry ArrayFile and ArrayTag,
     * because both loops walk photoFile and read photoTag at the same index.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_photo);

        bnt_confirm = (Button) findViewById(R.id.bnt_confirm);
        bnt_Share = (Button) findViewById(R.id.bnt_share);

        bnt_confirm.setOnClickListener(this);
        bnt_Share.setOnClickListener(this);

        msgTitleReceive = getResources().getString(R.string.msgTitleReceive);
        msgConfirmReceive = getResources().getString(R.string.msgConfirmReceive);
        txtDO = (TextView)findViewById(R.id.txt_do);
        txtPO = (TextView)findViewById(R.id.txt_PO);
        txtProduct = (TextView)findViewById(R.id.txt_product_id);
        txtProductDetail = (TextView)findViewById(R.id.txt_product);
        txtWeightNo = (TextView)findViewById(R.id.txt_weight_no);
        txtVerdor = (TextView)findViewById(R.id.txt_Vendor);
        TextView txtReceiveName = (TextView)findViewById(R.id.txt_receive_name);
        txtReceiveName.setText(session.EmpName);

        Intent intent = this.getIntent();
        photoFile = intent.getStringArrayListExtra("ArrayFile");
        photoTag= intent.getStringArrayListExtra("ArrayTag");
        imageUris = new ArrayList<>();
        photoGridItems = new ArrayList<PhotoItem>();
        myReceiverObj = new MyReceiver();
        // One receiver listens for both actions from creation to destruction, so an upload that
        // finishes while the screen is paused still dismisses its progress dialog; the single
        // unregister in onDestroy removes it from both filters.
        IntentFilter filter = new IntentFilter("UploadImage");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);

        IntentFilter filter2 = new IntentFilter("UploadImageExtend");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter2);

        // mkdirs returns false when the folder already exists as well as on failure, so the "not
        // created" log does not by itself mean the folder is missing.
        File dir = Environment.getExternalStorageDirectory();
        String absolutePath=dir.toString();
        File mydir = new File(absolutePath + "/WmsPhoto");
        if (!mydir.mkdirs()) {
            Log.e("Directory", "Directory not created");
        } else {
            Log.d("Directory", "Create Dir complete");
        }

        // session.SaveImage makes the gallery copies get written only the first time this screen
        // is built in a session; later rebuilds, for example after rotation, write a share copy of
        // each photo instead, so Share always has this visit's photos.
        if ( session.SaveImage == false ) {
            for (int i = 0; i < photoFile.size(); i++) {
                try {
                    // An IOException from CacheManager skips only this photo; later photos still
                    // load, but the grid and imageUris then hold fewer entries than photoFile.
                    byte[] pic1 = CacheManager.retrieveData(this, photoFile.get(i));
                    Bitmap imageBitmap = BitmapFactory.decodeByteArray(pic1, 0, pic1.length);

                    Calendar cal1 = Calendar.getInstance();
                    // The second-resolution timestamp keeps each visit's saved copies in separate
                    // files, named like Save_<weight_no>_<key>_yyyyMMdd_HHmmss.jpg, instead of
                    // overwriting earlier ones.
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String curDateTime = sdf1.format(new Date());

                    String strImagePath = "Save_" + session.weight_no + "_" + photoFile.get(i) + "_" + curDateTime;
                    saveImageToGallery("WmsPhoto", strImagePath, imageBitmap);

                    // The full bitmap is squared and then scaled with a 300 by 300 target, so the
                    // grid holds small bitmaps while the saved file keeps full size.
                    Bitmap imgScale = MyUtilities.squareImage(imageBitmap);
                    Bitmap im = MyUtilities.ResizeAndRotateBitmap(imgScale, 300, 300, 0, false);
                    // The tag becomes the caption shown under the thumbnail by GridViewAdapter,
                    // and the key is kept alongside it.
                    PhotoItem p = new PhotoItem(im, photoTag.get(i), photoFile.get(i));
                    photoGridItems.add(p);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Set after the loop, so every later onCreate in this session takes the branch below.
            session.SaveImage = true;
        }else{
            for (int i = 0; i < photoFile.size(); i++) {
                try {
                    byte[] pic1 = CacheManager.retrieveData(this, photoFile.get(i));
                    Bitmap imageBitmap = BitmapFactory.decodeByteArray(pic1, 0, pic1.length);
                    // Share names carry no timestamp, so each rebuild overwrites the same file per
                    // photo; imageUris is new for each instance, so the list does not grow with
                    // duplicates.
                    ShareFromToGallery("WmsPhoto", "Share_" + session.weight_no + "_" + photoFile.get(i), imageBitmap);
                    Bitmap imgScale = MyUtilities.squareImage(imageBitmap);
                    Bitmap im = MyUtilities.ResizeAndRotateBitmap(imgScale, 300, 300, 0, false);
                    PhotoItem p = new PhotoItem(im, photoTag.get(i), photoFile.get(i));
                    photoGridItems.add(p);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs after both loops, so the grid shows every photo that loaded in either branch.
        updatePhotoGrid();

        // Branch 501 also fills the DO field; branch 505 leaves it as in the layout, and any other
        // branch shows only the receiver name set above.
        if ("501".equals(Branch.BranchID)) {
            txtDO.setText(session.DO.toString());
            txtVerdor.setText(session.VEND_DESC.toString());
            txtProduct.setText(session.PO_ITEM.toString());
            txtProductDetail.setText(session.MAT_DESC.toString());
            txtPO.setText(session.PO_NO.toString());
            txtWeightNo.setText(session.weight_no.toString());
            txtReceiveName.setText(session.EmpName);

        }else  if ("505".equals(Branch.BranchID)) {
            txtVerdor.setText(session.VEND_DESC.toString());
            txtProduct.setText(session.PO_ITEM.toString());
            txtProductDetail.setText(session.MAT_DESC.toString());
            txtPO.setText(session.PO_NO.toString());
            txtWeightNo.setText(session.weight_no.toString());
            txtReceiveName.setText(session.EmpName);
        }
    }
    /**
     * This variant writes a share copy under a fixed name, and the MediaStore row it inserts has
     * no columns set.
     */
    private void ShareFromToGallery(String sFolder, String sName, Bitmap bm) {
        try {
            File dir = Environment.getExternalStorageDirectory();
            String absolutePath=dir.toString();

            File mydir = new File(absolutePath +"/" + sFolder);
            if(!mydir.exists()) {
                mydir.mkdirs();
            }

            File file = new File(mydir.getAbsolutePath() + "/" + sName + ".jpg");

            FileOutputStream out = null;
            out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

            ContentValues values = new ContentValues();
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // Reached only if writing the file and the MediaStore insert did not throw; on any
            // exception the message is shown as a toast and no Uri is added.
            imageUris.add(Uri.fromFile(file));
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes bm as a quality-90 JPEG to <external storage>/<sFolder>/<sName>.jpg, overwriting a
     * file of the same name, then inserts a MediaStore row describing it and adds its file Uri to
     * imageUris. Any exception is caught, shown as a toast, and leaves imageUris unchanged.
     */
    private void saveImageToGallery(String sFolder, String sName, Bitmap bm) {
        try {
            File dir = Environment.getExternalStorageDirectory();
            String absolutePath=dir.toString();

            File mydir = new File(absolutePath +"/" + sFolder);
            if(!mydir.exists()) {
                mydir.mkdirs();
            }

            File file = new File(mydir.getAbsolutePath() + "/" + sName + ".jpg");

            FileOutputStream out = null;
            out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, sFolder);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, sName);
            values.put(MediaStore.Images.Media.DESCRIPTION, "App Image");
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
            File parent = file.getParentFile();
            String path = parent.toString().toLowerCase();
            String name = parent.getName().toLowerCase();
            // The bucket id is the hash of the lower-cased parent path and the bucket name is the
            // lower-cased folder name, so for sFolder "WmsPhoto" the bucket name is "wmsphoto".
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
            // Read after the stream is closed, so it is the size of the JPEG just written.
            values.put(MediaStore.Images.Media.SIZE, file.length());
            // The raw "_data" column stores the absolute file path of the image.
            values.put("_data", file.getAbsolutePath());

            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            imageUris.add(Uri.fromFile(file));
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The adapter wraps photoGridItems itself, so the grid shows whatever that list holds; with no
     * loaded photos the grid gets no adapter and only a debug line is logged.
     */
    protected void  updatePhotoGrid() {


        if (photoGridItems != null && photoGridItems.size() > 0) {

            gridView = (GridView) findViewById(R.id.gridViewPhotoCheckPoint);
            gridAdapter = new GridViewAdapter(this, R.layout.grid_item_photo_checkpoint, photoGridItems);
            gridView.setAdapter(gridAdapter);
        } else {
            Log.d("photoGrid", "Array is empty");
        }
    }

    /**
     * Mobile and Wi-Fi are checked; a connecting state also counts as online, so the upload
     * may start before the link is ready.
     */
    public final boolean isInternetOn() {

        // get Connectivity Manager object to check connection
        android.net.ConnectivityManager connec = (android.net.ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections
        // A device without a mobile radio has no mobile network info; it counts as not connected.
        if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.CONNECTED
                || connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.CONNECTING
                || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.CONNECTING
                || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.CONNECTED) {
            return true;

        }else if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.DISCONNECTED
                || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.DISCONNECTED) {

            // This branch and the fall-through below both return false, so any state other than
            // connected or connecting on mobile or Wi-Fi, such as suspended or unknown, counts as
            // offline.
            return false;
        }
        return false;
    }

    /**
     * Confirm uploads the receipt after a yes in the dialog; Share hands the written JPEGs to
     * another app through a chooser.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bnt_confirm:
                // Connectivity is checked before the dialog opens; when offline only a toast is
                // shown and nothing is sent.
                if(isInternetOn()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(msgTitleReceive).setMessage(msgConfirmReceive)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //Send Data to Server
                                    String Url = "https://wms.example/WS2/api/Image/ReceiveImage?BranchID=" + Branch.BranchID + "&VenderName=";
                                    String UrlEncode="";

                                    try {

                                        UrlEncode = URLEncoder.encode(session.VEND_DESC.toString(), "UTF-8");

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    Url = Url + UrlEncode;

                                    Intent intent = new Intent(GetPhoto.this, WebServicePostMethod.class);
                                    intent.putExtra("url", Url );
                                    // "UploadImage" is the same string MyReceiver's first filter
                                    // listens for.
                                    intent.putExtra("code", "UploadImage");

                                    String WeightNo=null,VEND_CODE=null,PO_ITEM=null,MAT_DESC=null,PO_QTY=null,PO_NO =null,MAT_CODE=null,REMAIN_QTY=null,PLANT=null,LGORT=null,DO=null;

                                    // A null or empty weight is replaced by "0" and stored back
                                    // into session, so QuantityNet is never empty.
                                    if (session.Weight == null || session.Weight.equals("")) {
                                        session.Weight = "0";
                                    }

                                    try {
                                        // These eleven session values are URL-encoded before going
                                        // into the body, while EmpID, GR_TYPE, QuantityNet,
                                        // PO_UNIT, Density and LGORT are added below as they are.
                                        WeightNo =  URLEncoder.encode(session.weight_no.toString(), "UTF-8");
                                        VEND_CODE =  URLEncoder.encode(session.VEND_CODE.toString(), "UTF-8");
                                        PO_ITEM =  URLEncoder.encode(session.PO_ITEM.toString(), "UTF-8");
                                        MAT_DESC =  URLEncoder.encode(session.MAT_DESC.toString(), "UTF-8");
                                        DO =  URLEncoder.encode(session.DO.toString(), "UTF-8");
                                        PO_QTY =  URLEncoder.encode(session.PO_QTY.toString(), "UTF-8");
                                        PO_NO =  URLEncoder.encode(session.PO_NO.toString(), "UTF-8");
                                        MAT_CODE =  URLEncoder.encode(session.MAT_CODE.toString(), "UTF-8");
                                        REMAIN_QTY =  URLEncoder.encode(session.REMAIN_QTY.toString(), "UTF-8");
                                        PLANT =  URLEncoder.encode(session.PLANT.toString(), "UTF-8");
                                        LGORT =  URLEncoder.encode(session.LGORT.toString(), "UTF-8");

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }

                                    // The parameter order here is the order in which the list is
                                    // handed to the service.
                                    ArrayList<parameterForHttpPost> parameterBody = new ArrayList<parameterForHttpPost>();
                                    parameterBody.add(new parameterForHttpPost("WeightNo", WeightNo));
                                    parameterBody.add(new parameterForHttpPost("VEND_CODE",VEND_CODE));
                                    parameterBody.add(new parameterForHttpPost("PO_ITEM",PO_ITEM));
                                    parameterBody.add(new parameterForHttpPost("MAT_DESC",MAT_DESC));
                                    parameterBody.add(new parameterForHttpPost("PO_QTY",PO_QTY));
                                    parameterBody.add(new parameterForHttpPost("PO_NO",PO_NO));
                                    parameterBody.add(new parameterForHttpPost("MAT_CODE",MAT_CODE));
                                    parameterBody.add(new parameterForHttpPost("REMAIN_QTY",REMAIN_QTY));
                                    parameterBody.add(new parameterForHttpPost("PLANT",PLANT));
                                    parameterBody.add(new parameterForHttpPost("DO",DO));
                                    parameterBody.add(new parameterForHttpPost("EmpID",Branch.EmpID));
                                    parameterBody.add(new parameterForHttpPost("GR_TYPE",session.GR_TYPE));
                                    parameterBody.add(new parameterForHttpPost("QuantityNet",session.Weight));
                                    parameterBody.add(new parameterForHttpPost("PO_UNIT",session.PO_UNIT));
                                    parameterBody.add(new parameterForHttpPost("Density",session.Density));
                                    parameterBody.add(new parameterForHttpPost("LGORT",session.LGORT));

                                    Log.d("Result", String.valueOf(  session.Weight ) );
                                    Log.d("Result", String.valueOf(  session.GR_TYPE ) );

                                    try {
                                        // only the first photo tagged "PPE" is uploaded
                                        Boolean SendPPE=false;
                                        // Every photo is loaded and Base64-encoded through
                                        // MyUtilities, but the PPE condition below lets at most
                                        // one through to the body.
                                        for (int i = 0; i < photoFile.size(); i++) {
                                            try {
                                                byte[] pic1 = CacheManager.retrieveData(GetPhoto.this, photoFile.get(i));
                                                Bitmap imageBitmap = BitmapFactory.decodeByteArray(pic1, 0, pic1.length);
                                                String nameTag= photoTag.get(i);
                                                String enStringImage1 = MyUtilities.EncodeBitmapToBase64(imageBitmap);

                                                if(nameTag.equals("PPE") && SendPPE == false ) {
                                                    // Parameter names use the photo's 1-based position
                                                    // in photoFile, so a PPE photo at index 2 is sent as
                                                    // ImageData3 and ImageTag3.
                                                    parameterBody.add(new parameterForHttpPost("ImageData" + (i + 1) , enStringImage1));
                                                    parameterBody.add(new parameterForHttpPost("ImageTag" + (i + 1), nameTag ));
                                                    Log.d("Tag", String.valueOf(nameTag) );
                                                    SendPPE= true;
                                                }

                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    } catch (Exception e) {
                                        Log.d("Result", "Error For " + e.toString() );
                                    }


                                    try
                                    {
                                        // The progress dialog opens only after startService
                                        // returns; if either call throws, the error is shown as a
                                        // toast and no dialog is left open.
                                        intent.putParcelableArrayListExtra("parameterBody", parameterBody);
                                        startService(intent);
                                        pdUpload = ProgressDialog.show(GetPhoto.this, "Please wait ...",
                                                " Upload Data...");
                                    }catch (Exception e){
                                        Log.d("Result", e.toString());
                                        Toast.makeText(GetPhoto.this, e.toString(), Toast.LENGTH_LONG).show();
                                    }
                                }})
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }})
                            .setIcon(android.R.drawable.ic_dialog_alert).show();




                }else
                {
                    Toast.makeText(this, " No Internet Connected " , Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.bnt_share:
                // Share sends every Uri this instance wrote in onCreate; when none were written, a
                // toast is shown instead of the chooser.
                if (imageUris.size() > 0) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    shareIntent.setType("image/*");
                    startActivity(Intent.createChooser(shareIntent, "Share images to.."));
                }else {
                    Toast.makeText(this, "Uri is empty", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before super.onDestroy, so no later upload broadcast reaches
        // this destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
        super.onDestroy();
    }

    /**
     * Handles the upload service's replies for this screen; which branch runs depends only on the
     * broadcast action.
     */
    private class MyReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The dialog is dismissed before parsing, so it closes even when the reply cannot be
            // read. The reply in "data" is split on colons, with the second piece taken as the
            // status and the third as the message; for "Status:OK:Saved" the status is "OK". A
            // reply with fewer than three pieces throws an index exception, which the catch below
            // only logs, so no toast appears.
            if(intent.getAction().equals("UploadImage")) {
                pdUpload.dismiss();
                try {
                    String json = intent.getStringExtra("data");
                    Log.d("Result", json);

                    String[] m = json.split(":");
                    String Status = m[1].trim() ;
                    String Msg = m[2].trim();

                if (Status.equals("OK") )
                {
                    // On success the receipt fields are cleared so the next receipt starts empty;
                    // PO_NO, VEND_CODE and the quantity fields are kept. The success screen opens.
                    Toast.makeText(GetPhoto.this,"Success", Toast.LENGTH_LONG).show();

                    session.DO = "";
                    session.VEND_DESC = "";
                    session.PO_ITEM = "";
                    session.MAT_DESC = "";
                    session.weight_no = "";
                    session.GR_TYPE = "";
                    startActivity(new Intent(GetPhoto.this, ReceiveSucessActivity.class));

                }
                else
                {
                    // Any status other than OK shows the whole raw reply to the user.
                    Toast.makeText(GetPhoto.this, json, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                    String result = ((e.getLocalizedMessage() != null) ? e.getLocalizedMessage() : "");
                    Log.d("ReadRdaJSONFeedTask", result);
                    Log.d("Receive", e.getMessage().toString());
                }
        }else if (intent.getAction().equals("UploadImageExtend")) {
                // Parses the reply the same way as the branch above and clears the same session
                // fields on OK, but opens no new screen.
                pdUploadExtend.dismiss();
                try {
                    String json = intent.getStringExtra("data");
                    Log.d("Result", json);

                    String[] m = json.split(":");
                    String Status = m[1].trim() ;
                    String Msg = m[2].trim();


                    if (Status.equals("OK") )
                    {
                        Toast.makeText(GetPhoto.this,"Success", Toast.LENGTH_LONG).show();

                        session.DO = "";
                        session.VEND_DESC = "";
                        session.PO_ITEM = "";
                        session.MAT_DESC = "";
                        session.weight_no = "";
                        session.GR_TYPE = "";

                    }
                    else
                    {
                        Toast.makeText(GetPhoto.this, json, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    String result = ((e.getLocalizedMessage() != null) ? e.getLocalizedMessage() : "");
                    Log.d("ReadRdaJSONFeedTask", result);
                    Log.d("Receive", e.getMessage().toString());
                }
            }


        }

    }

    /**
     * Binds each PhotoItem to a grid cell, showing its title as text and its thumbnail as the
     * image.
     */
    public class GridViewAdapter extends ArrayAdapter {
        private Context context;
        private int layoutResourceId;
        private ArrayList data = new ArrayList();

        public GridViewAdapter(Context context, int layoutResourceId, ArrayList data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder = null;


            // A new row is inflated only when the grid offers no recycled view; the holder stored
            // in the row's tag lets recycled rows skip the findViewById lookups.
            if (row == null) {
                // The context is cast to Activity to get its inflater, so this adapter must be
                // built with an Activity, as updatePhotoGrid does.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new ViewHolder();
                holder.imageTitle = (TextView) row.findViewById(R.id.text);
                holder.image = (ImageView) row.findViewById(R.id.image);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            // Every row's contents are set on each call, because a recycled row still shows
            // whatever item it held before.
            PhotoItem item = (PhotoItem) data.get(position);
            holder.imageTitle.setText(item.getTitle());
            holder.image.setImageBitmap(item.getImage());

            return row;
        }

        class ViewHolder {
            TextView imageTitle;
            ImageView image;
        }

    }

}
