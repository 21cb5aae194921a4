/*
 * Builds a GET request for the tournaments of the configured game. The no-argument constructor
 * sends no parameters. The list constructor encodes each TournamentRequestHolder as an indexed
 * group of filters. Both paths set the GAMES server affinity.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TournamentsGetRequest extends APIRequestWrapper {

	private static final String ENDPOINT = "/v3/tournaments/%s";

	private List<TournamentRequestHolder> tournamentRequestHolders = new ArrayList<>();

	private boolean sendParams;

	public TournamentsGetRequest() {
		this.sendParams = false;
	}

	/**
	 * The list is used as passed. sendParams is true even for an empty list, and that list yields
	 * an empty params string.
	 */
	public TournamentsGetRequest(List<TournamentRequestHolder> tournamentRequestHolders) {
		this.tournamentRequestHolders = tournamentRequestHolders;
		this.sendParams = true;
	}

	@Override
	public APIRequest toAPIRequest() {
		APIRequest request;

		if (sendParams) {
			StringBuilder stringBuilder = new StringBuilder();
			// Two holders produce
			// "filters[0].type=..&filters[0].subtype=..&filters[0].count=..&filters[1].type=..&..&",
			// ending with a trailing "&". A null type or subtype throws a NullPointerException at
			// getValue.
			for (int i = 0; i < tournamentRequestHolders.size(); i++) {
				TournamentRequestHolder requestHolder = tournamentRequestHolders.get(i);
				stringBuilder.append("filters[");
				stringBuilder.append(i);
				stringBuilder.append("].type=");
				stringBuilder.append(requestHolder.type.getValue());
				stringBuilder.append("&filters[");
				stringBuilder.append(i);
				stringBuilder.append("].subtype=");
				stringBuilder.append(requestHolder.subtype.getValue());
				stringBuilder.append("&filters[");
				stringBuilder.append(i);
				stringBuilder.append("].count=");
				stringBuilder.append(requestHolder.count);
				stringBuilder.append("&");
			}
			String params = stringBuilder.toString();
			// Config.GAME is formatted through %s, which uses its toString. The invite request
			// uses toLowerString instead.
			request = new APIRequest(HttpMethod.GET,String.format(Locale.US,ENDPOINT,Config.GAME), params);
		} else {
			request = new APIRequest(HttpMethod.GET,String.format(Locale.US,ENDPOINT, Config.GAME));
		}
		request.setServerAffinity(ServerAffinity.GAMES);
		return request;
	}

	/**
	 * One filter entry. Its private fields are readable by the enclosing toAPIRequest because they
	 * are nested in the same class.
	 */
	public static class TournamentRequestHolder {
		private Enums.TournamentType type;
		private Enums.TournamentSubType subtype;
		private int count;

		public TournamentRequestHolder(Enums.TournamentType type, Enums.TournamentSubType subtype, int count) {
			this.type = type;
			this.subtype = subtype;
			this.count = count;
		}
	}
}
