/*
 * Drives the stock menu's screens under Robolectric against WmsStub's seed data. Each test opens
 * stock_control_select, taps a button, and builds the activity that tap started from its recorded
 * intent. It then lets pending requests answer through Screens.runServices before reading views or
 * list rows. The static Branch fields set in setUp pick branch 501 and app code S before any
 * screen is built. Later tests pause a screen or stop WmsStub, to check that replies arriving
 * while paused, or failing requests, still close progress dialogs and update lists.
 */
package com.dravonex.app.wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.app.wms.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wmsstub.WmsStub;


/** The stock menu's screens, driven from stock_control_select against the stand-in's seed (branch 501, today). */
@RunWith(RobolectricTestRunner.class)
public class StockControlTest {
    /**
     * Every test runs inside the rule from Screens.standIn; the server-down test calls
     * WmsStub.stop within it.
     */
    @Rule
    public final TestRule standIn = Screens.standIn();

    /**
     * Branch's fields are static, so they are set again before each test rather than carried over
     * from whichever test ran before.
     */
    @Before
    public void setUp() {
        Branch.EmpID = "1001";
        Branch.BranchID = "501";
        Branch.BranchName = "AA";
        Branch.AppCode = "S";
    }

    @Test
    public void yardShowsEachLocationsBalanceAndTheirTotal() throws Exception {
        Activity log = open(R.id.bt_stock_log);

        // A: opening 1200000 + stock-in 32050 (today) + 25700 (yesterday); C: 430000 - stock-out 18300
        assertEquals("1257750 t", shown(log, R.id.txt_stock_a));
        assertEquals("411700 t", shown(log, R.id.txt_stock_c));
        // The seven location boxes, A to F plus na, must add up to 2767450. Each box's text loses
        // its " t" suffix before parsing, so a box showing anything but a number fails with
        // NumberFormatException.
        double sum = 0;
        for (int id : new int[] {R.id.txt_stock_a, R.id.txt_stock_b, R.id.txt_stock_c, R.id.txt_stock_d, R.id.txt_stock_e, R.id.txt_stock_f, R.id.txt_stock_na})
            sum += Double.parseDouble(shown(log, id).replace(" t", ""));
        assertEquals(2767450.0, sum, 0);
        // The sum box is compared with String.valueOf of a double, so the screen must show the
        // decimal form 2767450.0, with no " t" suffix.
        assertEquals(String.valueOf(sum), shown(log, R.id.txt_stock_sum));
    }

    @Test
    public void woodStockShowsTheTypesHourRowsAndDayTotals() throws Exception {
        Activity wood = open(R.id.bt_stock_wood);
        pickType(wood, R.id.sp_product_type, "10");
        wood.findViewById(R.id.bt_search_st).performClick();
        Screens.runServices();

        // chip today: direct-in 20000 (out 08:50) and stock-out 18300 (out 08:05)
        ListView rows = wood.findViewById(R.id.lvStock);
        // The list holds a single hour row, so the footer totals repeat it: 20000 + 0 = 20000 in,
        // and the last column 38300 equals 20000 + 18300.
        assertEquals(1, rows.getCount());
        assertEquals("08:00-09:00 20000 0 20000 18300 38300", row(rows, 0, "Times DirectIN StockIN TotalIN StockOUT TotalOUT"));
        assertEquals("20000 0 20000 18300 38300", shown(wood, R.id.txt_direct_foot) + " " + shown(wood, R.id.txt_stock_in_foot) + " "
                + shown(wood, R.id.txt_sum_in_foot) + " " + shown(wood, R.id.txt_order_foot) + " " + shown(wood, R.id.txt_sum_out_foot));
    }

    @Test
    public void customerTypeRowsAddUpToTheTotalAndARowOpensThatTypesWeighingsOfTheProductType() throws Exception {
        Activity byType = open(R.id.bt_stock_cus_type);
        pickType(byType, R.id.sp_product_type, "10");
        byType.findViewById(R.id.bt_search_by_cus).performClick();
        Screens.runServices();

        ListView rows = byType.findViewById(R.id.lvStock);
        assertEquals("Farmer 1 20000 20000 0 0", row(rows, 0, "CustomerTypeName Amount WeithtNet Direct Orders SumInProcess"));
        assertEquals("Broker 2 18300 0 18300 1", row(rows, 1, "CustomerTypeName Amount WeithtNet Direct Orders SumInProcess"));
        // The expected totals are column sums of the two rows: 1 + 2 = 3 weighings, 20000 + 18300
        // = 38300 net, 20000 + 0 = 20000 direct and 0 + 18300 = 18300 orders.
        assertEquals(2, rows.getCount());
        // the total row: the sums of the two rows
        assertEquals("3 38300 20000 18300", shown(byType, R.id.txt_sum_amount) + " " + shown(byType, R.id.txt_sum_weight_net) + " "
                + shown(byType, R.id.txt_sum_direct) + " " + shown(byType, R.id.txt_sum_orders));

        // Broker's finished chip weighing only, not its chemical one of the same day
        tap(rows, 1);
        Activity details = follow(byType);
        // follow does not check which activity class the tap started; only the list id and the
        // single expected row show that the weighing details were reached.
        ListView weighings = details.findViewById(R.id.lvWeightDetials);
        assertEquals(1, weighings.getCount());
        assertEquals("W501-0005 Chip fines Broker", row(weighings, 0, "Weight_no ProductName CustomerTypeName"));
        assertEquals("1 18300", shown(details, R.id.txt_sum_amount) + " " + shown(details, R.id.txt_sum_net_foot));
    }

    @Test
    public void allWeightsSumsPerProductAndARowOpensThatProductsDetails() throws Exception {
        Activity daily = open(R.id.bt_weight_daily);
        pickType(daily, R.id.sp_wd_product_type, "10");
        daily.findViewById(R.id.bt_search).performClick();
        Screens.runServices();

        ListView rows = daily.findViewById(R.id.ListWeight);
        assertEquals(2, rows.getCount());
        assertEquals("Chip fines 1 30500 12100 100 18300", row(rows, 0, "ProductName amount WeightIn weightout weightcut weightnet"));
        assertEquals("Wood chip 2 64300 12300 200 20000", row(rows, 1, "ProductName amount WeightIn weightout weightcut weightnet"));

        // Chip fines sits at row 0, so the tap must send its ProductID, 302, as an int extra.
        // getIntExtra falls back to 0, which fails the check if the extra is missing or of another
        // type.
        tap(rows, 0);
        Intent next = shadowOf(daily).getNextStartedActivity();
        assertEquals(weight_details_main.class.getName(), next.getComponent().getClassName());
        assertEquals(302, next.getIntExtra("ProductID", 0));
    }

    @Test
    public void searchListsTheTypesWeighingsWithSumsAndARowOpensItsPictures() throws Exception {
        Activity search = open(R.id.bt_weight_search);
        pickType(search, R.id.sp_product_type, "10");
        search.findViewById(R.id.bt_search).performClick();
        Screens.runServices();

        // W501-0005 is expected before W501-0001, so tapping row 1 opens select_camera for
        // W501-0001, whose DeliveryID arrives as the string "5001". The footer's 2 and 38300 are
        // the row count and 18300 + 20000.
        ListView rows = search.findViewById(R.id.lvWeightDetials);
        assertEquals(2, rows.getCount());
        assertEquals("W501-0005 18300", row(rows, 0, "Weight_no receive_weightnet"));
        assertEquals("W501-0001 20000", row(rows, 1, "Weight_no receive_weightnet"));
        assertEquals("2 38300", shown(search, R.id.txt_sum_amount) + " " + shown(search, R.id.txt_sum_net_foot));

        tap(rows, 1);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(select_camera.class.getName(), next.getComponent().getClassName());
        assertEquals("5001", next.getStringExtra("DeliveryID"));
    }

    @Test
    public void aDateRangeWithoutWeighingsGivesAnEmptyListAndZeroTotals() throws Exception {
        Activity byType = open(R.id.bt_stock_cus_type);
        pickType(byType, R.id.sp_product_type, "10");
        // DatePickerDialog months are zero-based, so month 0 is the first month, and days 1 to 31
        // cover that whole month, which holds no seeded weighings.
        pickDate(byType, R.id.pickDate, 2020, 0, 1);
        pickDate(byType, R.id.pickDate2, 2020, 0, 31);
        byType.findViewById(R.id.bt_search_by_cus).performClick();
        Screens.runServices();

        ListView rows = byType.findViewById(R.id.lvStock);
        assertEquals(0, rows.getCount());
        // All seven total boxes must read 0 rather than stay blank, since no rows arrive for this
        // range.
        assertEquals("0 0 0 0 0 0 0", shown(byType, R.id.txt_sum_amount) + " " + shown(byType, R.id.txt_sum_weight_in) + " "
                + shown(byType, R.id.txt_sum_weight_out) + " " + shown(byType, R.id.txt_sum_weight_net) + " " + shown(byType, R.id.txt_sum_direct) + " "
                + shown(byType, R.id.txt_sum_orders) + " " + shown(byType, R.id.txt_sum_sock));
    }

    @Test
    public void theAllReportCountsInProcessWeighingsThatTheFinishedDetailsLeaveOut() throws Exception {
        Activity daily = open(R.id.bt_weight_daily);
        pickType(daily, R.id.sp_wd_product_type, "10");
        daily.findViewById(R.id.bt_search).performClick();
        Screens.runServices();
        ListView rows = daily.findViewById(R.id.ListWeight);
        assertEquals("Wood chip 2 64300", row(rows, 1, "ProductName amount WeightIn"));

        // W501-0002 is weighed in only: counted above, left out of the product's finished details
        tap(rows, 1);
        // The daily report counts two Wood chip weighings with 64300 in, while the details opened
        // from that row list one weighing with 32500 in.
        Activity details = follow(daily);
        assertEquals(1, ((ListView) details.findViewById(R.id.lvWeightDetials)).getCount());
        assertEquals("1 32500", shown(details, R.id.txt_sum_amount) + " " + shown(details, R.id.txt_sum_in_foot));
    }

    /** Opens a screen with the stock menu's button, as the user does, and lets it load. */
    private static Activity open(int button) throws Exception {
        // open builds a new menu activity for each call, so screens opened by different calls
        // never share a menu.
        Activity menu = Robolectric.buildActivity(stock_control_select.class).setup().get();
        menu.findViewById(button).performClick();
        return follow(menu);
    }

    /** Builds the screen the given one started last and lets it load. */
    private static Activity follow(Activity from) throws Exception {
        // getNextStartedActivity returns null when nothing was started, and this line then throws
        // NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        // The intent is passed on so the built screen sees the same extras; the class name must
        // name an Activity subclass, or asSubclass throws ClassCastException.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Running services after setup answers the requests the screen makes while starting, so
        // callers get a loaded screen.
        Screens.runServices();
        return screen;
    }

    private static void pickType(Activity screen, int spinner, String typeId) throws Exception {
        Spinner s = screen.findViewById(spinner);
        // Spinner items are maps keyed by Type_ID. The loop does not stop at a match, so the last
        // matching position wins, and with no match the selection stays where it was.
        for (int i = 0; i < s.getCount(); i++)
            if (typeId.equals(((Map<?, ?>) s.getItemAtPosition(i)).get("Type_ID"))) s.setSelection(i);
        // Any request the new selection set off is answered here, before the test clicks search.
        Screens.runServices();
    }

    private static void pickDate(Activity screen, int button, int year, int month, int day) {
        // The click must open a DatePickerDialog, which is taken as the latest dialog; any other
        // dialog type fails the cast.
        screen.findViewById(button).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the button click posted there, so the chosen date
        // is in place before the next search.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(ListView list, int position) {
        // getView with a null convertView builds a fresh row view for the click, and the id comes
        // from getItemIdAtPosition, as a real tap would pass it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** The named columns of a list row, space separated. */
    private static String row(ListView list, int position, String keys) {
        Map<?, ?> r = (Map<?, ?>) list.getItemAtPosition(position);
        StringBuilder out = new StringBuilder();
        // Keys are looked up in the row's map in the order given. A missing key appends the text
        // "null", so a misspelt column name shows in the assertion message rather than as an
        // exception.
        for (String k : keys.split(" ")) out.append(out.length() > 0 ? " " : "").append(r.get(k));
        return out.toString();
    }

    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void repliesThatArriveWhilePausedStillReachTheStockScreens() throws Exception {
        // fromMenu hands back the controller before any reply is delivered, so the pause below
        // comes before the stock log's data request is answered.
        ActivityController<? extends Activity> log = fromMenu(R.id.bt_stock_log);
        log.pause();
        Screens.runServices();
        log.resume();
        // pdLoadData and pd are read directly, so those fields must stay visible to this package.
        assertFalse(((StockMainLog) log.get()).pdLoadData.isShowing());
        assertEquals("1257750 t", shown(log.get(), R.id.txt_stock_a));

        ActivityController<? extends Activity> wood = fromMenu(R.id.bt_stock_wood);
        Screens.runServices();
        pickType(wood.get(), R.id.sp_product_type, "10");
        wood.get().findViewById(R.id.bt_search_st).performClick();
        // The search is clicked and the screen paused before its reply is delivered; the list must
        // still fill once replies run during the pause.
        wood.pause();
        Screens.runServices();
        wood.resume();
        assertFalse(((wood_stock) wood.get()).pd.isShowing());
        assertEquals(1, ((ListView) wood.get().findViewById(R.id.lvStock)).getCount());
    }

    @Test
    public void withTheServerDownTheTypeListsFailWithoutHangingAndSearchAsksForAType() throws Exception {
        // WmsStub is stopped before the screen opens, so the type-list request fails. The progress
        // dialog must still close, and with no type selected the search button only shows the
        // toast.
        WmsStub.stop();
        ActivityController<? extends Activity> byType = fromMenu(R.id.bt_stock_cus_type);
        Screens.runServices();
        assertFalse(((stock_by_cus_type) byType.get()).pdType.isShowing());
        byType.get().findViewById(R.id.bt_search_by_cus).performClick();
        assertEquals("Please select product type", ShadowToast.getTextOfLatestToast());

        // The wood screen gets the same toast check, without looking at its dialog.
        Activity wood = fromMenu(R.id.bt_stock_wood).get();
        Screens.runServices();
        wood.findViewById(R.id.bt_search_st).performClick();
        assertEquals("Please select product type", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSearchWithoutWeighingsAfterOneWithThemEmptiesTheList() throws Exception {
        Activity wood = open(R.id.bt_stock_wood);
        pickType(wood, R.id.sp_product_type, "10");
        wood.findViewById(R.id.bt_search_st).performClick();
        Screens.runServices();
        assertEquals(1, ((ListView) wood.findViewById(R.id.lvStock)).getCount());
        pickDate(wood, R.id.pickDate, 2020, 0, 1);
        wood.findViewById(R.id.bt_search_st).performClick();
        Screens.runServices();
        // A second search over a range with no weighings must empty the list rather than keep the
        // earlier row; the customer-type screen below gets the same check after its two rows.
        assertEquals(0, ((ListView) wood.findViewById(R.id.lvStock)).getCount());

        Activity byType = open(R.id.bt_stock_cus_type);
        pickType(byType, R.id.sp_product_type, "10");
        byType.findViewById(R.id.bt_search_by_cus).performClick();
        Screens.runServices();
        assertEquals(2, ((ListView) byType.findViewById(R.id.lvStock)).getCount());
        pickDate(byType, R.id.pickDate, 2020, 0, 1);
        pickDate(byType, R.id.pickDate2, 2020, 0, 31);
        byType.findViewById(R.id.bt_search_by_cus).performClick();
        Screens.runServices();
        assertEquals(0, ((ListView) byType.findViewById(R.id.lvStock)).getCount());
    }

    /** Opens a screen with the stock menu's button and gives its controller, before it loads. */
    private static ActivityController<? extends Activity> fromMenu(int button) throws Exception {
        Activity menu = Robolectric.buildActivity(stock_control_select.class).setup().get();
        menu.findViewById(button).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        // setup runs but runServices does not, unlike follow, so callers decide when requests are
        // answered.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
    }
}
