package com.renvifen.core.modules.invite.contacts;

/**
 * One row of the invite list, whatever its source; the shown implementations order themselves by
 * name.
 */
public interface Contact extends Comparable<Contact> {

    String getName();

    /**
     * What will be under the name in the list (can be null, but probably shouldn't)
     *
     */
    String getExtra();

    String getPictureUrl();

    boolean isChecked();

    void setChecked(boolean isChecked);

    long getId();

    void setId(long id);

    boolean isInvited();

    void setInvited(boolean isInvited);

    long getUserId();

    void setUserId(long userId);

}
