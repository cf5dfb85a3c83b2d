// Stand-in for Google Play games services (not served here): a submitted score goes to the log.
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {

    public static final Api API = new Api();

    public static final LeaderboardsClient Leaderboards = new LeaderboardsClient();

    public static class LeaderboardsClient {
        public static final String LOG_TAG = "Leaderboards";

        /**
         * Submits only through a connected client that was built with Games.API.
         */
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            if (client.isConnected() && client.hasApi(API))
                Log.i(LOG_TAG, "submitScore " + leaderboardId + " " + score);
        }
    }
}
