/*
 * Shows the photos handed in by intent as a grid of 300x300 thumbnails with tags, writes each
 * photo as a JPEG under an HVPhoto folder on external storage, and lets the user share those files
 * or upload the photos. onCreate reads two index-aligned lists from the intent, cache keys under
 * "ArrayFile" and titles under "ArrayTag", decodes each cached byte array, saves it, and collects
 * every written file's URI in imageUris for the share button. Confirm, when a network is up,
 * builds named POST parameters from session values plus one Base64 "ImageData" entry per photo,
 * passes them to the WebServicePostMethod service and shows a progress dialog. A local broadcast
 * with action "UploadImage" reaches the inner receiver, which dismisses that dialog and returns to
 * MainActivity on an "OK" status. The receiver is registered in onCreate and unregistered in
 * onDestroy.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class HV_GetPhoto extends Activity implements View.OnClickListener {

	private GridView gridView;
	private GridViewAdapter gridAdapter;

	TextView txtVerdor;
	TextView txtWeightNo;
	TextView textHarvester;
	TextView textProvince;
	TextView textDriven_no;
	TextView textRecordName;

	ProgressDialog pdUpload;
	ProgressDialog pdUploadExtend;


	Button bnt_confirm;
	Button bnt_Share;

	
	/**
	 * One grid item per photo whose cached bytes could be read, in photoFile order.
	 */
	ArrayList<PhotoItem> photoGridItems;
	/**
	 * Cache keys of the photos; photoTag must be at least as long, since the same index reads both
	 * lists.
	 */
	ArrayList<String> photoFile;
	ArrayList<String> photoTag;
	/**
	 * File URIs of the JPEGs written in this visit; an entry is added only after its file has been
	 * fully written.
	 */
	ArrayList<Uri> imageUris;


	String msgTitleCheckout;
	String msgConfirmCheckout;

	MyReceiver myReceiverObj;

	Boolean vForm = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hv_get_photo);


		bnt_confirm = (Button) findViewById(R.id.bnt_confirm);
		bnt_Share = (Button) findViewById(R.id.bnt_share);
		bnt_confirm.setOnClickListener(this);
		bnt_Share.setOnClickListener(this);

		msgTitleCheckout = this.getResources().getString(R.string.msgTitleCheckout);
		msgConfirmCheckout = this.getResources().getString(R.string.msgConfirmCheckout);
		
		textDriven_no = (TextView) findViewById(R.id.txt_driven_no);
		textProvince = (TextView) findViewById(R.id.txt_province_name);
		textHarvester = (TextView) findViewById(R.id.txt_harvester);
		textRecordName = (TextView) findViewById(R.id.txt_record_name);
		textRecordName.setText(session.EmpName);
		
		textDriven_no.setText(session.rFistDrivenFull);
		textProvince.setText(session.rProvinceName);



		
		Intent it = getIntent();
		photoFile = it.getStringArrayListExtra("ArrayFile");
		photoTag = it.getStringArrayListExtra("ArrayTag");
		
		imageUris = new ArrayList<Uri>();
		photoGridItems = new ArrayList<PhotoItem>();
		myReceiverObj = new MyReceiver();
		// Register the upload result receiver until onDestroy, so a reply that arrives while
		// paused still dismisses the dialog
		IntentFilter intentFilter = new IntentFilter("UploadImage");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiverObj,
				intentFilter);
		// mkdirs returns false when the folder already exists, so the error branch also logs on
		// later visits; both save helpers create the folder again if it is missing, so saving does
		// not rely on this result.
		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + "/HVPhoto");

		if(myDir.mkdirs()) {			
			Log.d("Directory", "Create Dir complete");
		}else{
			Log.e("Directory", "Directory not created");
		}
		
		// The full-size photos are written to the gallery only once per session; later visits
		// write a share copy of each photo instead, so Share always has this visit's photos.
		if(!session.SaveImage)
		{
			Bitmap bitmap=null;
			for(int ii = 0;ii<photoFile.size();ii++)
			{
				try {
					// An IOException here skips the photo before anything is saved, so the grid
					// and imageUris can hold fewer entries than photoFile.
					byte[] byteArray = CacheManager.retrieveData(this, photoFile.get(ii));
					bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
					Calendar c = Calendar.getInstance();
					// The file name combines the weight number, the cache key and the current
					// time (e.g. 20240101_093000), so repeated saves of the same photo make
					// separate gallery files.
					saveImageToGallery("HVPhoto", "Save_"+session.weight_no+"_"+photoFile.get(ii)+"_"+new SimpleDateFormat("yyyyMMdd_HHmmss").format(c.getTime()), bitmap);
					// The full-size bitmap is saved first and only then squared and shrunk to
					// 300x300 with no rotation, so the stored file keeps full resolution while the
					// grid gets a small thumbnail.
					bitmap = MyUtilities.squareImage(bitmap);
					bitmap = MyUtilities.ResizeAndRotateBitmap(bitmap,300,300,0,false);
									
					PhotoItem item = new PhotoItem(bitmap,photoTag.get(ii),photoFile.get(ii));
					photoGridItems.add(item);
				} catch (IOException e) {
					e.printStackTrace();	
					
				}	
				
			}
			// Set after the loop, so a later creation of this activity in the same session takes
			// the share branch below.
			session.SaveImage = true;
		}else
		{
			Bitmap bitmap=null;
			for(int ii = 0;ii<photoFile.size();ii++)
			{
				try {
					byte[] byteArray = CacheManager.retrieveData(this, photoFile.get(ii));
					bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
					// The name has no timestamp, so each later visit overwrites the previous share
					// copy of the same photo instead of adding a new file.
					ShareFromToGallery("HVPhoto", "Share_"+session.weight_no+"_"+photoFile.get(ii), bitmap);
					bitmap = MyUtilities.squareImage(bitmap);
					bitmap = MyUtilities.ResizeAndRotateBitmap(bitmap,300,300,0,false);
									
					PhotoItem item = new PhotoItem(bitmap,photoTag.get(ii),photoFile.get(ii));
					photoGridItems.add(item);
				} catch (IOException e) {
					e.printStackTrace();	
					
				}	
				
			}
		}
		updatePhotoGrid();	
		

	}

	
	/**
	 * This variant writes a share copy under a fixed name and inserts an empty media row.
	 */
	private void ShareFromToGallery(String folder, String description,
			Bitmap bitmap) {
		try {
			String root = Environment.getExternalStorageDirectory().toString();
			File myDir = new File(root + "/" + folder);
			if (!myDir.exists()) {
				myDir.mkdirs();
			}

			File galFile = new File(myDir.getAbsolutePath() + "/" + description
					+ ".jpg");

			// FileOutputStream truncates an existing file of the same name; the JPEG is written at
			// quality 90.
			FileOutputStream out = new FileOutputStream(galFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();

			ContentValues image = new ContentValues();
			getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
			imageUris.add(Uri.fromFile(galFile));
		
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Writes the full bitmap to <external storage>/<folder>/<description>.jpg, adds a MediaStore
	 * row describing that file, and records its URI for sharing. Any exception is caught and shown
	 * as a toast, so one failing photo does not stop the loop in onCreate.
	 */
	private void saveImageToGallery(String folder, String description,
			Bitmap bitmap) {
		try {
			String root = Environment.getExternalStorageDirectory().toString();
			File myDir = new File(root + "/" + folder);
			if (!myDir.exists()) {
				myDir.mkdirs();
			}
			//Name for File
			File galFile = new File(myDir.getAbsolutePath() + "/" + description
					+ ".jpg");

			FileOutputStream out = new FileOutputStream(galFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();

			ContentValues image = new ContentValues();
			image.put(MediaStore.Images.Media.TITLE, folder);
			image.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, description);
			image.put(MediaStore.Images.ImageColumns.DESCRIPTION, "App Image");
			image.put(MediaStore.Images.ImageColumns.DATE_ADDED,
					System.currentTimeMillis());
			image.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpg");
			image.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
			// The bucket fields come from the parent folder: its lowercased path is hashed for the
			// bucket ID, and its lowercased name becomes the display name, e.g. folder "HVPhoto"
			// gives "hvphoto".
			File parent = galFile.getParentFile();
			String path = parent.toString().toLowerCase();
			String name = parent.getName().toLowerCase();
			image.put(MediaStore.Images.ImageColumns.BUCKET_ID,
					path.hashCode());
			image.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
			// Read after the stream is closed, so the size is that of the bytes just written.
			image.put(MediaStore.Images.ImageColumns.SIZE, galFile.length());
			image.put(MediaStore.Images.ImageColumns.DATA,
					galFile.getAbsolutePath());

			getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
			
			imageUris.add(Uri.fromFile(galFile));
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * An empty list leaves the grid without an adapter, so nothing is shown and only a log line is
	 * written.
	 */
	protected void updatePhotoGrid() {

		if (photoGridItems != null && photoGridItems.size() > 0) {
			gridView = (GridView) findViewById(R.id.gridViewPhotoCheckPoint);
			gridAdapter = new GridViewAdapter(this,
					R.layout.grid_item_photo_checkpoint, photoGridItems);
			gridView.setAdapter(gridAdapter);
		} else {
			Log.d("photoGrid", "Array is empty");
		}

	}

	/**
	 * Binds each PhotoItem to one cell of the given layout, showing its title in R.id.text and its
	 * bitmap in R.id.image; data is the same list handed to the superclass.
	 */
	public class GridViewAdapter extends ArrayAdapter {
		private Context context;
		private int layoutResourceId;
		private ArrayList data = new ArrayList();

		public GridViewAdapter(Context context, int resource,
				ArrayList objects) {
			super(context, resource, objects);

			this.layoutResourceId = resource;
			this.context = context;
			this.data = objects;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its ViewHolder as a tag, so the child views are
			// looked up only when a row is first inflated.
			View row = convertView;
			ViewHolder holder = null;

			if (row == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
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

	public final boolean isInternetOn() {
		// Starts as false; the else-if branch only assigns false again, so the result is true only
		// when the first condition holds, e.g. no mobile info and wifi CONNECTED gives true.
		boolean connected = false;
		ConnectivityManager connec = (ConnectivityManager) getSystemService(getBaseContext().CONNECTIVITY_SERVICE);
		// Any connected or connecting state on mobile or wifi counts as online; a device without
		// a mobile radio has no mobile network info.
		if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.CONNECTED
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.CONNECTING
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.CONNECTING
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.CONNECTED)
			connected = true;
		else if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.DISCONNECTED
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.DISCONNECTED)
			connected = false;
		return connected;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bnt_confirm:
			// The upload confirmation is offered only when isInternetOn reports a connection.
			if (isInternetOn()) {
				new AlertDialog.Builder(this)
						.setTitle(msgTitleCheckout)
						.setMessage(msgConfirmCheckout)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
									
										
											String strUrl = "https://wms.company.example/WS2/api/Image/CHKHV";
											// The "code" extra carries the same string that the
											// receiver's action filter and onReceive check for.
											Intent wsIntent = new Intent(HV_GetPhoto.this,WebServicePostMethod.class);
									        wsIntent.putExtra("url", strUrl);	
											wsIntent.putExtra("code", "UploadImage");
											ArrayList< parameterForHttpPost > listParam = new ArrayList< parameterForHttpPost >();
											
											// The fixed fields come first, then one "ImageData"
											// entry per photo under the same repeated name, in
											// photoFile order.
											listParam.add(new parameterForHttpPost("FirstDriven",session.rFistDrivenFull));
											listParam.add(new parameterForHttpPost("EmpID",Branch.EmpID));
											listParam.add(new parameterForHttpPost("ProvinceNo",session.rProvince));
											Log.d("Result",""+session.rFistDrivenFull);
								            try {
								            	 for(int ii = 0;ii<photoFile.size();ii++)
								        			{
								        				Bitmap bitmap=null;
														try {
															// The upload reads the full-size cached bytes again
															// rather than the thumbnails; a photo that fails to
															// read is skipped and the rest are still sent.
															byte[] byteArray = CacheManager.retrieveData(HV_GetPhoto.this, photoFile.get(ii));																		
								        		            bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
								        		            String image64 = MyUtilities.EncodeBitmapToBase64(bitmap);
								        		            listParam.add(new parameterForHttpPost("ImageData",image64));
														
														} catch (IOException e) {
															e.printStackTrace();	
															
														}	
														
								        			}
							        		} catch (Exception e) {
							        			Log.d("Result","Error For "+e.toString());
							        		}

							                										
											try {
												wsIntent.putParcelableArrayListExtra("parameterBody", listParam);
												startService(wsIntent);	
												 
												// Shown after the service is started; MyReceiver
												// dismisses it when the result broadcast arrives.
												pdUpload = ProgressDialog.show(HV_GetPhoto.this, "Please wait ...", " Upload Data...");
												
											} catch (Exception e) {
												Log.d("Result",e.toString());
											}													
		
								}
						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Do nothing.
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
				// Leaving here keeps the online path from falling through into the share case.
				return;
				
			}else{
				Toast.makeText(this, " No Internet Connected ", Toast.LENGTH_LONG).show();
			}

			// Without a connection, fall through to sharing the images instead
		case R.id.bnt_share:
			
			// Sharing needs at least one file written by a save helper in onCreate.
			if(imageUris.size() > 0){
				
			
			Intent shareIntent = new Intent();
			// ACTION_SEND_MULTIPLE with the URI list as EXTRA_STREAM lets a single chooser target
			// receive all the photos at once.
			shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
			shareIntent.setType("image/*");
			startActivity(Intent.createChooser(shareIntent, "Share images to.."));
			}else{
				Toast.makeText(this, "Uri is empty", Toast.LENGTH_LONG).show();
			}
			break;
			
		default:
			break;
		}
		
	
	}
	
	@Override
	protected void onDestroy() {
		// Unregister since the activity is gone
		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(myReceiverObj);
		super.onDestroy();
	}

	/**
	 * Handles the upload result sent as a local broadcast; it runs only while registered, between
	 * onCreate and onDestroy.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("UploadImage")) {

				// Dismissed before parsing, so the dialog closes even when the reply cannot be
				// parsed.
				pdUpload.dismiss();
				try {
					String str = intent.getStringExtra("data");
					Log.d("Result", str);

					String Status = "";
					String Message = "";
					// The reply is split on colons and needs at least three parts; e.g. "Status:
					// OK : Saved" gives status "OK" and message "Saved". A reply with fewer parts
					// throws, which the catch below only logs.
					String[] array = str.split(":");

					Status = array[1].trim();
					Message = array[2].trim();

					if (Status.equals("OK")) {
						Toast.makeText(HV_GetPhoto.this, "Success",
								Toast.LENGTH_LONG).show();
						
						Intent mainpage = new Intent(HV_GetPhoto.this, MainActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
						// MainActivity in the task, and finish closes this screen.
						mainpage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mainpage);
						finish();

					} else {
						// Any status other than "OK" shows the whole raw reply and keeps this
						// screen open, so the user can confirm again.
						Toast.makeText(HV_GetPhoto.this, str, Toast.LENGTH_LONG)
								.show();

					}

				} catch (Exception e) {
					// Parse failures are only logged; the user sees no message beyond the dialog
					// closing.
					String msg = (e.getLocalizedMessage() == null) ? ""
							: e.getLocalizedMessage();

					Log.d("ReadRdaJSONFeedTask", msg);
					Log.d("Receive", String.valueOf(e.getMessage()));

				}
			}

		}

	}


}
