/*
 * Stand-in for Google Play Games' leaderboards and achievements (a sign-in service): takes the
 * scores and unlocks, logs them, and returns plain intents for their screens; no server.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    private static final String TAG = "Games";

    public static final class Leaderboards {
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Log.i(TAG, "submitScore " + leaderboardId + " " + score);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
        }
    }

    public static final class Achievements {
        public static void unlock(GoogleApiClient client, String achievementId) {
            Log.i(TAG, "unlock " + achievementId);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }
}
