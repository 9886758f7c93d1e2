/*
 * Receives photos from other activities or from the gallery, fits them to a square, and shows
 * them. For one result code, it stamps the photo with GPS, address, employee and time details,
 * saves it as a JPEG and stores it in session.ReceivePhoto1. onCreate fetches a location fix once
 * into latitude, longitude and IsAddressUpdate, and onActivityResult later reads those fields
 * while stamping. rotateBitmap and getExifOrientation apply the EXIF orientation stored in an
 * image file to a bitmap before the stamp is drawn. The stamp's text positions are fractions of
 * the bitmap's width and height plus fixed pixel offsets, with separate layouts for wide and tall
 * images.
 */
package com.dravonex.app.wms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.app.wms.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class receive_chem03 extends Activity implements View.OnClickListener {
	Button btNext;
	Button btBack;
	Button btBack2;
	ImageView btImage1;
	ImageView btImage2;
	ImageView btImage3;
	static final int TIME_DIALOG_ID = 999;
	private static int LOAD_IMAGE_RESULTS = 2;

	/**
	 * Set to true by each of the three result paths whenever a new image is shown; nothing here
	 * resets it.
	 */
	boolean isPhotoChange = false;
	Uri imageUri = null;
	receive_chem03 CameraActivity = null;
	static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;
	private static final int CAMERA_REQUEST = 1888;
	/**
	 * Latest stamped and saved photo; cleared at the start of each stamping result so that null
	 * afterwards means stamping or saving failed.
	 */
	Bitmap mBitmap;
	String regisUser = null;
	String regisPass = null;
	ProgressDialog pd;
	ProgressDialog pd2;
	ProgressDialog pd3;
	EditText txtReason;
	
	String TextInfoPre = "";
	/**
	 * This initial value is replaced from txtReason before the stamp path reads it.
	 */
	String TextInfo = "5555";
	/**
	 * RefID1 and RefID2 are appended after the free text only when non-empty; while they are empty
	 * the stamped text just gets two trailing spaces.
	 */
	String RefID1 = "";
	String RefID2 = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_chem03);

		btNext = (Button) findViewById(R.id.bnt_next);
		btBack = (Button) findViewById(R.id.bnt_back);
		btBack2 = (Button) findViewById(R.id.bnt_back2);
		btImage1 = (ImageView) findViewById(R.id.imageView1);
		btImage2 = (ImageView) findViewById(R.id.imageView2);
		btImage3 = (ImageView) findViewById(R.id.imageView3);
		// imageView1 and btImage1 are bound to the same view id, so both fields update the same
		// on-screen image.
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		// Runs once per activity creation, so every photo stamped in this instance uses the
		// coordinates and address flag fetched here, not a fresh fix.
		GetGpsAndAddress();

		CameraActivity = this;

		btNext.setOnClickListener(this);

		btImage1.setOnClickListener(this);
		btImage2.setOnClickListener(this);
		btImage3.setOnClickListener(this);

		btBack.setOnClickListener(this);
		btBack2.setOnClickListener(this);

	}

	/**
	 * Handles three cases: request 1234 with result 2 (stamp and save), request 1234 with result 1
	 * (display only), and request 1344 with RESULT_OK (gallery pick).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1234) {
			if(resultCode == 2){
				mBitmap = null;
				try {
					// A null extra skips all processing, and mBitmap then stays null.
					byte[] b = data.getByteArrayExtra("returnPhoto");
					if (b != null) {
						bufferPersonImage = BitmapFactory.decodeByteArray(b, 0,
								b.length);
						// The decoded photo is cropped square, then resized to 400 by 400 with a
						// 90 degree turn before any stamping.
						bufferPersonImage = MyUtilities.squareImage(bufferPersonImage);
						bufferPersonImage = MyUtilities
								.ResizeAndRotateBitmap(
										bufferPersonImage, 400, 400,
										90, true);
						if( bufferPersonImage!= null ){
							// The 400 square is stretched to 900 by 1200, and every stamp
							// coordinate below is derived from this size or its rotated form.
							Bitmap bMapScaled = Bitmap.createScaledBitmap(bufferPersonImage,
									900, 1200, true);
							// rotateBitmap may recycle bMapScaled and return a new bitmap; only an
							// orientation that swaps the sides (5 to 8) gives a 1200 by 900 image
							// and so reaches the wide layout below.
							Bitmap stampedBitmap = rotateBitmap(PathImg, bMapScaled);
							
							
							if (stampedBitmap != null) {
								final Canvas canvas = new Canvas(stampedBitmap);
	
								int widthBm = stampedBitmap.getWidth();
								int heightBm = stampedBitmap.getHeight();
	
								// For a height of 1200, Y is 156 and X is (int)(156 * 0.56) = 87;
								// for a height of 900, Y is 117 and X is 65.
								int Y =(int)(heightBm*0.13);
	
								try {                       
									final int X =(int)(Y*0.56);
	
									Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
									paint.setStyle(Paint.Style.FILL);
	
									paint.setStrokeWidth((int)(heightBm*0.01));
									paint.setColor(0x66FFFFFF);
	
									if(stampedBitmap != null){
										paint.setColor(Color.WHITE);
									}
									
									// Draw Position text
									paint.setAntiAlias(true);
									paint.setTextSize(45);
									paint.setStrokeWidth(2);
									paint.setStyle(Paint.Style.FILL);
									// shadow
									paint.setShadowLayer(5, 3, 3, Color.BLACK);
									// text type
									paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
									// Wide images use smaller right-hand offsets than tall ones;
									// both layouts right-align all address, employee and time
									// text.
									if (widthBm > heightBm) {
										
										String strAddText3 = "";
										String strAddText2 = "";
										String strAddText1 = "";
										
										if(IsAddressUpdate)
										{
											strAddText3 = session.AddressText3;
											strAddText2 = session.AddressText2;
											strAddText1 = session.AddressText1;
											int textSizeAdress = (int)(heightBm * 0.025);
	
											//第2行 
											
											int textHeight =(int) (heightBm * 0.03);
											// For a 1200 by 900 image, textRight is 1086, so the
											// text is drawn at x 1176 on baselines 878, 842 and
											// 815, with sizes 27 and 22.
											int textRight = (int)(widthBm - (widthBm * 0.095));
											paint.setColor(Color.WHITE);
											paint.setTextAlign(Paint.Align.RIGHT);
											
											paint.setTextSize(textHeight);										
											// Right-aligned text at textRight + 90; with width 900,
											// textRight is 814 and the text ends at 904, a few
											// pixels past the right edge.
											canvas.drawText(strAddText3, textRight + 90,
													(int)(heightBm * 0.82 + 140), paint);
											paint.setTextSize(textSizeAdress);
											canvas.drawText(strAddText2, textRight + 90,
													(int)(heightBm * 0.78 + 140), paint);
											paint.setTextSize(textSizeAdress);
											canvas.drawText(strAddText1, textRight + 90,
													(int)(heightBm * 0.75 + 140), paint);
	
										}
										else
										{
											//第2行 
											
											
											int textHeight =(int) (heightBm * 0.03);
											
											int textSizeAdress = (int)(heightBm * 0.025);
											
											
											int textRight = (int)(widthBm - (widthBm * 0.095));
											paint.setColor(Color.WHITE);
											paint.setTextAlign(Paint.Align.RIGHT);
											
											paint.setTextSize(textHeight);										
											// Without an address, only the middle line reads
											// "Location not found"; the empty strings keep the
											// same three-line positions.
											canvas.drawText("", textRight + 90,
													(int)(heightBm * 0.82 + 140), paint);
	
											paint.setTextSize(textSizeAdress);
											canvas.drawText("Location not found", textRight + 90,
													(int)(heightBm * 0.78 + 140), paint);
											paint.setTextSize(textSizeAdress);
											canvas.drawText("", textRight + 90,
													(int)(heightBm * 0.75 + 140), paint);
	
	
										}
	
										//第1行 
										paint.setTextAlign(Paint.Align.RIGHT);
										paint.setTextSize((int)(heightBm * 0.025));
										paint.setColor(Color.WHITE);
										// The employee lines sit 2.5 percent of the height apart;
										// at 1200 by 900, the x is 1086 - 65 + 20 = 1041 and the
										// first baseline is (int)(900 - 117 - 229.5 + 130) = 683.
										canvas.drawText(session.EmpId, (int)(widthBm - (widthBm * 0.095))
												- X + 20,
												(int)(heightBm - Y - (heightBm * 0.255) + 130), paint);
	
	
										//第2行 
										canvas.drawText(session.EmpName, (int)(widthBm - (widthBm * 0.095))
												- X + 20,
												(int)(heightBm - Y - (heightBm * 0.23) + 130), paint);
	
										//第3行
										canvas.drawText(session.EmpPosition, (int)(widthBm - (widthBm * 0.095))
												- X + 20,
												(int)(heightBm - Y - (heightBm * 0.205) + 130), paint);
	
	
	
										//第4行
										canvas.drawText(session.EmpPhone, (int)(widthBm - (widthBm * 0.095))
												- X + 20,
												(int)(heightBm - Y - (heightBm * 0.18) + 130), paint);
	
										// Draw Position text
										paint.setTextAlign(Paint.Align.RIGHT);
										paint.setTextSize((int)(heightBm * 0.025));
										// text color
										paint.setColor(Color.WHITE);
										// When no fix was found, latitude and longitude are still
										// 0, so this draws "GPS:0.000000, 0.000000" at 97.5
										// percent of the width.
										String strGPSText = String.format("GPS:%.6f, %.6f", latitude, longitude);
										canvas.drawText(strGPSText,(int)(widthBm * 0.975),
												(int)((heightBm * 0.055)), paint);
	
										paint.setTextAlign(Paint.Align.RIGHT);
										paint.setTextSize((int)(heightBm * 0.03));
										// text color
										paint.setColor(Color.WHITE);
										// The session time fields are drawn as they stand here;
										// only the tall layout fills them in when they are empty.
										canvas.drawText(session.gps_Time_Zone,(int)(widthBm * 0.975),
												(int)((heightBm * 0.09)), paint);
	
										paint.setTextAlign(Paint.Align.RIGHT);
										paint.setTextSize((int)(heightBm * 0.06));
										// text color
										paint.setColor(Color.WHITE);
										// The time is the largest stamp text, 6 percent of the
										// height, which is 72 px for a height of 1200.
										canvas.drawText(session.gps_Time,(int)(widthBm * 0.976),
												(int)((heightBm * 0.153)), paint);
	
										paint.setTextAlign(Paint.Align.RIGHT);
										paint.setTextSize((int)(heightBm * 0.04));
										// text color
										paint.setColor(Color.WHITE);
										canvas.drawText(session.gps_Date,(int)(widthBm * 0.975),
												(int)((heightBm * 0.2)), paint);
	
									}
									else{
										
										String strAddText3 = "";
										String strAddText2 = "";
										String strAddText1 = "";
										
										if(IsAddressUpdate)
										{
											strAddText3 = session.AddressText3;
											strAddText2 = session.AddressText2;
											strAddText1 = session.AddressText1;
	
											//第2行 
											
											int textHeight =(int) (heightBm * 0.03);
											
											int textSizeAdress = (int)(heightBm * 0.025);
											
											
											int textRight = (int)(widthBm - (widthBm * 0.095));
											paint.setColor(Color.WHITE);
											paint.setTextAlign(Paint.Align.RIGHT);
											
											paint.setTextSize(textHeight);										
											// For a 900 by 1200 image, textRight is 814, so the
											// text is drawn at x 864 on baselines 1164, 1116 and
											// 1080, with sizes 36 and 30.
											canvas.drawText(strAddText3, textRight + 50,
													(int)(heightBm * 0.82 + 180), paint);
	
											paint.setTextSize(textSizeAdress);
											canvas.drawText(strAddText2, textRight + 50,
													(int)(heightBm * 0.78 + 180), paint);
											paint.setTextSize(textSizeAdress);
											canvas.drawText(strAddText1, textRight + 50,
													(int)(heightBm * 0.75 + 180), paint);
	
										}
										else
										{	
											
											
											int textHeight =(int) (heightBm * 0.03);
											int textSizeAdress = (int)(heightBm * 0.025);
											
											
											int textRight = (int)(widthBm - (widthBm * 0.095));
											paint.setColor(Color.WHITE);
											paint.setTextAlign(Paint.Align.RIGHT);
											
											paint.setTextSize(textHeight);										
											canvas.drawText("", textRight + 50,
													(int)(heightBm * 0.82 + 180), paint);
	
											paint.setTextSize(textSizeAdress);
											canvas.drawText("Location not found", textRight + 50,
													(int)(heightBm * 0.78 + 180), paint);
											paint.setTextSize(textSizeAdress);
											canvas.drawText("", textRight + 50,
													(int)(heightBm * 0.75 + 180), paint);
	
	
										}
										int textSizeAdress = (int)(heightBm * 0.025);
										// Draw Position text
										paint.setTextAlign(Paint.Align.RIGHT);
										paint.setTextSize(textSizeAdress);
										// text color
										paint.setColor(Color.WHITE);
										//第1行 
										canvas.drawText(session.EmpId, (int)(widthBm - (widthBm * 0.095))
												- X - 25,
												(int)(heightBm - Y - (heightBm * 0.255) + 170), paint);
	
										//第2行 
										canvas.drawText(session.EmpName, (int)(widthBm - (widthBm * 0.095))
												- X - 25,
												(int)(heightBm - Y - (heightBm * 0.23) + 170), paint);
	
										//第3行 
										canvas.drawText(session.EmpPosition, (int)(widthBm - (widthBm * 0.095))
												- X - 25,
												(int)(heightBm - Y - (heightBm * 0.205) + 170), paint);
	
										//第4行
										canvas.drawText(session.EmpPhone, (int)(widthBm - (widthBm * 0.095))
												- X - 25,
												(int)(heightBm - Y - (heightBm * 0.18) + 170), paint);
	
										// If any session time field is empty, all three are
										// refilled from the current clock; once filled, later
										// photos reuse these values until something else changes
										// them.
										if(session.gps_Date.equals("")   || session.gps_Time_Zone.equals("") || session.gps_Time.equals("")  ){
											Date currentTime = new Date();
											// Passing false for daylight gives the standard-time
											// short name even while daylight saving is in effect.
											String tz = TimeZone.getDefault().getDisplayName(false,TimeZone.SHORT);
											SimpleDateFormat mformat = new SimpleDateFormat("HH:mm:ss"); 
											String times = mformat.format(currentTime);
											session.gps_Time_Zone = tz;
											session.gps_Time = times;
	
											mformat = new SimpleDateFormat("dd/MM/yyyy"); 
											String date = mformat.format(currentTime);
											session.gps_Date = date;
	
										}
	
										// Draw Position text
										paint.setTextAlign(Paint.Align.RIGHT);
										paint.setTextSize(textSizeAdress);
										// text color
										paint.setColor(Color.WHITE);
	
										String strGPSText = String.format("GPS:%.6f, %.6f", latitude, longitude);
										canvas.drawText(strGPSText,(int)(widthBm * 0.975),
												(int)((heightBm * 0.055)), paint);
	
										paint.setTextAlign(Paint.Align.RIGHT);
										paint.setTextSize((int)(heightBm * 0.03));
										// text color
										paint.setColor(Color.WHITE);
										canvas.drawText(session.gps_Time_Zone,(int)(widthBm * 0.975),
												(int)((heightBm * 0.09)), paint);
	
										paint.setTextAlign(Paint.Align.RIGHT);
										paint.setTextSize((int)(heightBm * 0.06));
										// text color
										paint.setColor(Color.WHITE);
										canvas.drawText(session.gps_Time,(int)(widthBm * 0.976),
												(int)((heightBm * 0.153)), paint);
	
										paint.setTextAlign(Paint.Align.RIGHT);
										paint.setTextSize((int)(heightBm * 0.04));
										// text color
										paint.setColor(Color.WHITE);
										canvas.drawText(session.gps_Date,(int)(widthBm * 0.975),
												(int)((heightBm * 0.2)), paint);
	
									}
	
	
	
									// The app's own versionName is drawn in the watermark; it
									// stays "--" if the package lookup fails.
									final PackageManager pm = this.getPackageManager();
									String packageName = this.getPackageName();
									String strVersionName = "--";
									PackageInfo packageInfo = null;
									try {
										packageInfo = pm.getPackageInfo(packageName, 0);
										strVersionName = packageInfo.versionName;
									} catch (PackageManager.NameNotFoundException e) {
									}
	
									// txtReason is never bound in onCreate (the screen has no reason
									// field), so the free text is then empty.
									TextInfo = txtReason == null ? "" : txtReason.getText().toString();
	
									//附加在最表列
									int textHeight =(int) (heightBm * 0.04);
									
									// Free text plus the two reference IDs is wrapped to half the
									// image width and drawn upward from 43% of the height by its
									// returned height.
									if( TextInfo.length() > 0){
										paint.setTextAlign(Paint.Align.LEFT);
										if (widthBm > heightBm) {
	
											paint.setTextSize(textHeight);
	
										}
										else
										{
											paint.setTextSize(textHeight);							
	
										}
	
										paint.setColor(Color.WHITE);
	
										String refPallet = "";
										String refBoxCode = "";
										if(!RefID1.equals(""))
										{
											refPallet = RefID1;
										}
	
										if(!RefID2.equals(""))
										{
											refBoxCode = RefID2;
										}
	
										TextRect textRect = new TextRect(paint);
										// For a 900 by 1200 image, the wrap width is 450 and the
										// height limit 400; the block starts at x 20 with its top
										// at 516 minus the returned height.
										int blockHeight = textRect.prepare(TextInfo + " " + refPallet + " " + refBoxCode, (int) (widthBm * 0.5), 400);
										textRect.draw(canvas, 20, (int)((heightBm * 0.43) - blockHeight));
	
										// TextInfoPre keeps the last stamped free text, and
										// TextInfo is cleared so the same text is not reused by
										// accident.
										TextInfoPre = TextInfo;
										TextInfo = "";
									}
	
	
									paint.setTextAlign(Paint.Align.LEFT);
									paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
									paint.setTextSize((int)(heightBm * 0.07));
	
									// text color
									paint.setColor(0x88FFFFFF);
									// The italic watermark uses white at alpha 0x88 and a size of
									// 7 percent of the height; at a height of 1200 that is size 84
									// at x 18, baseline 96.
									canvas.drawText("HRMS. " + strVersionName,
											(int)( widthBm * 0.02), (int)( heightBm * 0.08),
											paint);
									paint.setStyle(Paint.Style.STROKE);
	
									paint.setStrokeWidth((int)(heightBm*0.025));
									paint.setColor(Color.WHITE);
									// A stroke is centred on the rectangle edges, so only half of
									// the width 0.025 * height (15 of 30 px at a height of 1200)
									// shows inside the bitmap as a frame.
									canvas.drawRect(0, 0, widthBm, heightBm, paint);
	
									File folder;
									boolean success;
									// The folder is created directly under the external storage
									// root.
									folder = new File(Environment.getExternalStorageDirectory()
											+ File.separator + "I am here");
									success = true;
									// If the folder cannot be created nothing is saved and mBitmap
									// stays null.
									if (!folder.exists()) {
										success = folder.mkdir();
									}
									if (success) {
										Calendar calendar = Calendar.getInstance();
										// File name uses the current time in milliseconds, so each
										// photo gets its own file. The stream is never closed here.
										stampedBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
												new FileOutputStream(new File("/sdcard/I am here/TimeStampedImage" +
														calendar.getTimeInMillis() + ".jpg")));
										// mBitmap is set only after compress returns without
										// throwing, so a failed write leaves the previous screen
										// image in place.
										mBitmap = stampedBitmap;
	
									} else {
										Toast.makeText(
												this,
												"Image Error :Dir could not creat!! ",
												Toast.LENGTH_LONG).show();
									}			
								} catch (Exception e) {
									// Any exception while stamping or saving is reported as a
									// toast, and mBitmap stays null.
									Toast.makeText(this,
											"Image Error : " + e.getMessage(),
											Toast.LENGTH_LONG).show();
								}							
							}
						}			
					}
				} catch (Exception e) {
					Toast.makeText(this,
							"Image Error : " + e.getMessage(),
							Toast.LENGTH_LONG).show();
				}   

				// Only a stamped and saved photo is shown and stored; after a failure the
				// earlier photo stays.
				if (mBitmap != null) {
					btImage1.setImageBitmap(mBitmap);
					session.ReceivePhoto1 = mBitmap ;
					isPhotoChange = true;
				}

			}else if (resultCode == 1) {
				try {
					byte[] b = data.getByteArrayExtra("returnPhoto");
					if (b != null) {
						bufferPersonImage = BitmapFactory.decodeByteArray(b, 0,
								b.length);
						bufferPersonImage = MyUtilities.squareImage(bufferPersonImage);
						bufferPersonImage = MyUtilities
								.ResizeAndRotateBitmap(
										bufferPersonImage, 400, 400,
										90, false);
						imageView1.setImageBitmap(bufferPersonImage);
						
						isPhotoChange = true;
					}
				} catch (Exception e) {
					Toast.makeText(this,
							"Image Error : " + e.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (requestCode == 1344 && resultCode == Activity.RESULT_OK) { // Get Image from Gallery
			// A gallery pick resolves the image's file path through the MediaStore DATA column,
			// squares and resizes it without rotation, then shows it and stores it in the session;
			// failures are only printed, with no toast.
			Uri selectedImage = data.getData();

			try {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				// Only the first row is read, since one selected image gives one path.
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();

				// String picturePath contains the path of selected Image
				bufferPersonImage = BitmapFactory.decodeFile(picturePath);
				bufferPersonImage = MyUtilities.squareImage(bufferPersonImage);

				bufferPersonImage = MyUtilities.ResizeAndRotateBitmap(
						bufferPersonImage, 400, 400, 0, false);
				imageView1.setImageBitmap(bufferPersonImage);
				session.ReceivePhoto1 = bufferPersonImage ;
				isPhotoChange = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private static String PathImg; 
	/**
	 * Reads the EXIF orientation of the file at src and returns the bitmap mirrored or rotated to
	 * match (2 mirror, 3 turn 180, 6 turn 90, 8 turn -90, 4, 5 and 7 turn plus mirror); any other
	 * value or a read failure returns the input unchanged.
	 */
	public static Bitmap rotateBitmap(String src, Bitmap bitmap) {
		try {
			int orientation = getExifOrientation(src);

			// An upright orientation returns the same object without making a copy.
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
				// The input is recycled once the oriented copy exists, so callers must use only
				// the returned bitmap.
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
	 * Looks up ExifInterface through reflection; it returns 1 (upright) on SDKs below ECLAIR and
	 * whenever any reflection step fails, because each caught exception leaves the default
	 * untouched.
	 */
	private static int getExifOrientation(String src) throws IOException {
		int orientation = 1;

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
				Class<?> exifClass = Class.forName("android.media.ExifInterface");
				Constructor<?> exifConstructor = exifClass
						.getConstructor(new Class[] { String.class });
				Object exifInstance = exifConstructor
						.newInstance(new Object[] { src });
				Method getAttributeInt = exifClass.getMethod("getAttributeInt",
						new Class[] { String.class, Integer.TYPE });
				Field tagOrientationField = exifClass
						.getField("TAG_ORIENTATION");
				String tagOrientation = (String) tagOrientationField.get(null);
				// The default of 1 passed here makes an image without an orientation tag count as
				// upright.
				orientation = ((Integer) getAttributeInt.invoke(exifInstance,
						new Object[] { tagOrientation, Integer.valueOf(1) }))
						.intValue();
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
	private boolean gps_enabled;
	private LocationManager locManager;

	double latitude = 0;
	double longitude = 0;


	boolean IsAddressUpdate = false;

	List<String> AddressList = new ArrayList<String>();
	String address = "";

	/**
	 * On a fix, stores the coordinates and address, marks IsAddressUpdate, and closes the GPS
	 * service; otherwise it shows a toast and leaves latitude and longitude at their previous
	 * values, which are 0 on the first call.
	 */
	public void GetGpsAndAddress()
	{
		//get gps
		GPSService gps = new GPSService(this); 
		// Check if a location is available
		gps.getLocation(); 
		if(gps.isLocationAvailable ){
			latitude = gps.getLatitude();  
			longitude = gps.getLongitude();		 
			// This address is kept in a field, while the stamp reads its three address lines from
			// session.AddressText1 to AddressText3.
			address = gps.getLocationAddress();
			IsAddressUpdate = true;

			gps.closeGPS();
		}else{
			Toast.makeText(this, "Your location is not available, please try again.", Toast.LENGTH_SHORT).
			show();
			IsAddressUpdate = false;
		}


	}

	/**
	 * Shared working bitmap for all three result paths; each new result overwrites it.
	 */
	Bitmap bufferPersonImage;
	private ImageButton btnChangeTime;
	private ImageButton btnChangeMonth;
	private ImageView imageView1;
	private TextView tvDisplayTime;
	private TimePicker timePicker1;
	private int hour;
	private int minute;

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.imageView1){

		}
	}	
}
