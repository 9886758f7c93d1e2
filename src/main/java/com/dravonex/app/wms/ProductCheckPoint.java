/*
 * Collects up to nine tagged checkpoint photos, stamps each with location, server time, delivery
 * and employee details, and then hands the photos' cache keys and tags to a next screen chosen by
 * branch. On creation it clears the cache directory and reads the GPS position and address. It
 * also starts two background web service requests, whose replies come back as local broadcasts to
 * MyReceiver; the receiver fills the shared session and Branch fields that are later drawn on the
 * photos. Taking a photo asks for a tag and launches CameraProcess. onActivityResult then reads
 * the captured image from the cache, draws text on a mutable copy, caches the full PNG under a
 * numbered key and adds a thumbnail item to the grid. updatePhotoGrid rebinds the grid and lets a
 * tapped photo be viewed or deleted, and onDestroy unregisters the receiver.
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
import android.os.Environment;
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
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCheckPoint extends Activity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult; onActivityResult maps each one back to the tag
     * text that is drawn on the photo and shown in the grid.
     */
    private static final int CAPTURE_IMAGE_PPE = 101;
    private static final int CAPTURE_IMAGE_TICKET = 102;
    private static final int CAPTURE_IMAGE_COA = 103;

    /**
     * Set to a file named by fileNameTemp in external storage on each take-photo click that passes
     * the checks; only getBitmapFromUri reads it.
     */
    private Uri fileUri;
    MyReceiver myReceiverObj;
    Dialog dialogPhotoDetail;
    Button btBack, btBack2;

    private GridView gridView;
    private GridViewAdapter gridAdapter;
    Bitmap myBitmap;
    AlertDialog alertDialog;
    /**
     * The list the grid adapter shows; photoFile and photoTag are rebuilt from it in the same
     * order on Next, so index i of both lists describes the same photo.
     */
    ArrayList<PhotoItem> photoGridItems;
    ArrayList<String> photoFile;
    ArrayList<String> photoTag;

    private LocationManager locManager;
    private boolean gps_enabled;

    /**
     * Zero until GetGpsAndAddress succeeds; drawn on each photo as the GPS stamp.
     */
    double latitude = 0.00;
    double longitude = 0.00;
    /**
     * True only after a successful location read; it gates taking photos and chooses between the
     * session address lines and "Location not found" in the stamp.
     */
    boolean IsAddressUpdate = false;
    List<String> AddressList = new ArrayList<String>();
    String address = "";
    /**
     * Each cache key is prefix plus counter, e.g. PhotoCheckPoint1, PhotoCheckPoint2. The counter
     * starts at 1 in onCreate and grows only after a successful cache write, and deleting a photo
     * never lowers it, so later photos do not reuse a deleted photo's key.
     */
    String fileNamePrefix = "PhotoCheckPoint";
    String fileNameTemp = "PhotoTemp";
    int fileNamePosfix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_check_point);
        // Photo numbering restarts at 1 a few lines below, so the cache is emptied first to keep
        // files from an earlier visit out from under the same keys.
        CacheManager.clearDir(getCacheDir());
        photoGridItems = new ArrayList<>();
        fileNamePosfix = 1;
        btBack = (Button) findViewById(R.id.bnt_back);
        btBack2 = (Button) findViewById(R.id.bnt_back2);

        findViewById(R.id.buttonTakePhoto).setOnClickListener(this);
        findViewById(R.id.bnt_next).setOnClickListener(this);
        findViewById(R.id.bnt_back2).setOnClickListener(this);
        findViewById(R.id.bnt_back).setOnClickListener(this);

        // Location is read once at startup; if it is unavailable, IsAddressUpdate stays false and
        // the take-photo click retries.
        GetGpsAndAddress();

        // The reply arrives later as a "Time" broadcast and fills session.gps_Date and gps_Time,
        // which are drawn on each photo.
        TimeServer();
        // The photo stamps and the "received by" field show the logged-in employee.
        session.EmpId = Branch.EmpID;
        // The request carries the employee id and the service and agent values from resources;
        // returnCode tells WebServiceReturn which broadcast action to send the reply under,
        // matching the filter registered below.
        Intent getEmployee = new Intent(this, WebServiceReturn.class);
        getEmployee.putExtra("url", getResources().getString(R.string.hostWSName) + "/ws/api/HRMSData/GetEmployeeData/?empid=" + session.EmpId
                + "&service=" + getResources().getString(R.string.service) + "&agentid=" + getResources().getString(R.string.agentid) + "&agentcode=" + getResources().getString(R.string.agentcode));
        getEmployee.putExtra("returnCode", "GetEmployeeData");
        startService(getEmployee);
        // A single receiver instance is registered for both actions, so the one unregister call in
        // onDestroy removes it from both.
        myReceiverObj = new MyReceiver();

        IntentFilter intentFilter;

        intentFilter = new IntentFilter("GetEmployeeData");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, intentFilter);

        intentFilter = new IntentFilter("Time");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonTakePhoto:
                // At nine photos, the tap shows a dialog and breaks out before the camera can
                // open, so the grid never holds more than nine.
                if(photoGridItems.size() >= 9)
                {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProductCheckPoint.this);
                    alertDialog.setMessage("");
                    alertDialog.setNeutralButton(android.R.string.ok, null);
                    alertDialog.show();
                    break;
                }


                // Without a location fix no photo is taken; the tap alerts the user and retries
                // the GPS read, so a later tap can pass once a fix is found.
                if (!IsAddressUpdate) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProductCheckPoint.this);
                    alertDialog.setMessage("Please enable GPS!");
                    alertDialog.setNeutralButton(android.R.string.ok, null);
                    alertDialog.show();

                    GetGpsAndAddress();
                    break;
                }

                fileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileNameTemp));

                // The three standard dialog buttons stand for the three tags. Each one requests
                // server time again, so a fresh reply can update the stamp time while the camera
                // is open, and then starts CameraProcess with the matching request code.
                alertDialog = new AlertDialog.Builder(ProductCheckPoint.this).create();
                alertDialog.setMessage("Select Photo Tag");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "PPE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        TimeServer();
                        Intent intent = new Intent(ProductCheckPoint.this, CameraProcess.class);
                        startActivityForResult(intent, CAPTURE_IMAGE_PPE);
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Ticket", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        TimeServer();
                        Intent intent = new Intent(ProductCheckPoint.this, CameraProcess.class);
                        startActivityForResult(intent, CAPTURE_IMAGE_TICKET);
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "COA", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        TimeServer();
                        Intent intent = new Intent(ProductCheckPoint.this, CameraProcess.class);
                        startActivityForResult(intent, CAPTURE_IMAGE_COA);
                    }
                });
                alertDialog.show();
                break;

            case R.id.bnt_next:
                // Next needs at least one photo; with none, it shows a dialog and goes no further.
                if (photoGridItems == null || !(photoGridItems.size() > 0)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProductCheckPoint.this);
                    builder.setMessage("Photo item is empty!")
                            .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                    break;
                }

                // Both lists are rebuilt on each Next press, so photos deleted since the last
                // press are not carried along.
                photoTag = new ArrayList<>();
                photoFile = new ArrayList<>();
                // Becomes true if any item's title is exactly "PPE". TICKET and COA items do not
                // count, so Next proceeds only when at least one PPE photo is present.
                boolean isCompleteTag = false;
                for (PhotoItem item : photoGridItems) {
                    if (item.getTitle().equals("PPE")) {
                        isCompleteTag = true;
                    }
                    photoTag.add(item.getTitle());
                    photoFile.add(item.getImageFile());

                }

                // Branch 501 goes to GetPhoto and branch 505 to GetPhotoE85. Both receive the
                // cache keys under ArrayFile and the tags under ArrayTag. For any other branch id,
                // neither if branch runs and the press does nothing.
                if (isCompleteTag) {
                    if (Branch.BranchID == "501") {
                        Intent intentCheckPoint = new Intent(ProductCheckPoint.this, GetPhoto.class);
                        intentCheckPoint.putStringArrayListExtra("ArrayFile", photoFile);
                        intentCheckPoint.putStringArrayListExtra("ArrayTag", photoTag);
                        startActivity(intentCheckPoint);

                    } else if (Branch.BranchID == "505") {
                        Intent intentCheckPoint = new Intent(ProductCheckPoint.this, GetPhotoE85.class);
                        intentCheckPoint.putStringArrayListExtra("ArrayFile", photoFile);
                        intentCheckPoint.putStringArrayListExtra("ArrayTag", photoTag);
                        startActivity(intentCheckPoint);
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProductCheckPoint.this);
                    builder.setMessage("PPE/Ticket/PPE is missing!")
                            .setNeutralButton(android.R.string.ok, null)
                            .show();
                }

                break;
            // Both back buttons do the same thing. Branch 501 just finishes. Branch 505 starts
            // receive_e85_1 with CLEAR_TOP, so an existing instance of it comes forward with the
            // activities above it closed, and then finishes this screen.
            case R.id.bnt_back2:
                if (Branch.BranchID == "501") {
                    finish();
                } else if (Branch.BranchID == "505") {
                    Intent intentCheckPoint = new Intent(ProductCheckPoint.this, receive_e85_1.class);
                    intentCheckPoint.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentCheckPoint);
                    finish();
                }
                break;
            case R.id.bnt_back:
                if (Branch.BranchID == "501") {
                    finish();
                } else if (Branch.BranchID == "505") {
                    Intent intentCheckPoint = new Intent(ProductCheckPoint.this, receive_e85_1.class);
                    intentCheckPoint.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentCheckPoint);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called after each new photo. It builds a new adapter over the same photoGridItems list, so
     * the grid shows the list's current contents. An empty list only logs and leaves the grid as
     * it was.
     */
    protected void updatePhotoGrid() {

        if (photoGridItems == null || !(photoGridItems.size() > 0)) {
            Log.d("photoGrid", "Array is empty");
        } else {
            Log.e("Test", "updatePhotoGrid");
            gridView = (GridView) findViewById(R.id.gridViewPhotoCheckPoint);
            gridAdapter = new GridViewAdapter(this, R.layout.grid_item_photo_checkpoint, photoGridItems);
            gridView.setAdapter(gridAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Tapping a cell opens a dialog that shows the full stamped image read from the
                // cache by the item's key, not the 300-pixel thumbnail held in the item.
                public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                    PhotoItem item = (PhotoItem) parent.getItemAtPosition(position);
                    dialogPhotoDetail = new Dialog(ProductCheckPoint.this);
                    dialogPhotoDetail.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogPhotoDetail.setContentView(R.layout.dialog_photo_check_point);
                    ImageView image = (ImageView) dialogPhotoDetail.findViewById(R.id.image);

                    try {
                        // If the cache read throws an IOException, it is logged and the dialog
                        // still opens, just with no image.
                        byte[] byteArray = CacheManager.retrieveData(ProductCheckPoint.this, item.getImageFile());
                        image.setImageBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
                        Log.e("Test", "ProductCheckPoint byteArray.length: " + byteArray.length);
                    } catch (IOException e) {
                        Log.e("Test", "ERROR");
                        e.printStackTrace();
                    }

                    dialogPhotoDetail.findViewById(R.id.buttonPhotoClose).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogPhotoDetail.dismiss();
                        }
                    });
                    dialogPhotoDetail.findViewById(R.id.buttonPhotoDelete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // On confirmation, the cached file is deleted first using the key at
                            // the tapped position, and then the list entry is removed. The
                            // position was captured when the cell was tapped.
                            new AlertDialog.Builder(ProductCheckPoint.this)
                                    .setMessage("")
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Delete the cached photo file
                                            CacheManager.deleteFile(ProductCheckPoint.this, photoGridItems.get(position).getImageFile());

                                            // Removal shifts the later items down by one; since
                                            // the adapter holds this same list,
                                            // notifyDataSetChanged is enough to redraw it.
                                            photoGridItems.remove(position);
                                            gridAdapter.notifyDataSetChanged();
                                            dialogPhotoDetail.dismiss();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        }
                    });
                    dialogPhotoDetail.show();
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results for the three capture codes are handled; a cancelled capture adds
        // nothing.
        if (resultCode == Activity.RESULT_OK && (requestCode == CAPTURE_IMAGE_PPE || requestCode == CAPTURE_IMAGE_TICKET || requestCode == CAPTURE_IMAGE_COA)) {
            Log.e("Test", "onActivityResult : OK");
            try {
                String strTag = "";

                if (requestCode == CAPTURE_IMAGE_PPE) {
                    strTag = "PPE";
                } else if (requestCode == CAPTURE_IMAGE_TICKET) {
                    strTag = "TICKET";
                } else if (requestCode == CAPTURE_IMAGE_COA) {
                    strTag = "COA";
                }

                // Starts empty so the decode below still runs if the cache read fails.
                // decodeByteArray then returns null, getConfig throws, and the outer catch shows
                // the "Failed to load" toast without adding a photo.
                byte[] byteArray = new byte[0];

                try {
                    byteArray = CacheManager.retrieveData(this, "TempCameraProcess");
                    Log.d("From CameraProcess", "Load Bitmap from CacheManager");
                } catch (IOException e) {
                    Log.d("From CameraProcess", "Fail to load from CacheManager");
                    e.printStackTrace();
                }

                Bitmap resultBMP = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

                // A decoded bitmap may be immutable, and Canvas needs a mutable one, so it is
                // copied with mutable set to true. getConfig can return null for some formats, in
                // which case ARGB_8888 is used.
                Bitmap.Config config = resultBMP.getConfig();
                if (config == null) {
                    config = Bitmap.Config.ARGB_8888;
                }
                Bitmap bitmap = resultBMP.copy(config, true);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                // text color
                paint.setColor(Color.rgb(233, 233, 233));
                // text size in pixels
                paint.setTextSize(30);

                // text shadow
                paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);

                Rect bounds = new Rect();
                paint.getTextBounds("Hello World", 0, "Hello World".length(), bounds);

                int x2 = (bitmap.getWidth() - bounds.width()) / 6;
                int y2 = (bitmap.getHeight() + bounds.height()) / 5;

                Canvas canvas2 = new Canvas(bitmap);

                int imageWidth = bitmap.getWidth();
                int imageHeight = bitmap.getHeight();

                // Text sizes scale with the image height; for a 1000-pixel-tall image, bigTextSize
                // is 30 and smallTextSize is 25. The baselines below are fixed pixel rows, 25
                // apart.
                int bigTextSize = (int) (imageHeight * 0.03);
                int smallTextSize = (int) (imageHeight * 0.025);

                String addr1, addr2, addr3;
                addr1 = "Location not found";
                addr2 = "";
                addr3 = "";
                // The address lines are drawn in the order AddressText3, AddressText2,
                // AddressText1.
                if (IsAddressUpdate) {
                    addr1 = session.AddressText3;
                    addr2 = session.AddressText2;
                    addr3 = session.AddressText1;
                }

                // drawText throws on a null string, so a missing address line is drawn as empty
                // text.
                if (addr1 == null) addr1 = "";
                if (addr2 == null) addr2 = "";
                if (addr3 == null) addr3 = "";

                paint.setTextSize(bigTextSize);
                canvas.drawText(addr1, 10, 40, paint);

                paint.setTextSize(smallTextSize);
                canvas.drawText(addr2, 10, 65, paint);
                paint.setTextSize(smallTextSize);
                canvas.drawText(addr3, 10, 90, paint);
                // Coordinates are drawn with six decimal places. The date and time lines hold
                // whatever the latest "Time" reply stored in the session.
                canvas.drawText(String.format("GPS:%.6f, %.6f", latitude, longitude), 10, 115, paint);
                canvas.drawText(session.gps_Date, 10, 140, paint);
                canvas.drawText(session.gps_Time, 10, 165, paint);

                // The tag line is drawn lower on the image, followed by delivery details chosen by
                // branch: branch 501 adds material, PO, DO and vendor, and branch 505 adds
                // material and vendor.
                canvas2.drawText(": " + strTag, 20, 300, paint);
                if (Branch.BranchID == "501") {
                    canvas2.drawText("" + session.MAT_DESC, 20, 325, paint);
                    canvas2.drawText("" + session.PO_NO, 20, 350, paint);
                    canvas2.drawText("" + session.DO, 20, 375, paint);
                    canvas2.drawText("" + session.VEND_DESC, 20, 400, paint);
                } else if (Branch.BranchID == "505") {
                    canvas2.drawText("" + session.MAT_DESC, 20, 325, paint);
                    canvas2.drawText("" + session.VEND_DESC, 20, 350, paint);
                }
                // With right alignment, x = 450 marks where each employee line ends rather than
                // where it starts. The lines use size 10 white text, 30 pixels apart.
                paint.setTextAlign(Paint.Align.RIGHT);

                paint.setTextSize(10);
                paint.setColor(Color.WHITE);
                canvas2.drawText(session.EmpId, 450, 500, paint);
                canvas2.drawText(session.EmpName, 450, 530, paint);
                canvas2.drawText(session.EmpPosition, 450, 560, paint);
                canvas2.drawText(session.EmpPhone, 450, 590, paint);


                // The grid gets a 300 by 300 thumbnail made by MyUtilities from the stamped
                // bitmap, while the cache gets the full-size stamped bitmap compressed below.
                Bitmap resizeBitmap = MyUtilities.ResizeAndRotateBitmap(MyUtilities.squareImage(bitmap), 300, 300, 0, false);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray2 = stream.toByteArray();
                Log.e("Test", "After Resize byteArray Size: " + byteArray2.length);

                try {
                    // The cache write comes first. The item is added and the counter advanced only
                    // if the write succeeds, so each grid item's key names a file that was
                    // written.
                    CacheManager.cacheData(this, byteArray2, fileNamePrefix + fileNamePosfix);
                    photoGridItems.add(new PhotoItem(resizeBitmap, strTag, fileNamePrefix + fileNamePosfix));
                    updatePhotoGrid();
                    fileNamePosfix++;
                    Log.e("Test", "Size: " + CacheManager.getDirSize(getCacheDir()));
                    Log.d("Cache Size", "" + CacheManager.getDirSize(getCacheDir()));
                } catch (IOException e) {
                    Log.e("Camera", e.toString());
                }

            } catch (Exception e) {
                Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
                Log.e("Camera", e.toString());
            }
        }
    }

    /**
     * Loads the image at fileUri through MediaStore and returns null if anything throws; it
     * depends on fileUri having been set by a take-photo click.
     */
    public Bitmap getBitmapFromUri(){
        getContentResolver().notifyChange(fileUri, null);
        ContentResolver cr = getContentResolver();
        Bitmap bitmap;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(cr, fileUri);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The adapter keeps its own reference to the list it was given, so getView reads that list's
     * current contents, including removals made by the delete dialog.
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

        /**
         * Each new row is inflated once and its views are kept in a ViewHolder stored as the row's
         * tag; recycled rows reuse that holder instead of looking the views up again. The context
         * must be an Activity for the inflater cast.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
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

    /**
     * Uses a new GPSService on each call. On failure it shows a toast and clears the flag, leaving
     * the earlier latitude and longitude in place. On success it copies the coordinates and
     * address, sets the flag and closes the GPS service.
     */
    public void GetGpsAndAddress() {
        GPSService mGPSService = new GPSService(this);
        mGPSService.getLocation();
        if (!mGPSService.isLocationAvailable) {
            Toast.makeText(this, "Your location is not available, please try again.", Toast.LENGTH_SHORT).show();
            IsAddressUpdate = false;
            return;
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
     * Only starts the request and returns; the reply arrives as a "Time" broadcast to MyReceiver,
     * so the stamp fields change some time after this call.
     */
    public void TimeServer() {
        final Intent getDataWB = new Intent(this, WebServiceReturn.class);
        getDataWB.putExtra("url", "https://wms.vendor.example/WS2/api/General/GetTime");
        getDataWB.putExtra("returnCode", "Time");
        startService(getDataWB);
    }

    /**
     * Dispatches on the broadcast action. For both actions, the reply in the "data" extra is
     * parsed as a JSON array and only its first element is read.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("GetEmployeeData")) {
                // Session fields are set one by one, so if a later key is missing, the fields set
                // before it keep their new values. Any failure, including an empty array, ends in
                // a toast.
                try {
                    String aResponse = intent.getStringExtra("data");
                    JSONArray feedArray = new JSONArray(aResponse);
                    JSONObject json_data = feedArray.getJSONObject(0);
                    session.EmpName = json_data.getString("nameEN");
                    session.EmpPosition = json_data.getString("position");
                    session.EmpPhone = json_data.getString("company");
                    session.EmpDepartment = json_data.getString("department");
                    session.EmpCompany = json_data.getString("company");
                } catch (Exception e) {
                    String ErrorMSG = e.getLocalizedMessage() == null ? "" : e.getLocalizedMessage();
                    Log.d("ReadRdaJSONFeedTask", ErrorMSG);
                    Toast.makeText(ProductCheckPoint.this, "Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else if (intent.getAction().equals("Time")) {
                // Only JSONException is caught here; the server date and time go to Branch first
                // and are then copied into the session fields drawn on photos.
                try {
                    String aResponse = intent.getStringExtra("data");
                    JSONArray feedArray = new JSONArray(aResponse);

                    Branch.Server_Date = feedArray.getJSONObject(0).getString("DateNow");
                    Branch.Server_Time = feedArray.getJSONObject(0).getString("TimeNow");

                    session.gps_Time = Branch.Server_Time;
                    session.gps_Date = Branch.Server_Date;

                } catch (JSONException e) {
                    Toast.makeText(ProductCheckPoint.this, "! " + "Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }
    }

    // onDestroy
    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops this destroyed activity from receiving
        // further replies from services still running.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
        super.onDestroy();
    }
}
