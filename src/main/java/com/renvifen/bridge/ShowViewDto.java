/*
 * Gson payload naming a view to show. It can also carry a retention bonus, which stays null when
 * the one-argument constructor is used.
 */
package com.renvifen.bridge;

import com.google.gson.annotations.Expose;
import com.renvifen.core.modules.dailyBonus.DailyBonusGetResponse;

public class ShowViewDto {

    @Expose
    private String view;

    @Expose
    private DailyBonusGetResponse retentionBonus;

    public ShowViewDto(String view) {
        this.view = view;
    }

    public ShowViewDto(String view, DailyBonusGetResponse retentionBonus) {
        this.view = view;
        this.retentionBonus = retentionBonus;
    }
}
