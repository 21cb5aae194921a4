/*
 * Takes promos from a server fetch to the screen. inboxListener builds and loads the fetched list
 * on the single loader thread and swaps it into the inbox on the main thread; onResume and
 * onTurnEnd then pick the first qualifying promo of their display point. launch, runStep,
 * stepComplete and responseComplete move one promo at a time through its steps, sharing
 * currentPromo, currentStep and pendingNextStep, and report each finished step to the server. All
 * state is static. promosById is locked because the loader thread writes it. Debug lets the test
 * screen shift the clock, reset caches and inject promos.
 */
package com.renvifen.core.modules.promo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.renvifen.core.Application;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.modules.promo.datasource.PromoDataSource;
import com.renvifen.core.modules.promo.datasource.PromoReportDto;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.splash.SplashActivity;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.analytics.Analytics;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * Keeps the user's promo inbox and runs promos: at session start (app entry), at the end of a
 * turn, or by id (push, tournament). Promos are fetched, built and their content loaded off the
 * main thread; a promo runs its steps in order, and each answer runs its response action and
 * moves to the action's next step. A promo once shown does not qualify again.
 */
public class PromoController {

    /**
     * Told once the inbox fetch in flight has ended, whether it succeeded or failed.
     */
    public interface SyncCompleteListener {
        void onSyncComplete();
    }

    /**
     * onPromoFailed covers both a failed fetch and a fetch that yields no usable promo.
     */
    public interface PromoGetListener {
        void onPromoLoaded(@NotNull PromoMessage promo);

        void onPromoFailed();
    }

    /**
     * Receives each message passed to log, for example on the promo test screen.
     */
    public interface DebugLogListener {
        void onPromoLog(String log);
    }

    /** stepStatus sent in reports for a step the user finished. */
    private static final int STEP_STATUS_COMPLETE = 1;

    /**
     * Main-thread handler; inbox changes and fetched-promo answers are posted here.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so promo builds and content loads run one after another and off the
     * main thread.
     */
    private static final Executor loader = Executors.newSingleThreadExecutor();

    /**
     * Holds the promos of the last sync in server order; find returns the first match, so this
     * order decides which qualifying promo runs.
     */
    private static final List<PromoMessage> inbox = new ArrayList<>();
    /**
     * Holds every promo built so far, keyed by promo id, including promos fetched singly by
     * getPromo that never enter the inbox; a later build with the same id replaces the earlier
     * one.
     */
    private static final Map<Integer, PromoMessage> promosById = new HashMap<>();
    /**
     * Waiters registered through shouldBlockForSync; the list is emptied each time a sync ends.
     */
    private static final List<SyncCompleteListener> syncCompleteListeners = new ArrayList<>();
    private static final List<DebugLogListener> observers = new ArrayList<>();

    /**
     * True from onCreate until syncComplete; it stops a second fetch and makes onResume wait.
     */
    private static boolean syncing = false;
    /**
     * Set by a session start whose promo could not run yet; it is cleared just before the entry
     * promo is looked up.
     */
    private static boolean entryPending = false;
    /**
     * Promo id to launch on the next onResume; -1, and any value up to 0, means none.
     */
    private static int forceLaunchPromoId = -1;
    /**
     * When set, this replaces the real clock for qualifying; null means new Date() is used.
     */
    private static Date debugNow = null;

    /**
     * The running promo and its current step, both null when no promo runs; pendingNextStep holds
     * the step name chosen by the last answer until responseComplete uses it.
     */
    private static PromoMessage currentPromo;
    private static PromoStep currentStep;
    private static String pendingNextStep;

    /**
     * The inbox is replaced as a whole on the main thread only after every promo is built, so it
     * never shows a half-built list.
     */
    private static final PromoDataSource.PromosGetListener inboxListener = new PromoDataSource.PromosGetListener() {
        @Override
        public void onPromosGetComplete(final List<V3PromoMessageDto> promos) {
            loader.execute(new Runnable() {
                @Override
                public void run() {
                    final List<PromoMessage> built = buildAndLoad(promos);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            inbox.clear();
                            inbox.addAll(built);
                            log(String.format("inbox: %d promos", built.size()));
                            // Runs after the new inbox is in place, so a waiter that calls
                            // onResume sees the fresh promos.
                            syncComplete();
                        }
                    });
                }
            });
        }

        @Override
        public void onPromosGetFailure(Throwable error) {
            // The old inbox is kept, and syncComplete still runs so waiting screens are not left
            // blocked.
            log("inbox failed: " + error.getMessage());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    syncComplete();
                }
            });
        }
    };

    /**
     * Report results are only logged here.
     */
    private static final PromoDataSource.PromoPutListener reportListener = new PromoDataSource.PromoPutListener() {
        @Override
        public void onPromoPutComplete(int statusCode, @Nullable String content) {
            log("report sent: " + statusCode);
        }

        @Override
        public void onPromoPutFailure(Throwable error) {
            log("report failed: " + error.getMessage());
        }
    };

    /** Fetches the inbox; called once the user has credentials. */
    public static void onCreate() {
        // A fetch already in flight makes this a no-op; syncComplete clears the flag on success
        // and on failure.
        if (syncing) return;
        syncing = true;
        new PromoDataSource().withPromosGetListener(inboxListener).getPromos();
    }

    /**
     * Goes through the same guard, so it does nothing while a sync is running.
     */
    public static void forceSync() {
        onCreate();
    }

    /**
     * Returns true while the inbox is being fetched; the listener is then told when it is done.
     */
    public static boolean shouldBlockForSync(SyncCompleteListener listener) {
        // The listener is kept only while syncing; when this returns false the listener is dropped
        // and never called.
        if (!syncing) return false;
        syncCompleteListeners.add(listener);
        return true;
    }

    public static void setForceLaunchPromo(int promoId) {
        forceLaunchPromoId = promoId;
    }

    /**
     * Runs a forced promo, or at a session start the first app-entry promo that qualifies. A
     * session start seen on the splash (which hands on to home) or while the inbox is still
     * syncing is kept, and its promo runs over the next screen that stays, once.
     * Returns true when a promo was launched.
     */
    public static boolean onResume(final Activity activity, boolean startSession) {
        // A forced id wins over any app-entry promo and is cleared before launching, so it runs
        // once; true is returned when the load starts, since loading finishes later.
        if (forceLaunchPromoId > 0) {
            int promoId = forceLaunchPromoId;
            forceLaunchPromoId = -1;
            launchById(promoId, activity);
            return true;
        }
        // The OR keeps a pending start alive across calls that pass false, such as the retry after
        // a sync.
        entryPending |= startSession;
        // On the splash, the start stays pending for the screen the splash leads to.
        if (!entryPending || activity instanceof SplashActivity) return false;
        // While syncing, the retry runs only if this activity is still the active one and is not
        // closing; otherwise the next resumed screen takes the pending start.
        if (shouldBlockForSync(new SyncCompleteListener() {
            @Override
            public void onSyncComplete() {
                if (BaseActivity.getActiveInstance() == activity && !activity.isFinishing()) onResume(activity, false);
            }
        })) return false;
        // Cleared before the lookup, so a session start tries only once, even when no promo
        // qualifies.
        entryPending = false;
        return launch(find(PromoMessageAppEntry.class), activity);
    }

    /**
     * Uses the inbox as it stands and does not wait for a sync in flight.
     */
    public static boolean onTurnEnd(Activity activity) {
        return launch(find(PromoMessageEndOfTurn.class), activity);
    }

    /**
     * True when an app-entry promo would run right now, judged by the same test that find uses.
     */
    public static boolean isAppEntry() {
        return find(PromoMessageAppEntry.class) != null;
    }

    public static boolean isTurnEnd() {
        return find(PromoMessageEndOfTurn.class) != null;
    }

    /**
     * Gives the promo with this id, loaded and ready to run, fetching it when not yet held.
     */
    public static void getPromo(final int promoId, final PromoGetListener listener) {
        // The lock pairs with the writes that buildAndLoad makes on the loader thread.
        PromoMessage held;
        synchronized (promosById) {
            held = promosById.get(promoId);
        }
        // A held promo is answered at once, on the caller's thread.
        if (held != null) {
            listener.onPromoLoaded(held);
            return;
        }
        // Otherwise the promo is fetched by id; building runs on loader and the answer is posted
        // to the main thread.
        new PromoDataSource().withPromosGetListener(new PromoDataSource.PromosGetListener() {
            @Override
            public void onPromosGetComplete(final List<V3PromoMessageDto> promos) {
                loader.execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<PromoMessage> built = buildAndLoad(promos);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The list is empty when the server sent nothing or the promo
                                // failed to build, load or verify; otherwise the first built promo
                                // is the answer.
                                if (built.isEmpty()) {
                                    listener.onPromoFailed();
                                } else {
                                    listener.onPromoLoaded(built.get(0));
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onPromosGetFailure(Throwable error) {
                // A failed fetch answers straight from the data source callback, without posting
                // to the handler.
                log(String.format("promo %d failed: %s", promoId, error.getMessage()));
                listener.onPromoFailed();
            }
        }).getPromo(promoId);
    }

    /** The current step is done without an answer: the next step in order runs, if any. */
    public static void stepComplete(Activity activity) {
        // Nothing happens when no promo is active, for example after finish.
        if (currentPromo == null) return;
        report(currentStep, null);
        List<PromoStep> steps = currentPromo.getSteps();
        // indexOf gives -1 for a step not in the list, so next becomes 0 and the promo ends. For
        // example, with 3 steps, finishing index 1 runs index 2, and finishing index 2 ends the
        // promo.
        int next = steps.indexOf(currentStep) + 1;
        if (next > 0 && next < steps.size()) {
            runStep(steps.get(next), activity);
        } else {
            finish();
        }
    }

    /** The user answered the current step: the matching response actions run. */
    public static void stepComplete(Activity activity, String responseKey) {
        if (currentPromo == null) return;
        // Taken first so that the analytics and the report use the step that was answered.
        PromoMessage promo = currentPromo;
        PromoStep step = currentStep;
        report(step, responseKey);
        // Reset so that a step name left by an earlier answer is not followed.
        pendingNextStep = null;
        boolean waitForResponse = false;
        for (PromoResponseAction action : promo.getResponses()) {
            // Actions without a key never match, and a null responseKey matches no action.
            if (action.getResponseKey() == null || !action.getResponseKey().equals(responseKey)) continue;
            Application.getAnalytics().log(Analytics.CYDERO_promo_step, PromoAnalytics.getAnalyticsParams(promo, step, action));
            // When several actions match, the next step of the last one wins.
            pendingNextStep = action.getNextStep();
            // A failing action is logged and skipped; the other matching actions still run.
            try {
                // A reward is redeemed on the server first; it calls responseComplete when done.
                waitForResponse |= action.run(activity) && action instanceof PromoResponseActionReward;
            } catch (ExceptionPromo e) {
                log("response failed: " + e.getMessage());
            }
        }
        // With no reward waiting, the next step follows right away.
        if (!waitForResponse) {
            responseComplete(activity);
        }
    }

    /** The answer's action is done: its next step runs, or the promo ends. */
    public static void responseComplete(Activity activity) {
        if (currentPromo == null) return;
        // The first step whose name equals the chosen one runs; a name with no match, or no choice
        // at all, ends the promo.
        if (pendingNextStep != null) {
            for (PromoStep step : currentPromo.getSteps()) {
                if (pendingNextStep.equals(step.getName())) {
                    pendingNextStep = null;
                    runStep(step, activity);
                    return;
                }
            }
        }
        finish();
    }

    public static void log(String message) {
        Timber.d("Promo: %s", message);
        // Iterates over a copy, so a listener may unobserve itself during the call.
        for (DebugLogListener observer : new ArrayList<>(observers)) {
            observer.onPromoLog(message);
        }
    }

    public static void observe(DebugLogListener listener) {
        observers.add(listener);
    }

    public static void unobserve(DebugLogListener listener) {
        observers.remove(listener);
    }

    /**
     * Runs on loader. Each DTO is built, its content loaded and then verified, and only then kept;
     * a failure in any of the three is logged and skips that promo alone. Null input gives an
     * empty list.
     */
    private static List<PromoMessage> buildAndLoad(List<V3PromoMessageDto> promos) {
        List<PromoMessage> built = new ArrayList<>();
        if (promos == null) return built;
        for (V3PromoMessageDto dto : promos) {
            try {
                PromoMessage promo = PromoMessage.build(dto);
                promo.load();
                promo.verify();
                built.add(promo);
                synchronized (promosById) {
                    promosById.put(promo.getPromoId(), promo);
                }
            } catch (ExceptionPromo | RuntimeException e) {
                log(String.format("promo %d not usable: %s", dto.promoId, e.getMessage()));
            }
        }
        return built;
    }

    /**
     * syncing is cleared first, so a waiter that calls onResume is not blocked again; the list is
     * copied and cleared so the calls cannot change it mid-loop.
     */
    private static void syncComplete() {
        syncing = false;
        List<SyncCompleteListener> listeners = new ArrayList<>(syncCompleteListeners);
        syncCompleteListeners.clear();
        for (SyncCompleteListener listener : listeners) {
            listener.onSyncComplete();
        }
    }

    @Nullable
    private static PromoMessage find(Class<? extends PromoMessage> displayPoint) {
        // Only promos of the given subclass that verified and can run at this moment count, and
        // the first in inbox order wins.
        Date now = debugNow != null ? debugNow : new Date();
        for (PromoMessage promo : inbox) {
            if (displayPoint.isInstance(promo) && promo.getState() == PromoMessage.State.VERIFIED
                    && promo.qualify(now) == PromoMessage.QualifiedAs.CAN_RUN_NOW) {
                return promo;
            }
        }
        return null;
    }

    /**
     * If the promo cannot be loaded, nothing runs.
     */
    private static void launchById(int promoId, final Activity activity) {
        getPromo(promoId, new PromoGetListener() {
            @Override
            public void onPromoLoaded(@NotNull PromoMessage promo) {
                launch(promo, activity);
            }

            @Override
            public void onPromoFailed() {
            }
        });
    }

    private static boolean launch(@Nullable PromoMessage promo, Activity activity) {
        // A promo without steps is not started, so runStep always gets a first step.
        if (promo == null || activity == null || promo.getSteps().isEmpty()) return false;
        // Replaces any promo that is already running.
        currentPromo = promo;
        // The promo is recorded as shown before its first step runs, even if that step then fails.
        LimitedEvent.occur(promo.getMessageId());
        log(String.format("launching promo %d", promo.getPromoId()));
        runStep(promo.getSteps().get(0), activity);
        return true;
    }

    private static void runStep(PromoStep step, Activity activity) {
        // Set before running, so stepComplete and report refer to this step.
        currentStep = step;
        try {
            currentPromo.runStep(step, activity);
        } catch (ExceptionPromo e) {
            log("step failed: " + e.getMessage());
            finish();
        }
    }

    /**
     * Clearing all three makes stepComplete and responseComplete no-ops until the next launch.
     */
    private static void finish() {
        currentPromo = null;
        currentStep = null;
        pendingNextStep = null;
    }

    private static void report(PromoStep step, @Nullable String responseKey) {
        // Each call sends one update that marks this step complete with the answer key, which is
        // null for a step done without an answer.
        if (currentPromo == null || step == null) return;
        PromoReportDto report = new PromoReportDto(Collections.singletonList(
                new PromoReportDto.Update(step.getName(), responseKey, STEP_STATUS_COMPLETE, currentPromo.getMessageId())));
        new PromoDataSource().withPromoPutListener(reportListener).putReport(JsonParser.getSerializingInstance().toJson(report));
    }

    /**
     * Hooks for the promo test screen (PromoRunnerActivity).
     */
    public static class Debug {
        /**
         * Asset folder that readTestPromo joins with the file name.
         */
        private static final String TEST_PROMOS = "testassets/promo/";

        /** Moves the clock promos are judged by; labels are "+" or "-" and then y, m, d or h. */
        public static void modifyDate(String label) {
            Calendar calendar = Calendar.getInstance();
            if (debugNow != null) calendar.setTime(debugNow);
            // The sign comes from the first character and the unit from the last: "+d" adds a day
            // and "-m" takes off a month. A label starting with "d" also counts back, and any
            // other last letter moves by one hour. Each call builds on the previous shift.
            int amount = label.startsWith("-") || label.startsWith("d") ? -1 : 1;
            switch (Character.toLowerCase(label.charAt(label.length() - 1))) {
                case 'y': calendar.add(Calendar.YEAR, amount); break;
                case 'm': calendar.add(Calendar.MONTH, amount); break;
                case 'd': calendar.add(Calendar.DAY_OF_MONTH, amount); break;
                default: calendar.add(Calendar.HOUR_OF_DAY, amount); break;
            }
            debugNow = calendar.getTime();
            // Shared with LimitedEvent, so display limits and qualifying use the same shifted
            // clock.
            LimitedEvent.setDebugNow(debugNow);
            log("now: " + debugNow);
        }

        /**
         * Only the lists are emptied; the promos' content caches are left alone.
         */
        public static void promoClear() {
            inbox.clear();
            synchronized (promosById) {
                promosById.clear();
            }
            log("promos cleared");
        }

        public static void cacheClear() {
            // A promo whose cache fails to clear is logged, and the rest still clear.
            for (PromoMessage promo : inbox) {
                try {
                    promo.clear();
                } catch (ExceptionPromo e) {
                    log(e.getMessage());
                }
            }
            log("content cache cleared");
        }

        public static void eventClear() {
            for (PromoMessage promo : inbox) {
                // Forgets that these promos were shown, so they can qualify again.
                LimitedEvent.reset(promo.getMessageId());
            }
            log("shown promos cleared");
        }

        public static void allClear() {
            // Order matters: cacheClear and eventClear walk the inbox, which promoClear then
            // empties.
            cacheClear();
            eventClear();
            promoClear();
            debugNow = null;
            LimitedEvent.clearDebugNow();
        }

        public static void about(String fileName) {
            V3PromoMessageDto dto = readTestPromo(fileName);
            if (dto == null) return;
            // Steps and responses that are null count as 0.
            log(String.format("%s: promo %d, display point %d, %d steps, %d responses", fileName, dto.promoId,
                    dto.displayPoint, dto.steps == null ? 0 : dto.steps.size(), dto.responses == null ? 0 : dto.responses.size()));
        }

        /** Puts a test promo from the assets into the inbox. */
        public static void forceInbox(String fileName) {
            // Builds off the main thread like a sync, then adds to the inbox without replacing it,
            // so loading the same file twice adds the promo twice.
            final V3PromoMessageDto dto = readTestPromo(fileName);
            if (dto == null) return;
            loader.execute(new Runnable() {
                @Override
                public void run() {
                    final List<PromoMessage> built = buildAndLoad(Collections.singletonList(dto));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            inbox.addAll(built);
                            log(String.format("inbox: %d promos", inbox.size()));
                        }
                    });
                }
            });
        }

        /** Asks the server to send this promo, then runs it. */
        public static void forcePromo(final int promoId, final Activity activity) {
            // The promo is launched once the post returns, whatever the status code; a failed post
            // is only logged.
            new PromoDataSource().withPromoPostListener(new PromoDataSource.PromoPostListener() {
                @Override
                public void onPromoPostComplete(int statusCode, @Nullable String content) {
                    launchById(promoId, activity);
                }

                @Override
                public void onPromoPostFailure(Throwable error) {
                    log("force failed: " + error.getMessage());
                }
            }).forcePromo(promoId);
        }

        public static void dump() {
            // Uses the same clock as find, so the listed qualification matches what would run.
            Date now = debugNow != null ? debugNow : new Date();
            for (PromoMessage promo : inbox) {
                log(String.format("%d %s %s: %s", promo.getPromoId(), promo.getClass().getSimpleName(), promo.getState(), promo.qualify(now)));
            }
        }

        @Nullable
        private static V3PromoMessageDto readTestPromo(String fileName) {
            // Reads the asset as UTF-8; a missing file or bad JSON is logged and gives null, which
            // the callers skip.
            try (InputStream in = Application.getContext().getAssets().open(TEST_PROMOS + fileName)) {
                String json = IOUtils.toString(in, "UTF-8");
                return JsonParser.getDeserializingInstance().fromJson(json, V3PromoMessageDto.class);
            } catch (IOException | RuntimeException e) {
                log(fileName + ": " + e.getMessage());
                return null;
            }
        }
    }
}
