/*
 * Robolectric tests that open the queue screens from Main_Queue_Menu and check what they ask for
 * and show: the slot grid of Queue_Display_Main for a chosen date, one slot's entries in
 * queue_detail, and plate lookup with break lists in frm_truckno. Each screen is built from the
 * intent its caller started, so extras pass on as they would in the app. Screens.runServices() is
 * called after each action that needs a reply, and the list it returns is matched against expected
 * request paths and queries. The static Branch fields set before each test supply the EmpID and
 * BranchID in every expected URL. Grid rows and list entries are read by building adapter views
 * directly.
 */
package com.dravonex.app.wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.app.wms.R;

import java.time.LocalDate;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class QueueTest {
    /**
     * Taken once when the class loads, so every expected date label and query date within a run
     * comes from the same day.
     */
    static final LocalDate TODAY = LocalDate.now();

    /**
     * JUnit applies this rule around each test, setUp included.
     */
    @Rule
    public final TestRule standIn = Screens.standIn();

    /**
     * Branch holds these as static fields shared by all screens and tests. Resetting them here
     * keeps the branch change made by branch503AsksQueueMonitorNPS out of later tests, and gives
     * the EmpID=1001 and BranchID=501 that the URLs below expect.
     */
    @Before
    public void setUp() {
        Branch.EmpID = "1001";
        Branch.BranchID = "501";
        Branch.BranchName = "AA";
    }

    /**
     * Cells read as plate:letter, and the test expects the letter to pick the background: O
     * colorPrimary, I Green2, R Yellow, L Red, and an empty slot "-" the window background. Totals
     * are all/waiting/in/out/late, with 5 = 2 + 1 + 1 + 1, so one more waiting entry lies outside
     * the cells checked here.
     */
    @Test
    public void queueMonitorShowsTheSlotsAndTotalsOfThePickedDate() throws Exception {
        Queue_Display_Main screen = fromMenu(R.id.bt_queue_chip, Queue_Display_Main.class);
        search(screen);

        assertEquals("Wood chip", text(screen, R.id.txt_queue_type));
        assertEquals(3, grid(screen).getCount());
        View slot1 = row(screen, 0), slot2 = row(screen, 1);
        assertCell(slot1, R.id.Q1, "70-1001:O", R.color.colorPrimary);
        assertCell(slot1, R.id.Q2, "70-1002:I", R.color.Green2);
        assertCell(slot1, R.id.Q3, "-", R.color.windowBackground);
        assertCell(slot2, R.id.Q1, "70-1003:R", R.color.Yellow);
        assertCell(slot2, R.id.Q2, "70-1004:L", R.color.Red);
        assertTotals(screen, "5", "2", "1", "1", "1");

        ((EditText) screen.findViewById(R.id.txt_truck_no)).setText("70-1002");
        // Typing a plate, with no new search, is expected to repaint the matching cell Orange
        // while the other cells keep their status colors.
        assertCell(row(screen, 0), R.id.Q2, "70-1002:I", R.color.Orange);
        assertCell(row(screen, 0), R.id.Q1, "70-1001:O", R.color.colorPrimary);

        screen.findViewById(R.id.dateDisplay).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        LocalDate tomorrow = TODAY.plusDays(1);
        // DatePickerDialog months are zero-based, hence getMonthValue() - 1.
        picker.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper, so the label is updated
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The label is day-month-year without zero padding and ends in one space.
        assertEquals(tomorrow.getDayOfMonth() + "-" + tomorrow.getMonthValue() + "-" + tomorrow.getYear() + " ",
                text(screen, R.id.dateDisplay));
        search(screen);
        // Tomorrow's reply holds a single waiting entry, so totals are 1/1/0/0/0.
        assertCell(row(screen, 0), R.id.Q1, "70-1005:R", R.color.Yellow);
        assertTotals(screen, "1", "1", "0", "0", "0");
    }

    @Test
    public void tappedSlotListsItsEntriesAndBackReturns() throws Exception {
        Queue_Display_Main screen = fromMenu(R.id.bt_queue_chip, Queue_Display_Main.class);
        search(screen);
        // Position 1 is the second slot; its time range 10:00-12:00 appears in the detail query
        // below.
        grid(screen).performItemClick(row(screen, 1), 1, 1);

        Intent next = shadowOf(screen).getNextStartedActivity();
        queue_detail detail = Robolectric.buildActivity(queue_detail.class, next).setup().get();
        // DateStart uses ymd, year first and unpadded, unlike the day-first label on the grid
        // screen.
        assertTrue(Screens.runServices().get(0).contains("queue_details?DateStart=" + ymd(TODAY)
                + "&time=10:00-12:00&BranchID=501&type=Chip"));
        assertEquals("Wood chip", text(detail, R.id.branch_name));
        ListView list = (ListView) detail.findViewById(R.id.lv_queue);
        assertEquals(2, list.getCount());
        View waiting = list.getAdapter().getView(0, null, list), late = list.getAdapter().getView(1, null, list);
        assertEquals("Truck no: 70-1003", text(waiting, R.id.txt_first_driven));
        assertEquals("Queue date: " + ymd(TODAY), text(waiting, R.id.txt_date));
        // Entry statuses reuse the grid's colors: Waiting is Yellow as for R, and Late is Red as
        // for L.
        assertCell(waiting, R.id.txt_queue_status, "Waiting", R.color.Yellow);
        assertEquals("Truck no: 70-1004", text(late, R.id.txt_first_driven));
        assertCell(late, R.id.txt_queue_status, "Late", R.color.Red);

        detail.findViewById(R.id.bnt_back).performClick();
        // The back button closes the detail screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void nullSlotInALaterColumnShowsEmpty() throws Exception {
        Queue_Display_Main screen = fromMenu(R.id.bt_queue_chip, Queue_Display_Main.class);
        // The search is clicked first. The reply is then broadcast on the QueueWood action by hand
        // instead of coming from a service, so the JSON can hold a null Cols2. The loop fills
        // Cols3 to Cols10 with "-", and the null is expected to show as the text "null" on the
        // empty-slot background.
        screen.findViewById(R.id.bt_search_st).performClick();
        String cells = "";
        for (int i = 3; i <= 10; i++) cells += ",\"Cols" + i + "\":\"-\"";
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("QueueWood").putExtra("data",
                "[{\"Times\":\"08:00-10:00\",\"Cols1\":\"70-1001:O\",\"Cols2\":null" + cells + "}]"));
        // Delivers the local broadcast, which is handed over through the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertCell(row(screen, 0), R.id.Q1, "70-1001:O", R.color.colorPrimary);
        assertCell(row(screen, 0), R.id.Q2, "null", R.color.windowBackground);
    }

    @Test
    public void branch503AsksQueueMonitorNPS() throws Exception {
        Branch.BranchID = "503";
        Branch.BranchName = "NPS";
        Queue_Display_Main screen = fromMenu(R.id.bt_queue_chip, Queue_Display_Main.class);
        search(screen);

        // all types of the slot (GetDisplay2 would send the chip rows only)
        assertCell(row(screen, 0), R.id.Q1, "80-1001:O", R.color.colorPrimary);
        assertCell(row(screen, 0), R.id.Q2, "80-1002:I", R.color.Green2);
        // With BranchID 503 the cells and totals differ from branch 501: 4 = 1 + 1 + 1 + 1.
        assertTotals(screen, "4", "1", "1", "1", "1");
    }

    @Test
    public void truckStatusShowsBreaksAndThePlatesQueueAndWeights() throws Exception {
        frm_truckno screen = fromMenu(R.id.bt_queue_truckno, frm_truckno.class);
        List<String> asked = Screens.runServices();

        // Opening the screen queues three requests in this order: the owner company check, then
        // GetBreak type 10, shown as the fuel list with one row, then type 5, shown as the chip
        // list with two rows.
        assertTrue(asked.get(0).contains("CheckOwnerCompany?EmpID=1001&BranchID=501"));
        assertTrue(asked.get(1).contains("GetBreak?type_id=10&BranchID=501"));
        assertTrue(asked.get(2).contains("GetBreak?type_id=5&BranchID=501"));
        assertEquals("Fuel break times", text(screen, R.id.txt_break_1));
        assertEquals("Chip break times", text(screen, R.id.txt_break_2));
        assertEquals(1, ((ListView) screen.findViewById(R.id.Lv_break_wood)).getCount());
        assertEquals(2, ((ListView) screen.findViewById(R.id.Lv_break_chip)).getCount());

        ((EditText) screen.findViewById(R.id.edit_truck_input)).setText("70-1001");
        // The typed plate is sent as driven, and date, slot time, product, customer, status and
        // the three weights are filled from the reply.
        screen.findViewById(R.id.search_truck_data).performClick();
        assertTrue(Screens.runServices().get(0).contains("getQueue?driven=70-1001&BranchID=501"));
        assertEquals(TODAY.toString(), text(screen, R.id.txt_date_in));
        assertEquals("08:00-10:00", text(screen, R.id.txt_time));
        assertEquals("Wood chip", text(screen, R.id.txt_product_name));
        assertEquals("Green Farm Co", text(screen, R.id.txt_Customer));
        assertEquals("Out", text(screen, R.id.txt_status));
        assertEquals("32500", text(screen, R.id.txt_weight_in));
        assertEquals("12300", text(screen, R.id.txt_weight_out));
        assertEquals("20000", text(screen, R.id.txt_weight_net));
    }

    @Test
    public void truckSearchRefusesAnEmptyPlateAndReportsAnUnknownOne() throws Exception {
        frm_truckno screen = fromMenu(R.id.bt_queue_truckno, frm_truckno.class);
        // Drains the three requests queued on opening, so the list checked after the empty search
        // holds only what that search asked for.
        Screens.runServices();

        screen.findViewById(R.id.search_truck_data).performClick();
        assertEquals("Please Input Car license", ShadowToast.getTextOfLatestToast());
        // With the plate field empty the screen shows a toast and queues no request.
        assertTrue(Screens.runServices().isEmpty());

        ((EditText) screen.findViewById(R.id.edit_truck_input)).setText("99-9999");
        screen.findViewById(R.id.search_truck_data).performClick();
        Screens.runServices();
        // An unknown plate is sent, but the reply has no data: a toast appears and the truck label
        // stays empty.
        assertEquals("! Data not found", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(screen, R.id.txt_truck_no));
    }

    /**
     * Builds the menu and clicks the given button. It checks that the started intent names cls,
     * then builds that class from the same intent; setup() takes it through create, start and
     * resume.
     */
    private <T extends Activity> T fromMenu(int button, Class<T> cls) {
        Main_Queue_Menu menu = Robolectric.buildActivity(Main_Queue_Menu.class).setup().get();
        menu.findViewById(button).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * Clicks search and runs the queued requests, so the grid and totals hold the reply when this
     * returns.
     */
    private static void search(Queue_Display_Main screen) throws Exception {
        screen.findViewById(R.id.bt_search_st).performClick();
        Screens.runServices();
    }

    private static ListView grid(Activity screen) {
        return (ListView) screen.findViewById(R.id.lvQueueDisplay);
    }

    /**
     * getView with a null convertView inflates a fresh row on each call, so the row shows the
     * adapter's current data; call it again after any change instead of reusing an older row.
     */
    private static View row(Activity screen, int position) {
        return grid(screen).getAdapter().getView(position, null, grid(screen));
    }

    /**
     * Takes an Activity or a View; any other object fails with ClassCastException.
     */
    private static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Fails if the background is not a ColorDrawable. The cell text is the message of the color
     * check, so a failure names the cell.
     */
    private static void assertCell(View row, int id, String text, int color) {
        assertEquals(text, text(row, id));
        int shown = ((ColorDrawable) row.findViewById(id).getBackground()).getColor();
        assertEquals(text, row.getResources().getColor(color), shown);
    }

    /**
     * Joins the five expected and the five shown totals, so one failure prints all of them.
     */
    private static void assertTotals(Activity screen, String all, String waiting, String in, String out, String late) {
        assertEquals(all + "/" + waiting + "/" + in + "/" + out + "/" + late,
                text(screen, R.id.txt_queue_sum) + "/" + text(screen, R.id.txt_queue_wait) + "/" + text(screen, R.id.txt_queue_in)
                        + "/" + text(screen, R.id.txt_queue_out) + "/" + text(screen, R.id.txt_queue_late));
    }

    /**
     * No zero padding: month 3 and day 7 give year-3-7.
     */
    private static String ymd(LocalDate d) {
        return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
    }

    @Test
    public void anEmptyFirstSlotShowsEmpty() throws Exception {
        Queue_Display_Main screen = fromMenu(R.id.bt_queue_chip, Queue_Display_Main.class);
        screen.findViewById(R.id.bt_search_st).performClick();
        String cells = "";
        // Like the null-slot test, but Cols1 is an empty string and Cols2 to Cols10 are "-". The
        // first cell is expected to show nothing on the empty-slot background.
        for (int i = 2; i <= 10; i++) cells += ",\"Cols" + i + "\":\"-\"";
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("QueueWood").putExtra("data",
                "[{\"Times\":\"08:00-10:00\",\"Cols1\":\"\"" + cells + "}]"));
        shadowOf(Looper.getMainLooper()).idle();

        assertCell(row(screen, 0), R.id.Q1, "", R.color.windowBackground);
    }

    @Test
    public void repliesThatArriveWhilePausedStillFillTheQueueScreens() throws Exception {
        Main_Queue_Menu menu = Robolectric.buildActivity(Main_Queue_Menu.class).setup().get();
        menu.findViewById(R.id.bt_queue_chip).performClick();
        ActivityController<Queue_Display_Main> main = Robolectric.buildActivity(Queue_Display_Main.class, shadowOf(menu).getNextStartedActivity()).setup();
        main.get().findViewById(R.id.bt_search_st).performClick();
        // Replies are handled while each screen is paused. After resume the progress dialog (pd,
        // then pdData) must be closed, and the grid and detail list must hold the same counts and
        // totals as the search test.
        main.pause();
        Screens.runServices();
        main.resume();
        assertFalse(main.get().pd.isShowing());
        assertEquals(3, grid(main.get()).getCount());
        assertTotals(main.get(), "5", "2", "1", "1", "1");

        grid(main.get()).performItemClick(row(main.get(), 1), 1, 1);
        ActivityController<queue_detail> detail = Robolectric.buildActivity(queue_detail.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        detail.pause();
        Screens.runServices();
        detail.resume();
        assertFalse(detail.get().pdData.isShowing());
        assertEquals(2, ((ListView) detail.get().findViewById(R.id.lv_queue)).getCount());
    }
}
