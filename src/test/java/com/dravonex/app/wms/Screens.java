package com.dravonex.app.wms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import wmsstub.WmsStub;

/** Test helpers: run the services a screen started (as Android would) and read what a screen shows. */
final class Screens {
    private Screens() {
    }

    /**
     * Runs every started IntentService against the stand-in, delivers the replies, and goes on
     * while the replies start more. Returns the urls that were asked, in order.
     */
    static List<String> runServices() throws Exception {
        List<String> asked = new ArrayList<>();
        // onHandleIntent is protected, so it is called through reflection. This runs it on the
        // test thread instead of the service's worker thread.
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        Intent intent;
        // Idling first runs posted work that may start services.
        shadowOf(Looper.getMainLooper()).idle();
        // Services started by a reply join the queue, so the loop ends only when a round starts
        // nothing new.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends IntentService> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
            // Only create() runs; onStartCommand would hand the intent to a worker thread.
            IntentService service = Robolectric.buildService(cls, intent).create().get();
            // Only calls that carry a url are listed, but all of them run.
            if (intent.getStringExtra("url") != null) {
                asked.add(intent.getStringExtra("url"));
            }
            handle.invoke(service, intent);
            // Each reply is delivered before the next service runs, so the order matches
            // Android's.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return asked;
    }

    /**
     * A rule that starts the stand-in server before each test and, after it, drops the screens'
     * receivers and stops the server.
     */
    static TestRule standIn() {
        return new ExternalResource() {
            @Override
            protected void before() {
                WmsStub.start();
            }

            @Override
            protected void after() {
                try {
                    // after() cannot throw checked exceptions, so reflection failures are wrapped.
                    forgetReceivers();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                WmsStub.stop();
            }
        };
    }

    /**
     * Drops the app-wide LocalBroadcastManager, so screens that a test left open get no replies
     * of later tests (Robolectric keeps static state between tests of one run).
     */
    private static void forgetReceivers() throws Exception {
        // Setting the support library's static instance to null makes the next getInstance build a
        // fresh manager with no receivers.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The texts of the visible text views of a screen, one a line. */
    static String text(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view hides its whole subtree; empty texts are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
