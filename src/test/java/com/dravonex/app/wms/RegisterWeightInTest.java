package com.dravonex.app.wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.app.wms.R;

import java.util.ArrayList;
import java.util.HashMap;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wmsstub.WmsStub;

/** Truck queue registration at branch 501: list, register, edit, cancel and change tail. */
@RunWith(RobolectricTestRunner.class)
public class RegisterWeightInTest {
    /**
     * The controller of the screen in front, or null once `close` has removed it; `start` pauses
     * it before building the next screen, so only one screen is ever resumed.
     */
    private ActivityController<? extends Activity> top;
    /** The open screens, bottom first, as Android's back stack holds them. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    @Rule
    public final TestRule standIn = Screens.standIn();

    @Before
    public void setUp() {
        // Static login fields read by the screens; the urls then carry BranchID=501, and the
        // cancel test counts on 1001 matching the owner of 70-1003 but not of 70-1006.
        Branch.EmpID = "1001";
        Branch.BranchID = "501";
        Branch.BranchName = "AA";
        Branch.AppCode = "W";
    }

    @Test
    public void listsTheDaysRegistrationsAndFiltersByPlate() throws Exception {
        Activity list = openList();
        // search returns the urls it asked for, and the list query comes first.
        assertTrue(search(list).get(0).contains("Queue/WebRegister?DateStart="));
        assertEquals("9", text(list, R.id.txt_amount));
        assertTrue(row(list, "70-1003") >= 0);

        ((EditText) list.findViewById(R.id.edit_driven)).setText("71-");
        search(list);
        assertEquals("2", text(list, R.id.txt_amount));
        assertEquals(-1, row(list, "70-1003"));
    }

    @Test
    public void registersATruckThatTheListThenShows() throws Exception {
        Activity step2 = toStep2("2", "102", "01", "02");
        fill(step2, "5555");
        pick(step2, R.id.lv_province, "20");
        // Confirming the save asks RegisterOnline, and the stub's reply text is shown as the
        // toast.
        assertTrue(save(step2).get(0).contains("Queue/RegisterOnline?"));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());

        // After a save the app starts the list again, and next checks that it did.
        Activity list = next(register_weight_in.class);
        search(list);
        // One more than the 9 rows seen before the save.
        assertEquals("10", text(list, R.id.txt_amount));
        assertTrue(row(list, "74-5555") >= 0);
    }

    @Test
    public void editsAWaitingRegistration() throws Exception {
        openRecord("70-1003").findViewById(R.id.bnt_edit).performClick();
        Activity step1 = next(register_weight_in_1.class);
        // Lets the edit form load its look-ups before the product chosen for record 70-1003 (302)
        // is checked.
        Screens.runServices();
        assertEquals("302", selected(step1, R.id.lv_product).get("Product_ID"));
        pick(step1, R.id.spinner_company_dest_id, "1");
        step1.findViewById(R.id.btn_next).performClick();

        Activity step2 = next(register_weight_in_2.class);
        Screens.runServices();
        assertEquals("1003", text(step2, R.id.txt_first_driven2));
        ((EditText) step2.findViewById(R.id.txt_DO)).setText("DO-NEW");
        // WebID=3 is the web id of 70-1003, which the form was opened with.
        assertTrue(save(step2).get(0).contains("Queue/UpdateRegister?WebID=3&"));

        Activity list = next(register_weight_in.class);
        search(list);
        // Still 9 rows: an edit replaces the row in place, and the new DO shows in the list.
        assertEquals("9", text(list, R.id.txt_amount));
        assertTrue(row(list, "DO-NEW") >= 0);
    }

    @Test
    public void cancelsOwnRegistrationButNotAnotherEmployees() throws Exception {
        Activity edit = openRecord("70-1006");
        edit.findViewById(R.id.bnt_cancel).performClick();
        // Another employee's registration is turned down with a toast before any dialog, so no
        // call is made.
        assertEquals(edit.getString(R.string.msgNoAuthorize), ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.runServices().isEmpty());

        edit = openRecord("70-1003");
        edit.findViewById(R.id.bnt_cancel).performClick();
        // Own registration: after Yes, the cancel call goes out with the record's WebID.
        assertTrue(confirm().get(0).contains("Queue/CancelWebRegister?WebID=3&"));

        Activity list = next(register_weight_in.class);
        search(list);
        assertEquals("8", text(list, R.id.txt_amount));
        assertEquals(-1, row(list, "70-1003"));
    }

    @Test
    public void changesTheTail() throws Exception {
        // Change tail starts a call before edit_tail opens, so services run both before and after
        // next.
        openRecord("71-2002").findViewById(R.id.bnt_change_tail).performClick();
        Screens.runServices();
        Activity tail = next(edit_tail.class);
        Screens.runServices();
        assertEquals("71-2003", text(tail, R.id.txt_old_tail));

        pick(tail, R.id.lv_driven_tail, "702");
        // Removing tail 702 from the stub after it was picked makes the save fail on the server
        // side, which shows msgNoSave.
        WmsStub.table("tail").removeIf(t -> t.get("AutoID").equals("702"));
        tail.findViewById(R.id.btn_save).performClick();
        confirm();
        assertEquals(tail.getString(R.string.msgNoSave), ShadowToast.getTextOfLatestToast());

        pick(tail, R.id.lv_driven_tail, "701");
        tail.findViewById(R.id.btn_save).performClick();
        confirm();
        assertEquals(tail.getString(R.string.msgSaveSuccess), ShadowToast.getTextOfLatestToast());
        // Record 6 is the 71-2002 registration; its second plate is now the one of tail 701.
        assertEquals("75-0001", registration("6").get("second_driven_no"));
    }

    @Test
    public void saveAsksNothingWithoutAProvinceAndShowsAFailReason() throws Exception {
        Activity step2 = toStep2("2", "102", "01", "02");
        fill(step2, "1003");
        step2.findViewById(R.id.btn_save).performClick();
        assertEquals(step2.getString(R.string.msgSelectProvince), ShadowToast.getTextOfLatestToast());
        // The latest dialog is not the register confirmation, so Save stopped before asking.
        assertNotEquals(step2.getString(R.string.msgTitleRegister), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertTrue(Screens.runServices().isEmpty());

        ((EditText) step2.findViewById(R.id.txt_first_driven)).setText("70");
        // Prefix 70 with 1003 gives 70-1003, which is already queued, so the stub answers with an
        // error that the toast shows.
        pick(step2, R.id.lv_province, "21");
        save(step2);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("! Error Truck 70-1003 already registered"));
        // The queue table still holds its 16 seeded rows.
        assertEquals(16, WmsStub.table("queue").size());
    }

    @Test
    public void fuelAt501LoadsTheCustomersSources() throws Exception {
        Activity step1 = toStep1();
        pick(step1, R.id.lv_product_type, "5");
        pick(step1, R.id.lv_product, "201");
        // Choosing the customer after a fuel product (type 5) at 501 asks for that customer's
        // sources.
        List<String> asked = pick(step1, R.id.lv_customer_name, "1");
        assertTrue(asked.toString().contains("General/GetSourceProductByCustomer?BranchID=501&CustomerID=1"));
        Spinner sources = step1.findViewById(R.id.spinner_product_source);
        // Two entries, with the stub's source "East yard" at position 1.
        assertEquals(2, sources.getCount());
        assertEquals("East yard", ((Map<?, ?>) sources.getItemAtPosition(1)).get("Source_name"));
    }

    @Test
    public void anSapOrderAt501SendsItsTreeType() throws Exception {
        Activity step2 = toStep2("2", "101", "01", "01");
        fill(step2, "5555");
        pick(step2, R.id.lv_province, "20");
        save(step2);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        // Row 17 is looked up as the new registration; an SAP product (101) at 501 stores the tree
        // type 1 chosen in step 1.
        assertEquals("1", registration("17").get("WoodType_ID"));
    }

    @Test
    public void aLogProductChosenAfterAFuelProductNeedsNoSource() throws Exception {
        Activity step1 = toStep1();
        choose(step1, "5", "201", "01", "01");
        // Switching from fuel back to a log product must clear the source need, or Next would not
        // reach step 2.
        choose(step1, "2", "102", "01", "02");
        pick(step1, R.id.spinner_company_dest_id, "1");
        assertEquals("102", step2(step1).getIntent().getStringExtra("ProductID"));
    }

    @Test
    public void fuelAt501IsNotSavedWithThePlaceholderCompany() throws Exception {
        Activity step1 = toStep1();
        choose(step1, "5", "201", "01", "01");
        pick(step1, R.id.spinner_product_source, "3");
        Activity step2 = step2(step1);
        fill(step2, "5555");
        pick(step2, R.id.lv_province, "20");
        // A source is picked but no company is, so step 2 keeps the placeholder row.
        assertEquals("-- Select company --", selected(step2, R.id.lv_company).get("company_name"));

        step2.findViewById(R.id.btn_save).performClick();
        // Save stops on the missing company with a toast and makes no call.
        assertEquals("please select company", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.runServices().isEmpty());
    }

    // ---- helpers: screens as the app joins them ----

    private Activity start(Class<? extends Activity> cls, Intent intent) {
        // Pausing first mirrors Android, where the screen below is paused when a new one comes up.
        if (top != null) {
            top.pause();
        }
        // setup runs create, start, postCreate, resume and visible, so the screen is live as soon
        // as it is built.
        top = Robolectric.buildActivity(cls, intent).setup();
        stack.add(top);
        return top.get();
    }

    private Activity next(Class<? extends Activity> cls) {
        // The intent the front screen last started; it is null and fails here if the screen
        // started nothing.
        Intent intent = shadowOf(top.get()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // With CLEAR_TOP, the open copy is destroyed and a fresh one is built instead of stacking
        // a duplicate.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // As Android does: the open copy of cls and the screens above it are closed.
            for (int i = stack.size() - 1; i >= 0; i--) {
                // The search runs from the top down, so the copy nearest the front is the one
                // closed.
                if (stack.get(i).get().getClass() == cls) {
                    close(i);
                    break;
                }
            }
        }
        // The same intent is passed on, so its extras reach the new screen.
        return start(cls, intent);
    }

    /** Closes (destroys) the open screens from position from up. */
    private void close(int from) {
        // Pops from the top down; only the top is still resumed, so it alone needs a pause before
        // stop and destroy.
        while (stack.size() > from) {
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            if (c == top) {
                c.pause();
                top = null;
            }
            c.stop().destroy();
        }
    }

    /** Back out of every open screen, then truck_scale_menu → weight-in (rights from General/Authen) → the registration list. */
    private Activity openList() throws Exception {
        // close(0) destroys every open screen, so each test starts from the menu.
        close(0);
        start(truck_scale_menu.class, null).findViewById(R.id.bt_menu_weight_in).performClick();
        // Runs the rights check the menu starts; its reply opens the list screen.
        Screens.runServices();
        return next(register_weight_in.class);
    }

    private Activity openRecord(String plate) throws Exception {
        Activity list = openList();
        // The list is empty until searched, and row then finds the plate's position to click.
        search(list);
        ((ListView) list.findViewById(R.id.lv_register_list)).performItemClick(null, row(list, plate), 0);
        Activity edit = next(edit_weight_in.class);
        Screens.runServices();
        // Confirms the edit screen loaded the clicked record.
        assertEquals(plate, text(edit, R.id.txt_first_driven));
        return edit;
    }

    /** The position of the listed registration holding value, or -1. */
    private static int row(Activity list, String value) {
        ListView rows = list.findViewById(R.id.lv_register_list);
        for (int i = 0; i < rows.getCount(); i++) {
            // containsValue matches whole values only: "70-1003" finds the row whose plate is
            // exactly that, and "DO-NEW" finds the row by its DO.
            if (((Map<?, ?>) rows.getItemAtPosition(i)).containsValue(value)) {
                return i;
            }
        }
        return -1;
    }

    private Activity toStep1() throws Exception {
        openList().findViewById(R.id.IbtRegister).performClick();
        Activity step1 = next(register_weight_in_1.class);
        // Runs step 1's look-ups so its spinners hold rows before anything is picked.
        Screens.runServices();
        return step1;
    }

    /** Step 1 with customer 1 and tree type 1, then Next (and the SAP check where asked). */
    private Activity toStep2(String type, String product, String customerType, String aim) throws Exception {
        Activity step1 = toStep1();
        choose(step1, type, product, customerType, aim);
        // A destination company is needed before Next.
        pick(step1, R.id.spinner_company_dest_id, "1");
        return step2(step1);
    }

    /** Step 1's product type, product, customer 1, customer type and aim. */
    private static void choose(Activity step1, String type, String product, String customerType, String aim) throws Exception {
        // Each pick runs the calls its choice starts before the next pick, so lists that depend on
        // an earlier choice are filled by then.
        pick(step1, R.id.lv_product_type, type);
        pick(step1, R.id.lv_product, product);
        pick(step1, R.id.lv_customer_name, "1");
        pick(step1, R.id.lv_customer_type, customerType);
        pick(step1, R.id.lv_aim, aim);
    }

    /** Next on step 1 (and the SAP check where asked), then step 2 with its look-ups. */
    private Activity step2(Activity step1) throws Exception {
        // The first run covers the calls Next starts (the SAP check where asked); the second
        // covers step 2's look-ups once it is built.
        step1.findViewById(R.id.btn_next).performClick();
        Screens.runServices();
        Activity step2 = next(register_weight_in_2.class);
        Screens.runServices();
        return step2;
    }

    /** Step 2: a 6-wheel truck 74-&lt;number&gt;, its driver and DO; no province yet. */
    private static void fill(Activity step2, String number) throws Exception {
        // Only the prefix and number fields make the plate, here 74-number; the province is left
        // for each test to pick or skip.
        pick(step2, R.id.lv_truck_type, "1");
        ((EditText) step2.findViewById(R.id.txt_driven)).setText("Dang");
        ((EditText) step2.findViewById(R.id.txt_first_driven)).setText("74");
        ((EditText) step2.findViewById(R.id.txt_first_driven2)).setText(number);
        ((EditText) step2.findViewById(R.id.txt_DO)).setText("DO-7");
    }

    private static List<String> save(Activity step2) throws Exception {
        step2.findViewById(R.id.btn_save).performClick();
        return confirm();
    }

    /** Yes on the confirmation dialog, then the calls it starts. */
    private static List<String> confirm() throws Exception {
        // Presses Yes on the most recent dialog, so the caller must have just raised the
        // confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return Screens.runServices();
    }

    private static List<String> search(Activity list) throws Exception {
        list.findViewById(R.id.bt_search).performClick();
        return Screens.runServices();
    }

    /** Selects the row holding value (an id or a name) and runs what the choice asks. */
    private static List<String> pick(Activity a, int spinner, String value) throws Exception {
        // Rows are maps, so a row matches on an id or a name, as in row.
        Spinner s = a.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            if (((Map<?, ?>) s.getItemAtPosition(i)).containsValue(value)) {
                s.setSelection(i);
                // runServices idles the main looper first, so the selection listener has fired and
                // its calls have started before they are run.
                return Screens.runServices();
            }
        }
        // A missing value fails the test; the return below only satisfies the compiler.
        fail(value + " is not in the list");
        return null;
    }

    private static Map<?, ?> selected(Activity a, int spinner) {
        // The row map of the spinner's current selection.
        return (Map<?, ?>) ((Spinner) a.findViewById(spinner)).getSelectedItem();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Map<String, String> registration(String autoId) {
        // Reads the stub's stored row directly; throws NoSuchElementException if no row has that
        // AutoID.
        return WmsStub.table("queue").stream().filter(q -> q.get("AutoID").equals(autoId)).findFirst().orElseThrow();
    }

    @Test
    public void repliesThatArriveWhilePausedStillFillTheScreen() throws Exception {
        // Opens the detail screen straight from an intent for WebID 3, without the list.
        Activity detail = start(register_weight_in_3.class, new Intent(RuntimeEnvironment.getApplication(), register_weight_in_3.class).putExtra("WebID", "3"));
        // Pausing before the calls run makes their replies arrive while the screen is paused;
        // after resume the fields must still be filled and the loading dialog closed.
        top.pause();
        Screens.runServices();
        top.resume();
        assertEquals("70-1003", text(detail, R.id.txt_first_driven));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Activity list = openList();
        // Search is clicked by hand so the screen can be paused before the query runs.
        list.findViewById(R.id.bt_search).performClick();
        top.pause();
        Screens.runServices();
        top.resume();
        assertEquals("9", text(list, R.id.txt_amount));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPlateFilterWithASpaceIsSentEncoded() throws Exception {
        Activity list = openList();
        ((EditText) list.findViewById(R.id.edit_driven)).setText("70-1003 ");
        // The trailing space is form-encoded as "+", and no plate matches it.
        assertTrue(search(list).get(0).contains("&driven_no=70-1003+&"));
        assertEquals("No Data", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDoWithASpaceIsSavedAsTyped() throws Exception {
        Activity step2 = toStep2("2", "102", "01", "02");
        fill(step2, "5555");
        ((EditText) step2.findViewById(R.id.txt_DO)).setText("DO 7/A");
        pick(step2, R.id.lv_province, "20");
        save(step2);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals("DO 7/A", registration("17").get("DO"));
    }

    @Test
    public void aLogOrderForADealerAt501WaitsForTheDoCheck() throws Exception {
        // Adds customer type 04 in Group_B, which is not seeded, so step 1 can pick it.
        WmsStub.table("customertype").add(new HashMap<>(Map.of("CustomerType_ID", "04", "CustomerTypeName", "Dealer", "Group2", "Group_B", "BranchID", "0")));
        Activity step2 = toStep2("2", "101", "04", "01");
        fill(step2, "5555");
        pick(step2, R.id.lv_province, "20");
        step2.findViewById(R.id.btn_save).performClick();
        // A log order for this customer type needs its DO checked first, so Save stops with no
        // call.
        assertEquals("Please Check DO ", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.runServices().isEmpty());
    }

    @Test
    public void aSaveOrCancelThatFailsShowsTheError() throws Exception {
        Activity step2 = toStep2("2", "102", "01", "02");
        fill(step2, "5555");
        pick(step2, R.id.lv_province, "20");
        step2.findViewById(R.id.btn_save).performClick();
        // The server stops after the dialog shows and before Yes, so the call fails and the error
        // toast appears.
        WmsStub.stop();
        confirm();
        assertEquals("! Error Error", ShadowToast.getTextOfLatestToast());

        // Restarted so the list and record can load before the cancel.
        WmsStub.start();
        openRecord("70-1003").findViewById(R.id.bnt_cancel).performClick();
        WmsStub.stop();
        confirm();
        assertEquals("! Error Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTruckScreenLoadsTheDefaultBreaksWhenTheCompanyCheckFails() throws Exception {
        Activity truck = start(frm_truckno.class, null);
        WmsStub.stop();
        // The truck screen's calls fail against the stopped server, and it falls back to the log
        // break text.
        Screens.runServices();
        assertEquals(truck.getString(R.string.BreakLOG), text(truck, R.id.txt_break_1));
    }
}
