package com.renvifen.core.modules.invite.api.v2;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The user's Facebook friends; fetchDate is stamped locally when the list is cached.
 */
public class FriendListResponse implements Serializable {
    @Expose private ArrayList<Friend> friends;
    @Expose private Date fetchDate;

    public List<Friend> getFriends() {
        return friends;
    }

    public Date getFetchDate() {
        return fetchDate;
    }

    public void setFetchDate(Date fetchDate) {
        this.fetchDate = fetchDate;
    }
}
