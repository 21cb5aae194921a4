/*
 * Keeps a list of sent invitations, each with its contact and send time. It answers when a contact
 * was last invited and how many invites fall within a recent window. Subclasses decide how the
 * list is persisted through save, which invitationsSent calls after recording a batch.
 */
package com.renvifen.core.modules.invite.contacts;

import com.renvifen.core.modules.invite.api.v3.Incentive;
import com.renvifen.core.util.Duration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class InviteHistory extends ArrayList<InvitationEvent> {

    private static final String TAG = InviteHistory.class.getCanonicalName();

    /**
     * Only SMS maps to a history; any other incentive type gets null.
     */
    public static InviteHistory getHistoryForIncentiveType(Incentive.IncentiveType type) {
        switch (type) {
            case SMS:
                return SmsInviteHistory.getInviteHistory();
        }
        return null;
    }

    @Nullable
    public Date mostRecentInvite(final Contact contact) {
        Date mostRecentInvite = null;
        // The last matching event in list order wins. That is the newest one when events were
        // appended in time order, as invitationsSent does.
        for (InvitationEvent event : this) {
            if (event.getContact().equals(contact)) {
                mostRecentInvite = event.getSentDate();
            }
        }
        return mostRecentInvite;
    }

    public <T extends Contact> void invitationsSent(List<T> contacts) {
        // One timestamp is shared by the whole batch.
        Date date = new Date();
        for (Contact contact : contacts) {
            add(new InvitationEvent(date, contact));
        }
        save();
    }

    public abstract void save();

    public int getCount(Duration duration) {
        int retval = 0;
        Date windowStart = new Date(new Date().getTime() - duration.getDurationInMs());
        boolean counting = false;
        for (InvitationEvent event : this) {
            // Once one event falls inside the window, every later one is counted without checking
            // its date. With a one-hour duration and events sent three hours, 30 minutes and 10
            // minutes ago, the count is 2.
            if (counting || event.getSentDate().after(windowStart)) {
                counting = true;
                retval++;
            }
        }
        return retval;
    }
}
