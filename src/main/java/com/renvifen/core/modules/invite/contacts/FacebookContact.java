package com.renvifen.core.modules.invite.contacts;

import com.renvifen.core.Application;
import com.renvifen.core.R;

import java.util.Date;

/**
 * Equality is by Facebook uid only. getId and getUserId both return the user id, which is -1 until
 * set.
 */
public class FacebookContact implements Contact {

    private static final int HASH_OFFSET = 31;

    private long userId = -1;
    private boolean checked = false;
    private String name;
    private Date lastActiveDate;
    private long facebookUid;

    @Override
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public FacebookContact() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFacebookUid(long facebookUid) {
        this.facebookUid = facebookUid;
    }

    public void setLastActiveDate(Date lastActiveDate) {
        this.lastActiveDate = lastActiveDate;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getExtra() {
        return Application.getContext().getString(R.string.invite_to_play_now_);
    }

    @Override
    public String getPictureUrl() {
        // The picture is built from the Facebook uid, so it works even when no user id is known.
        return "http://graph.facebook.com/" + facebookUid + "/picture?type=square";
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean isChecked) {
        checked = isChecked;
    }

    @Override
    public long getId() {
        return userId;
    }

    @Override
    public void setId(long id) {
        userId = id;
    }

    @Override
    public boolean isInvited() {
        //We don't care about this for facebook friends
        return false;
    }

    @Override
    public void setInvited(boolean isInvited) {
        //We don't care about this for facebook friends

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FacebookContact that = (FacebookContact) o;

        return facebookUid == that.facebookUid;

    }

    @Override
    public int compareTo(Contact another) {
        // Contacts with the same Facebook uid compare as equal regardless of name.
        if (equals(another)) {
            return 0;
        }
        // When the other contact has no name, this one sorts first. Otherwise the order is by
        // name, ignoring case.
        if (another.getName() == null) {
            return -1;
        }
        return name.compareToIgnoreCase(another.getName());
    }

    @Override
    public long getUserId() {
        return userId;
    }

    public long getFacebookUid() {
        return facebookUid;
    }

    public Date getLastActiveDate() {
        return lastActiveDate;
    }

    @Override
    public int hashCode() {
        int result = (int) (userId ^ (userId >>> 32));
        result = HASH_OFFSET * result + (name != null ? name.hashCode() : 0);
        result = HASH_OFFSET * result + (int) (facebookUid ^ (facebookUid >>> 32));
        result = HASH_OFFSET * result + (lastActiveDate != null ? lastActiveDate.hashCode() : 0);
        result = HASH_OFFSET * result + (checked ? 1 : 0);
        return result;
    }
}
