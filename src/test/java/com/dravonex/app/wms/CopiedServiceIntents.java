package com.dravonex.app.wms;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android starts a service with a copy of the intent; Robolectric keeps the caller's object, which
 * screens that reuse one intent for two requests change before the first runs. Set for every test
 * in robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class CopiedServiceIntents extends ShadowContextImpl {
    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        // Copying here means a later change the caller makes to its own intent no longer reaches
        // the start already queued.
        return super.startService(new Intent(service));
    }
}
