/*
 * Shows the cached photos of one weighing receipt, writes copies of them to a WmsPhoto folder on
 * external storage, and uploads them to a web service in two chained posts. onCreate takes
 * parallel lists of cache file names and tags from the launching intent, decodes each photo, saves
 * a JPEG copy whose Uri goes into imageUris for sharing, and fills the grid with 300x300
 * thumbnails. Confirm starts WebServicePostMethod with the first PPE photo, and the local
 * "UploadImage" reply then starts a second post with the COA and TICKET photos. The
 * "UploadImageExtend" reply clears the receipt fields in the static session and opens
 * receive_e85_list. Receipt data comes from the shared static session and Branch fields.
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
import android.net.NetworkInfo;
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

/**
 * Both buttons use this activity as their click listener, and the inner MyReceiver carries the
 * upload chain forward from one broadcast reply to the next.
 */
public class GetPhotoE85 extends Activity implements View.OnClickListener {

    Boolean vForm = false;
    TextView txtDO,txtPO,txtProduct,txtVerdor,txtProductDetail,txtWeightNo;
    Button bnt_confirm, bnt_Share;
    /**
     * Title and message of the confirm dialog, read once from resources in onCreate.
     */
    String msgTitleReceive,msgConfirmReceive;
    MyReceiver myReceiverObj;

    private GridView gridView;
    private GridViewAdapter gridAdapter;
    ArrayList<PhotoItem> photoGridItems;
    /**
     * Filled only by saveImageToGallery and ShareFromToGallery, one file Uri per photo written
     * successfully, and read by the Share button.
     */
    ArrayList<Uri> imageUris;
    /**
     * photoFile and photoTag are parallel: entry i of photoTag is the tag of the cached photo
     * named by entry i of photoFile. The launching intent must supply both lists with equal
     * length, because every loop indexes the two together.
     */
    ArrayList<String> photoFile;
    ArrayList<String> photoTag;
    /**
     * pdUpload is shown after the first post and pdUploadExtend after the second, and each is
     * dismissed by MyReceiver when the matching reply arrives.
     */
    ProgressDialog pdUpload,pdUploadExtend;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_photo_e85);

        //  Get Resource from layout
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
        // Set here for every branch, so the receiver name shows even when the branch blocks below
        // leave the other fields alone.
        txtReceiveName.setText(session.EmpName);

        Intent intent = getIntent();
        photoFile = intent.getStringArrayListExtra("ArrayFile");
        photoTag  = intent.getStringArrayListExtra("ArrayTag");
        imageUris = new ArrayList<Uri>();
        photoGridItems = new ArrayList<PhotoItem>();
        myReceiverObj = new MyReceiver();

        // Register Receiver
        IntentFilter filter = new IntentFilter("UploadImage");
        // One receiver instance is registered for both actions, from here until onDestroy, so a
        // reply that arrives while the activity is paused still closes its progress dialog.
        LocalBroadcastManager.getInstance(GetPhotoE85.this).registerReceiver(myReceiverObj, filter);

        // Register Receiver
        IntentFilter filter2 = new IntentFilter("UploadImageExtend");
        LocalBroadcastManager.getInstance(GetPhotoE85.this).registerReceiver(myReceiverObj, filter2);


        // mkdirs returns false when the folder already exists, so the error log also appears on
        // every visit after the first and does not by itself mean storage failed.
        String  root = Environment.getExternalStorageDirectory().toString();
        File    myPath   = new File(root + "/WmsPhoto");
        if (myPath.mkdirs()) {
            Log.d("Directory", "Create Dir complete");
        }
        else {
            Log.e("Directory", "Directory not created");
        }


        // Gallery copies are written only while session.SaveImage is false, and the flag is then
        // set, so the files are saved once per session. On a later visit a share copy of each
        // photo is written instead, so Share always has this visit's photos.
        if (!session.SaveImage) {
            for (int i = 0; i < photoFile.size(); i++) {
                try {
                    // An IOException while reading entry i skips only that photo: it gets no
                    // gallery file, no Uri and no grid cell, but the later indexes still pair file
                    // and tag correctly.
                    byte[] Byte = CacheManager.retrieveData(GetPhotoE85.this, photoFile.get(i));
                    Bitmap bitmap = BitmapFactory.decodeByteArray(Byte, 0, Byte.length);


                    Calendar ca = Calendar.getInstance();
                    // The gallery file name joins the weight number, the cache file name and the
                    // current time (e.g. 20240101_093000). This keeps repeated saves of the same
                    // cached photo apart.
                    saveImageToGallery("WmsPhoto", "Save_" + session.weight_no + "_" + photoFile.get(i) + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(ca.getTime()), bitmap);

                    // The thumbnail is made only after the full-size bitmap has been written, so
                    // the gallery copy keeps its original size while the grid gets a square
                    // 300x300 image with no rotation.
                    bitmap = MyUtilities.squareImage(bitmap);
                    bitmap = MyUtilities.ResizeAndRotateBitmap(bitmap, 300, 300, 0, false);
                    // The tag becomes the cell title shown by GridViewAdapter, and the file name
                    // is kept with the thumbnail.
                    PhotoItem item = new PhotoItem(bitmap, photoTag.get(i), photoFile.get(i));
                    photoGridItems.add(item);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            session.SaveImage = true;
        }
        else {
            for (int i = 0; i < photoFile.size(); i++) {
                try {
                    byte[] Byte = CacheManager.retrieveData(GetPhotoE85.this, photoFile.get(i));
                    Bitmap bitmap = BitmapFactory.decodeByteArray(Byte, 0, Byte.length);
                    // The share file name has no time part, e.g. Share_W123_img1.jpg, so a later
                    // visit with the same weight number and cache name overwrites the earlier
                    // share copy instead of adding a new file.
                    ShareFromToGallery("WmsPhoto", "Share_" + session.weight_no + "_" + photoFile.get(i), bitmap);
                    bitmap = MyUtilities.squareImage(bitmap);
                    bitmap = MyUtilities.ResizeAndRotateBitmap(bitmap, 300, 300, 0, false);
                    PhotoItem item = new PhotoItem(bitmap, photoTag.get(i), photoFile.get(i));
                    photoGridItems.add(item);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs once after both loops, so the adapter sees the complete list.
        updatePhotoGrid();


        // Branch 501 shows the PO item and PO number, while branch 505 shows the product type in
        // the product field and leaves PO blank. For any other branch ID these views keep the text
        // they have in the layout.
        if (Branch.BranchID == "501") {
            txtDO.setText(session.DO.toString());
            txtVerdor.setText(session.VEND_DESC.toString());
            txtProduct.setText(session.PO_ITEM.toString());
            txtProductDetail.setText(session.MAT_DESC.toString());
            txtPO.setText(session.PO_NO.toString());
            txtWeightNo.setText(session.weight_no.toString());
            txtReceiveName.setText(session.EmpName);
        }
        else if (Branch.BranchID == "505") {
            txtDO.setText(session.DO.toString());
            txtVerdor.setText(session.VEND_DESC.toString());
            txtProduct.setText(session.rProductType.toString());
            txtProductDetail.setText(session.MAT_DESC.toString());
            txtPO.setText("");
            txtWeightNo.setText(session.weight_no.toString());
            txtReceiveName.setText(session.EmpName);
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 and adds its file Uri to imageUris. Unlike
     * saveImageToGallery, it passes no title, path or bucket values to the media store. Any
     * exception shows its message in a toast, and no Uri is added.
     */
    private void ShareFromToGallery(String folderName, String imageName ,Bitmap bitmap){
        try {
            String  root = Environment.getExternalStorageDirectory().toString();
            File    myPath   = new File(root + "/"+ folderName );

            if(!myPath.exists()){
                myPath.mkdirs();
            }

            File imageFile = new File(myPath.getAbsolutePath(), imageName+".jpg");

            FileOutputStream out =  new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

            ContentValues values = new ContentValues();
            getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            imageUris.add(Uri.fromFile(imageFile));

        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Writes the bitmap as a JPEG at quality 90, then adds a media store row describing the file
     * so gallery apps can list it. Any exception shows its message in a toast, and no Uri is
     * added. A file may then exist on disk without being shareable from this screen.
     */
    private void saveImageToGallery(String folderName, String imageName ,Bitmap bitmap){
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            File myPath = new File(root + "/" + folderName);

            if (!myPath.exists()) {
                myPath.mkdirs();
            }

            File imageFile = new File(myPath.getAbsolutePath(), imageName + ".jpg");

            // The stream is flushed and closed before the metadata is built, so imageFile.length()
            // below reads the finished size.
            FileOutputStream out = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, folderName);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName);
            values.put(MediaStore.Images.Media.DESCRIPTION, "App Image");
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpg");
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
            File f = new File(imageFile.getAbsolutePath());
            // BUCKET_ID is the String hashCode of the lower-cased folder path, and
            // BUCKET_DISPLAY_NAME is the lower-cased folder name (wmsphoto), so every photo saved
            // into this folder gets the same bucket values.
            int bucketId = f.getParentFile().toString().toLowerCase()
                    .hashCode();
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, bucketId);
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, (f
                    .getParentFile().getName()).toLowerCase());
            values.put("_size", imageFile.length());
            // _data holds the absolute path of the written file and _size holds its byte length.
            values.put("_data", imageFile.getAbsolutePath());

            this.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);


            // Reached only after both the write and the insert succeed.
            imageUris.add(Uri.fromFile(imageFile));

        }catch (Exception ex){
           ex.printStackTrace();
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Update photo grid.
     */
    protected void updatePhotoGrid() {
        // With a null or empty list the grid gets no adapter and only a log line is written.
        if (photoGridItems != null && photoGridItems.size() > 0) {
            gridView = (GridView) findViewById(R.id.gridViewPhotoCheckPoint);
            gridAdapter = new GridViewAdapter(this, R.layout.grid_item_photo_checkpoint , photoGridItems);
            gridView.setAdapter(gridAdapter);
        } else {
            Log.d("photoGrid", "Array is empty");
        }
    }

    // For Check connection Internet Obtained
    public final boolean isInternetOn() {
        // Returns true only when the first condition holds. The else-if branch and the final
        // return both give false, so any other state, such as SUSPENDED or UNKNOWN, also counts as
        // offline.
        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Mobile and Wi-Fi are checked. Either one being CONNECTED or CONNECTING counts as online,
        // so a connection that is still being set up also lets the upload start. A missing mobile
        // network (null) counts as not connected.
        if ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTING) ||
                connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING ||
                connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            return true;

        } else if ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED) ||
                connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED) {

            return false;
        }
        return false;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnt_confirm:

                // When offline, no dialog is shown and nothing is uploaded, only a toast.
                if (isInternetOn()) {

                    // Alert Dialog
                    new AlertDialog.Builder(GetPhotoE85.this)
                            .setTitle(msgTitleReceive)
                            .setMessage(msgConfirmReceive)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {


                                    // The first post carries the branch ID and a fixed StatusID of
                                    // 1 in the query string. The weight number, employee ID and
                                    // photo go in the body.
                                    String url = "https://wms.company.example/WS2/api/Image/CheckInImage" + "?BranchID=" +Branch.BranchID+ "&StatusID=" + 1;
                                    Intent intent = new Intent(GetPhotoE85.this, WebServicePostMethod.class);
                                    intent.putExtra("url",url);
                                    // This code matches the action MyReceiver handles for the
                                    // first reply.
                                    intent.putExtra("code","UploadImage");


                                    String  WeightNoEncode = null;
                                    try {
                                        // UTF-8 is always supported by Java, so the catch is not
                                        // reached in practice. WeightNo is encoded before it is
                                        // placed in the body.
                                        WeightNoEncode = URLEncoder.encode(session.weight_no.toString(), "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }

                                    // Empolyee ID
                                    ArrayList<parameterForHttpPost>parameterPost =  new ArrayList<parameterForHttpPost>();
                                    parameterPost.add(new parameterForHttpPost("WeightNo",WeightNoEncode));
                                    parameterPost.add(new parameterForHttpPost("EmpID",Branch.EmpID));

                                    Log.d("Result",String.valueOf(session.Weight));
                                    Log.d("Result",String.valueOf(session.GR_TYPE));

                                    try {
                                        //------------Get Image Data
                                        byte[] Byte;
                                        String  imgData ;

                                        // Only the first PPE-tagged photo is sent. The parameter
                                        // names use the photo's list position plus one, not a
                                        // running count: with tags [COA, PPE, PPE] the body gets
                                        // ImageData2 and ImageTag2 only. Every photo is still read
                                        // and Base64-encoded, including those that are not sent.
                                        Boolean bImage = false;
                                        for (int i = 0; i < photoFile.size(); i++) {
                                            try {
                                                Byte = CacheManager.retrieveData(GetPhotoE85.this, photoFile.get(i));
                                                Bitmap bitmap = BitmapFactory.decodeByteArray(Byte, 0, Byte.length);
                                                String TmpImage = photoTag.get(i);
                                                imgData = MyUtilities.EncodeBitmapToBase64(bitmap);
                                                if (TmpImage.equals("PPE")&& !bImage) {
                                                    parameterPost.add(new parameterForHttpPost("ImageData" + (i+1), imgData));
                                                    parameterPost.add(new parameterForHttpPost("ImageTag" + (i+1), TmpImage));
                                                    Log.d("Tag", String.valueOf(TmpImage));
                                                    bImage = true; // Image PPE Only
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }catch (Exception ex){
                                        // A failure outside the per-photo read still lets the post
                                        // below go out, with whatever parameters were added before
                                        // the failure.
                                        Log.d("Result","Error For "+ ex.toString());
                                    }

                                    try {
                                        intent.putParcelableArrayListExtra("parameterBody",parameterPost);
                                        startService(intent);
                                         // The progress dialog appears after the service is
                                         // started and stays until MyReceiver gets the
                                         // "UploadImage" reply.
                                         pdUpload = ProgressDialog.show(GetPhotoE85.this, "Please wait ...", " Upload Data...");
                                    } catch (Exception e) {
                                        Log.d("Result",e.toString());
                                    }

                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();

                } else {
                    Toast.makeText(this, " No Internet Connected ", Toast.LENGTH_LONG).show();

                }

                break;

            case R.id.bnt_share:

                // Sharing needs at least one gallery or share file from this visit. See the
                // SaveImage check in onCreate.
                if(imageUris.size()>0) {
                    final Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    intent.setType("image/*");
                    startActivity(Intent.createChooser(intent, "Share images to.."));
                }
                else {
                    Toast.makeText(this, "Uri is empty", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // The single unregisterReceiver removes the receiver for both actions.
        LocalBroadcastManager.getInstance(GetPhotoE85.this).unregisterReceiver(myReceiverObj);
        super.onDestroy();
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent broadcast) {

            // The reply text is split on colons. The second part, trimmed, is the status and the
            // third part must exist too. For example, "Result: OK : 15" gives "OK". A reply with
            // fewer than three parts throws inside the try and is only logged, after the progress
            // dialog has already been dismissed.
            if (broadcast.getAction().equals("UploadImage")) {

                // Dismiss  progress (none in an instance rebuilt after a rotation)
                if (pdUpload != null) pdUpload.dismiss();

                try {
                    String result = broadcast.getStringExtra("data");
                    Log.d("Result", result);
                    String[] strResult = result.split(":");
                    String resultx = strResult[1];
                    String resulty = strResult[2];
                    resultx = resultx.trim();
                    resulty = resulty.trim();

                    // Any status other than OK shows the whole reply in a toast and stops the
                    // chain, so COA and TICKET photos are uploaded only after the PPE post
                    // succeeds.
                    if (!resultx.equals("OK"))
                    {
                        Toast.makeText(GetPhotoE85.this, result, Toast.LENGTH_LONG).show();
                    }
                    else {

                        // Upload the COA and ticket images
                        String WeightNoEncode = null;
                        try {
                            WeightNoEncode = URLEncoder.encode(session.weight_no.toString(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();

                        }

                        // The second post carries only the branch ID in its query string and only
                        // the weight number and photos in its body. No employee ID or status is
                        // sent.
                        String url = "https://wms.company.example/WS2/api/Image/ReceiveImageExtendE85" + "?BranchID="+Branch.BranchID;
                        Intent intent = new Intent(GetPhotoE85.this, WebServicePostMethod.class);
                        intent.putExtra("url", url);
                        // The code matches the second action MyReceiver handles, so the reply to
                        // this post reaches the branch below.
                        intent.putExtra("code", "UploadImageExtend");

                        ArrayList<parameterForHttpPost> parameterPost = new ArrayList<parameterForHttpPost>();
                        parameterPost.add(new parameterForHttpPost("WeightNo", WeightNoEncode));


                        //------------Get Image Data
                        byte[] Byte;
                        String  imgData ;

                        // Separate flags allow at most one COA photo and one TICKET photo, each
                        // keeping its list position in the parameter name. With tags [PPE, COA,
                        // TICKET], the body gets ImageData2/ImageTag2 for COA and
                        // ImageData3/ImageTag3 for TICKET.
                        Boolean bImageCOA = false;
                        Boolean bImageTicket = false;

                        for (int i = 0; i < photoFile.size(); i++) {
                            try {
                                Byte = CacheManager.retrieveData(GetPhotoE85.this, photoFile.get(i));
                                Bitmap bitmap = BitmapFactory.decodeByteArray(Byte, 0, Byte.length);
                                String TmpImage = photoTag.get(i);
                                imgData = MyUtilities.EncodeBitmapToBase64(bitmap);
                                if (TmpImage.equals("COA")&& !bImageCOA) {
                                    parameterPost.add(new parameterForHttpPost("ImageData" + (i+1), imgData));
                                    parameterPost.add(new parameterForHttpPost("ImageTag" + (i+1), TmpImage));
                                    Log.d("Tag", String.valueOf(TmpImage));
                                    bImageCOA = true; // Image COA Only
                                }
                                else if (TmpImage.equals("TICKET")&& !bImageTicket) {
                                    parameterPost.add(new parameterForHttpPost("ImageData" + (i+1), imgData));
                                    parameterPost.add(new parameterForHttpPost("ImageTag" + (i+1), TmpImage));
                                    Log.d("Tag", String.valueOf(TmpImage));
                                    bImageTicket = true; // Image Ticket Only
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }


                        // Add parameter
                        try {
                            intent.putParcelableArrayListExtra("parameterBody", parameterPost);
                            startService(intent);
                            // The dialog is shown only after the second service start, and it is
                            // dismissed by the "UploadImageExtend" reply.
                            pdUploadExtend = ProgressDialog.show(GetPhotoE85.this, "Please wait ...", " Upload ImageData...");
                        } catch (Exception e) {
                            Log.d("Result", e.toString());
                        }
                    }

                } catch (Exception e) {
                    Log.d("ReadRdaJSONFeedTask", (e.getLocalizedMessage() != null) ? e.getLocalizedMessage() : "");
                    Log.d("Receive", e.getMessage().toString());
                }
            }

            else if (broadcast.getAction().equals("UploadImageExtend"))
            {

                // Dismiss  progress (none in an instance rebuilt after a rotation)
                if (pdUploadExtend != null) pdUploadExtend.dismiss();

                try {
                    String result = broadcast.getStringExtra("data");
                    Log.d("Result", result);
                    String[] strResult = result.split(":");
                    String resultx = strResult[1];
                    String resulty = strResult[2];
                    resultx = resultx.trim();
                    resulty = resulty.trim();

                    // The same colon format is expected here. Only an OK status ends the receipt.
                    // Any other reply is shown in a toast, and the user stays on this screen.
                    if (resultx.equals("OK")) {

                        Toast.makeText(GetPhotoE85.this, "Success", Toast.LENGTH_LONG).show();

                        // These fields are blanked so that the list screen and the next receipt do
                        // not show this receipt's DO, vendor, product or weight number.
                        session.DO = "";
                        session.VEND_DESC = "";
                        session.PO_ITEM = "";
                        session.MAT_DESC = "";
                        session.weight_no = "";
                        session.GR_TYPE = "";

                        // Go Home Page
                        Intent  intent = new Intent(GetPhotoE85.this, receive_e85_list.class);
                        // The next screen is started as a new task with the HOME category. This
                        // activity is finished, so its receiver does not act on a later receipt's replies.
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();

                    } else {
                        Toast.makeText(GetPhotoE85.this, result, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    Log.d("ReadRdaJSONFeedTask", (e.getLocalizedMessage() != null) ? e.getLocalizedMessage() : "");
                    Log.d("Receive", e.getMessage().toString());
                }

            }
        }
    }

    /**
     * Binds each PhotoItem to a grid cell inflated from the layout given to the constructor,
     * showing the tag as the title and the thumbnail as the image.
     */
    public class GridViewAdapter extends ArrayAdapter {
        private Context context;
        private int layoutResourceId;
        /**
         * Holds the same list passed to the constructor, which here is photoGridItems, so getView
         * reads the items the activity built.
         */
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

            // A new cell is inflated only when the grid offers no recycled view. Its ViewHolder is
            // stored in the tag, so the child views are looked up once per cell and not on every
            // scroll.
            if (row == null) {

                // The context must be an Activity for this cast to work. The activity passes
                // itself when building the adapter.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new ViewHolder();
                holder.imageTitle = (TextView) row.findViewById(R.id.text);
                holder.image = (ImageView) row.findViewById(R.id.image);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            // Items are PhotoItem objects, so the raw list entry is cast back before its title and
            // image are read.
            PhotoItem item = (PhotoItem) data.get(position);
            holder.imageTitle.setText(item.getTitle());
            holder.image.setImageBitmap(item.getImage());
            return row;
        }

        /**
         * Caches a cell's title and image views, which getView fills again each time the cell is
         * reused.
         */
        class ViewHolder {
            TextView imageTitle;
            ImageView image;
        }
    }
}
