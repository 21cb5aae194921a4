/*
 * Describes one promo message with no logic of its own: its identity, app filter strings, four
 * dates, ordered steps and responses, a display point and minimum wait thresholds.
 */
package com.renvifen.core.modules.promo;

import java.util.Date;
import java.util.List;

public class V3PromoMessageDto {
    public int promoId;
    public String messageId;
    public String campaignName;

    public String appExclusionList;
    public String appInclusionList;

    public Date modifiedDate;

    public Date scheduledDate;

    public Date sentDate;

    public Date expirationDate;

    /**
     * Both lists start as null, since nothing here creates them.
     */
    public List<V3PromoStepDto> steps;
    public List<V3PromoResponseDto> responses;

    public int displayPoint;

    public int minimumWaitHours;
    public int minimumWaitOpens;
    public int minimumWaitTurns;
}
