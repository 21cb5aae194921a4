/*
 * Represents a Facebook friend as an invitable contact, built from the server's friend list by
 * ContactManager. Identity, equality and hashing rest on the Facebook uid alone, while sorting
 * goes by name. The invited flag is fixed at false, and setting it has no effect.
 */
package com.renvifen.core.modules.invite.contacts;

import com.renvifen.core.Application;
import com.renvifen.core.R;

import java.util.Date;

public class FacebookContact implements Contact {

    /**
     * Holds -1 until set. setUserId and setId both write this field, and getId and getUserId both
     * read it.
     */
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
        // Returns the same localized invite prompt for every Facebook contact, read from app
        // resources.
        return Application.getContext().getString(R.string.invite_to_play_now_);
    }

    @Override
    public String getPictureUrl() {
        // Builds a square profile picture address on the Graph endpoint from facebookUid alone,
        // without any network call.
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

        // Two contacts with the same Facebook uid are equal even if their names or user ids
        // differ.
        return facebookUid == that.facebookUid;

    }

    @Override
    public int compareTo(Contact another) {
        if (equals(another)) {
            return 0;
        }
        // Contacts without a name sort after named ones. Otherwise the order is by
        // name, ignoring case.
        if (name == null) {
            return another.getName() == null ? 0 : 1;
        }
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
        // Folds the 64-bit uid into an int by XOR of its two halves, the same scheme Long.hashCode
        // uses, which keeps it consistent with equals.
        return (int) (facebookUid ^ (facebookUid >>> 32));
    }
}
