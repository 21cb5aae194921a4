/*
 * Puts a Facebook user's profile data (pictures, name, display name, last login) behind the
 * Contact interface while also typing as InboxRequestDto. Only checked can be changed through this
 * class; the other fields have getters alone, and several Contact methods return fixed values.
 */
package com.renvifen.core.social.aid.api.dto;

import com.renvifen.core.modules.invite.contacts.Contact;

import java.util.Date;

public class SuggestedDto implements InboxRequestDto, Contact {

    private static final String TAG = SuggestedDto.class.getCanonicalName();

    /** Fields */
    private String facebookUserId;
    private String pictureLarge;
    private String pictureMedium;
    private String pictureSmall;
    private Date lastLoginDate;
    private String name;
    private String displayName;
    private int id;
    private int type;
    private boolean checked;

    /**
     * The int id widens to long, and because setId ignores its argument this field is the only id
     * source.
     */
    @Override
    public long getId() { return id; }

    @Override
    public String getName() { return name; }

    @Override
    public String getExtra() {
        return null;
    }

    /**
     * Both getPictureUrl and getAvatarUrl return the medium picture, so the small and large
     * pictures reach callers only through their own getters.
     */
    @Override
    public String getPictureUrl() { return getPictureMedium(); }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void setId(long id) {

    }

    @Override
    public long getUserId() {
        return 0;
    }

    @Override
    public void setUserId(long userId) {
    }

    @Override
    public String getFacebookId() {
        return getFacebookUserId();
    }

    /**
     * Orders case-sensitively by name; a null name on this object throws NullPointerException.
     */
    @Override
    public int compareTo(Contact other) {
        return getName().compareTo(other.getName());
    }

    @Override
    public boolean isInvited() {
        return false;
    }

    @Override
    public void setInvited(boolean invited) {

    }

    @Override
    public String getAvatarUrl() { return getPictureMedium(); }

    public String getPictureSmall() {
        return pictureSmall;
    }

    public String getPictureMedium() {
        return pictureMedium;
    }

    public String getPictureLarge() {
        return pictureLarge;
    }

    public Date getLastLoginDate() {
        return lastLoginDate;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getType() {
        return type;
    }

    public String getFacebookUserId() {
        return facebookUserId;
    }
}
