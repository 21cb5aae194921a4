/*
 * Carries the suggested aid entries of a suggestions reply; the getter returns the stored list
 * itself, not a copy.
 */
package com.renvifen.core.social.aid.api;

import com.renvifen.core.social.aid.api.dto.SuggestedDto;

import java.util.List;

public class AidInboxSuggestionsGetResponse {

    private static final String TAG = AidInboxSuggestionsGetResponse.class.getCanonicalName();

    private List<SuggestedDto> suggestions;

    public List<SuggestedDto> getSuggestions() {
        return suggestions;
    }
}
