/*
 * Persists the whole SMS invite history in app storage under the class's canonical name, loading
 * it back, or starting an empty history when storage returns null.
 */
package com.renvifen.core.modules.invite.contacts;

import com.renvifen.core.Application;

public class SmsInviteHistory extends InviteHistory {
    private static final String TAG = SmsInviteHistory.class.getCanonicalName();

    public static SmsInviteHistory getInviteHistory() {
        SmsInviteHistory inviteHistory =  Application.getStorage().get(TAG, SmsInviteHistory.class);
        return (inviteHistory != null) ? inviteHistory : new SmsInviteHistory();
    }

    @Override
    public void save() {
        Application.getStorage().put(TAG, this);
    }
}
