/*
 * Stand-in for the AdColony SDK (an ad service): keeps the listeners the app registers; there is
 * nothing to configure, pause or resume, and the rewarded video itself is AdColonyV4VCAd's
 * stand-in.
 */
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;

public class AdColony {
    static final ArrayList<AdColonyV4VCListener> sV4VCListeners = new ArrayList<AdColonyV4VCListener>();

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        sV4VCListeners.add(listener);
    }

    public static void resume(Activity activity) {
    }

    public static void pause() {
    }
}
