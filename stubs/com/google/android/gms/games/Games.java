// Stand-in for Google Play games services: scores are kept in memory (no network); a disconnected client is refused.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    public static final Object API = new Object();

    private Games() {
    }

    public static final class Leaderboards {
        /** Scores submitted, as "leaderboardId=score". */
        public static final java.util.List<String> submitted = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());

        private Leaderboards() {
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            submitted.add(leaderboardId + "=" + score);
        }
    }
}
