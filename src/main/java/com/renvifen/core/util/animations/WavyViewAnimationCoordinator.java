/*
 * Runs one endlessly repeating Animation per View, starting each view after a delay of its phase
 * times the period, so the views move as a travelling wave, and on stop lets them wind down in
 * phase order. Each view gets a controller holding its animation, a Handler that posts its start,
 * and a link to the next controller by phase. The start and stop flags are shared between the
 * public methods and the animation callbacks, all guarded by the coordinator's own monitor. Views
 * must be added before startAnimation, because only controllers already in the list are started.
 */
package com.renvifen.core.util.animations;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WavyViewAnimationCoordinator {
    private static final String TAG = WavyViewAnimationCoordinator.class.getCanonicalName();

    /**
     * Sorted by ascending phase after addViewWithPhaseDelay and the interpolator overload; the
     * plain list overload appends in list order, which is ascending only within that batch.
     */
    private List<WavyViewAnimationViewController> wavyViewAnimationViewControllerList;
    private FloatParametrizedAnimationFactory floatParametrizedAnimationFactory;
    /**
     * Length of one cycle, passed to Animation.setDuration (milliseconds), and also the scale for
     * each view's phase delay.
     */
    private long period;
    /**
     * Set by startAnimationWithDelay and cleared as soon as stopAnimation is called, not when the
     * views have finished winding down.
     */
    private boolean isAnimating;
    /**
     * Called on every repeat of every view with that view and its phase; the constructor installs
     * a version that does nothing.
     */
    private FloatParametrizedAnimationRepeatBehavior floatParametrizedAnimationRepeatBehavior = null;

    /**
     * May be null; every call on it is guarded by a null check.
     */
    WavyViewAnimationCoordinatorAnimationListener wavyViewAnimationCoordinatorAnimationListener = null;

    // Start flag: set until the first view actually starts animating. Stop flag: set until the first view ends its final cycle.
    private boolean animationStartFlag = false, animationStopFlag = false;

    /**
     * These accessors lock the coordinator, the same monitor used by the start runnable, the end
     * listeners and setFinalCycle, so a flag can be checked and cleared without another callback
     * seeing it in between.
     */
    private synchronized boolean isAnimationStartFlag() {
        return animationStartFlag;
    }

    private synchronized void setAnimationStartFlag(boolean newAnimationStartFlag) {
        animationStartFlag = newAnimationStartFlag;
    }

    private synchronized boolean isAnimationStopFlag() {
        return animationStopFlag;
    }

    private synchronized void setAnimationStopFlag(boolean newAnimationStopFlag) {
        animationStopFlag = newAnimationStopFlag;
    }

    /**
     * Per-view state; compareTo orders controllers by phaseDelay, which sorting relies on.
     */
    private class WavyViewAnimationViewController implements Comparable<WavyViewAnimationViewController> {
        View view;
        float phaseDelay;
        Animation animation;
        Handler handler;
        Runnable startAnimationRunnable;
        /**
         * Becomes true when this view's onAnimationStart fires; it is reset by each start and
         * cleared by setFinalCycle, and the wind-down walk follows next links only through views
         * where it is true.
         */
        boolean isAnimating;
        /**
         * Next controller in phase order; stays null until another view is linked after this one.
         */
        WavyViewAnimationViewController nextWavyViewAnimationViewController = null;

        private WavyViewAnimationViewController(View view, float phaseDelay) {
            this.view = view;
            // The factory gets the phase, so each view's animation can differ with its place in
            // the wave.
            this.animation = floatParametrizedAnimationFactory.createAnimationForViewWithFloatParameter(view, phaseDelay);
            this.animation.setDuration(period);
            this.phaseDelay = phaseDelay;
            // The no-argument Handler binds to the Looper of the constructing thread, so views
            // must be added on a thread that has one, and the start runnable later runs there.
            this.handler = new Handler();
            this.startAnimationRunnable = new Runnable() {
                @Override
                public void run() {
                    // Only the first runnable to run finds the start flag set, so
                    // onAnimationDidBegin is sent once per start; checking and clearing under the
                    // monitor keeps a second runnable from also seeing it.
                    synchronized (WavyViewAnimationCoordinator.this) {
                        if (WavyViewAnimationCoordinator.this.isAnimationStartFlag()) {
                            if (wavyViewAnimationCoordinatorAnimationListener != null) {
                                wavyViewAnimationCoordinatorAnimationListener.onAnimationDidBegin(WavyViewAnimationCoordinator.this);
                            }
                            WavyViewAnimationCoordinator.this.setAnimationStartFlag(false);
                        }
                    }
                    WavyViewAnimationViewController.this.view.startAnimation(WavyViewAnimationViewController.this.animation);
                }
            };
            this.isAnimating = false;
        }

        private void startAnimationWithDelay(long delay) {
            // Infinite repeat also undoes the zero repeat count a previous stop left, and the
            // listener is replaced for the same reason.
            animation.setRepeatCount(Animation.INFINITE);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                    floatParametrizedAnimationRepeatBehavior.animationRepeatBehaviorForViewWithFloatParameter(view, phaseDelay);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }
            });
            // Start time is the phase share of the period plus the shared delay, truncated to a
            // long: with period 1000, phase 0.25 and delay 0 the view starts after 250 ms.
            handler.postDelayed(startAnimationRunnable, (long) (period * phaseDelay) + delay);
        }

        // Cancels a pending start and lets the current cycle finish, then hands over to setFinalCycle.
        private void stopAnimation() {
            // A view whose start is still pending never starts, so its isAnimating stays false and
            // the wind-down walk in setFinalCycle stops before it.
            handler.removeCallbacks(startAnimationRunnable);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    synchronized (WavyViewAnimationCoordinator.this) {
                        WavyViewAnimationCoordinator.this.setFinalCycle(WavyViewAnimationViewController.this);
                    }
                }
            });
            // With no repeats left, the running animation ends after its current cycle and the
            // listener above passes control to setFinalCycle.
            animation.setRepeatCount(0);
        }

        @Override
        public int compareTo(WavyViewAnimationViewController another) {
            // Ascending phase; Float.compareTo gives a total order, so sorting is well defined for
            // any float values.
            return Float.valueOf(phaseDelay).compareTo(another.phaseDelay);
        }
    }

    /**
     * Starts with no views; views are added with the add methods or by the other constructors.
     */
    public WavyViewAnimationCoordinator(long period, FloatParametrizedAnimationFactory floatParametrizedAnimationFactory) {
        this.period = period;
        this.floatParametrizedAnimationFactory = floatParametrizedAnimationFactory;
        this.wavyViewAnimationViewControllerList = new ArrayList<WavyViewAnimationViewController>();
        this.floatParametrizedAnimationRepeatBehavior = new FloatParametrizedAnimationRepeatBehavior() {
            @Override
            public void animationRepeatBehaviorForViewWithFloatParameter(View view, float floatParameter) {
            }
        };
    }

    public WavyViewAnimationCoordinator(long period, FloatParametrizedAnimationFactory floatParametrizedAnimationFactory, List<? extends View> viewList) {
        this(period, floatParametrizedAnimationFactory);
        addViewsInListWithInterpolatedPhase(viewList);
    }

    public WavyViewAnimationCoordinator(long period, FloatParametrizedAnimationFactory floatParametrizedAnimationFactory, List<? extends View> viewList, Interpolator interpolator) {
        this(period, floatParametrizedAnimationFactory);
        addViewsInListWithInterpolatedPhase(viewList, interpolator);
    }

    public void setWavyViewAnimationCoordinatorAnimationListener(WavyViewAnimationCoordinatorAnimationListener wavyViewAnimationCoordinatorAnimationListener) {
        this.wavyViewAnimationCoordinatorAnimationListener = wavyViewAnimationCoordinatorAnimationListener;
    }

    public void setFloatParametrizedAnimationRepeatBehavior(FloatParametrizedAnimationRepeatBehavior floatParametrizedAnimationRepeatBehavior) {
        this.floatParametrizedAnimationRepeatBehavior = floatParametrizedAnimationRepeatBehavior;
    }

    /**
     * Keeps the list sorted by phase and relinks each view to the one after it in phase order.
     */
    public void addViewWithPhaseDelay(View view, float phaseDelay) {
        // The new view can land anywhere in phase order, so the whole list is sorted again and
        // every link rebuilt, with the last controller's link set to null; the sort is stable, so
        // equal phases keep the order they were added in.
        WavyViewAnimationViewController wavyViewAnimationViewController = new WavyViewAnimationViewController(view, phaseDelay);
        wavyViewAnimationViewControllerList.add(wavyViewAnimationViewController);
        Collections.sort(wavyViewAnimationViewControllerList);
        for (int i = 0; i < wavyViewAnimationViewControllerList.size(); i++) {
            wavyViewAnimationViewControllerList.get(i).nextWavyViewAnimationViewController = i + 1 < wavyViewAnimationViewControllerList.size() ? wavyViewAnimationViewControllerList.get(i + 1) : null;
        }
    }

    /**
     * Links only the previous last controller to the new one and does not sort; callers must add
     * in phase order or sort and relink afterwards.
     */
    private void addViewWithPhaseDelayWithoutSorting(View view, float phaseDelay) {
        WavyViewAnimationViewController wavyViewAnimationViewController = new WavyViewAnimationViewController(view, phaseDelay);
        wavyViewAnimationViewControllerList.add(wavyViewAnimationViewController);
        if (wavyViewAnimationViewControllerList.size() > 1) {
            wavyViewAnimationViewControllerList.get(wavyViewAnimationViewControllerList.size() - 2).nextWavyViewAnimationViewController = wavyViewAnimationViewControllerList.get(wavyViewAnimationViewControllerList.size() - 1);
        }
    }

    public void addViewsInListWithInterpolatedPhase(List<? extends View> viewList) {
        int i = 0;
        int readyNumber = viewList.size();
        for (View view : viewList) {
            // Phases i/n spread the views evenly over one period without reaching 1, which would
            // repeat phase 0: four views get 0, 0.25, 0.5 and 0.75. An empty list skips the loop,
            // so there is no division by zero.
            addViewWithPhaseDelayWithoutSorting(view, (float) i / (float) readyNumber);
            i++;
        }
    }

    public void addViewsInListWithInterpolatedPhase(List<? extends View> viewList, Interpolator interpolator) {
        int i = 0;
        int readyNumber = viewList.size();
        for (View view : viewList) {
            // An interpolator can bend the spacing and need not keep the fractions increasing, so
            // the list is sorted and relinked below.
            addViewWithPhaseDelayWithoutSorting(view, interpolator.getInterpolation((float) i / (float) readyNumber));
            i++;
        }
        Collections.sort(wavyViewAnimationViewControllerList);
        // Counts every controller, including views added before this call, so the relinking covers
        // the whole list.
        readyNumber = wavyViewAnimationViewControllerList.size();
        for (i = 0; i < readyNumber - 1; i++) {
            wavyViewAnimationViewControllerList.get(i).nextWavyViewAnimationViewController = wavyViewAnimationViewControllerList.get(i + 1);
        }
    }

    public synchronized void startAnimation() {
        startAnimationWithDelay(0);
    }

    public synchronized void startAnimationWithDelay(long delay) {
        // The flag is set before the listener call, so a listener that checks isAnimating in
        // onAnimationWillBegin already sees true.
        isAnimating = true;
        if (wavyViewAnimationCoordinatorAnimationListener != null) {
            wavyViewAnimationCoordinatorAnimationListener.onAnimationWillBegin(this);
        }
        // Set before any runnable is posted, so the first view to start always finds it.
        setAnimationStartFlag(true);
        for (WavyViewAnimationViewController wavyViewAnimationViewController : wavyViewAnimationViewControllerList) {
            // Cleared so that only a fresh onAnimationStart marks the view as running in this
            // round.
            wavyViewAnimationViewController.isAnimating = false;
            wavyViewAnimationViewController.startAnimationWithDelay(delay);
        }
    }

    /* If the start flag is still set, no view has started yet: every view is stopped and
     * the listener gets onAnimationDidBegin(this), onAnimationWillEnd(this) and
     * onAnimationDidEnd(this) at once.
     * Otherwise the stop flag is set and each view finishes its current cycle. The first
     * view to end (see setFinalCycle) lets the following views that are still animating
     * run one more cycle, and onAnimationDidEnd(this) is sent when the last of them ends,
     * so the views stop one after another instead of all at once.
     */
    public synchronized void stopAnimation() {
        // The start flag is still set only if no start runnable has run yet, so no view is
        // animating and no end callback will arrive; that is why all the listener events are sent
        // here.
        if (isAnimationStartFlag()) {
            for (WavyViewAnimationViewController wavyViewAnimationViewController : wavyViewAnimationViewControllerList) {
                wavyViewAnimationViewController.stopAnimation();
            }
            if (wavyViewAnimationCoordinatorAnimationListener != null) {
                wavyViewAnimationCoordinatorAnimationListener.onAnimationDidBegin(this);
                wavyViewAnimationCoordinatorAnimationListener.onAnimationWillEnd(this);
                wavyViewAnimationCoordinatorAnimationListener.onAnimationDidEnd(this);
            }
            isAnimating = false;
        } else {
            // Set before the views are told to stop, so the first onAnimationEnd to reach
            // setFinalCycle finds it and runs the wind-down.
            setAnimationStopFlag(true);
            if (wavyViewAnimationCoordinatorAnimationListener != null) {
                wavyViewAnimationCoordinatorAnimationListener.onAnimationWillEnd(this);
            }
            for (WavyViewAnimationViewController wavyViewAnimationViewController : wavyViewAnimationViewControllerList) {
                wavyViewAnimationViewController.stopAnimation();
            }
            isAnimating = false;
        }
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    /**
     * Called from each stopped view's onAnimationEnd. Only the first call finds the stop flag set
     * and clears it; later calls just mark their view as done. From the first ended view it
     * follows next links while each view is still animating, giving each a repeat count of 1, and
     * the last view in that run gets a listener that sends onAnimationDidEnd. With views A, B and
     * C all running and A ending first, the walk visits A, B and C, and C reports the end; if A's
     * next view is not animating, onAnimationDidEnd is sent at once.
     */
    private synchronized void setFinalCycle(WavyViewAnimationViewController wavyViewAnimationViewController) {
        if (!isAnimationStopFlag()) {
            wavyViewAnimationViewController.isAnimating = false;
            return;
        }
        setAnimationStopFlag(false);

        if (wavyViewAnimationViewController.nextWavyViewAnimationViewController != null && wavyViewAnimationViewController.nextWavyViewAnimationViewController.isAnimating) {
            for (WavyViewAnimationViewController aWavyViewAnimationViewController = wavyViewAnimationViewController; aWavyViewAnimationViewController != null && aWavyViewAnimationViewController.isAnimating; aWavyViewAnimationViewController = aWavyViewAnimationViewController.nextWavyViewAnimationViewController) {
                aWavyViewAnimationViewController.animation.setRepeatCount(1);
                // Last view in the running chain, either the end of the list or followed by a view
                // that never started; its new listener also replaces the one that would call
                // setFinalCycle.
                if (aWavyViewAnimationViewController.nextWavyViewAnimationViewController == null || !aWavyViewAnimationViewController.nextWavyViewAnimationViewController.isAnimating) {
                    aWavyViewAnimationViewController.animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (wavyViewAnimationCoordinatorAnimationListener != null) {
                                wavyViewAnimationCoordinatorAnimationListener.onAnimationDidEnd(WavyViewAnimationCoordinator.this);
                            }
                        }
                    });
                }
            }
        } else {
            if (wavyViewAnimationCoordinatorAnimationListener != null) {
                wavyViewAnimationCoordinatorAnimationListener.onAnimationDidEnd(this);
            }
        }

        // Cleared only after the walk, because the walk's loop starts from this controller and
        // requires it to still be marked animating.
        wavyViewAnimationViewController.isAnimating = false;
    }

    /**
     * WillBegin is sent on start and DidBegin when the first view starts; WillEnd is sent on stop
     * and DidEnd when the wind-down finishes, or together with the others when stop comes before
     * any view has started.
     */
    public interface WavyViewAnimationCoordinatorAnimationListener {
        void onAnimationWillBegin(WavyViewAnimationCoordinator wavyViewAnimationCoordinator);

        void onAnimationDidBegin(WavyViewAnimationCoordinator wavyViewAnimationCoordinator);

        void onAnimationWillEnd(WavyViewAnimationCoordinator wavyViewAnimationCoordinator);

        void onAnimationDidEnd(WavyViewAnimationCoordinator wavyViewAnimationCoordinator);
    }

    /**
     * Builds the animation for one view; the float is that view's phase.
     */
    public interface FloatParametrizedAnimationFactory {
        Animation createAnimationForViewWithFloatParameter(View view, float floatParameter);
    }

    /**
     * Runs on every repeat of a view, with that view and its phase.
     */
    public interface FloatParametrizedAnimationRepeatBehavior {
        void animationRepeatBehaviorForViewWithFloatParameter(View view, float floatParameter);
    }
}
