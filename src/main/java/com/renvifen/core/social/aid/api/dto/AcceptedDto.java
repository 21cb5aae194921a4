/*
 * Describes one aid inbox entry: the friend, the commodity with its formatted name and quantity,
 * and a Facebook request id; InboxRequestDto is served by mapping name, Facebook id and avatar
 * onto the friend fields.
 */
package com.renvifen.core.social.aid.api.dto;

import com.renvifen.core.inventory.api.CommodityKey;

public class AcceptedDto implements InboxRequestDto {
    private static final String TAG = AcceptedDto.class.getCanonicalName();

    /**
     * Raw int code, returned unchanged by getType.
     */
    private int type;
    private String friendName;
    private String friendImage;


    /**
     * Has no getter of its own; getFacebookId returns it.
     */
    private String friendFacebookUserId;
    private CommodityKey commodityKey;
    private String commodityNameFormatted;
    private int commodityQuantity;


    /**
     * Separate from friendFacebookUserId: getFacebookId returns the friend's user id, never this.
     */
    private String facebookRequestId;

    public int getType() {
        return type;
    }

    public String getFriendName() {
        return friendName;
    }

    public String getFriendImage() {
        return friendImage;
    }

    public CommodityKey getCommodityKey() {
        return commodityKey;
    }

    public String getCommodityNameFormatted() {
        return commodityNameFormatted;
    }

    public int getCommodityQuantity() {
        return commodityQuantity;
    }

    @Override
    public String getName() {
        return getFriendName();
    }

    @Override
    public String getFacebookId() {
        return friendFacebookUserId;
    }

    @Override
    public String getAvatarUrl() {
        return getFriendImage();
    }

    public String getFacebookRequestId() {
        return facebookRequestId;
    }
}
