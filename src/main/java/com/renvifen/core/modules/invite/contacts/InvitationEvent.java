/*
 * Pairs a contact with the time an invitation was sent to it, as an immutable-looking serializable
 * record.
 */
package com.renvifen.core.modules.invite.contacts;

import java.io.Serializable;
import java.util.Date;

public class InvitationEvent implements Serializable {
    private static final String TAG = InvitationEvent.class.getCanonicalName();

    private Date sentDate;
    /**
     * Contact is not itself Serializable, so serializing this event requires the concrete contact
     * to be serializable.
     */
    private Contact contact;

    public InvitationEvent(Date sentDate, Contact contact) {
        this.sentDate = sentDate;
        this.contact = contact;
    }

    public Contact getContact() {
        return contact;
    }

    public Date getSentDate() {
        return sentDate;
    }
}
