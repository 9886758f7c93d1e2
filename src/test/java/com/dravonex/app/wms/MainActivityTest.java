/*
 * Checks MainActivity's start-up against the version row in WmsStub. The version label shows
 * Branch.UserVersion at once. After runServices, select1 opens login only when the server's
 * version agrees; a different one keeps the update dialog and starts nothing. Two more cases, a
 * wifi-only network and an empty EmpID read from preferences, must still reach login.
 */
package com.dravonex.app.wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.example.app.wms.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import wmsstub.WmsStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final TestRule standIn = Screens.standIn();

    @Before
    public void setUp() {
        // CurrentVersion is static, so it is emptied to keep a value from an earlier test out of
        // this one.
        Branch.CurrentVersion = "";
    }

    @Test
    public void startsShowingItsVersionAndOpensLoginOnceTheServerAgrees() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before any web call runs, the label already shows the app's own version.
        assertEquals(Branch.UserVersion, ((TextView) main.findViewById(R.id.txt_version)).getText().toString());

        Screens.runServices();
        main.findViewById(R.id.select1).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(login.class.getName(), next.getComponent().getClassName());
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Passes whether no alert was ever made or the last one was dismissed.
        assertTrue(latest == null || !latest.isShowing());
    }

    @Test
    public void anotherVersionOnTheServerKeepsTheUpdateDialog() throws Exception {
        // Changing the stub's version row makes the server disagree with the app.
        WmsStub.table("version").get(0).put("Version", "9.9");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.runServices();

        main.findViewById(R.id.select1).performClick();

        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.msgConfirmUpdate), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void aWifiOnlyDeviceStartsAndOpensLogIn() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No mobile network info at all, only a connected wifi network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.runServices();
        main.findViewById(R.id.select1).performClick();
        assertEquals(login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyEmpIdReadBackFromThePreferencesFileOpensLogIn() throws Exception {
        // The log-in screen stores the empty id after a logout; read back from the file it is a new String.
        RuntimeEnvironment.getApplication().getSharedPreferences("MY_Authentication", Context.MODE_PRIVATE)
                .edit().putString("EmpID", new String("")).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.runServices();
        main.findViewById(R.id.select1).performClick();
        assertEquals(login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
