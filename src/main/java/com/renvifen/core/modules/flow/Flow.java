/*
 * Defines the contract for a scripted sequence of screens: FlowManager holds one Flow and forwards
 * each injection point and back press to it. Subclasses start steps by class. Once-only steps are
 * gated by a persisted LimitedEvent counter in the group "wb_nuf_limited_events", keyed by
 * "/flow/" plus the step's fully qualified class name. runStepOnce, stepDidRun and resetStep must
 * all build that identical group and key, or they will track different counters.
 */
package com.renvifen.core.modules.flow;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.CyderoClassUtils;

import java.lang.reflect.InvocationTargetException;

import timber.log.Timber;

/*
 Base class for an execution flow: a subclass reacts to InjectionPoints in execute() and runs FlowSteps
 through runStep() / runStepOnce(). Steps run once are tracked as limited events and can be reset.
 */
public abstract class Flow
{

    private static final String TAG = "Flow";
    public static final String NUF_EOT_ENABLED = "nufEOTEnabled";

    /**
     * Returns whether the flow handled the injection point. The Runnable is the caller's default
     * action, which FlowManager runs itself when no flow is active.
     */
    public abstract boolean execute(InjectionPoint step, Runnable runnable, Activity callingActivity);

    /**
     * FlowManager calls this right after construction; returning false makes it discard the flow.
     */
    public boolean init()
    {
        return true;
    }

    public abstract boolean onBackPressed(BaseActivity callingActivity);

    /**
     * Creates the step reflectively and links it back to this flow before execute, so the step can
     * reach the flow. If creation throws one of the four reflective exceptions, it is logged at
     * debug level with the step's simple name and the step does not execute.
     */
    protected void runStep(Class<? extends FlowStep> step, Activity callingActivity)
    {
        try {
            FlowStep stepInstance = CyderoClassUtils.createInstance(step);
            stepInstance.flow = this;
            stepInstance.execute(callingActivity);
        } catch (InstantiationException e) {
            Timber.d("InstantiationException: %s", step.getSimpleName());
        } catch (IllegalAccessException e) {
            Timber.d("IllegalAccessException: %s", step.getSimpleName());
        } catch (NoSuchMethodException e) {
            Timber.d("NoSuchMethodException: %s", step.getSimpleName());
        } catch (InvocationTargetException e) {
            Timber.d("InvocationTargetException: %s", step.getSimpleName());
        }
    }

    /**
     * Runs the step only when LimitedEvent reports this group and key as first; otherwise it
     * returns false without running anything.
     */
    protected boolean runStepOnce(Class<? extends FlowStep> step, Activity callingActivity)
    {
        if (LimitedEvent.isFirst("wb_nuf_limited_events", "/flow/" + step.getName())) {
            runStep(step, callingActivity);
            return true;
        } else {
            return false;
        }
    }

    /**
     * True once the counter for this step's key is above zero.
     */
    public boolean stepDidRun(Class<? extends FlowStep> step)
    {
        return LimitedEvent.getCount("wb_nuf_limited_events", "/flow/" + step.getName()) > 0;
    }

    protected void resetStep(Class<? extends FlowStep> step)
    {
        LimitedEvent.reset("wb_nuf_limited_events", "/flow/" + step.getName());
    }

    /**
     * Compares the class the intent resolves to with the caller's own class, so an activity never
     * relaunches itself; returns true only when it actually started the intent.
     */
    public boolean startActivityIfDifferent(Activity callingActivity, Intent intent)
    {
        ComponentName resolvedComponent = intent.resolveActivity(callingActivity.getPackageManager());
        String resolvedClassName = resolvedComponent.getClassName();
        if (!callingActivity.getComponentName().getClassName().equals(resolvedClassName)) {
            callingActivity.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Injection points. Make sure each of these is handled in your
     * Flow's execute method!
     */
    public enum InjectionPoint
    {
        SplashActivityGoHome,
        BaseLoginFragmentNavigateToHome,
        UnityGameFragmentOnEndRound,
        UnityGameFragmentOnEndTutorial,
        NewGameMenuActivityOnCreate,
        NewGameMenuFragmentOnRandomButtonPressed,
        HomeActivityOnResume,
        NewGameMenuFragmentOnSinglePlayerButtonPressed,
        NewGameMenuFragmentOnFriendButtonPressed,
        HomeActivityPlusButtonPressed,
        HomeActivityTournamentButtonPressed,
        CancelFacebookInvite,
        ExistingUserLoginSuccess,
        ForceFinishTutorial,
        FirstOpponentSelectionFragmentOnSelection,
        IncentivizedFacebookLoginComplete,
        SinglePlayerControllerGameCreated,
        TournamentFragmentOnCreate,
        TournamentFragmentOnEnterPressed
    }
}
