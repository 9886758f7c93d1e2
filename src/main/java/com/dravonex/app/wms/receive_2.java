/*
 * Lets the user take two photos for a receiving record and stamps each one with the typed comment,
 * a reference number, employee details, GPS coordinates or address lines, server date and time,
 * and the app version before it is shown and stored in a session slot. onCreate wires the views,
 * picks the heading from Branch.ReceiveType, reads the location once, requests the server time and
 * registers MyReceiver, which fills session time and employee fields from web-service broadcasts.
 * Tapping an image launches the camera with request code 1111 or 2222. onActivityResult records
 * the target slot in CamID, resolves the media row and starts LoadImagesFromSDCard, which decodes,
 * scales, rotates, draws the overlay and saves a JPEG off the UI thread. onPostExecute then puts
 * the result into imageView1/session.ReceivePhoto1 or imageView2/session.ReceivePhoto2, while the
 * back and clear buttons empty those slots.
 */
package com.dravonex.app.wms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.app.wms.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class receive_2 extends Activity implements View.OnClickListener {
    Button bnt_back, bnt_next, bt_clear1, bt_clear2;
    TextView TypeName;
    String TypeNameChe, TypeNameChip, TypeNameLog, TypeNameFuel, TypeNameOther, TypeName2, msgInputComment;
    /**
     * Employee picture decoded from the GetEmployeeData broadcast; while it is non-null, a scaled
     * copy is drawn near the bottom right of every stamped photo.
     */
    Bitmap empPhoto = null;
    /**
     * MediaStore row created just before each camera launch; the camera writes into it and
     * onActivityResult reads it back, so only the most recently launched capture is tracked.
     */
    Uri imageUri = null;
    String regisUser = null;
    String regisPass = null;
    /**
     * Self reference passed as the Activity argument to the static convertImageUriToFile.
     */
    receive_2 CameraActivity = null;
    private ImageView imageView1;
    private ImageView imageView2;
    static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;
    /**
     * Request code checked in onActivityResult for a gallery pick, whose result goes into slot one
     * without any stamping.
     */
    private static int LOAD_IMAGE_RESULTS = 2;
    /**
     * TextInfo holds the comment to stamp on the next processed photo; the background task copies
     * it to TextInfoPre and empties it after drawing.
     */
    String TextInfoPre = "";
    String TextInfo = "";
    String gProductID, gCustomerID, gStoreID, gProductType;
    /**
     * Most recent stamped bitmap, written by the background task and read by onPostExecute and the
     * click handlers before any recycle.
     */
    Bitmap mBitmap1;
    ProgressDialog pdImage;
    /**
     * File path of the last media row read by convertImageUriToFile; rotateBitmap reads EXIF
     * orientation from it, so it must be set before the background task runs.
     */
    private static String PathImg;
    EditText txt_comment;
    /**
     * Appended after the comment text in the stamped block; RefID1 is set from the truck or weight
     * number whenever an image is tapped.
     */
    String RefID1 = "";
    String RefID2 = "";

    //GPS -----------------------
    private boolean gps_enabled;
    private LocationManager locManager;
    /**
     * Coordinates from GetGpsAndAddress; they stay 0 when no location was found and are drawn as
     * the GPS line on every photo.
     */
    double latitude = 0;
    double longitude = 0;
    /**
     * Chooses between drawing the three session address lines and drawing "Location not found" on
     * the photo.
     */
    boolean IsAddressUpdate = false;
    String address = "";
    //----------------------------

    //for OnReceiver
    String employeeID = "";
    /**
     * Base64 picture text from the employee data reply; the literal string "null" means no picture
     * was supplied.
     */
    String img_str = "";
    MyReceiver myReceiverObj;

    //which image slot the last capture belongs to
    String CamID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.activity_receive_2);

        TypeName = (TextView) findViewById(R.id.branch_name);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView1.setOnClickListener(this);

        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView2.setOnClickListener(this);

        txt_comment = (EditText) findViewById(R.id.txt_comment);
        // Keeps the keyboard hidden when the screen opens, even though the comment field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        bt_clear1 = (Button) findViewById(R.id.bnt_clear1);
        bt_clear2 = (Button) findViewById(R.id.bnt_clear2);

        bt_clear1.setOnClickListener(this);
        bt_clear2.setOnClickListener(this);

        bnt_back = (Button) findViewById(R.id.bnt_back2);
        bnt_back.setOnClickListener(this);
        bnt_next = (Button) findViewById(R.id.bnt_next);
        bnt_next.setOnClickListener(this);

        msgInputComment = getResources().getString(R.string.msgInputComment);

        TypeNameChip = getResources().getString(R.string.TypeNameChip);
        TypeNameLog = getResources().getString(R.string.TypeNameLog);
        TypeNameChe = getResources().getString(R.string.TypeNameChe);
        TypeNameFuel = getResources().getString(R.string.TypeNameFuel);
        TypeNameOther = getResources().getString(R.string.TypeNameOther);

        // Branch.ReceiveType picks the heading text and the TypeName2 code; Fuel and any value
        // other than the four listed get an empty code.
        if (Branch.ReceiveType == "Chip") {
            TypeName.setText(TypeNameChip);
            TypeName2 = "CHIP";
        } else if (Branch.ReceiveType == "Log") {
            TypeName2 = "WOOD";
            TypeName.setText(TypeNameLog);
        } else if (Branch.ReceiveType == "Che") {
            TypeName2 = "CHE";
            TypeName.setText(TypeNameChe);
        } else if (Branch.ReceiveType == "Fuel") {
            TypeName2 = "";
            TypeName.setText(TypeNameFuel);
        } else {
            TypeName.setText(TypeNameOther);
            TypeName2 = "";
        }

        // Location is read once here, so every photo taken on this screen carries the same
        // coordinates and address flag.
        GetGpsAndAddress();
        CameraActivity = this;

        // Folder the background task saves stamped JPEGs into; mkdir creates only this last path
        // level.
        File mkDir = new File(Environment.getExternalStorageDirectory() + "/I am here");
        if (!mkDir.exists()) {
            mkDir.mkdir();
        }

        // Asks for server time early so a date and time are available before the first photo is
        // processed.
        TimeServer();
        myReceiverObj = new MyReceiver();
        //Register/Add receiver action
        IntentFilter filter = new IntentFilter("GetEmployeeData");
        // One receiver object handles both actions, so a single unregister in onDestroy removes
        // both.
        LocalBroadcastManager.getInstance(this).registerReceiver((myReceiverObj), filter);

        IntentFilter filter2 = new IntentFilter("Time");
        LocalBroadcastManager.getInstance(this).registerReceiver((myReceiverObj), filter2);
    }

    /**
     * Asks the web service for server date and time; the result is delivered to the receiver
     * registered from onCreate to onDestroy, also while the camera is in front.
     */
    public void TimeServer() {
        Intent i = new Intent(receive_2.this, WebServiceReturn.class);
        i.putExtra("url", "https://server.example/WS2/api/General/GetTime");
        // This returnCode equals the action MyReceiver filters on, so the reply lands in its Time
        // branch.
        i.putExtra("returnCode", "Time");
        startService(i);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the hardware Back key, so the screen is left only through the
        // on-screen back button, which also empties both photo slots.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView1:

                // Only slot one insists on a comment; slot two launches the camera even when the
                // field is empty.
                if (txt_comment.getText().toString().equals("")) {
                    Toast.makeText(this, msgInputComment, Toast.LENGTH_SHORT).show();
                } else {
                    // For branch 501 the reference stamped on the photo is the truck number; every
                    // other branch uses the weight number.
                    if (Branch.BranchID == "501") {
                        RefID1 = session.truck_no;
                    } else {
                        RefID1 = session.weight_no;
                    }
                    // The comment goes to session and to TextInfo, which the background task draws
                    // on the next photo.
                    session.comment = txt_comment.getText().toString();
                    TextInfo = session.comment;
                    // Requests the time again; if the reply arrives before the photo is processed,
                    // the stamp shows the fresh server time.
                    TimeServer();
                    //open camera for take photo
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "Camera_Example.jpg");
                    values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
                    imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    // Request code 1111 marks slot one in onActivityResult.
                    startActivityForResult(intent, 1111);
                }
                break;
            // Same flow as slot one without the comment check; request code 2222 marks slot two.
            case R.id.imageView2:
                if (Branch.BranchID == "501") {
                    RefID1 = session.truck_no;
                } else {
                    RefID1 = session.weight_no;
                }
                session.comment = txt_comment.getText().toString();
                TextInfo = session.comment;
                TimeServer();
                //open camera for take photo
                ContentValues values3 = new ContentValues();
                values3.put(MediaStore.Images.Media.TITLE, "Camera_Example.jpg");
                values3.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
                imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values3);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, 2222);
                break;
            case R.id.bnt_back2:
                // Releases the last stamped bitmap and empties both session slots before
                // finishing, so the next visit starts with no photos.
                if (mBitmap1 != null) {
                    mBitmap1.recycle();
                }
                if (session.ReceivePhoto1 != null) {
                    session.ReceivePhoto1 = null;
                }
                if (session.ReceivePhoto2 != null) {
                    session.ReceivePhoto2 = null;
                }
                finish();
                break;
            case R.id.bnt_clear1:
                // An empty CamID makes a later onPostExecute assign the result to neither slot
                // until a new capture sets it.
                CamID = "";
                // The last stamped bitmap is kept while a slot still holds and shows it.
                if (mBitmap1 != null && mBitmap1 != session.ReceivePhoto1 && mBitmap1 != session.ReceivePhoto2) {
                    mBitmap1.recycle();
                }
                // Only slot one and its view are emptied; slot two keeps its photo.
                if (session.ReceivePhoto1 != null) {
                    session.ReceivePhoto1 = null;
                }
                imageView1.setImageBitmap(null);
                break;
            case R.id.bnt_clear2:
                CamID = "";
                // The last stamped bitmap is kept while a slot still holds and shows it.
                if (mBitmap1 != null && mBitmap1 != session.ReceivePhoto1 && mBitmap1 != session.ReceivePhoto2) {
                    mBitmap1.recycle();
                }
                if (session.ReceivePhoto2 != null) {
                    session.ReceivePhoto2 = null;
                }
                imageView2.setImageBitmap(null);
                break;
            // With both slots filled, this handler only resets CamID and releases an unowned
            // bitmap; with either slot empty it also shows a prompt.
            case R.id.bnt_next:
                CamID = "";
                // The last stamped bitmap is kept while a slot still holds and shows it.
                if (mBitmap1 != null && mBitmap1 != session.ReceivePhoto1 && mBitmap1 != session.ReceivePhoto2) {
                    mBitmap1.recycle();
                }
                if ((session.ReceivePhoto1 == null) || (session.ReceivePhoto2 == null)) {
                    Toast.makeText(this, "Please Take Picture ", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Decodes a file at reduced size: the first pass reads only the dimensions, then the scale
     * doubles while both halved sides stay at least 70. For 640x480 the sides go to 320x240 and
     * then 160x120, and the next halving gives 60 < 70, so the scale is 4 and the result is about
     * 160x120. A missing file returns null.
     */
    private Bitmap decodeFile(File f) {
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);

            //The new size we want to scale to
            final int REQUIRED_SIZE = 70;

            //Find the correct scale value. It should be the power of 2.
            int width_tmp = o.outWidth
                    , height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        //For Camera
        if (requestCode == 1111) {
            if (resultCode == RESULT_OK) {

                // CamID must be set before the task starts, because onPostExecute reads it to
                // choose the slot.
                CamID = "1";
                // Create Bitmap
                String filePath = convertImageUriToFile(imageUri, CameraActivity);
                LoadImagesFromSDCard runner = new LoadImagesFromSDCard();
                runner.execute(filePath + "");

            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Picture was not taken",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Picture was not taken",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 2222) {//2nd
            if (resultCode == RESULT_OK) {

                CamID = "2";

                // Create Bitmap
                String filePath = convertImageUriToFile(imageUri, CameraActivity);
                LoadImagesFromSDCard runner = new LoadImagesFromSDCard();
                runner.execute(filePath + "");

            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Picture was not taken",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Picture was not taken",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == LOAD_IMAGE_RESULTS && resultCode == RESULT_OK && null != data) {
            Toast.makeText(this, "Picture Load", Toast.LENGTH_SHORT).show();
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            session.ReceivePhoto1 = BitmapFactory.decodeFile(picturePath);
            imageView1.setImageBitmap(BitmapFactory.decodeFile(picturePath));
            cursor.close();
        }
    }

    /**
     * Reads the row behind imageUri, stores its DATA column (the file path) in static PathImg and
     * returns its _ID as a decimal string, or "0" when the cursor has no rows.
     * getColumnIndexOrThrow throws if a requested column is absent.
     */
    public static String convertImageUriToFile(Uri imageUri, Activity activity) {
        Cursor cursor = null;
        int imageID = 0;
        int thumbID = 0;

        try {

            String[] mImageProjection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION};

            cursor = activity.getContentResolver().query(imageUri, mImageProjection, null, null, null);

            int sortColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int AcolumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int BcolumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            if (cursor.getCount() != 0) {
                // The loop body runs at most once: it reads the first row and breaks.
                while (cursor.moveToFirst()) {
                    imageID = cursor.getInt(AcolumnIndex);
                    thumbID = cursor.getInt(sortColumnIndex);
                    PathImg = cursor.getString(BcolumnIndex);
                    break;
                }
            }
        } finally {
            // The cursor is closed in finally, so it is released even when a column lookup throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return imageID + "";
    }

    @Override
    protected void onDestroy() {
        //Unregister receiver action
        LocalBroadcastManager.getInstance(this).unregisterReceiver((myReceiverObj));
        super.onDestroy();
    }

    /**
     * Runs decoding and stamping off the UI thread; the result reaches onPostExecute through the
     * mBitmap1 field, since the task returns Void.
     */
    public class LoadImagesFromSDCard extends AsyncTask<String, Void, Void> {

        private ProgressDialog Dialog = new ProgressDialog(receive_2.this);

        protected void onPreExecute() {
        }
        @Override
        protected Void doInBackground(String... args) {

            Bitmap bitmap = null;
            Uri uri = null;
            int altTextSize = 0;
            int textRight = altTextSize;
            int bmWidth, bmHeight, txtSize;
            String s1 = "unknown location", s2 = "unknown location", s3 = "unknown location";
            try {

                // args[0] is the media ID from convertImageUriToFile, appended to the external
                // images Uri to reopen the camera's picture.
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, args[0] + "");
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                if (bitmap != null) {

                    // Every capture is forced to 450x337 whatever its aspect ratio; after an EXIF
                    // rotation of 90 or -90 degrees, bitmap1 becomes 337x450.
                    Bitmap bitmapTmp = Bitmap.createScaledBitmap(bitmap, 450, 337, true);
                    Bitmap bitmap1 = rotateBitmap(PathImg, bitmapTmp);

                    // The full-size decode is no longer needed once scaled; bitmapTmp is recycled
                    // inside rotateBitmap only when a rotated copy replaces it, and otherwise it
                    // is bitmap1 itself.
                    bitmap.recycle();
                    if (bitmap1 != null) {
                        Canvas canvas = new Canvas(bitmap1);
                        bmWidth = bitmap1.getWidth();
                        bmHeight = bitmap1.getHeight();

                        int bmWidthResize = bitmap1.getWidth();
                        int bmHeightResize = bitmap1.getHeight();

                        // For height 337, infoOffset = (int)43.81 = 43 and infoMargin = (int)24.08
                        // = 24; both shift the employee text lines.
                        int infoOffset = (int) (bmHeightResize * 0.13);
                        int infoMargin = (int) (infoOffset * 0.56);

                        Paint zonePaint;
                        zonePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

                        // For a 450x337 bitmap: staY1 = 7, photoTop = 235 + 15 = 250, staX1 = 28 +
                        // 7 = 35, endY1 = 36 + 250 = 286, endX1 = (35 - 7 - 4) + 40 = 64 and
                        // photoHeight = (286 - 250 - 4) + 45 = 77. The employee picture is
                        // therefore drawn at 64x77 with its top-left at x = 450 - 64 - 9 = 377, y
                        // = 252.
                        float staY1 = (int) (bmHeightResize * 0.023);
                        int photoTop = ((int) (bmHeightResize * 0.7)) + 15;
                        int staX1 = (int) (bmHeightResize * 0.085) + ((int) staY1);
                        int endY1 = ((int) (bmHeightResize * 0.109)) + photoTop;
                        int endX1 = (staX1 - ((int) staY1) - 4) + 40;
                        int photoHeight = (endY1 - photoTop - 4) + 45;
                        zonePaint.setStyle(Paint.Style.FILL);

                        zonePaint.setStrokeWidth((int) (bmHeight * 0.01));
                        // Semi-transparent white by default; it switches to opaque white only when
                        // the employee picture is drawn.
                        zonePaint.setColor(0x66FFFFFF);

                        if ((bitmap1) != null && empPhoto != null) {
                            zonePaint.setColor(Color.WHITE);
                            Bitmap emPhoto = Bitmap.createScaledBitmap(empPhoto, endX1, photoHeight, true);
                            canvas.drawBitmap(emPhoto, (bmWidthResize - endX1) - (staY1 + 2), photoTop + 2, zonePaint);
                            // Only the scaled copy is recycled; empPhoto is kept for later photos.
                            emPhoto.recycle();
                        }
                        //********************2 Text Address ******************************************************************************************
                        // the same paint is reused for the text overlay
                        Paint paint = zonePaint;
                        paint.setAntiAlias(true);
                        paint.setTextSize(45);
                        paint.setStrokeWidth(2);
                        paint.setStyle(Paint.Style.FILL);
                        // The shadow stays on this paint, so all later text and the border are
                        // drawn with it.
                        paint.setShadowLayer(5f, 3f, 3f, Color.BLACK);

                        Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                        paint.setTypeface(tf);

                        // Null session address parts fall back to "unknown location". s3 is drawn
                        // largest, at the lowest baseline.
                        if (IsAddressUpdate) {
                            s3 = session.AddressText3;
                            if (s3 == null) {
                                s3 = "unknown location";
                            }
                            s2 = session.AddressText2;
                            if (s2 == null) {
                                s2 = "unknown location";
                            }
                            s1 = session.AddressText1;
                            if (s1 == null) {
                                s1 = "unknown location";
                            }
                            txtSize = (int) (bmHeightResize * 0.025);
                            altTextSize = (int) (bmHeightResize * 0.03);
                            // For width 450, textRight = (int)(450 - 42.75) = 407, so
                            // right-aligned text ends at x = 435. Text sizes here are 8 for
                            // txtSize and 10 for altTextSize.
                            textRight = (int) (bmWidthResize - bmWidthResize * 0.095);
                            paint.setColor(Color.WHITE);
                            paint.setTextAlign(Paint.Align.RIGHT);
                            paint.setTextSize(altTextSize);
                            // For height 337 the baselines are 302, 312 and 326, inside the
                            // picture.
                            canvas.drawText(s3,
                                    textRight + 28,
                                    (int) (bmHeightResize * 0.82) + 50, paint);
                            paint.setTextSize(txtSize);
                            canvas.drawText(s2,
                                    textRight + 28,
                                    (int) (bmHeightResize * 0.78) + 50, paint);
                            paint.setTextSize(txtSize);
                            canvas.drawText(s1,
                                    textRight + 28,
                                    (int) (bmHeightResize * 0.75) + 50, paint);
                        } else {
                            // Without an address only "Location not found" is visible, at size 8
                            // with baseline 262 + 70 = 332. The empty strings draw nothing, and
                            // the sizes are swapped relative to the address branch.
                            txtSize = (int) (bmHeightResize * 0.03);
                            altTextSize = (int) (bmHeightResize * 0.025);
                            textRight = (int) (bmWidthResize - bmWidthResize * 0.095);
                            paint.setColor(Color.WHITE);

                            paint.setTextAlign(Paint.Align.RIGHT);
                            paint.setTextSize(txtSize);
                            canvas.drawText("",
                                    textRight + 28,
                                    (int) (bmHeightResize * 0.82) + 70, paint);
                            paint.setTextSize(altTextSize);
                            canvas.drawText("Location not found",
                                    textRight + 28,
                                    (int) (bmHeightResize * 0.78) + 70, paint);
                            paint.setTextSize(altTextSize);
                            canvas.drawText("",
                                    textRight + 28,
                                    (int) (bmHeightResize * 0.75) + 70, paint);
                        }
                        paint.setTextAlign(Paint.Align.RIGHT);
                        paint.setTextSize((int) (bmHeightResize * 0.025));
                        paint.setColor(Color.WHITE);
                        // Employee lines are right-aligned at x = 407 - 24 - 25 = 358, at size 8.
                        // For height 337 the baselines are 268, 276, 284 and 293, each computed in
                        // double arithmetic before truncation: 294 - 85.935 + 60 = 268.065 gives
                        // 268.
                        canvas.drawText(Branch.EmpID,
                                textRight - infoMargin - 25,
                                (int) (bmHeightResize - infoOffset - bmHeightResize * 0.255 + 60), paint);

                        canvas.drawText(session.EmpName, textRight - infoMargin - 25,
                                (int) (bmHeightResize - infoOffset - bmHeightResize * 0.23 + 60), paint);

                        canvas.drawText(session.EmpPosition, textRight - infoMargin - 25,
                                (int) (bmHeightResize - infoOffset - bmHeightResize * 0.205 + 60), paint);

                        canvas.drawText(session.EmpPhone, textRight - infoMargin - 25,
                                (int) (bmHeightResize - infoOffset - bmHeightResize * 0.18 + 60), paint);

                        paint.setTextAlign(Paint.Align.RIGHT);
                        paint.setTextSize((int) (bmHeightResize * 0.025));
                        paint.setColor(Color.WHITE);

                        // Coordinates are printed with six decimals, so no fix shows
                        // "GPS:0.000000, 0.000000". For 450x337 the line ends at x 438 with
                        // baseline y 18.
                        String gpsTxt = String.format("GPS:%.6f, %.6f", latitude, longitude);
                        canvas.drawText(gpsTxt,
                                (int) (bmWidthResize * 0.975), (int) (bmHeightResize * 0.055), paint);

                        paint.setTextAlign(Paint.Align.RIGHT);
                        paint.setTextSize((int) (bmHeightResize * 0.06));
                        paint.setColor(Color.WHITE);
                        // An empty session date or time is filled from the Branch server values
                        // before drawing. The time is drawn at size 20 with baseline 37, and the
                        // date at size 13 with baseline 51.
                        if (session.gps_Date == "") {
                            session.gps_Date = Branch.Server_Date;
                        }
                        if (session.gps_Time == "") {
                            session.gps_Time = Branch.Server_Time;
                        }
                        canvas.drawText(session.gps_Time, (int) (bmWidthResize * 0.98), (int) (bmHeightResize * 0.11), paint);

                        paint.setTextAlign(Paint.Align.RIGHT);
                        paint.setTextSize((int) (bmHeightResize * 0.04));
                        paint.setColor(Color.WHITE);
                        canvas.drawText(session.gps_Date, (int) (bmWidthResize * 0.975), (int) (bmHeightResize * 0.154), paint);

                        String Ver = Branch.CurrentVersion;
                        // The comment block is drawn only when TextInfo is non-empty. Each image
                        // tap refills it, and it is emptied here so one comment is stamped once.
                        // Text size is 20 for landscape; for a rotated 337x450 bitmap it is
                        // (int)25.65 = 25.
                        if (TextInfo.length() > 0) {
                            paint.setTextAlign(Paint.Align.LEFT);
                            if (bmWidthResize > bmHeightResize) {
                                paint.setTextSize((int) (bmHeightResize * 0.06));
                            } else {
                                paint.setTextSize((int) (bmHeightResize * 0.057));
                            }
                            paint.setColor(Color.WHITE);
                            TextRect textRect = new TextRect(paint);
                            // The comment and non-empty reference IDs are wrapped to half the
                            // bitmap width, 225 for landscape, with at most 400 passed as the
                            // height limit. The returned height ht lifts the block so it sits
                            // above y = (int)(0.83 * height), which is 279 for 337.
                            int ht = textRect.prepare(TextInfo + " " + ((RefID1.equals("")) ? "" : RefID1) + " " + ((RefID2.equals("")) ? "" : RefID2), (int) (bmWidthResize * 0.5), 400);
                            textRect.draw(canvas, 20, ((int) (bmHeightResize * 0.83)) - ht);
                            TextInfoPre = TextInfo;
                            TextInfo = "";
                        }

                        paint.setTextAlign(Paint.Align.LEFT);
                        tf = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
                        paint.setTypeface(tf);

                        // Italic watermark with the version at the top left: size 23, x 9,
                        // baseline 26 for 450x337.
                        paint.setTextSize((int) (bmHeightResize * 0.07));
                        paint.setColor(0x88FFFFFF);
                        canvas.drawText("WMS. " + Ver, (int) (bmWidthResize * 0.02), (int) (bmHeightResize * 0.08), paint);

                        // Border stroke width is (int)(337 * 0.025) = 8. Android centres strokes
                        // on the rectangle edge, so about half of it falls inside the bitmap.
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth((int) (bmHeight * 0.025));
                        paint.setColor(Color.WHITE);
                        canvas.drawRect(0, 0, bmWidth, bmHeight, paint);

                        //Save Image----->
                        try {
                            // The file name depends only on session.weight_no, so for a given
                            // weight number each capture writes the same path at JPEG quality 50.
                            Calendar cal = Calendar.getInstance();
                            bitmap1.compress(Bitmap.CompressFormat.JPEG, 50,
                                    new FileOutputStream(new File(
                                            "/sdcard/I am here/" + session.weight_no + ".jpg")));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        // Handing the bitmap over through this field is what lets onPostExecute
                        // and the clear buttons see it.
                        mBitmap1 = bitmap1;
                    }
                }
            } catch (IOException e) {

                // An IOException, for example when the content Uri cannot be opened, cancels the
                // task, so onPostExecute is not called for this run.
                cancel(true);
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Dialog.dismiss();
            if (mBitmap1 != null) {
                // CamID "1" or "2" chooses the view and session slot; any other value, such as ""
                // after a clear, leaves both slots untouched.
                if (CamID == "1") {
                    imageView1.setImageBitmap(mBitmap1);
                    session.ReceivePhoto1 = mBitmap1;
                } else if (CamID == "2") {
                    imageView2.setImageBitmap(mBitmap1);
                    session.ReceivePhoto2 = mBitmap1;
                }
            }
        }

    }

    /**
     * Maps EXIF orientation values 2 to 8 to a flip and/or rotation matrix; 1 or any unlisted
     * value returns the input unchanged. For 6 the picture is rotated 90 degrees, turning 450x337
     * into 337x450. When a new bitmap is made the input is recycled; if memory runs out or reading
     * fails, the input is returned as is.
     */
    public static Bitmap rotateBitmap(String src, Bitmap bitmap) {
        try {
            int orientation = getExifOrientation(src);

            if (orientation == 1) {
                return bitmap;
            }

            Matrix matrix = new Matrix();
            switch (orientation) {
                case 2:
                    matrix.setScale(-1, 1);
                    break;
                case 3:
                    matrix.setRotate(180);
                    break;
                case 4:
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    break;
                case 5:
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case 6:
                    matrix.setRotate(90);
                    break;
                case 7:
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                case 8:
                    matrix.setRotate(-90);
                    break;
                default:
                    return bitmap;
            }

            try {
                Bitmap oriented = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                return oriented;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return bitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * Loads ExifInterface by reflection and reads TAG_ORIENTATION from the file at src with
     * default 1. Every reflection failure is only logged, leaving the result at 1, and on
     * platforms below ECLAIR the result is always 1.
     */
    private static int getExifOrientation(String src) throws IOException {
        int orientation = 1;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                Class<?> exifClass = Class.forName("android.media.ExifInterface");
                Constructor<?> exifConstructor = exifClass.getConstructor(new Class[]{String.class});
                Object exifInstance = exifConstructor.newInstance(new Object[]{src});
                Method getAttributeInt = exifClass.getMethod("getAttributeInt", new Class[]{String.class, Integer.TYPE});
                Field tagOrientationField = exifClass.getField("TAG_ORIENTATION");
                String tagOrientation = (String) tagOrientationField.get(null);
                orientation = ((Integer) getAttributeInt.invoke(exifInstance, new Object[]{tagOrientation, Integer.valueOf(1)})).intValue();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return orientation;
    }

    //GPS******************************************************************************************************************

    public void GetGpsAndAddress() {
        // When GPSService reports no location, a message is shown, IsAddressUpdate becomes false
        // and the method returns, leaving latitude and longitude at their previous values.
        // Otherwise the coordinates and address are copied and the flag is set true.
        GPSService gpsService = new GPSService(this);
        gpsService.getLocation();

        //Get if the address was found
        if (!gpsService.isLocationAvailable) {
            Toast.makeText(this, "Your location is not available, please try again.", Toast.LENGTH_SHORT).show();
            IsAddressUpdate = false;
            return;
        }
        latitude = gpsService.getLatitude();
        longitude = gpsService.getLongitude();

        //Get address service
        address = gpsService.getLocationAddress();
        IsAddressUpdate = true;
        gpsService.closeGPS();
    }

    ///****************OnReceiver*************************************************************************************************
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Parses the first object of the JSON array in the "data" extra into session employee
            // fields and empPhoto. Any parse or decode exception is logged and shown as a toast,
            // leaving fields set before the failure in place.
            if (intent.getAction().equals("GetEmployeeData")) {
                // No progress dialog is shown for this request on this screen.
                if (pdImage != null) {
                    pdImage.dismiss();
                }
                try {
                    JSONArray jArray = new JSONArray(intent.getStringExtra("data"));
                    JSONObject json_data = jArray.getJSONObject(0);
                    img_str = json_data.getString("PersonImageMB");
                    session.EmpName = json_data.getString("nameEN");
                    session.EmpPosition = json_data.getString("position");
                    session.EmpPhone = json_data.getString("company");
                    session.EmpDepartment = json_data.getString("department");
                    session.EmpCompany = json_data.getString("company");
                    //Convert to Base64 to BMP
                    byte[] decodedString = Base64.decode(img_str, Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    if (img_str.equals("null")) {
                        Toast.makeText(receive_2.this, "nodate", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(receive_2.this, "photo", Toast.LENGTH_SHORT);
                        empPhoto = decodedByte;
                    }
                    Toast.makeText(receive_2.this, "data : " + img_str, Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    Log.d("ReadRdaJSONFeedTask", (ex.getLocalizedMessage() == null) ? "" : ex.getLocalizedMessage());
                    Toast.makeText(receive_2.this, "Error : " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else if (intent.getAction().equals("Time")) {

                try {
                    JSONArray jArray = new JSONArray(intent.getStringExtra("data"));
                    Branch.Server_Date = jArray.getJSONObject(0).getString("DateNow");
                    Branch.Server_Time = jArray.getJSONObject(0).getString("TimeNow");
                    session.gps_Time = Branch.Server_Time;
                    session.gps_Date = Branch.Server_Date;
                } catch (JSONException e) {
                    Toast.makeText(receive_2.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        }
    }

}
