/*
 * Lets the user capture a single stamped photo, shows it as a thumbnail grid and hands the saved
 * file names and tags to HV_GetPhoto. onCreate requests a location fix and the server time, and
 * registers MyReceiver for the time and employee-data broadcasts. The take-photo button starts
 * CameraProcess for a result. onActivityResult then loads the captured bytes from the cache, draws
 * address, coordinates, server date and time, tag and employee details onto a mutable copy, and
 * saves it as a PNG under a counter-based name. The receiver fills static session and Branch
 * fields asynchronously, and the stamp reads whatever values they hold when the photo returns.
 */
package com.dravonex.app.wms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.app.wms.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HV_CaptureList extends Activity implements View.OnClickListener {

    /**
     * Request codes for CameraProcess. The take-photo button launches only CAPTURE_IMAGE_PPE, but
     * onActivityResult accepts all three and turns each into a tag.
     */
    private static final int CAPTURE_IMAGE_PPE = 100 + 1;
    private static final int CAPTURE_IMAGE_TICKET = 100 + 2;
    private static final int CAPTURE_IMAGE_COA = 100 + 3;
    private Uri fileUri;
    private GridView gridView;
    private GridViewAdapter gridAdapter;
    private boolean gps_enabled;

    private LocationManager locManager;

    ArrayList<PhotoItem> photoGridItems;
    Dialog dialogPhotoDetail;

    /**
     * These hold the last successful fix. They stay at 0.0 until GetGpsAndAddress succeeds, and a
     * later failed attempt does not reset them.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    String address = "";

    /**
     * Set true only by a successful GetGpsAndAddress call. It gates the camera button and decides
     * whether the stamp shows the session address lines or "Location not found".
     */
    boolean IsAddressUpdate = false;
    List<String> AddressList = new ArrayList<String>();
    AlertDialog alertDialog;

    /**
     * Counter appended to fileNamePrefix to build cache names, so the first photo is
     * "PhotoCheckPoint1". It rises only after a successful cache write and is never lowered on
     * delete, so deleted names are not reused.
     */
    int fileNamePosfix;
    String fileNamePrefix = "PhotoCheckPoint";
    String fileNameTemp = "PhotoTemp";

    Bitmap myBitmap;
    MyReceiver myReceiverObj;
    Button btBack;
    Button btBack2;


    /**
     * Parallel lists rebuilt on every Next press. Index i of photoTag belongs to index i of
     * photoFile.
     */
    ArrayList<String> photoFile ;
    ArrayList<String> photoTag ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hv_captuelist);

        // The cache directory is handed to CacheManager.clearDir before the name counter restarts
        // at 1 below.
        CacheManager.clearDir(getCacheDir());
        photoGridItems = new ArrayList<PhotoItem>();
        fileNamePosfix = 1;
        btBack = (Button) findViewById(R.id.bnt_back);
        btBack2 = (Button) findViewById(R.id.bnt_back2);

        findViewById(R.id.buttonTakePhoto).setOnClickListener(this);
        findViewById(R.id.bnt_next).setOnClickListener(this);

        findViewById(R.id.bnt_back2).setOnClickListener(this);
        findViewById(R.id.bnt_back).setOnClickListener(this);

        // Location and server time are requested up front so both have a chance to arrive before a
        // photo comes back. The time reply reaches MyReceiver later.
        GetGpsAndAddress();
        TimeServer();

        myReceiverObj = new MyReceiver();
        // The same receiver is registered for both actions until onDestroy, so a time reply that
        // arrives while the camera screen is in front still updates the stamp.
        IntentFilter filter = new IntentFilter("GetEmployeeData");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter);
        IntentFilter timeFilter = new IntentFilter("Time");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, timeFilter);

    }

    /**
     * Both back buttons do the same thing, take-photo starts a capture, and next forwards the
     * photos.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bnt_back2: {
                Intent intent = new Intent(this, HarvesterCheckout.class);
                // CLEAR_TOP brings back an existing HarvesterCheckout in the task and drops
                // screens above it, and finish removes this screen as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
            break;
            case R.id.bnt_back: {
                Intent intent = new Intent(this, HarvesterCheckout.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            break;
            case R.id.buttonTakePhoto: {
                // One-photo limit: any item in the grid blocks a new capture. Deleting it from the
                // detail dialog frees the slot again.
                if (photoGridItems.size() >= 1) {
                    new AlertDialog.Builder(this)
                            .setMessage("Take 1 Picture only !")
                            .setNeutralButton(android.R.string.ok,
                                    null).show();
                } else {

                    if (IsAddressUpdate) {
                        // Asks for the server time again right before the camera opens, so the
                        // stamp uses a fresh date and time if the reply arrives before the capture
                        // returns.
                        TimeServer();
                        Intent intent = new Intent(this, CameraProcess.class);

                        // onActivityResult maps CAPTURE_IMAGE_PPE to the tag "HV1".
                        startActivityForResult(intent, CAPTURE_IMAGE_PPE);

                    } else {

                        new AlertDialog.Builder(this)
                                .setMessage("Please enable GPS!")
                                .setNeutralButton(android.R.string.ok,
                                        null).show();
                        // Retries the fix after the warning, so the next press can succeed once
                        // GPS is on.
                        GetGpsAndAddress();
                    }
                }

            }
            break;
            case R.id.bnt_next: {

                // Copies titles and file names in grid order into the two parallel lists. This
                // screen is not finished here, so going back from HV_GetPhoto returns to it.
                if (photoGridItems != null && photoGridItems.size() > 0) {

                    photoTag = new ArrayList<String>();
                    photoFile = new ArrayList<String>();

                    for (PhotoItem m : photoGridItems) {
                        photoTag.add(m.getTitle());
                        photoFile.add(m.getImageFile());
                    }

                    Intent intent = new Intent(this, HV_GetPhoto.class);
                    intent.putStringArrayListExtra("ArrayFile",photoFile);
                    intent.putStringArrayListExtra("ArrayTag",photoTag);
                    startActivity(intent);

                } else {
                    new AlertDialog.Builder(this)
                            .setMessage("Photo item is empty!")
                            .setNeutralButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) { /* User clicked OK button */
                                        }
                                    }).show();
                }
            }
            break;
        }
    }

    /**
     * Builds a new adapter over the same photoGridItems list on each call. With an empty list it
     * only logs and leaves the grid as it was.
     */
    protected void updatePhotoGrid() {
        if (photoGridItems != null && photoGridItems.size() > 0) {
            gridView = (GridView) findViewById(R.id.gridViewPhotoCheckPoint);
            gridAdapter = new GridViewAdapter(this, R.layout.grid_item_photo_checkpoint, photoGridItems);
            gridView.setAdapter(gridAdapter);
            //Item Click
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {
                    PhotoItem image = (PhotoItem) parent.getItemAtPosition(position);
                    //Create custom dialog object
                    dialogPhotoDetail = new Dialog(HV_CaptureList.this);
                    dialogPhotoDetail.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogPhotoDetail.setContentView(R.layout.dialog_photo_check_point);
                    ImageView imageDetail = (ImageView) dialogPhotoDetail.findViewById(R.id.image);
                    try {
                        byte[] data;
                        // Shows the full-size stamped image reloaded from the cache by file name,
                        // not the 300x300 thumbnail. On IOException the dialog opens with an empty
                        // image.
                        data = CacheManager.retrieveData(HV_CaptureList.this, image.getImageFile());
                        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                        imageDetail.setImageBitmap(bmp);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    dialogPhotoDetail.findViewById(R.id.buttonPhotoClose).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialogPhotoDetail.dismiss();
                        }
                    });

                    dialogPhotoDetail.findViewById(R.id.buttonPhotoDelete).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            new AlertDialog.Builder(HV_CaptureList.this)
                                    .setMessage("Delete Image ?")
                                    .setPositiveButton(android.R.string.yes,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    // Uses the position captured when the item was
                                                    // clicked. It deletes the cached file first, then
                                                    // the list entry, then notifies the adapter so the
                                                    // grid shrinks without rebuilding.
                                                    String filename = photoGridItems.get(position).getImageFile();
                                                    CacheManager.deleteFile(HV_CaptureList.this,filename);
                                                    photoGridItems.remove(position);
                                                    gridAdapter.notifyDataSetChanged();
                                                    dialogPhotoDetail.dismiss();
                                                }
                                            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    }).show();
                        }
                    });
                    dialogPhotoDetail.show();
                }
            });
        } else Log.d("photoGrid", "Array is empty");

    }

    /**
     * Adapter over the list passed in. data is the same reference as photoGridItems, so removals
     * made by the activity show after notifyDataSetChanged.
     */
    public class GridViewAdapter extends ArrayAdapter {

        private Context context;
        private int layoutResourceId;
        private ArrayList data = new ArrayList();

        public GridViewAdapter(Context context, int resource, ArrayList objects) {
            super(context, resource, objects);
            layoutResourceId = resource;
            this.context = context;
            data = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder pattern: a row is inflated only when no recycled view is given, and its
            // child lookups are kept in the tag for reuse.
            View row = convertView;
            ViewHolder holder = null;

            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new ViewHolder();
                holder.imageTitle = (TextView) row.findViewById(R.id.text);
                holder.image = (ImageView) row.findViewById(R.id.image);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled captures and unrelated request codes are ignored.
        if (resultCode == RESULT_OK && (requestCode == CAPTURE_IMAGE_PPE || requestCode == CAPTURE_IMAGE_TICKET || requestCode == CAPTURE_IMAGE_COA)) {

            try {

                // Maps the request code to the stamp tag: PPE becomes "HV1", TICKET becomes
                // "TICKET", COA becomes "COA".
                String Tag = "";
                if (requestCode == CAPTURE_IMAGE_PPE)
                    Tag = "HV1";
                else if (requestCode == CAPTURE_IMAGE_TICKET)
                    Tag = "TICKET";
                else if (requestCode == CAPTURE_IMAGE_COA)
                    Tag = "COA";

                // Starts empty so a failed cache read leaves zero bytes. decodeByteArray then
                // returns null, bmp.getConfig throws, and the outer catch logs it, so nothing is
                // added and the counter stays unchanged.
                byte[] data1 = new byte[0];
                try {

                    data1 = CacheManager.retrieveData(this, "TempCameraProcess");
                    Log.d("From CameraProcess", "Load Bitmap from CacheManager");

                } catch (IOException e) {
                    Log.d("From CameraProcess", "Fail to load from CacheManager");
                    e.printStackTrace();
                }
                Bitmap bmp = BitmapFactory.decodeByteArray(data1, 0, data1.length);

                Bitmap.Config bitmapConfig = bmp.getConfig();
                // set default bitmap config if none
                if (bitmapConfig == null) {
                    bitmapConfig = Bitmap.Config.ARGB_8888;
                }
                // resource bitmaps are imutable,
                // so we need to convert it to mutable one
                Bitmap bitmap = bmp.copy(bitmapConfig, true);

                // The Canvas needs the mutable copy. Drawing goes straight into the bitmap that is
                // later compressed and cached.
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                paint.setColor(Color.rgb(233, 233, 233));
                paint.setTextSize(30);
                paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);

                Rect bounds = new Rect();
                String text = "Hello World";
                paint.getTextBounds(text, 0, text.length(), bounds);
                int x = (bitmap.getWidth() - bounds.width()) / 6;
                int y = (bitmap.getHeight() + bounds.height()) / 5;
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                // Sizes scale with image height. For a 1600-pixel-tall image that is 40 for small
                // text and 48 for big text, while the baselines below stay at fixed pixel offsets.
                int smallTextSize = (int) (bitmap.getHeight() * 0.025);
                int bigTextSize = (int) (bitmap.getHeight() * 0.03);

                String textLine1 = "Location not found";
                String textLine2 = "";
                String textLine3 = "";

                // The session address parts are drawn in reverse order, AddressText3 first, and
                // only when a fix exists. Otherwise the first line reads "Location not found" and
                // the next two are empty.
                if (IsAddressUpdate) {

                    textLine1 = session.AddressText3;
                    textLine2 = session.AddressText2;
                    textLine3 = session.AddressText1;
                }

                paint.setTextSize(bigTextSize);
                canvas.drawText(textLine1, 10, 40, paint);

                paint.setTextSize(smallTextSize);
                canvas.drawText(textLine2, 10, 65, paint);

                paint.setTextSize(smallTextSize);
                canvas.drawText(textLine3, 10, 90, paint);

                // Six decimals from the last successful fix. With no fix ever, this prints
                // 0.000000, 0.000000.
                canvas.drawText(String.format("GPS:%.6f, %.6f", latitude, longitude), 10, 115, paint);
                // The date and time come from the receiver's "Time" handler. If no reply has
                // arrived yet, whatever the session already holds is drawn.
                canvas.drawText(session.gps_Date, 10, 140, paint);
                canvas.drawText(session.gps_Time, 10, 165, paint);

                canvas.drawText(": " + Tag, 20, 300, paint);
                canvas.drawText("Driven-No: " + session.rFistDrivenFull, 20, 325, paint);
                canvas.drawText("Province: " + session.rProvinceName, 20, 350, paint);


                // Employee lines are right-aligned so each ends at x=450. They use size 10 and
                // white, set after the earlier lines so those keep their own settings.
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.setTextSize(10);
                paint.setColor(Color.WHITE);
                canvas.drawText(session.EmpId, 450, 500, paint);
                canvas.drawText(session.EmpName, 450, 530, paint);
                canvas.drawText(session.EmpPosition, 450, 560, paint);
                canvas.drawText(session.EmpPhone, 450, 590, paint);

                // The grid thumbnail is cropped square and scaled to 300x300, while the full
                // stamped bitmap is what gets cached.
                Bitmap bitmapThumbnail = MyUtilities.ResizeAndRotateBitmap(MyUtilities.squareImage(bitmap), 300, 300, 0, false);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                try {
                    // The cache write comes before the grid update. If it throws, no item is added
                    // and the counter does not advance, so the next capture retries the same name.
                    CacheManager.cacheData(this, byteArray, fileNamePrefix + fileNamePosfix);

                    photoGridItems.add(new PhotoItem(bitmapThumbnail, Tag, fileNamePrefix + fileNamePosfix));
                    updatePhotoGrid();
                    fileNamePosfix++;
                    Log.d("Cache Size", CacheManager.getDirSize(getCacheDir()) + "");

                } catch (IOException e) {
                    Log.e("Camera", e.toString());
                }

            } catch (Exception e) {
                Log.e("Camera", e.toString());
            }
        }
    }

    /**
     * Returns null on any exception from the content resolver or MediaStore read instead of
     * throwing.
     */
    public Bitmap getBitmapFromUri() {
        getContentResolver().notifyChange(fileUri, null);
        ContentResolver cr = getContentResolver();
        Bitmap bitmap;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(cr, fileUri);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates a new GPSService on every call. On success it copies coordinates and address, sets
     * the flag and closes the service. On failure it shows a toast and clears the flag but keeps
     * the old coordinates.
     */
    public void GetGpsAndAddress() {

        GPSService mGPSService = new GPSService(this);
        mGPSService.getLocation();

        if (mGPSService.isLocationAvailable == false) {
            Toast.makeText(this, "Your location is not available, please try again.", Toast.LENGTH_SHORT).show();
            IsAddressUpdate = false;
        } else {
            // Getting location co-ordinates
            latitude = mGPSService.getLatitude();
            longitude = mGPSService.getLongitude();
            address = mGPSService.getLocationAddress();
            IsAddressUpdate = true;
            mGPSService.closeGPS();
        }

    }

    /**
     * Starts WebServiceReturn with the URL and the return code "Time". The reply is handled by the
     * receiver registered in onCreate for action "Time".
     */
    public void TimeServer(){

        String Link = "https://wms.example/WS2/api/General/GetTime";
        Intent intent = new Intent(this, WebServiceReturn.class);
        intent.putExtra("url", Link);
        intent.putExtra("returnCode", "Time");
        startService(intent);

    }

    @Override
    protected void onDestroy() {
        // The single unregister call removes both actions.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
        super.onDestroy();
    }

    /**
     * Dispatches on the broadcast action. Both branches write static fields that later stamps
     * read.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("GetEmployeeData")) {
                try {
                    String data = intent.getStringExtra("data");
                    JSONArray feedArray = new JSONArray(data);

                    // Only the first element is read. An empty array or a missing key throws, and
                    // the catch shows a toast while leaving the earlier session values in place.
                    JSONObject dataTemp = feedArray.getJSONObject(0);

                    session.EmpName = dataTemp.getString("nameEN");
                    session.EmpPosition = dataTemp.getString("position");
                    session.EmpPhone = dataTemp.getString("company");
                    session.EmpDepartment = dataTemp.getString("department");
                    session.EmpCompany = dataTemp.getString("company");

                } catch (Exception e) {
                    Log.d("ReadRdaJSONFeedTask",
                            e.getLocalizedMessage() == null ? ""
                                    : e.getLocalizedMessage());
                    Toast.makeText(HV_CaptureList.this, "Error : " + e.getMessage(),
                            Toast.LENGTH_LONG).show();

                }

            } else if (intent.getAction().equals("Time")) {
                try {
                    String data = intent.getStringExtra("data");

                    JSONArray feedArray = new JSONArray(data);

                    // The server date and time are stored in Branch and copied to session, where
                    // the stamp reads them. A malformed reply leaves the previous values and only
                    // shows a toast.
                    Branch.Server_Date = feedArray.getJSONObject(0).getString("DateNow");
                    Branch.Server_Time = feedArray.getJSONObject(0).getString("TimeNow");

                    session.gps_Time = Branch.Server_Time;
                    session.gps_Date = Branch.Server_Date;

                } catch (JSONException e) {
                    Toast.makeText(HV_CaptureList.this, "! Error : " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }
    }

}
