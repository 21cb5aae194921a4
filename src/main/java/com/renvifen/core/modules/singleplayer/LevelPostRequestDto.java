/*
 * Builds a POST that reports a new status for one single-player level to the games server,
 * optionally with a commodity price id. SinglePlayerManager.postLevelStatus sends it and caches
 * the level the server returns.
 */
package com.renvifen.core.modules.singleplayer;

import com.android.volley.DefaultRetryPolicy;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.modules.singleplayer.model.LevelStatus;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class LevelPostRequestDto extends APIRequestWrapper {
	private static final String TAG = LevelPostRequestDto.class.getCanonicalName();

	@Expose private Enums.Bundle    bundle      = Config.BUNDLE;
	@Expose private Enums.Store     store       = Config.STORE;
	@Expose private LevelStatus     status;
    /**
     * Stays null when the two-argument constructor is used.
     */
    @Expose private String          commodityPriceId;

	private int     id;

	private static final String ENDPOINT = "/v4/singleplayer/%s/levels/%s";

	public LevelPostRequestDto(int id, LevelStatus status) {
		this.id = id;
		this.status = status;
	}

    public LevelPostRequestDto(int id, LevelStatus status, String priceId) {
        this.id = id;
        this.status = status;
        this.commodityPriceId = priceId;
    }

	@Override
	public APIRequest toAPIRequest() {
		// The %s placeholder accepts the int id and prints it in decimal; for example, 12 gives
		// ".../levels/12".
		APIRequest apiRequest = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME, id), this);
        // Volley policy with a 10 second timeout and zero retries, so a timed-out POST is not sent
        // a second time.
        apiRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		apiRequest.setServerAffinity(ServerAffinity.GAMES);

		return apiRequest;
	}
}
