/*
 * Exercises truck_scale_menu's weighing reports and the camera screens with Robolectric against
 * WmsStub's seed for branch 501 and today's date. A typical test goes report, search, tap. Each
 * step clicks a view, builds the activity the click started from its recorded intent, and runs
 * Screens.runServices so pending requests are answered before views are read. Lists are checked
 * through column and total, which build each row's view from the adapter. Some tests edit
 * WmsStub's tables before opening a screen; others pause a screen while its replies are delivered,
 * to check that results and closed progress dialogs still show on resume.
 */
package com.dravonex.app.wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.app.wms.R;

import java.time.LocalDate;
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

/** The weighing reports of truck_scale_menu and the camera pictures of a weighing (branch 501, today's seed). */
@RunWith(RobolectricTestRunner.class)
public class WeightReportsTest {
    @Rule
    public final TestRule standIn = Screens.standIn();

    /**
     * Branch's fields are static and are set again before each test; AppCode is W here, where the
     * stock tests use S.
     */
    @Before
    public void setUp() {
        Branch.EmpID = "1001";
        Branch.BranchID = "501";
        Branch.BranchName = "AA";
        Branch.AppCode = "W";
    }

    @Test
    public void finishedSummaryTotalsTheListedProductsAndOpensTheirWeighings() throws Exception {
        Activity sum = report(R.id.bt_menu_weight_sum, weight_daily_finish.class);
        search(sum);

        ListView list = sum.findViewById(R.id.ListWeight);
        // The four finished products are listed in this order. The net footer must equal the
        // column sum, 85350, and the count footer the number of rows, 4.
        assertEquals("Caustic soda, Chip fines, Wood chip, Eucalyptus log", column(list, R.id.txt_product_name_list));
        assertEquals("85350", text(sum, R.id.txt_sum_net_foot));
        assertEquals(85350, total(list, R.id.txt_weight_net_list));
        assertEquals("4", text(sum, R.id.txt_sum_amount));

        // Row 2 is Wood chip; its details screen lists the one delivery DO-1001 with net 20000,
        // matching the footer.
        Activity main = tap(sum, list, 2, weight_details_main.class);
        ListView weighings = main.findViewById(R.id.lvWeightDetials);
        assertEquals("DO-1001", column(weighings, R.id.txt_detail_do));
        assertEquals("20000", column(weighings, R.id.txt_details_sum_net));
        assertEquals("20000", text(main, R.id.txt_sum_net_foot));
    }

    @Test
    public void logAndChipSummariesDrillDownByCustomerTypeAndCustomer() throws Exception {
        Activity sum = report(R.id.bt_menu_weight_sum, weight_daily_finish.class);
        // With type 10 the summary lists customer groups instead of products: one group row with
        // net 38300, which the next screen splits over two customers.
        select(sum, R.id.sp_product_type, "Type_ID", "10");
        search(sum);
        ListView groups = sum.findViewById(R.id.ListWeight);
        assertEquals("Group_A", column(groups, R.id.txt_source_name));
        assertEquals("38300", column(groups, R.id.txt_weight_net_list));

        Activity group = tap(sum, groups, 0, weight_details_group.class);
        ListView customers = group.findViewById(R.id.lvWeightDetials);
        assertEquals("Forest Trade Ltd, Green Farm Co", column(customers, R.id.txt_source_name));
        assertEquals(38300, total(customers, R.id.txt_weight_net_list));
        assertEquals("38300", text(group, R.id.txt_sum_net_foot));

        // The first customer's second level holds one delivery of 18300, so the other customer
        // accounts for 38300 - 18300 = 20000.
        Activity group2 = tap(group, customers, 0, weight_details_group2.class);
        assertEquals("DO-1005", column(group2.findViewById(R.id.lvWeightDetials), R.id.txt_detail_do));
        assertEquals("18300", text(group2, R.id.txt_sum_net_foot));

        // The groups ListView was looked up once and is reused after the type-2 search, so it must
        // show the new rows; the group opened from it lists only Farmer.
        select(sum, R.id.sp_product_type, "Type_ID", "2");
        search(sum);
        group = tap(sum, groups, 0, weight_details_group.class);
        assertEquals("Farmer", column(group.findViewById(R.id.lvWeightDetials), R.id.txt_source_name));
    }

    @Test
    public void inProcessCountIsTheTrucksWeighedInAndNotOut() throws Exception {
        Activity process = report(R.id.bt_menu_onProcess, weight_on_process.class);
        search(process);

        // The expected count is worked out from the weighing table rather than fixed: rows of
        // branch 501 whose datein equals today in LocalDate's yyyy-MM-dd form and whose dateout is
        // empty.
        long in = WmsStub.table("weighing").stream().filter(w -> w.get("BranchID").equals("501")
                && w.get("datein").equals(LocalDate.now().toString()) && w.get("dateout").isEmpty()).count();
        assertEquals("" + in, text(process, R.id.txt_sum_amount));
        ListView list = process.findViewById(R.id.ListWeight);
        assertEquals("Bark fuel, Wood chip", column(list, R.id.txt_product_name_list));

        // Row 1 is Wood chip; its one truck still on site shows "-" for date out.
        Activity main = tap(process, list, 1, weight_onprocess_main.class);
        ListView trucks = main.findViewById(R.id.lvWeightDetials);
        assertEquals("70-1002", column(trucks, R.id.txt_details_truck_no));
        assertEquals("-", column(trucks, R.id.txt_details_date_out));
    }

    @Test
    public void searchByTruckListsDeliveryNumbersAndTheirSums() throws Exception {
        // The partial number 70-100 matches both 70-1007 and 70-1001, listed in that order; their
        // nets add to 38300 over a count of 2.
        Activity search = report(R.id.bt_menu_search_weight, weight_search_picture.class);
        ((EditText) search.findViewById(R.id.edit_truck_input)).setText("70-100");
        search(search);

        ListView list = search.findViewById(R.id.lvWeightDetials);
        assertEquals("70-1007, 70-1001", column(list, R.id.txt_details_truck_no));
        assertEquals("DO-1005, DO-1001", column(list, R.id.txt_detail_do));
        assertEquals("5005, 5001", column(list, R.id.txt_delivery_id));
        assertEquals(38300, total(list, R.id.txt_details_sum_net));
        assertEquals("38300", text(search, R.id.txt_sum_net_foot));
        assertEquals("2", text(search, R.id.txt_sum_amount));
    }

    @Test
    public void aWeighingShowsItsSixPicturesAndOpensTheTappedOneLarge() throws Exception {
        // Each of the six picture views must hold an 8-pixel-wide bitmap served by WmsStub, not
        // the layout placeholder.
        Activity camera = pictures("70-1001");
        for (int id : new int[] {R.id.iv_camera_in1, R.id.iv_camera_in2, R.id.iv_camera_in3, R.id.iv_camera_out1, R.id.iv_camera_out2, R.id.iv_camera_out3}) {
            assertTrue(isStandInPicture(camera.findViewById(id)));
        }

        // iv_camera_out2 is fifth in the order in1, in2, in3, out1, out2, out3, hence the label
        // Camera 5. The first request runServices reports is the image address carrying DeliveryID
        // 5001 and BranchID 501.
        camera.findViewById(R.id.iv_camera_out2).performClick();
        Activity large = follow(camera, MainShowCamara.class);
        assertEquals("https://wms.example/WS2/api/General/GetImage?DeliveryID=5001&BranchID=501", Screens.runServices().get(0));
        assertEquals("Camera 5", text(large, R.id.tv_camera_no));
        assertTrue(isStandInPicture(large.findViewById(R.id.iv_show_camera)));
    }

    @Test
    public void aWeighingWithoutPicturesKeepsThePlaceholdersAndSaysSo() throws Exception {
        // Truck 71-2001's weighing has no pictures, so the placeholder stays, and the large screen
        // shows its message once its request is answered.
        Activity camera = pictures("71-2001");
        assertFalse(isStandInPicture(camera.findViewById(R.id.iv_camera_in1)));

        camera.findViewById(R.id.iv_camera_in1).performClick();
        Activity large = follow(camera, MainShowCamara.class);
        Screens.runServices();
        assertEquals("No picture from this camera", text(large, R.id.tv_camera_msg));
    }

    @Test
    public void tappingAProductRowLeavesTheAimFilterAsTheSpinnerSetIt() throws Exception {
        Activity sum = report(R.id.bt_menu_weight_sum, weight_daily_finish.class);
        search(sum);
        // Row 3 is Eucalyptus log, sent with aim_no "01". Searching again afterwards must give the
        // same totals, so the tap must not alter the filter the spinner set.
        Activity main = tap(sum, sum.findViewById(R.id.ListWeight), 3, weight_details_main.class);
        assertEquals("01", main.getIntent().getStringExtra("aim_no"));

        search(sum);
        assertEquals("85350", text(sum, R.id.txt_sum_net_foot));
        assertEquals("4", text(sum, R.id.txt_sum_amount));
    }

    @Test
    public void anotherWeighingsCameraAsksForItsOwnPicture() throws Exception {
        // The first camera screen asks for delivery 5001. The later one, opened from the
        // in-process truck, must ask for 5002 instead of reusing the earlier id, and with no
        // picture for 5002 it shows the message.
        Activity first = pictures("70-1001");
        first.findViewById(R.id.iv_camera_out2).performClick();
        follow(first, MainShowCamara.class);
        Screens.runServices();

        Activity process = report(R.id.bt_menu_onProcess, weight_on_process.class);
        search(process);
        Activity main = tap(process, process.findViewById(R.id.ListWeight), 1, weight_onprocess_main.class);
        Activity camera = tap(main, main.findViewById(R.id.lvWeightDetials), 0, select_camera.class);
        camera.findViewById(R.id.iv_camera_out2).performClick();
        Activity large = follow(camera, MainShowCamara.class);
        assertEquals("https://wms.example/WS2/api/General/GetImage?DeliveryID=5002&BranchID=501", Screens.runServices().get(0));
        assertEquals("No picture from this camera", text(large, R.id.tv_camera_msg));
    }

    @Test
    public void weighingsFromAnotherBranchListTheirOriginWeightsAndCount() throws Exception {
        Activity branch = report(R.id.bt_menu_from_branch, weight_data_from_branch.class);
        search(branch);

        ListView list = branch.findViewById(R.id.lvWeightBranch);
        assertEquals("DO-1001, DO-2001", column(list, R.id.txt_branch_do));
        // Each row shows the origin branch's net next to a difference. For DO-1001, whose local
        // net is 20000 in the first summary test, 20000 - 20150 = -150; the count footer must
        // equal the row count.
        assertEquals("20150, 32350", column(list, R.id.txt_branch_weight_net_branch));
        assertEquals("-150, -300", column(list, R.id.txt_branch_weight_diff));
        assertEquals("" + list.getCount(), text(branch, R.id.txt_sum_amount));
    }

    @Test
    public void filtersThatMatchNothingShowNoData() throws Exception {
        Activity sum = report(R.id.bt_menu_weight_sum, weight_daily_finish.class);
        // Type 20 has no weighings. The summary shows the No Data toast and never sets an adapter,
        // while the in-process screen shows a count of 0.
        select(sum, R.id.sp_product_type, "Type_ID", "20");
        search(sum);
        assertEquals("No Data", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) sum.findViewById(R.id.ListWeight)).getAdapter());

        Activity process = report(R.id.bt_menu_onProcess, weight_on_process.class);
        select(process, R.id.sp_product_type, "Type_ID", "20");
        search(process);
        assertEquals("No Data", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(process, R.id.txt_sum_amount));
    }

    // ---- helpers ----

    /** Opens truck_scale_menu, taps a report button and builds the screen it starts, its look-ups loaded. */
    private <T extends Activity> T report(int button, Class<T> cls) throws Exception {
        // A new truck_scale_menu is built for each call. follow checks the started class, then
        // runServices loads the screen's lists before the test uses it.
        Activity menu = Robolectric.buildActivity(truck_scale_menu.class).setup().get();
        menu.findViewById(button).performClick();
        T screen = follow(menu, cls);
        Screens.runServices();
        return screen;
    }

    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The recorded intent must name exactly the expected class, so a tap that opens another
        // screen fails here rather than later. The intent is passed to buildActivity so its extras
        // reach the screen.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private <T extends Activity> T tap(Activity from, ListView list, int row, Class<T> cls) throws Exception {
        // The row index doubles as the item id, and a fresh row from getView(row, null, list) is
        // passed as the tapped view.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        T next = follow(from, cls);
        Screens.runServices();
        return next;
    }

    private static void search(Activity screen) throws Exception {
        // Every report screen here has its search button under bt_search; runServices then answers
        // the search request.
        screen.findViewById(R.id.bt_search).performClick();
        Screens.runServices();
    }

    /** Searches the pictures screen for a truck and taps its only weighing. */
    private Activity pictures(String truck) throws Exception {
        // Row 0 is tapped without checking the count, so the truck number should match a single
        // weighing.
        Activity search = report(R.id.bt_menu_search_weight, weight_search_picture.class);
        ((EditText) search.findViewById(R.id.edit_truck_input)).setText(truck);
        search(search);
        return tap(search, search.findViewById(R.id.lvWeightDetials), 0, select_camera.class);
    }

    private static void select(Activity screen, int spinner, String key, String value) throws Exception {
        Spinner sp = screen.findViewById(spinner);
        for (int i = 0; i < sp.getCount(); i++) {
            // Items are maps. The loop keeps going after a match, so the last matching row is
            // selected, and nothing changes if none matches.
            if (value.equals(((Map<?, ?>) sp.getItemAtPosition(i)).get(key))) {
                sp.setSelection(i);
            }
        }
        Screens.runServices();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts a list shows in one column, joined by ", ". */
    private static String column(ListView list, int id) {
        Adapter a = list.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) {
            // Each row view is built fresh with a null convertView, and the TextView with the
            // given id is read. An empty adapter gives "", and a null adapter throws
            // NullPointerException at getCount.
            out.append(i > 0 ? ", " : "").append(((TextView) a.getView(i, null, list).findViewById(id)).getText());
        }
        return out.toString();
    }

    private static long total(ListView list, int id) {
        long sum = 0;
        // An empty list yields "", which Long.parseLong rejects, as it does any entry with a
        // separator or decimal point.
        for (String v : column(list, id).split(", ")) {
            sum += Long.parseLong(v);
        }
        return sum;
    }

    /** The stand-in's pictures are 8 x 8 JPEGs; the layout's placeholder is larger. */
    private static boolean isStandInPicture(ImageView view) {
        // A drawable that is not a BitmapDrawable, or a bitmap of any other width, counts as no
        // picture.
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 8;
    }

    @Test
    public void truckNumbersTypedWithASpaceFindTheirWeighings() throws Exception {
        Activity pictures = report(R.id.bt_menu_search_weight, weight_search_picture.class);
        ((EditText) pictures.findViewById(R.id.edit_truck_input)).setText("71-2001 71-2101");
        search(pictures);
        assertEquals("DO-2001", column(pictures.findViewById(R.id.lvWeightDetials), R.id.txt_detail_do));

        Activity branch = report(R.id.bt_menu_from_branch, weight_data_from_branch.class);
        ((EditText) branch.findViewById(R.id.edit_truck_input)).setText("71-2001 71-2101");
        search(branch);
        assertEquals("DO-2001", column(branch.findViewById(R.id.lvWeightBranch), R.id.txt_branch_do));

        Activity data = Robolectric.buildActivity(weight_search_data.class).setup().get();
        Screens.runServices();
        ((EditText) data.findViewById(R.id.edit_truck_input)).setText("71-2001 71-2101");
        search(data);
        assertEquals("DO-2001", column(data.findViewById(R.id.lvWeightDetials), R.id.txt_detail_do));
    }

    @Test
    public void aSearchThatFindsNothingEmptiesTheEarlierList() throws Exception {
        for (int i = 0; i < 3; i++) {
            // i picks the screen: 0 is the picture search, 1 the from-branch report, 2
            // weight_search_data built directly.
            Activity screen = i == 0 ? report(R.id.bt_menu_search_weight, weight_search_picture.class)
                    : i == 1 ? report(R.id.bt_menu_from_branch, weight_data_from_branch.class)
                    : Robolectric.buildActivity(weight_search_data.class).setup().get();
            Screens.runServices();
            // The ListView is fetched before both searches, so the second, unmatched search must
            // empty this same list instead of leaving the earlier row.
            ListView list = screen.findViewById(i == 1 ? R.id.lvWeightBranch : R.id.lvWeightDetials);
            ((EditText) screen.findViewById(R.id.edit_truck_input)).setText("70-1001");
            search(screen);
            assertEquals(1, list.getCount());

            ((EditText) screen.findViewById(R.id.edit_truck_input)).setText("99-9999");
            search(screen);
            assertEquals(0, list.getCount());
        }
    }

    @Test
    public void anInProcessRowOpensItsTrucksWhenTheBranchHasNoCustomers() throws Exception {
        // Drops the customer with id "0" and moves every other customer to branch 502, which
        // leaves branch 501 with no customers; the in-process row must still open its truck list.
        WmsStub.table("customer").removeIf(c -> c.get("Customer_id").equals("0"));
        WmsStub.table("customer").forEach(c -> c.put("BranchID", "502"));
        Activity process = report(R.id.bt_menu_onProcess, weight_on_process.class);
        search(process);

        Activity main = tap(process, process.findViewById(R.id.ListWeight), 1, weight_onprocess_main.class);
        assertEquals("70-1002", column(main.findViewById(R.id.lvWeightDetials), R.id.txt_details_truck_no));
    }

    @Test
    public void pictureScreensPausedWhileTheirRepliesComeShowThemOnReturn() throws Exception {
        Activity menu = Robolectric.buildActivity(truck_scale_menu.class).setup().get();
        menu.findViewById(R.id.bt_menu_search_weight).performClick();
        // The search screen's start-up requests are answered right away; only the search reply
        // below arrives while it is paused.
        ActivityController<weight_search_picture> search = Robolectric.buildActivity(weight_search_picture.class, shadowOf(menu).getNextStartedActivity()).setup();
        Screens.runServices();
        ((EditText) search.get().findViewById(R.id.edit_truck_input)).setText("70-1001");
        search.get().findViewById(R.id.bt_search).performClick();
        search.pause();
        Screens.runServices();
        search.resume();
        ListView list = search.get().findViewById(R.id.lvWeightDetials);
        assertEquals("DO-1001", column(list, R.id.txt_detail_do));

        click(list, 0);
        // loadWhilePaused answers all of the new screen's start-up requests during a pause. Its
        // pictures must still appear, and the latest dialog must be closed on resume.
        ActivityController<select_camera> camera = loadWhilePaused(search.get(), select_camera.class);
        assertTrue(isStandInPicture(camera.get().findViewById(R.id.iv_camera_in1)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        camera.get().findViewById(R.id.iv_camera_out2).performClick();
        ActivityController<MainShowCamara> large = loadWhilePaused(camera.get(), MainShowCamara.class);
        assertTrue(isStandInPicture(large.get().findViewById(R.id.iv_show_camera)));
    }

    @Test
    public void reportScreensPausedWhileTheirRepliesComeShowThemOnReturn() throws Exception {
        Activity menu = Robolectric.buildActivity(truck_scale_menu.class).setup().get();
        menu.findViewById(R.id.bt_menu_onProcess).performClick();
        // The same pattern covers the in-process report, its truck list and the from-branch
        // report, each reply delivered between pause and resume.
        ActivityController<weight_on_process> process = Robolectric.buildActivity(weight_on_process.class, shadowOf(menu).getNextStartedActivity()).setup();
        Screens.runServices();
        process.get().findViewById(R.id.bt_search).performClick();
        process.pause();
        Screens.runServices();
        process.resume();
        ListView list = process.get().findViewById(R.id.ListWeight);
        assertEquals("Bark fuel, Wood chip", column(list, R.id.txt_product_name_list));

        click(list, 1);
        ActivityController<weight_onprocess_main> main = loadWhilePaused(process.get(), weight_onprocess_main.class);
        assertEquals("70-1002", column(main.get().findViewById(R.id.lvWeightDetials), R.id.txt_details_truck_no));

        menu.findViewById(R.id.bt_menu_from_branch).performClick();
        ActivityController<weight_data_from_branch> branch = Robolectric.buildActivity(weight_data_from_branch.class, shadowOf(menu).getNextStartedActivity()).setup();
        Screens.runServices();
        branch.get().findViewById(R.id.bt_search).performClick();
        branch.pause();
        Screens.runServices();
        branch.resume();
        assertEquals("DO-1001, DO-2001", column(branch.get().findViewById(R.id.lvWeightBranch), R.id.txt_branch_do));
    }

    @Test
    public void dailyWeightSearchesAllTypesBeforeTheTypesLoadAndTakesRepliesThatComeWhilePaused() throws Exception {
        ActivityController<weight_daily> daily = Robolectric.buildActivity(weight_daily.class).setup();
        // The search is clicked before any runServices after setup, so the type list has not
        // arrived yet; the search must still cover every type and include Wood chip.
        search(daily.get());
        assertTrue(column(daily.get().findViewById(R.id.ListWeight), R.id.txt_product_name_list).contains("Wood chip"));

        // A second search answered during a pause must still leave pd closed on resume.
        daily.get().findViewById(R.id.bt_search).performClick();
        daily.pause();
        Screens.runServices();
        daily.resume();
        assertFalse(daily.get().pd.isShowing());
    }

    @Test
    public void finishedSummaryTakesListsAndResultsThatComeWhilePaused() throws Exception {
        Activity menu = Robolectric.buildActivity(truck_scale_menu.class).setup().get();
        menu.findViewById(R.id.bt_menu_weight_sum).performClick();
        // Both look-up lists arrive while the summary is paused, so their progress dialogs must be
        // closed on resume; a search answered while paused must then fill the 85350 footer.
        ActivityController<weight_daily_finish> sum = loadWhilePaused(menu, weight_daily_finish.class);
        assertFalse(sum.get().pdType.isShowing());
        assertFalse(sum.get().pdProduct.isShowing());

        sum.get().findViewById(R.id.bt_search).performClick();
        sum.pause();
        Screens.runServices();
        sum.resume();
        assertFalse(sum.get().pd.isShowing());
        assertEquals("85350", text(sum.get(), R.id.txt_sum_net_foot));
    }

    @Test
    public void detailScreensTakeRepliesThatComeWhilePaused() throws Exception {
        Activity sum = report(R.id.bt_menu_weight_sum, weight_daily_finish.class);
        select(sum, R.id.sp_product_type, "Type_ID", "10");
        search(sum);
        click(sum.findViewById(R.id.ListWeight), 0);
        weight_details_group group = loadWhilePaused(sum, weight_details_group.class).get();
        assertFalse(group.pd.isShowing());
        assertEquals("Forest Trade Ltd, Green Farm Co", column(group.findViewById(R.id.lvWeightDetials), R.id.txt_source_name));
        assertEquals("38300", text(group, R.id.txt_sum_net_foot));

        click(group.findViewById(R.id.lvWeightDetials), 0);
        weight_details_group2 group2 = loadWhilePaused(group, weight_details_group2.class).get();
        assertFalse(group2.pd.isShowing());
        assertEquals("DO-1005", column(group2.findViewById(R.id.lvWeightDetials), R.id.txt_detail_do));

        // Type 0 lists products rather than groups; row 2 opens weight_details_main, whose one
        // delivery is DO-1001.
        select(sum, R.id.sp_product_type, "Type_ID", "0");
        search(sum);
        click(sum.findViewById(R.id.ListWeight), 2);
        weight_details_main main = loadWhilePaused(sum, weight_details_main.class).get();
        assertFalse(main.pd.isShowing());
        assertEquals("DO-1001", column(main.findViewById(R.id.lvWeightDetials), R.id.txt_detail_do));
    }

    @Test
    public void aGroupTappedAfterTheTypeSpinnerChangedKeepsTheTypeItWasSearchedWith() throws Exception {
        Activity sum = report(R.id.bt_menu_weight_sum, weight_daily_finish.class);
        select(sum, R.id.sp_product_type, "Type_ID", "10");
        search(sum);
        // The spinner moves to type 2 after the type-10 search but before the tap, so the tap must
        // use the type the list was searched with and show the two customers and 38300.
        select(sum, R.id.sp_product_type, "Type_ID", "2");
        Activity chip = tap(sum, sum.findViewById(R.id.ListWeight), 0, weight_details_group.class);
        assertEquals("Forest Trade Ltd, Green Farm Co", column(chip.findViewById(R.id.lvWeightDetials), R.id.txt_source_name));
        assertEquals("38300", text(chip, R.id.txt_sum_net_foot));

        search(sum);
        // Here it is the other way round: the list holds type-2 results while the spinner says 10,
        // so the opened group must list Farmer.
        select(sum, R.id.sp_product_type, "Type_ID", "10");
        Activity log = tap(sum, sum.findViewById(R.id.ListWeight), 0, weight_details_group.class);
        assertEquals("Farmer", column(log.findViewById(R.id.lvWeightDetials), R.id.txt_source_name));
    }

    @Test
    public void customerTypeAndGroupNamesWithSpacesAndAmpersandsFilterTheDetails() throws Exception {
        // Map.replace with an old value changes only entries holding exactly that value. It turns
        // Group_A and Farmer into names with a space and an ampersand, and these must survive
        // being passed between screens.
        for (Map<String, String> type : WmsStub.table("customertype")) {
            type.replace("Group2", "Group_A", "Group A & B");
            type.replace("CustomerTypeName", "Farmer", "Farmer & Sons");
        }
        Activity sum = report(R.id.bt_menu_weight_sum, weight_daily_finish.class);
        select(sum, R.id.sp_product_type, "Type_ID", "2");
        search(sum);
        ListView groups = sum.findViewById(R.id.ListWeight);
        assertEquals("Group A & B", column(groups, R.id.txt_source_name));

        Activity group = tap(sum, groups, 0, weight_details_group.class);
        ListView types = group.findViewById(R.id.lvWeightDetials);
        assertEquals("Farmer & Sons", column(types, R.id.txt_source_name));
        String net = column(types, R.id.txt_weight_net_list);
        // The customer-type level has one row, so its net column is the whole text and must equal
        // the footer. The second level and the hand-built customer detail below must show the same
        // net.
        assertEquals(net, text(group, R.id.txt_sum_net_foot));

        Activity group2 = tap(group, types, 0, weight_details_group2.class);
        String deliveries = column(group2.findViewById(R.id.lvWeightDetials), R.id.txt_detail_do);
        assertEquals(net, text(group2, R.id.txt_sum_net_foot));

        LocalDate today = LocalDate.now();
        // The date is built without zero padding, so a month of 3 gives "3", not "03"; both
        // DateRecord extras hold the same day.
        String date = today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth();
        // This Intent is built by hand to open weight_details_main for one customer type. It must
        // list the same deliveries as the second level reached by tapping.
        Intent customer = new Intent(sum, weight_details_main.class).putExtra("Result", "Customer").putExtra("DataType", "2")
                .putExtra("CustomerType", "Farmer & Sons").putExtra("DateRecord", date).putExtra("DateRecord2", date);
        Activity main = Robolectric.buildActivity(weight_details_main.class, customer).setup().get();
        Screens.runServices();
        assertEquals(deliveries, column(main.findViewById(R.id.lvWeightDetials), R.id.txt_detail_do));
        assertEquals(net, text(main, R.id.txt_sum_net_foot));
    }

    /** Builds the screen that a screen started and lets its requests answer while it is paused. */
    private <T extends Activity> ActivityController<T> loadWhilePaused(Activity from, Class<T> cls) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // setup runs the screen up to resumed; it is then paused so every start-up request is
        // answered while paused, and resumed before the caller reads it.
        ActivityController<T> screen = Robolectric.buildActivity(cls, next).setup();
        screen.pause();
        Screens.runServices();
        screen.resume();
        return screen;
    }

    private static void click(ListView list, int row) {
        // Unlike tap, nothing is followed or run here; callers pair it with loadWhilePaused.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }
}
