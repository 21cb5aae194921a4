/*
 * Holds a promo action's settings as public fields with no logic of its own. Because it implements
 * Serializable, its primitives and Strings can go through standard Java serialization.
 */
package com.renvifen.core.modules.promo;

import java.io.Serializable;

public class V3PromoActionParamsDto implements Serializable {
    public boolean uploadAddressBookEnabled;
    public boolean tooltipEnabled;

    public int inviteType;
    public int inviteCount;

    public int inviteCreditType;
    public int rewardQuantityPerInvite;

    public boolean appendDeviceInformation;
    public String offerRedemptionCode;
    public String androidTargetUrl;
    public String androidTrackingUrl;
    public String sku;
    public int rewardCommodityId;
    public int rewardQuantity;
    public int playCount;
}
