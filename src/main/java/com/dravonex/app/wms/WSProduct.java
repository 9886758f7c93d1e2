package com.dravonex.app.wms;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Each start method builds a bare intent with no action or extras, so onHandleIntent receives no
 * data from either caller.
 */
public class WSProduct extends IntentService {

    /**
     * Starts this service. The parameters are not passed on.
     *
     * @see IntentService
     */
    public static void startActionFoo(Context context, String param1, String param2) {
        Intent intent = new Intent(context, WSProduct.class);
        context.startService(intent);
    }

    /**
     * Starts this service. The parameters are not passed on.
     *
     * @see IntentService
     */
    public static void startActionBaz(Context context, String param1, String param2) {
        Intent intent = new Intent(context, WSProduct.class);
        context.startService(intent);
    }

    public WSProduct() {
        super("WSProduct");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // The action is read but the result is discarded, so every intent is handled the same
            // and nothing happens.
            intent.getAction();
        }
    }

}
