/*
 * Read-only friend record filled by deserialization; it has no setters.
 */
package com.renvifen.core.modules.invite.api.v2;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Date;

/**
 * A Facebook friend; userId is -1 when the friend does not play.
 */
public class Friend implements Serializable {
    /**
     * Compare against -1 before using this as a game user id; the class note gives -1 for friends
     * who do not play.
     */
    @Expose private long userId;
    @Expose private long facebookUid;
    @Expose private String name;
    @Expose private Date lastActiveDate;

    public long getUserId() {
        return userId;
    }

    public long getFacebookUid() {
        return facebookUid;
    }

    public String getName() {
        return name;
    }

    public Date getLastActiveDate() {
        return lastActiveDate;
    }
}
