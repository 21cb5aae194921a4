/*
 * Gson-mapped request for starting a level, with the level id, name, status and commodity price
 * id. Its fields are read-only through getters.
 */
package com.renvifen.core.modules.singleplayer.model;

import com.google.gson.annotations.Expose;

public class StartLevelRequest {
    @Expose private int levelId;
    @Expose private String levelName;
    @Expose private LevelStatus status;
    @Expose private int commodityPriceId;

    public int getLevelId() {
        return levelId;
    }

    public LevelStatus getStatus() {
        return status;
    }

    public int getCommodityPriceId() {
        return commodityPriceId;
    }

    public String getLevelName() {
        return levelName;
    }
}
