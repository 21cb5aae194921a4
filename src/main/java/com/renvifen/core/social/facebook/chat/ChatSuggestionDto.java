/*
 * Serializable holder for one chat suggestion read through Gson, carrying a user's names, ids,
 * dates and device flag, plus a local selection flag.
 */
package com.renvifen.core.social.facebook.chat;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Date;

public class ChatSuggestionDto implements Serializable {
    private static final String TAG = ChatSuggestionDto.class.getCanonicalName();

    @Expose
    private String name;
    @Expose
    private long userId;
    @Expose
    private long facebookUid;
    @Expose
    private Date addedDate;
    @Expose
    private Date lastActiveDate;
    @Expose
    private String facebookName;
    @Expose
    private boolean hasDevice;

    private boolean selected = true;

    public long getFacebookUid() { return facebookUid; }
    public String getName() { return name; }

    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
