/*
 * One condition for unlocking a map: a requirement type plus a map id, a level id, a stat amount
 * and names, and a payment. The class has no accessors, so its fields are read only through
 * reflection-based mapping such as Gson.
 */
package com.renvifen.core.modules.singleplayer.model;

import com.google.gson.annotations.Expose;
import com.renvifen.core.purchasing.api.CommodityDebit;

import java.io.Serializable;

public class MapUnlockRequirement implements Serializable {
    private static final String TAG = MapUnlockRequirement.class.getCanonicalName();
    @Expose private MapUnlockRequirementType type;
    @Expose private int mapId;
    @Expose private int levelId;
    @Expose private int statQuantity;
    @Expose private String statFriendlyName;
    @Expose private String statInternalName;
    @Expose private CommodityDebit payment;

}
