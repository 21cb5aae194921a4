/*
 * Holds the aid inbox reply as two lists, received aid and requested aid entries; each getter
 * returns the stored list itself, not a copy.
 */
package com.renvifen.core.social.aid.api;

import com.renvifen.core.social.aid.api.dto.AcceptedDto;
import com.renvifen.core.social.aid.api.dto.RequestedDto;

import java.util.List;

public class AidInboxGetResponse {

    private static final String TAG = AidInboxGetResponse.class.getCanonicalName();

    List<AcceptedDto> aidReceived;
    List<RequestedDto> aidRequested;

    public List<AcceptedDto> getAidReceived() {
        return aidReceived;
    }

    public List<RequestedDto> getAidRequested() {
        return aidRequested;
    }

}
