/*
 * Lets the user enter a comment and take two photos with the camera app, then stamps each photo
 * and places it in one of two slots held in session.ReceivePhoto1 and session.ReceivePhoto2. A tap
 * on an image view inserts a MediaStore entry and starts the camera with request code 1111 or
 * 2222. onActivityResult sets CamID, looks up the image id and file path with
 * convertImageUriToFile, and starts LoadImagesFromSDCard. That task scales, rotates and draws on
 * the photo off the UI thread, saves it as a JPEG and hands it back through mBitmap1. Server time
 * arrives through MyReceiver after TimeServer starts a service; location is read once in onCreate.
 */
package com.dravonex.app.wms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.app.wms.R;

import java.io.File;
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

public class receive_2_1 extends Activity implements  OnClickListener{

	EditText txt_comment;
	/**
	 * Texts from string resources, loaded once in onCreate; the TypeName texts become the header
	 * and msgInputComment is the prompt shown when the comment is empty.
	 */
	String msgInputComment,TypeNameChip,TypeNameLog,TypeNameChe,TypeNameFuel,TypeNameOther;
	Bitmap empPhoto = null;
	Bitmap mBitmap1;
	/**
	 * The MediaStore entry created just before the camera is launched; onActivityResult reads it
	 * back, and each new launch replaces it.
	 */
	Uri imageUri = null;
	/**
	 * Either "1" or "2" after a successful capture, and "" after any button other than back;
	 * onPostExecute uses it to choose the slot for the stamped photo.
	 */
	String CamID;
	/**
	 * Set to this in onCreate and passed to convertImageUriToFile as the activity whose content
	 * resolver runs the query.
	 */
	receive_2_1 CameraActivity=null;

	TextView TypeName;
	String TypeName2;

	/**
	 * TextInfo holds the comment for the next stamp; the task draws it once, copies it to
	 * TextInfoPre and clears it. RefID1 and RefID2 are appended to it on the photo.
	 */
	String TextInfoPre="";
	String TextInfo="";
	String RefID1 ="" ;
	String RefID2 ="";

	private LocationManager locManager;
	private boolean gps_enabled;
	private ImageView imageView1;
	private ImageView imageView2;
	/**
	 * Request code for the gallery branch of onActivityResult, which fills slot 1 without
	 * stamping.
	 */
	private static int LOAD_IMAGE_RESULTS = 2;
	Button bnt_back,bt_clear1,bt_clear2,bnt_next;
	/**
	 * Stay 0.0 when no location was found, and are then stamped as "GPS:0.000000, 0.000000";
	 * IsAddressUpdate chooses between the session address lines and "Location not found".
	 */
	double latitude=0.0;
	double longitude=0.0;
	boolean IsAddressUpdate=false;
	String address="";
	String employeeID ="";
	String gProductType,gProductID;
	String img_str ="";
	MyReceiver myReceiverObj;

	/**
	 * Wires the views and buttons, sets the header from Branch.ReceiveType, takes one location
	 * reading, requests the server time and registers the receiver before any photo can be
	 * stamped.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_2_1);
		TypeName =  (TextView)findViewById(R.id.branch_name);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView1.setOnClickListener(this);

		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView2.setOnClickListener(this);
		txt_comment =(EditText)findViewById(R.id.txt_comment);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		bt_clear1 =(Button)findViewById(R.id.bnt_clear1);
		bt_clear2 =(Button)findViewById(R.id.bnt_clear2);
		bt_clear1.setOnClickListener(this);
		bt_clear2.setOnClickListener(this);
		bnt_back = (Button)findViewById(R.id.bnt_back2);
		bnt_back.setOnClickListener(this);
		bnt_next = (Button)findViewById(R.id.bnt_next);
		bnt_next.setOnClickListener(this);
		msgInputComment =getResources().getString(R.string.msgInputComment);
		TypeNameChip =getResources().getString(R.string.TypeNameChip);
		TypeNameLog =getResources().getString(R.string.TypeNameLog);
		TypeNameChe =getResources().getString(R.string.TypeNameChe);
		TypeNameFuel =getResources().getString(R.string.TypeNameFuel);
		TypeNameOther =getResources().getString(R.string.TypeNameOther);
		// Maps the receive type to the header text and a type code: Chip gives "CHIP", Log gives
		// "WOOD" and Che gives "CHE"; Fuel and any other value leave the code empty.
		if(Branch.ReceiveType == "Chip" ){
			TypeName.setText(TypeNameChip);
			TypeName2 ="CHIP";
		}else if(Branch.ReceiveType == "Log"){
			TypeName2="WOOD";
			TypeName.setText(TypeNameLog);
		}else if(Branch.ReceiveType == "Che"){
			TypeName2="CHE";
			TypeName.setText(TypeNameChe);
		}else if(Branch.ReceiveType == "Fuel"){
			TypeName2="";
			TypeName.setText(TypeNameFuel);
		}else {
			TypeName.setText(TypeNameOther);
			TypeName2="";
		}

		// Location is read only here, so every photo taken on this screen is stamped with the same
		// coordinates and address flag.
		GetGpsAndAddress();
		CameraActivity = this;	
		// Asks for the server time early, so session.gps_Time and session.gps_Date can be filled
		// before the first stamp is drawn.
		TimeServer();
		
		myReceiverObj = new MyReceiver() ;
		// Receivers stay registered until onDestroy, so a reply that arrives while the camera app
		// is in front is still received here.
		IntentFilter filter1 = new IntentFilter("GetEmployeeData");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter1);
		IntentFilter filter2 = new IntentFilter("Time");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj, filter2);

		// mkdir creates just this one level under external storage, and only when the folder is
		// absent.
		String photoPath = Environment.getExternalStorageDirectory()+"/I am here";
		File path = new File(photoPath);
		if (!path.exists()) {
			path.mkdir();
		}

	}






	/**
	 * Dispatches by view id: next, the two clear buttons and back manage the slots, and the two
	 * image views start a capture.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bnt_next:
			// Clearing CamID means a stamping task that finishes after this click puts its bitmap
			// into neither slot.
			CamID="";
			// The last stamped bitmap is kept while a slot still holds and shows it.
			if(mBitmap1 != null && mBitmap1 != session.ReceivePhoto1 && mBitmap1 != session.ReceivePhoto2){
				mBitmap1.recycle();
			}
			// Shows the prompt unless both session slots hold a photo.
			if(!(session.ReceivePhoto1 != null && session.ReceivePhoto2 != null )){
				Toast.makeText(this, "Please Take Picture ", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bnt_clear1:
			CamID="";
			// The last stamped bitmap is kept while a slot still holds and shows it.
			if(mBitmap1 != null && mBitmap1 != session.ReceivePhoto1 && mBitmap1 != session.ReceivePhoto2){
				mBitmap1.recycle();
			}
			if(session.ReceivePhoto1 != null){
				session.ReceivePhoto1=null;
			}
			// The slot reference is dropped without recycling, because the view may still be
			// drawing that bitmap until it is cleared here.
			imageView1.setImageBitmap(null);
			break;
		case R.id.bnt_clear2:
			CamID="";
			// The last stamped bitmap is kept while a slot still holds and shows it.
			if(mBitmap1 != null && mBitmap1 != session.ReceivePhoto1 && mBitmap1 != session.ReceivePhoto2){
				mBitmap1.recycle();
			}
			if(session.ReceivePhoto2 != null){
				session.ReceivePhoto2=null;
			}
			imageView2.setImageBitmap(null);
			break;
		// Back releases everything: the last stamped bitmap is recycled, both slots are emptied,
		// and the activity finishes.
		case R.id.bnt_back2:
			if(mBitmap1 != null){
				mBitmap1.recycle();
			}
			
			if(session.ReceivePhoto1 != null){
				session.ReceivePhoto1=null;
			}
			if(session.ReceivePhoto2 != null){
				session.ReceivePhoto2=null;
			}
			finish();
			break;
		case R.id.imageView1:
			// A comment is required before the first photo
			if (txt_comment.getText().toString().equals("") ){
				Toast.makeText(this, msgInputComment, Toast.LENGTH_SHORT).show();
			}else{
				// Branch "501" uses the truck number as the reference; every other branch uses the
				// weight number. Either one is appended to the stamped comment.
				if(Branch.BranchID == "501" ){
					RefID1 = session.truck_no;
				}else{
					RefID1 = session.weight_no;
				}			
				// The comment is kept in session and copied into TextInfo, which the task draws on
				// this photo only.
				session.comment=txt_comment.getText().toString();
				TextInfo = session.comment;

				// A new time request for each shot; the stamp uses whatever session.gps_Time holds
				// when the task runs, because the reply comes back asynchronously.
				TimeServer();

				// Define the file-name to save photo taken by Camera activity
				String fileName = "Camera_Example.jpg";
				// The inserted content Uri is what the camera writes into and what
				// convertImageUriToFile queries later for the id and path.
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE,    fileName);     	
				values.put(MediaStore.Images.Media.DESCRIPTION,"Image capture by camera");
				// Create a MediaStore entry for the photo
				imageUri = getContentResolver().insert(   MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				// Intent to open the camera app
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera app writes the photo to this Uri
				intent.putExtra( MediaStore.EXTRA_OUTPUT, imageUri);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				// Launch the Camera app to take your photo
				startActivityForResult(intent, 1111);
			}
			break;
		// Unlike the first image view, this needs no comment; an empty comment leaves TextInfo
		// empty, so no comment block is drawn on the second photo.
		case R.id.imageView2:
			if(Branch.BranchID == "501" ){
				RefID1 = session.truck_no;
			}else{
				RefID1 = session.weight_no;
			}			
			session.comment=txt_comment.getText().toString();
			TextInfo = session.comment;

			TimeServer();

			String fileName = "Camera_Example.jpg";
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE,    fileName);     	
			values.put(MediaStore.Images.Media.DESCRIPTION,"Image capture by camera");
			// Create a MediaStore entry for the photo
			imageUri = getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// Intent to open the camera app
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera app writes the photo to this Uri
			intent.putExtra( MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			// Launch the Camera app to take your photo
			startActivityForResult(intent, 2222);
			break;
		}

	}

	

	/**
	 * Request code 1111 fills slot 1 and 2222 fills slot 2, both through the stamping task;
	 * LOAD_IMAGE_RESULTS loads a picked gallery file straight into slot 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1111 ) {
			// Returned is from CAMERA
			if (resultCode == RESULT_OK) {
				// CamID must be set before the task starts, because onPostExecute reads it to
				// choose the slot.
				CamID="1";

				// Get the id of the captured image
				String fileid = convertImageUriToFile(imageUri, CameraActivity);

				// The id string is appended to the Images content Uri in doInBackground; it is "0"
				// when the lookup found no row.
				new LoadImagesFromSDCard().execute(""+fileid);

			} else if (resultCode == RESULT_CANCELED) {
				// User cancelled the image capture
				Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();

			} else {
				// Image capture failed, advise user
				Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
			}
		}else if (requestCode == 2222 ) {

			if (resultCode == Activity.RESULT_OK) {
				CamID="2";
				// Get the id of the captured image
				String fileid = convertImageUriToFile(imageUri, CameraActivity);
				new LoadImagesFromSDCard().execute(""+fileid);

			}else if (resultCode == RESULT_CANCELED) {
				// User cancelled the image capture
				Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();

			} else {
				// Image capture failed, advise user
				Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == LOAD_IMAGE_RESULTS ) {
			// The picked file is decoded twice, so the session slot and the view hold separate
			// bitmaps.
			if (resultCode == RESULT_OK && null != data) {

				Toast.makeText(this, "Picture Load", Toast.LENGTH_SHORT).show();
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				// Display the Photo on an Imageview---------------------------------
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				
				session.ReceivePhoto1 = BitmapFactory.decodeFile(picturePath);
				imageView1.setImageBitmap(BitmapFactory.decodeFile(picturePath));
			  
				cursor.close();


			}
		} 
	}
	/**
	 * Static, so it is shared by all instances: it is set by convertImageUriToFile and read by the
	 * task to find the EXIF orientation. When the query finds no row, it keeps the previous path.
	 */
	private static String PathImg;
	/**
	 * Queries the capture Uri and returns the image's _ID as a string, or "0" when the cursor is
	 * empty. As a side effect it stores the file path in PathImg, and the cursor is closed in
	 * finally even if a column lookup throws.
	 */
	public static String convertImageUriToFile ( Uri imageUri, Activity activity )  {

		Cursor cursor = null;
		int imageID = 0;

		try {

			/*********** Which columns values want to get *******/
			String [] proj={
					MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID,
					MediaStore.Images.Thumbnails._ID,
					MediaStore.Images.ImageColumns.ORIENTATION
			};

			cursor = activity.getContentResolver().query(
					imageUri, //  Get data for specific image URI
					proj,     //  Which columns to return
					null,     //  WHERE clause; which rows to return (all rows)
					null,     //  WHERE clause selection arguments (none)
					null      //  Order-by clause (default)
					);

			//  Get Query Data

			int columnIndex =cursor.getColumnIndexOrThrow(proj[1]);
			// Images.Media._ID and Thumbnails._ID both name the "_id" column, so this index equals
			// columnIndex.
			int columnIndexThumb =cursor.getColumnIndexOrThrow(proj[2]);
			int file_ColumnIndex =cursor.getColumnIndexOrThrow(proj[0]);

			if (cursor.getCount() == 0) {
				// No image found for this Uri
			}else
			{
				int thumbID = 0;
				if (cursor.moveToFirst()) {

					/**************** Captured image details ************/

					/*****  Used to show image on view in LoadImagesFromSDCard class ******/
					imageID     = cursor.getInt(columnIndex);

					thumbID     = cursor.getInt(columnIndexThumb);

					String Path = cursor.getString(file_ColumnIndex);
					PathImg = Path;

				}
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ""+imageID;
	}
	/**
	 * Runs the stamping in doInBackground and passes its result through the mBitmap1 field instead
	 * of the return value; onPostExecute then shows it on the UI thread.
	 */
	public class LoadImagesFromSDCard extends AsyncTask<String, Void, Void>
	{

		private ProgressDialog Dialog = new ProgressDialog(receive_2_1.this);

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Void doInBackground(String... urls)
		{
			try
			{
				// Rebuilds the content Uri from the id; for example, id 57 gives the external
				// Images Uri ending in "/57".
				Uri imageUri1 = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + urls[0]);  
				Bitmap photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri1));  

				if(photo == null){ // Not a decodable image

					return null;  
				}  else { // Scale to a fixed size and apply the EXIF orientation
					// Every photo is forced to 450 by 437 whatever its aspect ratio, so all the
					// layout fractions below work on these sizes. EXIF orientation 6 or 8 then
					// swaps it to 437 wide by 450 tall.
					Bitmap bMapScaled = Bitmap.createScaledBitmap(photo, 450,437, true);
					// rotateBitmap recycles bMapScaled whenever it returns a new bitmap, so only
					// the full-size decode is recycled here.
					Bitmap rotated = rotateBitmap(PathImg,bMapScaled);
					photo.recycle();
					photo = rotated;
				}

				if ( photo == null ) {
					return null;
				}
				// Create an Canvas object for drawing on item Bitmap 
				Canvas c = new Canvas(photo);

				// Height is read into two variables; both hold the same value and both drive the
				// sizes below.
				final int bmpHeight = photo.getHeight();
				final int canvasWidth = photo.getWidth();
				final int canvasHeight = photo.getHeight();
				// Both offsets come from the height. With height 437, infoOffset = (int)(0.13 *
				// 437) = 56 and infoMargin = (int)(0.56 * 56) = 31.
				int infoOffset = (int) (0.13 * canvasHeight) ;
				int infoMargin = (int) (0.56 *  infoOffset) ;


				// Now add the TEXT
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				// The text size of 45 and the first stroke width are replaced before anything is
				// drawn; the stroke is set again for the border.
				paint.setStyle(Paint.Style.FILL);
				paint.setStrokeWidth((int)(bmpHeight*0.01));
				paint.setColor(0x66FFFFFF);
				paint.setAntiAlias(true);
				paint.setTextSize(45);
				paint.setStrokeWidth(2);
				paint.setStyle(Paint.Style.FILL);
				// The shadow stays on the paint for all the text and for the border.
				paint.setShadowLayer(5, 3.0f, 3.0f, Color.BLACK);
				Typeface normalFont  = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
				paint.setTypeface(normalFont);

				// Right edge of the address and employee text
				final double PERC = 0.095;
				// This is the right edge for right-aligned text. With width 450, textX = (int)(450
				// - 0.095 * 450) = (int)407.25 = 407, and the address lines end at 435.
				final int textX = (int)((canvasWidth)-(PERC*canvasWidth));

				// Three lines are drawn from the bottom up. With height 437, AddressText3 is at
				// 418 in size 13, AddressText2 at 400 and AddressText1 at 387, both in size 10,
				// all right-aligned at x 435.
				if (IsAddressUpdate){
					String line0 = session.AddressText3;
					String line1 = session.AddressText2; 
					String line2 = session.AddressText1;
					// Each address baseline is a fraction of the height plus a fixed 60. With
					// height 437, the line2Y value works out as (int)(358.34 + 60) = 418.
					int line2Y = (int)((0.82 * canvasHeight)+60);
					int line1Y = (int)((0.78 * canvasHeight)+60);
					int line0Y = (int)((0.75 * canvasHeight)+60);
					final float smallSize  = (int)(canvasHeight*0.025);
					final float bigSize  = (int)(canvasHeight*0.03);
					paint.setColor(Color.WHITE);
					paint.setTextAlign(Align.RIGHT);
					paint.setTextSize(bigSize);                    
					c.drawText(line0, textX+28, line2Y, paint);
					paint.setTextSize(smallSize);                    
					c.drawText(line1, textX+28, line1Y, paint);
					paint.setTextSize(smallSize);                    
					c.drawText(line2, textX+28, line0Y, paint);
				}else{
					// With no address, only the middle baseline, 400 at height 437, carries text.
					String line0 = "";
					String line1 = "Location not found";     
					String line2 = "";
					int line2Y = (int)((0.82 * canvasHeight)+60);
					int line1Y = (int)((0.78 * canvasHeight)+60);
					int line0Y = (int)((0.75 * canvasHeight)+60);
					final float bigSize  = (int)(canvasHeight*0.03);
					final float smallSize  = (int)(canvasHeight*0.025);

					paint.setColor(Color.WHITE);
					paint.setTextAlign(Align.RIGHT);
					paint.setTextSize(bigSize);                    
					c.drawText(line0, textX+28, line2Y, paint);
					paint.setTextSize(smallSize);                    
					c.drawText(line1, textX+28, line1Y, paint);
					paint.setTextSize(smallSize);     
					c.drawText(line2, textX+28, line0Y, paint); 

				}

				paint.setTextAlign(Align.RIGHT);
				// With height 437, imgS is (int)10.925 = 10 and textSize is (int)26.22 = 26.
				int imgS       =(int)(canvasHeight*0.025);
				int textSize=(int)(canvasHeight*0.06);

				// Employee details, stacked above the address lines; with height 437 the baselines
				// are 329 to 362.
				int empTextX = textX - infoMargin - 25;
				int empTextY = canvasHeight - infoOffset;
				paint.setTextAlign(Align.RIGHT);
				paint.setTextSize(imgS);
				paint.setColor(Color.WHITE);
				c.drawText(session.EmpId, empTextX, (int)(empTextY-(0.255*canvasHeight)+60), paint);
				c.drawText(session.EmpName, empTextX, (int)(empTextY-(0.23*canvasHeight)+60), paint);
				c.drawText(session.EmpPosition, empTextX, (int)(empTextY-(0.205*canvasHeight)+60), paint);
				c.drawText(session.EmpPhone, empTextX, (int)(empTextY-(0.18*canvasHeight)+60), paint);

				paint.setTextAlign(Align.RIGHT);
				paint.setTextSize((int)(canvasHeight*0.025));
				paint.setColor(Color.WHITE);
				// At 450 by 437 the coordinates are drawn size 10 at (438, 24), the time size 26
				// at (441, 48) and the date size 17 at (438, 67).
				String LocText = String.format("GPS:%.6f, %.6f",latitude, longitude);
				c.drawText(LocText, (int)(canvasWidth*0.975), (int)(canvasHeight*0.055), paint);
				paint.setTextAlign(Align.RIGHT);
				paint.setTextSize((int)(canvasHeight*0.06));
				paint.setColor(Color.WHITE);
				String currentTime = session.gps_Time;
				c.drawText(currentTime,(int)(canvasWidth*0.98),(int)(canvasHeight*0.11), paint);
				paint.setTextAlign(Align.RIGHT);
				paint.setTextSize((int)(canvasHeight*0.04));
				paint.setColor(Color.WHITE);
				String currentDate = session.gps_Date;
				c.drawText(currentDate,(int)(canvasWidth*0.975),(int)(canvasHeight*0.154), paint);
				
				// Now add the TEXT moved to the left
				// ----------------
				String AppVer = "--"; 
				try{ 
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0); 
					AppVer = pInfo.versionName;
				}catch(PackageManager.NameNotFoundException nnfe){
				}

				// Write a message on the canvas
				if (TextInfo.length()>0 ){
					paint.setTextAlign(Align.LEFT);
					if(canvasWidth>canvasHeight){
						paint.setTextSize(textSize);
					}else{
						paint.setTextSize((int)(canvasHeight*0.057));
					}
					paint.setColor(Color.WHITE);
					TextRect textRect = new TextRect(paint);
					int infoTextMaxWidth  = (int)(canvasWidth*0.5);
					int infoTextMaxHeight = 400;
					// The text is the comment, a space, RefID1, a space and RefID2; for example,
					// comment "ok" with RefID1 "T12" gives "ok T12 ". Wrapping is limited to half
					// the width, 225 at width 450, and to 400 in height.
					int textHeight = textRect.prepare(TextInfo +" "+ (!RefID1.equals("") ? RefID1 :"") +" "+ (!RefID2.equals("") ? RefID2 :""),infoTextMaxWidth,infoTextMaxHeight );
					int startX        = 20;
					// The block starts at 0.83 of the height minus the value prepare returned;
					// with height 437 that is 362 minus that value.
					int startY        = (int)((canvasHeight*0.83)-textHeight);
					textRect.draw(c, startX, startY);
					// Clearing TextInfo means a later photo gets a comment block only if a click
					// sets TextInfo again.
					TextInfoPre=TextInfo;
					TextInfo="";
				}

				paint.setTextAlign(Align.LEFT);
				Typeface font  = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
				paint.setTypeface(font);
				paint.setTextSize((int)(canvasHeight*0.07));
				// The watermark is translucent italic text, size 30 at (9, 34) for 450 by 437. The
				// border stroke is 10 wide and centred on the image edges, so about 5 pixels of it
				// fall inside.
				paint.setColor(0x88FFFFFF);
				String watermark = "WMS. "+AppVer;
				c.drawText(watermark,(int)(canvasWidth*0.02),(int)(canvasHeight*0.08),paint );
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth((int)(bmpHeight*0.025));
				paint.setColor(Color.WHITE);
				c.drawRect(0, 0, canvasWidth, canvasHeight, paint);

				// Put the photo on a memory stick
				try {

					// The name uses only the seconds field, 0 to 59, so a photo saved in the same
					// second of a later minute replaces the file.
					Calendar calendar = Calendar.getInstance();

					photo.compress(CompressFormat.JPEG, 70,  
							new FileOutputStream(new File('/'+ "sdcard"+'/'+"receive"+calendar.getTime().getSeconds()+".jpg"))); 
				} catch (FileNotFoundException e) { 
					e.printStackTrace(); 
				} 

				// mBitmap1 holds the latest stamped photo. It is the hand-off to onPostExecute and
				// the bitmap that the button handlers recycle once no slot holds it.
				mBitmap1 = photo;
				return null;



			}
			catch(IOException e)
			{
				// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so neither
				// slot is updated.
				cancel(true);
				return null;
			}   
		}  
		@Override
		protected void onPostExecute(Void unused)
		{  
			Dialog.dismiss(); 

			if (mBitmap1 != null){
				if(CamID== "1"){
					imageView1.setImageBitmap(mBitmap1);
					session.ReceivePhoto1=mBitmap1;
				} else if(CamID== "2"){
					imageView2.setImageBitmap(mBitmap1);
					session.ReceivePhoto2=mBitmap1;
				}
			}
		}
	}
	/**
	 * Applies the EXIF orientation to a bitmap: 1 and unknown values return the input, and 2 to 8
	 * mirror and/or rotate it (6 is 90 degrees clockwise, 8 is 90 counter-clockwise). A new bitmap
	 * replaces and recycles the input; on OutOfMemoryError or IOException the input comes back
	 * unchanged.
	 */
	public static Bitmap rotateBitmap(String photoPath, Bitmap bitmap) {
		try {
			int orientation = getExifOrientation(photoPath);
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
		}
		return bitmap;
	}

	/**
	 * Defaults to 1 (normal), so any reflection failure leaves the photo unrotated.
	 */
	private static int getExifOrientation(String filepath) throws IOException {
		// Stays 1 when the API level is below ECLAIR, so older devices are never rotated.
		int orientation = 1;

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
				// ExifInterface is loaded by reflection
				Class<?> exifClass = Class
						.forName("android.media.ExifInterface");
				Constructor<?> exifConstructor = exifClass
						.getConstructor(new Class[] { String.class });
				Object exifInstance = exifConstructor
						.newInstance(new Object[] { filepath });
				Method getAttributeInt = exifClass.getMethod("getAttributeInt",
						new Class[] { String.class, Integer.TYPE });
				Field tagOrientationField = exifClass
						.getField("TAG_ORIENTATION");
				String tagOrientation = (String) tagOrientationField
						.get(null);
				// The 1 passed here is the value getAttributeInt returns when the file has no
				// orientation tag.
				orientation = ((Integer) getAttributeInt.invoke(exifInstance, new Object[] {
						tagOrientation, Integer.valueOf(1) })).intValue();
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
	/**
	 * Takes one reading from GPSService. On success it stores the coordinates and address and sets
	 * IsAddressUpdate; when no location is available it shows a toast and leaves the flag false.
	 */
	public void GetGpsAndAddress() {
		GPSService mGPSService = new GPSService(this);
		mGPSService.getLocation();

		if (mGPSService.isLocationAvailable == false) {
			Toast.makeText(this, "Your location is not available, please try again.", Toast.LENGTH_SHORT).show();
			IsAddressUpdate=false;
			return;
		} else {
			// Getting location co-ordinates
			latitude = mGPSService.getLatitude();
			longitude = mGPSService.getLongitude();
			address = mGPSService.getLocationAddress();

			IsAddressUpdate=true;
		}

		mGPSService.closeGPS();
	}
	/**
	 * Starts WebServiceReturn with the time URL and the returnCode "Time", which is also the
	 * action MyReceiver was registered for in onCreate.
	 */
	public void TimeServer() {
		Intent intent;
		intent = new Intent(this, WebServiceReturn.class);
		String url = "https://wms-host.example/WS2/api/General/GetTime";
		String returnG ="Time";
		intent.putExtra("url", url);
		intent.putExtra("returnCode",returnG);
		startService(intent);
	}
	
	@Override
	protected void onDestroy(){
		// One call is enough, because both filters were registered with the same receiver object.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiverObj);
		super.onDestroy();
	}


	/**
	 * Handles two local broadcast actions: employee data fills the session's employee fields, and
	 * time replies fill the server and stamp date and time.
	 */
	private class MyReceiver extends BroadcastReceiver {    

		@Override
		public void onReceive(Context context, Intent intent) {


			if (intent.getAction().equals("GetEmployeeData")) { 

				try{
					// Expects a JSON array in the "data" extra and reads only its first object. A
					// missing key throws, and the catch below reports it; fields set before the
					// missing key keep their new values.
					JSONArray data =  new JSONArray(intent.getStringExtra("data"));
					data.getJSONObject(0);
					session.EmpName = data.getJSONObject(0).getString("nameEN");
					session.EmpPosition = data.getJSONObject(0).getString("position");
					session.EmpPhone = data.getJSONObject(0).getString("company");
					session.EmpDepartment = data.getJSONObject(0).getString("department");
					session.EmpCompany = data.getJSONObject(0).getString("company");


					byte[] decodedByte = Base64.decode(img_str, Base64.DEFAULT); 
					final Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
					if(img_str.equals("null")){
						Toast.makeText(receive_2_1.this, "nodate", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(receive_2_1.this, "photo", Toast.LENGTH_SHORT);
						empPhoto=decodedBitmap;
					}


					Toast.makeText(receive_2_1.this, "data : "+img_str, Toast.LENGTH_LONG).show();


				}catch (Exception e) {

					// Log.d rejects a null message, so a null message is replaced with an empty
					// string.
					Log.d("ReadRdaJSONFeedTask", e.getLocalizedMessage() == null ? "" : e.getLocalizedMessage());
					Toast.makeText(receive_2_1.this, "Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
				}

			}else if (intent.getAction().equals("Time")) { 

				try{
					// The first object's DateNow and TimeNow go into Branch and into
					// session.gps_Date and session.gps_Time, which the stamping task draws on the
					// photo.
					JSONArray data =  new JSONArray(intent.getStringExtra("data"));
					Branch.Server_Date =data.getJSONObject(0).getString("DateNow");
					Branch.Server_Time =data.getJSONObject(0).getString("TimeNow");
					session.gps_Time = Branch.Server_Time;
					session.gps_Date = Branch.Server_Date;

				}catch (JSONException e) {
					Toast.makeText(receive_2_1.this, "! Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

			}
		}


	}


}
