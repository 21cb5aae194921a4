/*
 * A static holder for at most one active Flow. init loads a class by name, instantiates it and
 * keeps it only if it is a Flow whose init returns true; execute and onBackPressed then delegate
 * to it, and finish clears it. Every instantiation and every finish is announced through a local
 * broadcast, so screens can check isFlowRunning again.
 */
package com.renvifen.core.modules.flow;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.renvifen.core.Application;
import com.renvifen.core.modules.shared.BaseActivity;

import org.apache.commons.lang3.ClassUtils;

import timber.log.Timber;

/**
 * Holds the currently running Flow and dispatches injection points to it. See Flow for more.
 */
public final class FlowManager
{
    private static final String TAG = "FlowManager";
    public static final String FLOW_STATE_CHANGE_EVENT = TAG + ".FLOW_STATE_CHANGE_EVENT";
    public static final String FLOW_INTENT_ACTION = TAG + ".action";

    public static final String ROUND_OCCURRED = "ROUND_OCCURRED";

    private static Flow currentFlow = null;

    private FlowManager() {
    }

    /**
     * Lets the flow class be chosen by a string resource rather than in code.
     */
    public static void init(int flowClassNameResId) {
        String flowClassName = Application.getContext().getResources().getString(flowClassNameResId);
        init(flowClassName);
    }

    /**
     * A null or empty name, an unknown class, a class that is not a Flow or a failed instantiation
     * each return with the current flow untouched. A successful instantiation replaces any
     * previous flow.
     */
    public static void init(String flowClassName) {
        if (flowClassName == null || flowClassName.length() <= 0) {
            return;
        }

        try {
            Class c = ClassUtils.getClass(flowClassName);
            if (Flow.class.isAssignableFrom(c)) {
                try {
                    // Class.newInstance needs an accessible no-argument constructor on the flow
                    // class.
                    currentFlow = (Flow) c.newInstance();

                    if (!currentFlow.init()) {
                        currentFlow = null;
                    }

                    // Sent even when init rejected the flow, so listeners also see the cleared
                    // state.
                    notifyFlowStateChanged();
                } catch (InstantiationException exception) {
                    // flow class cannot be instantiated; leave state unchanged
                } catch (IllegalAccessException exception) {
                    // flow class cannot be instantiated; leave state unchanged
                }
            }
        } catch (ClassNotFoundException exception) {
            // unknown flow class name; leave state unchanged
        }
    }

    /**
     * Without a flow, the caller's default action runs and counts as handled, and a null action
     * returns false; with a flow, the flow decides whether and when to run it.
     */
    public static boolean execute(Flow.InjectionPoint step, Runnable runnable, Activity callingActivity) {
        if (currentFlow == null) {
            if (runnable != null) {
                runnable.run();
                return true;
            }

            return false;
        }

        return currentFlow.execute(step, runnable, callingActivity);
    }

    public static boolean onBackPressed(BaseActivity callingActivity) {
        if (currentFlow == null) {
            return false;
        }
        return currentFlow.onBackPressed(callingActivity);
    }

    public static boolean isFlowRunning() {
        return currentFlow != null;
    }

    public static Flow getFlow() {
        return currentFlow;
    }

    public static void finish() {
        currentFlow = null;
        notifyFlowStateChanged();
    }

    private static void notifyFlowStateChanged() {
        // The extra repeats the action string under the key FLOW_INTENT_ACTION, and receivers
        // registered for FLOW_STATE_CHANGE_EVENT receive this intent.
        Intent intent = new Intent(FLOW_STATE_CHANGE_EVENT);
        intent.putExtra(FLOW_INTENT_ACTION, FLOW_STATE_CHANGE_EVENT);

        LocalBroadcastManager
                .getInstance(Application.getContext())
                .sendBroadcast(intent);

        Timber.d("notifyFlowStateChanged: %b", isFlowRunning());
    }
}
