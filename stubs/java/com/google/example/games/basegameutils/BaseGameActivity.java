/*
 * Stand-in for Google Play Games' BaseGameActivity (a sign-in service): an Activity that signs in
 * at once when it starts and on beginUserInitiatedSignIn, with no server behind it.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity {
    private final GoogleApiClient mClient = new GoogleApiClient();

    public abstract void onSignInFailed();

    public abstract void onSignInSucceeded();

    @Override
    protected void onStart() {
        super.onStart();
        beginUserInitiatedSignIn();
    }

    public GoogleApiClient getApiClient() { return mClient; }

    public void beginUserInitiatedSignIn() {
        onSignInSucceeded();
    }

    public void signOut() {
        Log.i("BaseGameActivity", "signOut");
    }
}
