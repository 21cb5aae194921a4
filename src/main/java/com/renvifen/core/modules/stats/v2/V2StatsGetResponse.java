/*
 * Wraps a map from long keys to per-user stats records, read through one getter.
 */
package com.renvifen.core.modules.stats.v2;

import java.util.HashMap;

public class V2StatsGetResponse {
    private HashMap<Long, V2UsersStats> stats;

    public HashMap<Long, V2UsersStats> getStats() {
        return stats;
    }
}
