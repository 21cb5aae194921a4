/*
 * Gson target for a stats response, mapping each user id to that user's Stats.
 */
package com.renvifen.core.modules.stats.v3;

import com.google.gson.annotations.Expose;

import java.util.HashMap;

public class StatsGetResponse {

	@Expose private HashMap<Long, Stats> stats;

	public HashMap<Long, Stats> getStats() {
		return stats;
	}

}
