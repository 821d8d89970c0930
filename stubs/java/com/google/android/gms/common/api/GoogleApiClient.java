/*
 * Stand-in for Google Play services' GoogleApiClient (a sign-in service): only the handle that
 * BaseGameActivity hands to Games.
 */
package com.google.android.gms.common.api;

public class GoogleApiClient {
}
