/*
 * Tests the path from MainActivity's mode buttons through login and the branch picker
 * truck_scale_all to the menu of the chosen mode, against the WmsStub tables. Every screen is made
 * through build(), which keeps its controller in built. open() pauses and stops the screen in
 * front before building the next one from the intent it started, and closeScreens closes them all
 * after each test. tap() clicks and then runs queued web calls through Screens.runServices,
 * returning the urls asked, so a test can check both the request and the screen that follows. Some
 * tests pause the front screen during the calls to check that late replies still act.
 */
package com.dravonex.app.wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.app.wms.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wmsstub.WmsStub;

/** Home, log-in, branch choice and the weighbridge menu, in the modes W, S and Q. */
@RunWith(RobolectricTestRunner.class)
public class LogInAndBranchChoiceTest {
    /** The screens built, the last one in front; the next one opened pauses and stops it, as Android does. */
    private final List<ActivityController<? extends Activity>> built = new ArrayList<>();

    @Rule
    public final TestRule standIn = Screens.standIn();

    /**
     * Branch and session fields are static and would keep the previous test's employee, branch and
     * version, so they are emptied first.
     */
    @Before
    public void setUp() {
        WmsStub.table("employee").get(0).put("HV", "false"); // no harvester check-out on top
        Branch.CurrentVersion = "";
        Branch.EmpID = "";
        Branch.BranchID = "";
        Branch.ThempBranch = "";
        session.EmpId = "";
        session.IsDataUpdate = false;
    }

    @After
    public void closeScreens() {
        built.forEach(ActivityController::close); // their receivers would hear the next test's replies
    }

    // log-in

    @Test
    public void logInThroughIdmsStoresTheEmpIdAndOpensTheBranchPicker() throws Exception {
        // Mode select1; a successful log-in stores 1001 both in Branch.EmpID and in the
        // MY_Authentication preferences, then starts the branch picker.
        open(logIn(R.id.select1, "user1", "pass1"), truck_scale_all.class);
        assertEquals("1001", Branch.EmpID);
        assertEquals("1001", prefs().getString("EmpID", ""));
    }

    @Test
    public void hrmsIsAskedWhenIdmsRefusesAndBothRefusingShowsTheFailure() throws Exception {
        login screen = logIn(R.id.select1, "user1", "wrong");
        assertEquals(screen.getString(R.string.msgAthenticationFail), ShadowToast.getTextOfLatestToast());
        assertNull(started(screen));

        List<String> asked = submit(screen, "user2", "pass2");
        assertTrue(asked.get(1).contains("/AuthenHRMS?UserName=user2&PassWord=pass2"));
        open(screen, truck_scale_all.class);
        assertEquals("1002", prefs().getString("EmpID", ""));
    }

    @Test
    public void anEmptyUserNameIsAskedFor() throws Exception {
        login screen = open(home(R.id.select1), login.class);
        assertTrue(submit(screen, "", "pass1").isEmpty());
        assertEquals("Please Input UserName", ShadowToast.getTextOfLatestToast());
    }

    // branch choice

    @Test
    public void anAuthorisedWeighbridgeBranchOpensTheWeighbridgeMenu() throws Exception {
        // Mode select1 titles the picker as weighbridge; branch button select1 asks AuthenBranch
        // for branch 501, and the menu then shows the branch name from the stub.
        truck_scale_all picker = picker("1001", R.id.select1);
        assertEquals(picker.getString(R.string.txt_weight_scale), title(picker));
        assertTrue(tap(picker, R.id.select1).get(0).endsWith("/AuthenBranch?EmpID=1001&BranchID=501"));
        truck_scale_menu menu = open(picker, truck_scale_menu.class);
        assertEquals("AA", ((TextView) menu.findViewById(R.id.branch_name)).getText().toString());
    }

    @Test
    public void stockModeOpensTheStockScreen() throws Exception {
        // select2 is stock mode; there, branch select3 opens stock_control_select instead of a
        // menu.
        truck_scale_all picker = picker("1001", R.id.select2);
        assertEquals(picker.getString(R.string.txt_weight_stock), title(picker));
        tap(picker, R.id.select3);
        assertEquals(stock_control_select.class.getName(), started(picker));
    }

    @Test
    public void queueModeOpensTheQueueMenu() throws Exception {
        // select3 is queue mode; the same branch button opens Main_Queue_Menu.
        truck_scale_all picker = picker("1001", R.id.select3);
        assertEquals(picker.getString(R.string.txt_weight_queue), title(picker));
        tap(picker, R.id.select3);
        assertEquals(Main_Queue_Menu.class.getName(), started(picker));
    }

    @Test
    public void anEmployeeWithoutRightsThereIsRefused() throws Exception {
        // For employee 1002 the stub refuses this branch, so the picker shows the permission toast
        // and starts nothing.
        truck_scale_all picker = picker("1002", R.id.select1);
        tap(picker, R.id.select1);
        assertEquals("! No have permission", ShadowToast.getTextOfLatestToast());
        assertNull(started(picker));
    }

    @Test
    public void coalAsksForBranch502AndItsShortcutShowsTheStockScreen() throws Exception {
        // The first tap asks for branch 502; the second makes no web call, yet it still opens the
        // stock screen.
        truck_scale_all picker = picker("1001", R.id.select2);
        assertTrue(tap(picker, R.id.select7).get(0).endsWith("&BranchID=502"));
        assertEquals(stock_control_select.class.getName(), started(picker));

        assertTrue(tap(picker, R.id.select7).isEmpty());
        assertEquals(stock_control_select.class.getName(), started(picker));
    }

    @Test
    public void aWoodChipBranchOpensTheMenuOfTheMode() throws Exception {
        // In queue mode branch select6 opens the wood-chip screen, and its bnt_520 leads to the
        // queue menu.
        truck_scale_all picker = picker("1001", R.id.select3);
        tap(picker, R.id.select6);
        truck_scale_wood_chip chip = open(picker, truck_scale_wood_chip.class);
        tap(chip, R.id.bnt_520);
        assertEquals(Main_Queue_Menu.class.getName(), started(chip));
    }

    // weighbridge menu rights

    @Test
    public void weightInOpensRegistrationWithRightsAndIsRefusedWithout() throws Exception {
        // With rights, weight-in opens registration. After the rights table is cleared, the same
        // tap shows the failure toast, starts nothing and leaves Branch.PAdd false and Branch.CID
        // "0".
        truck_scale_menu menu = weighbridgeMenu();
        tap(menu, R.id.bt_menu_weight_in);
        assertEquals(register_weight_in.class.getName(), started(menu));

        WmsStub.table("rights").clear();
        tap(menu, R.id.bt_menu_weight_in);
        assertEquals(menu.getString(R.string.msgAuthenticationFail), ShadowToast.getTextOfLatestToast());
        assertNull(started(menu));
        assertFalse(Branch.PAdd);
        assertEquals("0", Branch.CID);
    }

    @Test
    public void theOtherMenuButtonsOpenTheirScreens() throws Exception {
        truck_scale_menu menu = weighbridgeMenu();
        // Buttons and screens are paired by index, so both arrays must stay in the same order and
        // length.
        int[] buttons = {R.id.bt_menu_weight_sum, R.id.bt_menu_onProcess, R.id.bt_menu_search_weight, R.id.bt_menu_image, R.id.bt_menu_from_branch};
        Class<?>[] screens = {weight_daily_finish.class, weight_on_process.class, weight_search_picture.class, Main_Queue_Menu.class, weight_data_from_branch.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // started() consumes the recorded start, so each loop step sees only its own click.
            assertEquals(screens[i].getName(), started(menu));
        }
    }

    // logout and the version dialog

    @Test
    public void afterLogoutANewHomeSendsTheWeighbridgeButtonToLogIn() throws Exception {
        // A stored log-in lets MainActivity start and log out. A new MainActivity then shows the
        // version dialog, which must close after three seconds of main-looper time with no web
        // call run, and select1 leads to login.
        prefs().edit().putString("EmpID", "1001").commit();
        MainActivity main = build(MainActivity.class, null);
        Screens.runServices();
        main.findViewById(R.id.bnt_logout).performClick();
        assertEquals("Logout success", ShadowToast.getTextOfLatestToast());

        MainActivity again = build(MainActivity.class, null);
        assertTrue(again.pdVersion.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(again.pdVersion.isShowing());
        again.findViewById(R.id.select1).performClick();
        assertEquals(login.class.getName(), started(again));
    }

    // queue mode through log-in

    @Test
    public void queueModeGoesThroughLogInAndTheQueueBranchesToTheQueueMenu() throws Exception {
        // In queue mode, log-in opens Queue_Branch_Activity instead of the picker. nps_coal asks
        // for branch 502 the first time and makes no call the second time, and both taps open the
        // queue menu.
        Queue_Branch_Activity branches = open(logIn(R.id.select3, "user1", "pass1"), Queue_Branch_Activity.class);
        assertTrue(tap(branches, R.id.nps_coal).contains("https://wms.example/WS2/api/general/AuthenBranch?EmpID=1001&BranchID=502"));
        assertEquals(Main_Queue_Menu.class.getName(), started(branches));

        assertTrue(tap(branches, R.id.nps_coal).isEmpty());
        assertEquals(Main_Queue_Menu.class.getName(), started(branches));
    }

    /** Home with no stored log-in, the mode button, then user name and password on the login screen. */
    private login logIn(int mode, String user, String password) throws Exception {
        login screen = open(home(mode), login.class);
        submit(screen, user, password);
        return screen;
    }

    /**
     * Returns the urls runServices asked, an empty list when the screen refused the input before
     * any call.
     */
    private static List<String> submit(login screen, String user, String password) throws Exception {
        ((EditText) screen.findViewById(R.id.editTextUser)).setText(user);
        ((EditText) screen.findViewById(R.id.editTextPass)).setText(password);
        return tap(screen, R.id.bntLogin);
    }

    /** The branch picker of a mode for an employee whose log-in is stored. */
    private truck_scale_all picker(String empId, int mode) throws Exception {
        // Committed before home builds MainActivity, so the new activity finds the stored log-in.
        prefs().edit().putString("EmpID", empId).commit();
        return open(home(mode), truck_scale_all.class);
    }

    /**
     * Employee 1001, weighbridge mode, branch button select1, which the stub authorises.
     */
    private truck_scale_menu weighbridgeMenu() throws Exception {
        truck_scale_all picker = picker("1001", R.id.select1);
        tap(picker, R.id.select1);
        return open(picker, truck_scale_menu.class);
    }

    /** MainActivity once its version reply came, after a tap on a mode button. */
    private MainActivity home(int mode) throws Exception {
        MainActivity main = build(MainActivity.class, null);
        // Lets MainActivity's start-up calls finish before the mode button is tapped.
        Screens.runServices();
        main.findViewById(mode).performClick();
        return main;
    }

    /** Taps a button and runs the web calls it started; returns the urls asked. */
    private static List<String> tap(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        return Screens.runServices();
    }

    /** Opens the screen the last one started, which must be of class screen. */
    private <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Pausing and stopping the front screen matches what Android does when another activity
        // covers it. built must not be empty, so the first screen always comes from build().
        built.get(built.size() - 1).pause().stop();
        return build(screen, next);
    }

    /**
     * Each controller goes into built, so closeScreens can close it and open and tapWhilePaused
     * can find the front one.
     */
    private <T extends Activity> T build(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        built.add(controller);
        return controller.get();
    }

    /**
     * Returns the class name of the latest start and consumes it, or null if nothing was started
     * since the last check.
     */
    private static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String title(truck_scale_all picker) {
        return ((TextView) picker.findViewById(R.id.AppName)).getText().toString();
    }

    /**
     * The file and key where log-in stores the EmpID and where the tests pre-store one.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MY_Authentication", Context.MODE_PRIVATE);
    }

    @Test
    public void aWeighbridgeBranchWithLevelZeroOpensNoMenuAndIsAskedAgain() throws Exception {
        WmsStub.table("rights").get(2).put("Level", "0"); // 1001 at the branches without a row of their own
        truck_scale_all picker = picker("1001", R.id.select1);
        assertEquals(1, tap(picker, R.id.select2).size());
        assertNull(started(picker));
        assertEquals(1, tap(picker, R.id.select2).size());
        assertNull(started(picker));
    }

    @Test
    public void theWeightInDialogClosesAfterAPauseAndAfterADoubleTap() throws Exception {
        truck_scale_menu menu = weighbridgeMenu();
        tapWhilePaused(menu, R.id.bt_menu_weight_in);
        assertFalse(menu.pdAuthentication.isShowing());
        assertEquals(register_weight_in.class.getName(), started(menu));

        menu.findViewById(R.id.bt_menu_weight_in).performClick();
        assertEquals(1, tap(menu, R.id.bt_menu_weight_in).size());
        assertEquals(register_weight_in.class.getName(), started(menu));
        assertNull(started(menu));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void aWoodChipBranchReplyWhilePausedStillOpensTheMenu() throws Exception {
        truck_scale_all picker = picker("1001", R.id.select1);
        tap(picker, R.id.select6);
        truck_scale_wood_chip chip = open(picker, truck_scale_wood_chip.class);
        tapWhilePaused(chip, R.id.bnt_520);
        assertFalse(chip.pdAuthentication.isShowing());
        assertEquals(truck_scale_menu.class.getName(), started(chip));
        assertNull(started(picker));
    }

    @Test
    public void logInAndTheQueueBranchesHearRepliesThatCameWhilePaused() throws Exception {
        login screen = open(home(R.id.select3), login.class);
        ((EditText) screen.findViewById(R.id.editTextUser)).setText("user1");
        ((EditText) screen.findViewById(R.id.editTextPass)).setText("pass1");
        tapWhilePaused(screen, R.id.bntLogin);
        assertFalse(screen.pdAuthentication.isShowing());
        Queue_Branch_Activity branches = open(screen, Queue_Branch_Activity.class);

        tapWhilePaused(branches, R.id.nps_coal);
        assertFalse(branches.pdAuthentication.isShowing());
        assertEquals(Main_Queue_Menu.class.getName(), started(branches));
    }

    @Test
    public void touchingTheLogInPictureWithNoFocusedViewKeepsTheScreen() throws Exception {
        login screen = open(home(R.id.select1), login.class);
        View focused = screen.getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
        }
        assertNull(screen.getCurrentFocus());
        // A single ACTION_DOWN at (1, 1), sent straight to the image view.
        screen.findViewById(R.id.imageView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aChemicalPoNumberWithASpaceIsAskedEncoded() throws Exception {
        truck_scale_all picker = picker("1001", R.id.select1);
        tap(picker, R.id.select8);
        BranchSelect entry = open(picker, BranchSelect.class);
        ((EditText) entry.findViewById(R.id.edit_po_scan)).setText("4500 001234");
        assertTrue(tap(entry, R.id.bnt_chem).get(0).contains("PO_NO=4500+001234&"));
        assertEquals("! Data not found", ShadowToast.getTextOfLatestToast());
    }

    /** Taps a button on the screen in front, leaves it while the web calls run, and comes back. */
    private List<String> tapWhilePaused(Activity screen, int button) throws Exception {
        // Takes the front controller from built, so screen must be the last one built or opened.
        ActivityController<? extends Activity> controller = built.get(built.size() - 1);
        screen.findViewById(button).performClick();
        controller.pause();
        List<String> asked = Screens.runServices();
        controller.resume();
        return asked;
    }
}
