/*
 * Robolectric tests that walk goods receiving screen by screen. E85 deliveries go from a scanned
 * delivery number through tagged photos to the receipt list and its check-out. Chemical purchase
 * orders go through storage choice, photos and upload. The photo screens stamp text onto a
 * picture. Each next screen is built from the intent the previous one started, and
 * Screens.runServices() is called once requests are queued. Results are checked in views, toasts
 * and rows of WmsStub tables such as upload and receive. State passes between screens through
 * static fields of Branch and session, which tests set directly when they open a screen out of
 * order. Many tests pause a screen while its requests run and resume it afterwards, expecting the
 * reply still applied and the progress dialog closed.
 */
package com.dravonex.app.wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.app.wms.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import wmsstub.WmsStub;

/** Goods receiving: BranchSelect, E85 receipts with check-out, chemical receipts. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {
    /**
     * JUnit applies this rule around each test, setUp included.
     */
    @Rule
    public final TestRule standIn = Screens.standIn();

    /**
     * EmpID 1001 is the employee the expected request URLs and upload rows carry. The GPS provider
     * is enabled with a last known fix at 13.75, 100.5, so any screen that asks for the last GPS
     * location gets one.
     */
    @Before
    public void setUp() {
        Branch.EmpID = "1001";
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(13.75);
        here.setLongitude(100.5);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void e85ReceiptChecksTheDeliveryInWithItsPhotos() throws Exception {
        // Writing into the map that row() returns gives delivery 6003 the Image1 of delivery 6001,
        // which the delivery screen is then expected to preview.
        row("weighing", "DeliveryID", "6003").put("Image1", row("weighing", "DeliveryID", "6001").get("Image1"));
        truck_scale_all menu = Robolectric.buildActivity(truck_scale_all.class).setup().get();
        // select8 leads to BranchSelect, the scan entry screen.
        menu.findViewById(R.id.select8).performClick();
        BranchSelect entry = next(menu, BranchSelect.class);
        scan(entry, "6003", R.id.bnt_e85);

        receive_e85_1 delivery = next(entry, receive_e85_1.class);
        Screens.runServices();
        // The delivery's fields from the reply are expected as consecutive lines of the screen's
        // text, in this order.
        assertTrue(Screens.text(delivery).contains("Forest Trade Ltd\nBroker\nChemical\nEthanol E85\n52\nE85 tank 2"));
        assertNotNull(delivery.preview);
        // The ImageView must show the very preview bitmap, not a copy of it.
        assertSame(delivery.preview, ((BitmapDrawable) ((ImageView) delivery.findViewById(R.id.iv_camera_in1)).getDrawable()).getBitmap());
        delivery.findViewById(R.id.iv_camera_in1).performClick();
        // Tapping the picture only has to start MainShowCamara; that screen is not driven further.
        next(delivery, MainShowCamara.class);
        ((Spinner) delivery.findViewById(R.id.sp_store)).setSelection(1);
        // Next, with a store chosen at spinner position 1, leads to ProductCheckPoint; without a
        // store, aDeliveryKeepsItsPicture... shows that the screen stays and shows a toast.
        delivery.findViewById(R.id.bnt_next).performClick();

        ProductCheckPoint check = next(delivery, ProductCheckPoint.class);
        Screens.runServices();
        // Each button of the tag dialog takes one photo. The upload rows checked below show
        // positive as PPE, negative as TICKET and neutral as COA.
        photo(check, AlertDialog.BUTTON_POSITIVE);
        photo(check, AlertDialog.BUTTON_NEGATIVE);
        photo(check, AlertDialog.BUTTON_NEUTRAL);
        check.findViewById(R.id.bnt_next).performClick();

        GetPhotoE85 photos = next(check, GetPhotoE85.class);
        // Confirm sends the photos. The results are a toast and two upload rows: CheckInImage for
        // the first photo and ReceiveImageExtendE85 for the other two.
        confirm(photos.findViewById(R.id.bnt_confirm));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        Map<String, String> in = upload("CheckInImage"), extend = upload("ReceiveImageExtendE85");
        // W505-0003 is the weight number this delivery's check-in is expected to carry.
        assertEquals("W505-0003 1001 PPE", in.get("WeightNo") + " " + in.get("EmpID") + " " + in.get("Tag1"));
        assertEquals("TICKET COA", extend.get("Tag2") + " " + extend.get("Tag3"));
        // Only that the image data is non-empty is checked, not its bytes.
        assertFalse(in.get("Image1").isEmpty() || extend.get("Image2").isEmpty() || extend.get("Image3").isEmpty());

        receive_e85_list list = next(photos, receive_e85_list.class);
        search(list);
        // After the upload the receipt appears in the list as checked in.
        assertEquals("CHECK_IN", status(list, "W505-0003").getText().toString());
    }

    @Test
    public void checkingAReceiptOutTurnsItsRowGreen() throws Exception {
        // checkOut leaves the ConfirmReceiveOut request queued; running it here sends ReceiveID
        // 9001 for weight number W505-0001.
        receive_e85_list list = checkOut("W505-0001");
        List<String> asked = Screens.runServices();

        assertTrue(asked.get(0).contains("ConfirmReceiveOut?ReceiveID=9001&BranchID=505&EmpID=1001"));
        TextView status = status(list, "W505-0001");
        assertEquals("CHECK_OUT", status.getText().toString());
        // Green2 is the color the status cell is expected to take after a successful check-out.
        assertEquals(list.getResources().getColor(R.color.Green2), ((ColorDrawable) status.getBackground()).getColor());
        // The WmsStub receive row is expected to be updated to status_receive 2, with CheckOutBy
        // set to employee 1001.
        assertEquals("2 1001", row("receive", "ReceiveID", "9001").get("status_receive") + " " + row("receive", "ReceiveID", "9001").get("CheckOutBy"));
    }

    @Test
    public void aFailedCheckOutShowsItsMessageAndKeepsTheRow() throws Exception {
        receive_e85_list list = checkOut("W505-0001");
        // Before the queued request runs, the row is changed so the receipt already reads checked
        // out by employee 1002, and the request is then refused.
        row("receive", "ReceiveID", "9001").putAll(Map.of("status_receive", "2", "ReceiveStatus", "CHECK_OUT", "CheckOutBy", "1002"));
        List<String> asked = Screens.runServices();

        assertEquals("! Error Receipt is not checked in", ShadowToast.getTextOfLatestToast());
        // Only one request is made, since no list refresh follows the failure, so the row keeps
        // its CHECK_IN text.
        assertEquals(1, asked.size());
        assertEquals("CHECK_IN", status(list, "W505-0001").getText().toString());
        assertEquals("1002", row("receive", "ReceiveID", "9001").get("CheckOutBy"));
    }

    @Test
    public void chemicalReceiptUploadsThePoWithItsPpePhoto() throws Exception {
        BranchSelect entry = Robolectric.buildActivity(BranchSelect.class).setup().get();
        // A PO number is scanned with the chemical button. The first run fetches the PO, and the
        // second, on receive_chem02, fills the screen.
        scan(entry, "4500001234", R.id.bnt_chem);
        Screens.runServices();

        receive_chem02 po = next(entry, receive_chem02.class);
        Screens.runServices();
        // The PO's fields from the reply are expected as consecutive lines of the screen text,
        // ending with the first storage entry, S001.
        assertTrue(Screens.text(po).contains("Chem Supply Co\n00010\nCaustic soda 50 pct\nKG\nKG\n4500001234\n12000\nS001\nChemical store 1"));
        ((EditText) po.findViewById(R.id.edit_DO)).setText("DO-7788");
        ((EditText) po.findViewById(R.id.edit_weight)).setText("12500");
        ((Spinner) po.findViewById(R.id.sp_storage)).setSelection(1);
        // Runs the spinner's posted selection callback before Next, so position 1 is chosen; it
        // appears as storage S002 in the upload below.
        shadowOf(Looper.getMainLooper()).idle();
        po.findViewById(R.id.bnt_next).performClick();

        ProductCheckPoint check = next(po, ProductCheckPoint.class);
        Screens.runServices();
        // A single positive-button photo gives the PPE tag that Next needs.
        photo(check, AlertDialog.BUTTON_POSITIVE);
        check.findViewById(R.id.bnt_next).performClick();

        GetPhoto photos = next(check, GetPhoto.class);
        confirm(photos.findViewById(R.id.bnt_confirm));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        // The chemical path ends on ReceiveSucessActivity after the upload.
        next(photos, ReceiveSucessActivity.class);
        Map<String, String> u = upload("ReceiveImage");
        // The upload row carries the typed DO and weight, the storage picked at position 1 and
        // Tag1 PPE.
        assertEquals("4500001234 DO-7788 12500 S002 Chem Supply Co 1001 PPE",
                String.join(" ", u.get("PO_NO"), u.get("DO"), u.get("QuantityNet"), u.get("LGORT"), u.get("VenderName"), u.get("EmpID"), u.get("Tag1")));
        assertFalse(u.get("Image1").isEmpty());
    }

    @Test
    public void anUnknownOrMissingPoStaysOnTheEntry() throws Exception {
        BranchSelect entry = Robolectric.buildActivity(BranchSelect.class).setup().get();
        scan(entry, "", R.id.bnt_chem);
        // An empty number is refused at once with msgScanNo, before any request is made.
        assertEquals(entry.getString(R.string.msgScanNo), ShadowToast.getTextOfLatestToast());

        scan(entry, "4500009999", R.id.bnt_chem);
        // An unknown PO is asked for; the empty reply gives a toast and no next screen.
        Screens.runServices();
        assertEquals("! Data not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void nextWithoutAPpePhotoSaysItIsMissing() throws Exception {
        // ProductCheckPoint is built without the screens before it, so the branch those screens
        // would have set is given here.
        Branch.BranchID = "505";
        ProductCheckPoint check = Robolectric.buildActivity(ProductCheckPoint.class).setup().get();
        Screens.runServices();
        // Only a negative-button photo, tagged TICKET, is taken, so the PPE tag is missing.
        photo(check, AlertDialog.BUTTON_NEGATIVE);
        check.findViewById(R.id.bnt_next).performClick();

        assertEquals("PPE/Ticket/PPE is missing!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Next is blocked with this alert and starts nothing.
        assertNull(shadowOf(check).getNextStartedActivity());
    }

    @Test
    public void receivingPhotosNameTheLoggedInEmployee() throws Exception {
        Branch.BranchID = "505";
        // With the employee fields in session blank, the screen asks the HR service about
        // Branch.EmpID.
        session.EmpId = "";
        session.EmpName = "";
        ProductCheckPoint check = Robolectric.buildActivity(ProductCheckPoint.class).setup().get();
        // The whole list is turned into one string, so the request may come in any position.
        assertTrue(Screens.runServices().toString().contains("/ws/api/HRMSData/GetEmployeeData/?empid=1001&service="));
        photo(check, AlertDialog.BUTTON_POSITIVE);
        check.findViewById(R.id.bnt_next).performClick();

        GetPhotoE85 photos = next(check, GetPhotoE85.class);
        // The name from the HR reply is shown on the photo screen.
        assertEquals("Somchai Dee", ((TextView) photos.findViewById(R.id.txt_receive_name)).getText().toString());
    }

    @Test
    public void chemicalNextWithoutADoAsksForIt() throws Exception {
        BranchSelect entry = Robolectric.buildActivity(BranchSelect.class).setup().get();
        scan(entry, "4500001235", R.id.bnt_chem);
        Screens.runServices();
        receive_chem02 po = next(entry, receive_chem02.class);
        Screens.runServices();
        ((EditText) po.findViewById(R.id.edit_weight)).setText("12500");
        // The weight is typed but DO is left empty, so Next shows msgCheckDO and opens nothing.
        po.findViewById(R.id.bnt_next).performClick();

        assertEquals(po.getString(R.string.msgCheckDO), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(po).getNextStartedActivity());
    }

    // ---- helpers ----

    private static Map<String, String> row(String table, String col, String value) {
        // Returns the first row of the named WmsStub table whose column equals value. Comparing
        // with value.equals skips rows that lack the column, and get() throws
        // NoSuchElementException when no row matches.
        return WmsStub.table(table).stream().filter(r -> value.equals(r.get(col))).findFirst().get();
    }

    private static Map<String, String> upload(String kind) {
        // Upload rows are found by their Kind column, and only the first row of a kind is
        // returned.
        return row("upload", "Kind", kind);
    }

    /** Builds the activity the screen started last, after checking its class. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each call moves on to the next
        // started activity, and it returns null when none is left.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void scan(BranchSelect entry, String number, int button) {
        ((EditText) entry.findViewById(R.id.edit_po_scan)).setText(number);
        entry.findViewById(button).performClick();
    }

    /** Takes one photo with the tag dialog's button: the camera writes a JPEG where it was asked. */
    private static void photo(ProductCheckPoint check, int button) throws Exception {
        // Opens the tag dialog; the pressed button picks the tag.
        check.findViewById(R.id.buttonTakePhoto).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs what the button posted, so the start of CameraProcess is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent toCamera = shadowOf(check).getNextStartedActivity();
        CameraProcess camera = Robolectric.buildActivity(CameraProcess.class, toCamera).setup().get();
        // CameraProcess in turn starts the capture intent, whose EXTRA_OUTPUT names the file to
        // write.
        Intent capture = shadowOf(camera).getNextStartedActivity();
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The Base64-decoded picture of weighing row 6001 is written as the captured JPEG.
        Files.write(new File(out.getPath()).toPath(), Base64.getDecoder().decode(row("weighing", "DeliveryID", "6001").get("Image1")));
        // Results go back in the order the app sees them: the capture result to CameraProcess
        // first, then CameraProcess's result to ProductCheckPoint.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(check).receiveResult(toCamera, Activity.RESULT_OK, null);
    }

    private static void confirm(View button) throws Exception {
        // Presses the button, accepts the confirm alert, then runs the requests it queued.
        button.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.runServices();
    }

    private static void search(receive_e85_list list) throws Exception {
        // Searches the receipt list and runs the search request so the rows are filled.
        list.findViewById(R.id.bt_search).performClick();
        Screens.runServices();
    }

    /** The E85 list from BranchSelect, searched, with the check-out of a row confirmed (not yet sent). */
    private static receive_e85_list checkOut(String weightNo) throws Exception {
        BranchSelect entry = Robolectric.buildActivity(BranchSelect.class).setup().get();
        entry.findViewById(R.id.bnt_e85_list).performClick();
        receive_e85_list list = next(entry, receive_e85_list.class);
        search(list);
        ListView lv = (ListView) list.findViewById(R.id.lv_register_list);
        int at = position(list, weightNo);
        // Opens the row dialog; its save button asks for confirmation, which is accepted.
        lv.performItemClick(lv.getAdapter().getView(at, null, lv), at, at);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonItemSave).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The check-out request is left unrun, so a test can change WmsStub rows before it is
        // answered.
        return list;
    }

    private static int position(receive_e85_list list, String weightNo) {
        ListView lv = (ListView) list.findViewById(R.id.lv_register_list);
        // Builds each adapter row and compares its txt_weight_no. If no row matches, it fails with
        // an AssertionError naming the weight number.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.txt_weight_no)).getText().toString().equals(weightNo)) {
                return i;
            }
        }
        throw new AssertionError("no row " + weightNo);
    }

    /** The status cell of the list row with the weight no. */
    private static TextView status(receive_e85_list list, String weightNo) {
        ListView lv = (ListView) list.findViewById(R.id.lv_register_list);
        // Builds a fresh row view on each call, so the cell reflects the adapter's data at that
        // moment.
        return (TextView) lv.getAdapter().getView(position(list, weightNo), null, lv).findViewById(R.id.txt_send_sap);
    }

    @Test
    public void aChemicalUploadOnWifiOnlyThatAnswersWhilePausedStillSucceeds() throws Exception {
        ActivityController<GetPhoto> photos = chemicalPhotos();
        ConnectivityManager cm = (ConnectivityManager) photos.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null mobile entry and a connected Wi-Fi entry model a device without a mobile radio;
        // the upload is still expected to succeed.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        photos.get().findViewById(R.id.bnt_confirm).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The reply is handled while the screen is paused. After resume the test expects the
        // success toast, a closed pdUpload dialog and the start of ReceiveSucessActivity.
        photos.pause();
        Screens.runServices();
        photos.resume();

        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertFalse(photos.get().pdUpload.isShowing());
        next(photos.get(), ReceiveSucessActivity.class);
    }

    @Test
    public void photoScreensTakeTheServerTimeThatArrivesWhileTheCameraIsOpen() throws Exception {
        session.weight_no = "W505-0001";
        for (Class<? extends Activity> cls : List.<Class<? extends Activity>>of(receive_2.class, receive_2_1.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls).setup();
            ((EditText) screen.get().findViewById(R.id.txt_comment)).setText("Seal intact");
            screen.get().findViewById(R.id.imageView1).performClick();
            // gps_Time is cleared after the camera tap, so only a reply handled while paused can
            // set it again.
            session.gps_Time = "";
            screen.pause();
            Screens.runServices();
            screen.resume();
            assertFalse(cls.getSimpleName(), session.gps_Time.isEmpty());
            // Each screen is torn down before the next class is tried.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void theReceivePhotoScreenTakesTheEmployeeData() throws Exception {
        Branch.BranchID = "505";
        Robolectric.buildActivity(ProductCheckPoint.class).setup();
        receive_2 photos = Robolectric.buildActivity(receive_2.class).setup().get();
        // The replies are expected to fill session.EmpName and the screen's empPhoto.
        Screens.runServices();

        assertEquals("Somchai Dee", session.EmpName);
        assertNotNull(photos.empPhoto);
    }

    /**
     * NATIVE graphics mode draws into bitmaps, so the pixels read back show the stamped text.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void receivePhotosShowTheirFirstAddressLineAndClearingOneSlotKeepsTheOther() throws Exception {
        receive_2 photos = Robolectric.buildActivity(receive_2.class).setup().get();
        session.weight_no = "W505-0001";
        session.AddressText3 = "WWWWWWWWWWWWWWWW";
        session.AddressText2 = "W";
        session.AddressText1 = "W";
        // Slot 2 is shot first, so slot 1 holds the later photo, whose bitmap is checked.
        shoot(photos, R.id.imageView2);
        shoot(photos, R.id.imageView1);
        Bitmap first = session.ReceivePhoto1;

        // The 640x480 capture is scaled to width 450: 480 × 450 / 640 = 337.5, kept as 337.
        assertEquals("450x337", first.getWidth() + "x" + first.getHeight());
        // Some near-white pixels are expected in this 120 × 15 area near the bottom right of the
        // black photo, where text is stamped.
        assertTrue(white(first, 300, 316, 420, 331) > 0);
        photos.findViewById(R.id.bnt_next).performClick();
        // Clearing slot 2 must leave slot 1's bitmap unrecycled and still shown.
        photos.findViewById(R.id.bnt_clear2).performClick();
        assertFalse(first.isRecycled());
        assertSame(first, ((BitmapDrawable) ((ImageView) photos.findViewById(R.id.imageView1)).getDrawable()).getBitmap());
        photos.findViewById(R.id.bnt_clear1).performClick();
        // Clearing slot 1 empties session.ReceivePhoto1.
        assertNull(session.ReceivePhoto1);
        photos.findViewById(R.id.bnt_back2).performClick();
        assertTrue(photos.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void e85PhotosShowAddressAndEmployeeAndClearingOneSlotKeepsTheOther() throws Exception {
        receive_2_1 photos = Robolectric.buildActivity(receive_2_1.class).setup().get();
        session.weight_no = "W505-0001";
        session.AddressText3 = "WWWWWWWWWWWWWWWW";
        session.AddressText2 = "W";
        session.AddressText1 = "W";
        session.EmpId = "1001";
        session.EmpName = "Somchai Dee";
        session.EmpPosition = "Supervisor";
        session.EmpPhone = "Dravonex";
        shoot(photos, R.id.imageView2);
        shoot(photos, R.id.imageView1);
        Bitmap first = session.ReceivePhoto1;

        // The width of 450 is the same as in receive_2, but the photo is 100 rows taller (337 +
        // 100 = 437). Two areas are checked, one for each stamped block.
        assertEquals("450x437", first.getWidth() + "x" + first.getHeight());
        assertTrue("address", white(first, 300, 378, 440, 428) > 0);
        assertTrue("employee", white(first, 255, 318, 352, 366) > 0);
        photos.findViewById(R.id.bnt_next).performClick();
        photos.findViewById(R.id.bnt_clear2).performClick();
        assertFalse(first.isRecycled());
        assertSame(first, ((BitmapDrawable) ((ImageView) photos.findViewById(R.id.imageView1)).getDrawable()).getBitmap());
        photos.findViewById(R.id.bnt_clear1).performClick();
        assertNull(session.ReceivePhoto1);
        photos.findViewById(R.id.bnt_back2).performClick();
        assertTrue(photos.isFinishing());
    }

    /** The chemical receipt of PO 4500001234 up to its photo screen, with one PPE photo. */
    private static ActivityController<GetPhoto> chemicalPhotos() throws Exception {
        // Returns the controller rather than the activity, so a test can pause and resume the
        // photo screen.
        BranchSelect entry = Robolectric.buildActivity(BranchSelect.class).setup().get();
        scan(entry, "4500001234", R.id.bnt_chem);
        Screens.runServices();
        receive_chem02 po = next(entry, receive_chem02.class);
        Screens.runServices();
        ((EditText) po.findViewById(R.id.edit_DO)).setText("DO-7788");
        ((EditText) po.findViewById(R.id.edit_weight)).setText("12500");
        ((Spinner) po.findViewById(R.id.sp_storage)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        po.findViewById(R.id.bnt_next).performClick();
        ProductCheckPoint check = next(po, ProductCheckPoint.class);
        Screens.runServices();
        photo(check, AlertDialog.BUTTON_POSITIVE);
        check.findViewById(R.id.bnt_next).performClick();
        return Robolectric.buildActivity(GetPhoto.class, shadowOf(check).getNextStartedActivity()).setup();
    }

    /**
     * Takes a photo with a photo view of receive_2 or receive_2_1: the MediaStore row the camera
     * was given reads as a black 640x480 JPEG, and the stamping task runs at once.
     */
    private static void shoot(Activity photos, int view) throws Exception {
        // Runs the stamping AsyncTask on the calling thread at once, so its bitmap exists when
        // shoot returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ((EditText) photos.findViewById(R.id.txt_comment)).setText("Seal intact");
        photos.findViewById(view).performClick();
        Intent capture = shadowOf(photos).getNextStartedActivity();
        Bitmap black = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A black 640x480 frame is compressed as a JPEG at quality 90, so any white read back
        // later comes from stamping.
        black.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The bytes are served for the EXTRA_OUTPUT URI the screen gave the camera.
        shadowOf(photos.getContentResolver()).registerInputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(photos).receiveResult(capture, Activity.RESULT_OK, null);
        // Runs the posted UI work that shows the stamped bitmap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many near-white pixels the bitmap has in the rectangle. */
    private static int white(Bitmap bitmap, int left, int top, int right, int bottom) {
        // right and bottom are exclusive, and each channel must exceed 160 of 255 so lighter
        // anti-aliased edges still count. For example, 300..420 by 316..331 tests 120 × 15 = 1800
        // pixels.
        int n = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                int p = bitmap.getPixel(x, y);
                if (Color.red(p) > 160 && Color.green(p) > 160 && Color.blue(p) > 160) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void aChemicalPoGetsItsStorageListAcrossAPauseAndKeepsTheDensityItShows() throws Exception {
        BranchSelect entry = Robolectric.buildActivity(BranchSelect.class).setup().get();
        scan(entry, "4500001234", R.id.bnt_chem);
        Screens.runServices();
        session.MAT_CODE = "000000611000000000"; // a group-611 material (none in the stand-in): density shown for any unit
        // Density is blanked so the value read after Next can only come from the edit_density
        // field.
        session.Density = "";
        org.robolectric.android.controller.ActivityController<receive_chem02> screen =
                Robolectric.buildActivity(receive_chem02.class, shadowOf(entry).getNextStartedActivity()).setup();
        // The storage list is answered while the screen is paused; after resume pdData must be
        // closed and S001 listed.
        screen.pause();
        Screens.runServices();
        screen.resume();

        receive_chem02 po = screen.get();
        assertFalse(po.pdData.isShowing());
        assertTrue(Screens.text(po).contains("S001\nChemical store 1"));
        ((EditText) po.findViewById(R.id.edit_DO)).setText("DO-7788");
        ((EditText) po.findViewById(R.id.edit_weight)).setText("12500");
        ((EditText) po.findViewById(R.id.edit_density)).setText("1.52");
        po.findViewById(R.id.bnt_next).performClick();
        // The typed density is carried to session.Density on Next.
        assertEquals("1.52", session.Density);
    }

    @Test
    public void theChemicalPhotoScreenShowsItsPreviewAndGalleryPickAndKeepsThePhotoWhenStampingFails() throws Exception {
        receive_chem03 screen = Robolectric.buildActivity(receive_chem03.class).setup().get();
        ImageView view = (ImageView) screen.findViewById(R.id.imageView1);
        byte[] jpeg = Base64.getDecoder().decode(row("weighing", "DeliveryID", "6001").get("Image1"));
        // Request 1234 with result 1 and JPEG bytes in returnPhoto sets bufferPersonImage and
        // shows it.
        screen.onActivityResult(1234, 1, new Intent().putExtra("returnPhoto", jpeg));
        assertSame(screen.bufferPersonImage, ((BitmapDrawable) view.getDrawable()).getBitmap());

        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), jpeg);
        Uri uri = Uri.parse("content://gallery.example/images/7");
        // The fake cursor answers every column with the temp file's path, so the gallery pick
        // resolves the content URI to that file.
        shadowOf(screen.getContentResolver()).setCursor(uri, new org.robolectric.fakes.BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return picked.getPath(); }
            @Override public void close() { }
        });
        // Request 1344 with RESULT_OK is the gallery pick; its bitmap becomes both
        // bufferPersonImage and session.ReceivePhoto1.
        screen.onActivityResult(1344, Activity.RESULT_OK, new Intent().setData(uri));
        assertSame(screen.bufferPersonImage, session.ReceivePhoto1);
        assertSame(session.ReceivePhoto1, ((BitmapDrawable) view.getDrawable()).getBitmap());

        screen.onActivityResult(1234, 2, new Intent()); // no photo bytes: nothing is stamped
        assertSame(screen.bufferPersonImage, session.ReceivePhoto1);
        assertSame(session.ReceivePhoto1, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void thePhotoCheckPointTakesTheEmployeeAndTimeRepliesThatArriveWhilePaused() throws Exception {
        Branch.BranchID = "505";
        session.EmpName = "";
        // Both fields are blanked so only the replies handled while paused can fill them.
        session.gps_Time = "";
        org.robolectric.android.controller.ActivityController<ProductCheckPoint> screen = Robolectric.buildActivity(ProductCheckPoint.class).setup();
        screen.pause();
        Screens.runServices();
        screen.resume();

        assertEquals("Somchai Dee", session.EmpName);
        assertFalse(session.gps_Time.isEmpty());
    }

    @Test
    public void theReceiptListWorksWithoutAMobileRadioAcrossPausesAndOpensARowWithNoWeightOut() throws Exception {
        wifiOnly();
        Branch.BranchID = "505";
        // Receipt 9001 gets a blank receive_weightout, and its row must still open and check out.
        row("receive", "ReceiveID", "9001").put("receive_weightout", "");
        org.robolectric.android.controller.ActivityController<receive_e85_list> screen = Robolectric.buildActivity(receive_e85_list.class).setup();
        receive_e85_list list = screen.get();
        list.findViewById(R.id.bt_search).performClick();
        // The search reply is handled while the screen is paused; pdData must be closed
        // afterwards.
        screen.pause();
        Screens.runServices();
        screen.resume();
        assertFalse(list.pdData.isShowing());

        ListView lv = (ListView) list.findViewById(R.id.lv_register_list);
        int at = position(list, "W505-0001");
        lv.performItemClick(lv.getAdapter().getView(at, null, lv), at, at);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonItemSave).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The check-out reply is also handled while paused; pdUpdate must be closed and the row
        // must read CHECK_OUT.
        screen.pause();
        Screens.runServices();
        screen.resume();
        assertFalse(list.pdUpdate.isShowing());
        assertEquals("CHECK_OUT", status(list, "W505-0001").getText().toString());
    }

    @Test
    public void anOlderReceiptListStaysUpWhileANewerOneSearchesAndChecksOut() throws Exception {
        // This earlier list stays alive, and the check-out reply must still reach the newer list
        // built inside checkOut.
        Robolectric.buildActivity(receive_e85_list.class).setup();
        receive_e85_list list = checkOut("W505-0001");
        Screens.runServices();

        assertEquals("CHECK_OUT", status(list, "W505-0001").getText().toString());
    }

    @Test
    public void e85PhotosUploadWithoutAMobileRadioAcrossAPauseAndThroughARotation() throws Exception {
        wifiOnly();
        Branch.BranchID = "505";
        session.weight_no = "W505-0003"; // as receive_e85_1 hands them over
        session.DO = "DO-8503";
        // Vendor, product type and material description are blank, and the upload must go out
        // without them.
        session.VEND_DESC = session.rProductType = session.MAT_DESC = "";
        ProductCheckPoint check = Robolectric.buildActivity(ProductCheckPoint.class).setup().get();
        Screens.runServices();
        photo(check, AlertDialog.BUTTON_POSITIVE);
        // The photos are tagged PPE and COA only; with no TICKET photo, the COA photo is expected
        // as Tag2.
        photo(check, AlertDialog.BUTTON_NEUTRAL);
        Screens.runServices();
        check.findViewById(R.id.bnt_next).performClick();
        org.robolectric.android.controller.ActivityController<GetPhotoE85> screen =
                Robolectric.buildActivity(GetPhotoE85.class, shadowOf(check).getNextStartedActivity()).setup();
        screen.get().findViewById(R.id.bnt_confirm).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.pause();
        // Only the first queued request runs while paused. After resume the screen is recreated as
        // on a rotation, and the rest run, still ending in the success toast and a finishing
        // screen.
        runNextService();
        screen.resume();
        screen.recreate();
        Screens.runServices();

        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals("COA", upload("ReceiveImageExtendE85").get("Tag2"));
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void aDeliveryKeepsItsPictureAfterNextAndAsksForAStoreWhenNoneCame() throws Exception {
        row("weighing", "DeliveryID", "6003").put("Image1", row("weighing", "DeliveryID", "6001").get("Image1"));
        BranchSelect entry = Robolectric.buildActivity(BranchSelect.class).setup().get();
        scan(entry, "6003", R.id.bnt_e85);
        org.robolectric.android.controller.ActivityController<receive_e85_1> screen =
                Robolectric.buildActivity(receive_e85_1.class, shadowOf(entry).getNextStartedActivity()).setup();
        screen.pause();
        Screens.runServices();
        screen.resume();
        receive_e85_1 delivery = screen.get();
        assertNotNull(delivery.preview);
        ((Spinner) delivery.findViewById(R.id.sp_store)).setSelection(1);
        delivery.findViewById(R.id.bnt_next).performClick();
        // Next is followed by a full stop and restart, and the preview must stay the same bitmap,
        // shown and not recycled.
        screen.pause().stop().restart().resume();
        assertSame(delivery.preview, ((BitmapDrawable) ((ImageView) delivery.findViewById(R.id.iv_camera_in1)).getDrawable()).getBitmap());
        assertFalse(delivery.preview.isRecycled());

        scan(entry, "60 03", R.id.bnt_e85); // an unknown number, typed with a space
        receive_e85_1 unknown = Robolectric.buildActivity(receive_e85_1.class, shadowOf(entry).getNextStartedActivity()).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // the store list stays pending
        // The space is sent form-encoded as "+" in the LoadRegister query.
        assertTrue(Screens.runServices().get(0).contains("LoadRegister?deliveryID=60+03&"));
        unknown.findViewById(R.id.bnt_next).performClick();
        // No store list arrived, so Next shows the msgSelectStore toast.
        assertEquals(unknown.getString(R.string.msgSelectStore), ShadowToast.getTextOfLatestToast());
    }

    /** A device with Wi-Fi and no mobile radio. */
    private static void wifiOnly() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }

    /** Runs only the service that was started first, and delivers its reply. */
    private static void runNextService() throws Exception {
        // Runs posted main-looper work first, so any service start it makes is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Builds and creates the service named by the intent, which must be an IntentService.
        android.app.IntentService service = Robolectric.buildService(
                Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.IntentService.class), intent).create().get();
        // onHandleIntent is protected, so it is called by reflection on this thread rather than on
        // IntentService's worker.
        java.lang.reflect.Method handle = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
        // Runs whatever handling posted to the main looper, so the screen sees the reply.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aChemicalPhotoScreenOpenedAgainInTheSessionSharesItsPhotos() throws Exception {
        session.SaveImage = true; // the gallery copies were written on an earlier visit
        GetPhoto photos = chemicalPhotos().get();
        // Share starts a chooser whose wrapped intent must carry at least one stream.
        photos.findViewById(R.id.bnt_share).performClick();
        Intent chooser = shadowOf(photos).getNextStartedActivity();
        assertNotNull(chooser);
        assertFalse(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM).isEmpty());
    }
}
