/*
 * Decides when to open the aid inbox automatically. Each session start is handled off the main
 * thread: it counts the session and may set a shared flag. The next main-menu display, on the main
 * thread, consumes the flag, opens the inbox, and records the forced show, whose timestamp limits
 * how soon it can happen again. The AtomicBoolean carries the decision between the two threads,
 * and registerForEvents must be called before either handler runs.
 */
package com.renvifen.core.social.aid;

import com.cydero.core.EventBusCallable;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.home.gamelist.GameListFragment;
import com.renvifen.core.modules.shared.SessionStartEvent;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.config.Settings;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class AidScheduler {
    private static final String TAG = AidScheduler.class.getCanonicalName();

    private static final String SESSION_START = "com.renvifen.core.social.aid.aidscheduler.sessionstart";
    private static final String AID_INBOX_FORCED = "com.renvifen.core.social.aid.aidscheduler.aidinboxforced";

    private AtomicBoolean show = new AtomicBoolean(false);

    public void registerForEvents() {
        Application.getEventBus().register(this);
    }

    @EventBusCallable
    public void onEventAsync(SessionStartEvent event) {
        // The session is counted before the enabled and login checks, so the count keeps advancing
        // while the feature is off or the user is logged out.
        LimitedEvent.State state = LimitedEvent.occur(SESSION_START);
        LimitedEvent.State forcedState = LimitedEvent.getState(AID_INBOX_FORCED);

        if (!Settings.getMutableBoolean(R.bool.aid_auto_show_enabled) || !FacebookHelper.getInstance().isAuthenticated()) {
            return;
        }

        final int sessionStartCount = state.getCount();
        final int forcedCount = Settings.getMutableInt(R.integer.aid_auto_show_offset);
        final int forcePeriod = Settings.getMutableInt(R.integer.aid_auto_show_period);
        final long curTime = (new Date()).getTime();
        // Converts hours to milliseconds to compare with curTime. The 60L keeps the product in
        // long arithmetic; for example, 24 hours gives 86,400,000.
        final long minGap = Settings.getMutableInt(R.integer.aid_auto_show_min_gap_hours) * 60L * 60 * 1000;

        // Flag the inbox for auto-show every forcePeriod sessions past the offset, at most once per minGap
        if (sessionStartCount > forcedCount
                && sessionStartCount % forcePeriod == 0
                && curTime - forcedState.getLast() > minGap) {
            // Example: with an offset of 3 and a period of 5, the flag is set at sessions 5, 10,
            // 15 and so on, if more than minGap has passed since the last forced show. A period of
            // 0 would make the modulo throw ArithmeticException.
            show.set(true);
        }
    }

    @EventBusCallable
    public void onEventMainThread(GameListFragment.MainMenuShownEvent event) {
        if (!show.get()) return;

        // The flag is cleared before launching, so each flag opens the inbox only once even if the
        // menu is shown again.
        show.set(false);
        final Intents.Builder builder = new Intents.Builder("aidInbox.VIEW")
                .add("com.renvifen.core.social.aid.aidinboxfragment.extra.surfacedfrom", AidInboxFragment.SurfacedFrom.MAIN_MAIN_AUTO_SHOW);
        event.getActivity().startActivity(builder.toIntent());
        LimitedEvent.occur(AID_INBOX_FORCED);
    }
}
