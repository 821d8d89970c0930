/*
 * Stand-in for the AdColony SDK (an ad service): keeps what the app configures and registers;
 * the rewarded video itself is AdColonyV4VCAd's stand-in.
 */
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;

public class AdColony {
    static final ArrayList<AdColonyV4VCListener> sV4VCListeners = new ArrayList<AdColonyV4VCListener>();
    static Activity sActivity;
    static String sAppId;
    static String[] sZoneIds;
    static boolean sPaused;

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        sActivity = activity;
        sAppId = appId;
        sZoneIds = zoneIds;
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        sV4VCListeners.add(listener);
    }

    public static void resume(Activity activity) {
        sActivity = activity;
        sPaused = false;
    }

    public static void pause() {
        sPaused = true;
    }
}
