/*
 * Drives the harvester check-out flow under Robolectric, against the WmsStub tables. A stored
 * EmpID makes MainActivity open HarvesterCheckout, and saving a plate and province opens
 * HV_CaptureList. A photo is taken through CameraProcess, HV_GetPhoto reviews it, and confirming
 * uploads one row into the stub table "hvcheckout". Each step calls Screens.runServices so queued
 * web calls finish before the next tap. The helper next() turns the last started intent into the
 * following activity and clears the record, so later checks see only new starts. Some tests pause
 * a controller around runServices to check that replies still reach a screen that is not in front.
 */
package com.dravonex.app.wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.example.app.wms.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import wmsstub.WmsStub;

@RunWith(RobolectricTestRunner.class)
public class HarvesterCheckoutTest {
    @Rule
    public final TestRule standIn = Screens.standIn();

    /**
     * Branch and session fields are static and outlive each test, so the version, employee and
     * update flag left by an earlier test are cleared here.
     */
    @Before
    public void setUp() {
        Branch.CurrentVersion = "";
        session.EmpId = "";
        session.IsDataUpdate = false;
    }

    @Test
    public void harvesterChecksOutATruckWithOnePhoto() throws Exception {
        // Must come before the capture screen is used, otherwise the take-photo button shows the
        // GPS alert instead of the camera (see noLocationMeansNoCamera).
        locate();
        HarvesterCheckout form = openCheckout("1001");
        HV_CaptureList capture = save(form, "70", "9001", "Bangkok");
        // Completes the web calls the new capture screen queued before any photo is taken.
        Screens.runServices();
        takePhoto(capture);
        GridView grid = capture.findViewById(R.id.gridViewPhotoCheckPoint);
        assertEquals(1, grid.getAdapter().getCount());

        capture.findViewById(R.id.bnt_next).performClick();
        HV_GetPhoto review = next(capture, HV_GetPhoto.class);
        // The review text joins prefix and number with a dash, then puts the province and the
        // stub's name for employee 1001 on their own lines.
        assertTrue(Screens.text(review).contains("70-9001\nBangkok\nSomchai Dee\n"));
        confirm(review);

        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        // After a successful upload the review screen goes back to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
        Map<String, String> row = WmsStub.table("hvcheckout").get(0);
        assertEquals("70-9001", row.get("FirstDriven"));
        // The province is stored as its ProvinceNo from the stub table, not as the name chosen in
        // the spinner.
        assertEquals("10", row.get("ProvinceNo"));
        assertEquals("1001", row.get("EmpID"));
        // Image1 carries the photo as Base64; decoding it with BitmapFactory shows it is an image,
        // not just non-empty text.
        byte[] picture = Base64.getDecoder().decode(row.get("Image1"));
        assertNotNull(BitmapFactory.decodeByteArray(picture, 0, picture.length));
    }

    @Test
    public void aNonHarvesterStaysOnTheStartScreen() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("MY_Authentication", Context.MODE_PRIVATE)
                .edit().putString("EmpID", "1002").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(Screens.runServices().contains("https://wms.warehouse.example/WS2/api/General/AuthenHV?EmpID=1002"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void saveWantsBothPartsOfThePlate() throws Exception {
        HarvesterCheckout form = openCheckout("1001");
        ((EditText) form.findViewById(R.id.txt_first_driven2)).setText("9001");
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("Check First license car ", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.txt_first_driven)).setText("70");
        ((EditText) form.findViewById(R.id.txt_first_driven2)).setText("");
        // Reset so the second check cannot pass on the toast left by the first click.
        ShadowToast.reset();
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("Check First license car ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void noLocationMeansNoCamera() throws Exception {
        HV_CaptureList capture = save(openCheckout("1001"), "70", "9001", "Bangkok");
        Screens.runServices();

        capture.findViewById(R.id.buttonTakePhoto).performClick();

        assertEquals("Please enable GPS!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(capture).getNextStartedActivityForResult());
    }

    @Test
    public void aFailedUploadShowsTheReplyAndStays() throws Exception {
        locate();
        HV_CaptureList capture = save(openCheckout("1001"), "70", "9001", "Bangkok");
        Screens.runServices();
        takePhoto(capture);
        capture.findViewById(R.id.bnt_next).performClick();
        HV_GetPhoto review = next(capture, HV_GetPhoto.class);
        // Removed only after the screens are open, because openCheckout needs employee 1001 to
        // reach HarvesterCheckout.
        WmsStub.table("employee").removeIf(e -> e.get("EmpID").equals("1001"));

        confirm(review);

        assertEquals("CHKHV:fail:Unknown employee", ShadowToast.getTextOfLatestToast());
        assertFalse(review.isFinishing());
        assertNull(shadowOf(review).getNextStartedActivity());
        assertTrue(WmsStub.table("hvcheckout").isEmpty());
    }

    /** Stores the EmpID, starts the app and follows it to HarvesterCheckout once the replies are in. */
    private HarvesterCheckout openCheckout(String empId) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("MY_Authentication", Context.MODE_PRIVATE)
                .edit().putString("EmpID", empId).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.runServices();
        HarvesterCheckout form = next(main, HarvesterCheckout.class);
        Screens.runServices();
        return form;
    }

    /**
     * Fills both plate fields, selects the spinner row whose ProvinceName matches, saves, and
     * returns the capture screen built from the started intent.
     */
    private HV_CaptureList save(HarvesterCheckout form, String prefix, String number, String province) throws Exception {
        ((EditText) form.findViewById(R.id.txt_first_driven)).setText(prefix);
        ((EditText) form.findViewById(R.id.txt_first_driven2)).setText(number);
        Spinner provinces = form.findViewById(R.id.lv_province);
        // Spinner items are maps from the province table; if no name matches, the selection stays
        // where it was.
        for (int i = 0; i < provinces.getCount(); i++) {
            if (((Map<?, ?>) provinces.getItemAtPosition(i)).get("ProvinceName").equals(province)) {
                provinces.setSelection(i);
            }
        }
        // Idling the main looper delivers the spinner's selection callback before save reads the
        // province.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.btn_save).performClick();
        return next(form, HV_CaptureList.class);
    }

    /** Take photo → CameraProcess → the camera writes a JPEG → the result goes back to the list. */
    private void takePhoto(HV_CaptureList capture) throws Exception {
        capture.findViewById(R.id.buttonTakePhoto).performClick();
        // The camera is started for a result; this intent is kept so the result can later be
        // handed back with receiveResult.
        Intent toCamera = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(CameraProcess.class.getName(), toCamera.getComponent().getClassName());
        // Cleared so the next getNextStartedActivity call does not return this camera start.
        shadowOf(capture).clearNextStartedActivities();
        CameraProcess camera = Robolectric.buildActivity(CameraProcess.class, toCamera).setup().get();
        Intent shot = shadowOf(camera).getNextStartedActivityForResult().intent;
        shadowOf(camera).clearNextStartedActivities();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Robolectric runs no camera app, so the test writes a 640x480 JPEG itself at the Uri that
        // CameraProcess passed in EXTRA_OUTPUT.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        // RESULT_OK lets CameraProcess finish and set its result code, which is then forwarded to
        // the capture list together with the original request intent.
        shadowOf(camera).receiveResult(shot, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        shadowOf(capture).receiveResult(toCamera, shadowOf(camera).getResultCode(), null);
    }

    /** The device knows where it is (GPS). */
    private static void locate() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(13.7563);
        here.setLongitude(100.5018);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * Confirm shows an alert; its positive button starts the upload, and the upload completes only
     * when runServices runs it.
     */
    private void confirm(HV_GetPhoto review) throws Exception {
        review.findViewById(R.id.bnt_confirm).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.runServices();
    }

    /**
     * Asserts that the last started activity is cls, clears the record so the next call sees only
     * later starts, and builds the activity from that intent. It throws NullPointerException if
     * nothing was started.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        shadowOf(from).clearNextStartedActivities();
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void saveWithNoProvinceToChooseAsksForTheProvince() throws Exception {
        WmsStub.table("province").clear();
        HarvesterCheckout form = openCheckout("1001");
        ((EditText) form.findViewById(R.id.txt_first_driven)).setText("70");
        ((EditText) form.findViewById(R.id.txt_first_driven2)).setText("9001");

        form.findViewById(R.id.btn_save).performClick();

        assertEquals("Check Province license car ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void repliesThatComeWhileTheFormIsPausedStillFillIt() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("MY_Authentication", Context.MODE_PRIVATE)
                .edit().putString("EmpID", "1001").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.runServices();
        ActivityController<HarvesterCheckout> controller =
                Robolectric.buildActivity(HarvesterCheckout.class, shadowOf(main).getNextStartedActivity()).setup();

        controller.pause();
        Screens.runServices();
        controller.resume();

        HarvesterCheckout form = controller.get();
        assertFalse(form.pdProvince.isShowing());
        assertFalse(form.pdHVList.isShowing());
        assertTrue(((Spinner) form.findViewById(R.id.lv_province)).getCount() > 1);
    }

    @Test
    public void aTimeReplyWhileTheCameraIsInFrontStillReachesTheStamp() throws Exception {
        locate();
        HarvesterCheckout form = openCheckout("1001");
        ((EditText) form.findViewById(R.id.txt_first_driven)).setText("70");
        ((EditText) form.findViewById(R.id.txt_first_driven2)).setText("9001");
        ((Spinner) form.findViewById(R.id.lv_province)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.btn_save).performClick();
        ActivityController<HV_CaptureList> controller =
                Robolectric.buildActivity(HV_CaptureList.class, shadowOf(form).getNextStartedActivity()).setup();
        Screens.runServices();
        // A marker value that the time reply must overwrite.
        session.gps_Time = "stale";

        controller.get().findViewById(R.id.buttonTakePhoto).performClick();
        // The screen is paused as it would be with the camera in front, and the time reply runs
        // during the pause.
        controller.pause();
        Screens.runServices();
        controller.resume();

        assertNotEquals("stale", session.gps_Time);
    }

    @Test
    public void theReviewSavesThePhotoUnderAPlainNameAndSharesItOnTheNextVisit() throws Exception {
        session.SaveImage = false;
        locate();
        HV_CaptureList capture = save(openCheckout("1001"), "70", "9001", "Bangkok");
        Screens.runServices();
        takePhoto(capture);
        capture.findViewById(R.id.bnt_next).performClick();
        next(capture, HV_GetPhoto.class);

        String[] saved = new File(Environment.getExternalStorageDirectory(), "HVPhoto").list((dir, name) -> name.startsWith("Save_"));
        assertTrue(saved.length > 0);
        for (String name : saved) {
            // Allows only word characters and dots, so spaces, colons or slashes in a name fail
            // with that name as the message.
            assertTrue(name, name.matches("[\\w.]+"));
        }

        capture.findViewById(R.id.bnt_next).performClick();
        HV_GetPhoto again = next(capture, HV_GetPhoto.class);
        again.findViewById(R.id.bnt_share).performClick();
        Intent chooser = shadowOf(again).getNextStartedActivity();
        assertNotNull(chooser);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void confirmUploadsWithoutAMobileRadioAndWhileTheScreenIsPaused() throws Exception {
        locate();
        HV_CaptureList capture = save(openCheckout("1001"), "70", "9001", "Bangkok");
        Screens.runServices();
        takePhoto(capture);
        capture.findViewById(R.id.bnt_next).performClick();
        ActivityController<HV_GetPhoto> controller =
                Robolectric.buildActivity(HV_GetPhoto.class, shadowOf(capture).getNextStartedActivity()).setup();
        HV_GetPhoto review = controller.get();
        ConnectivityManager cm = (ConnectivityManager) review.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        review.findViewById(R.id.bnt_confirm).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        controller.pause();
        Screens.runServices();
        controller.resume();

        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        // The upload progress dialog must be dismissed even though the reply came while the screen
        // was paused.
        assertFalse(review.pdUpload.isShowing());
        assertEquals(1, WmsStub.table("hvcheckout").size());
    }
}
