/*
 * Lays a full-screen layer over an activity's content to show a shade, pointer arrows, dialogs and
 * a login button, and can block input to the views beneath it. One manager per activity is kept in
 * a static weak map; getOrCreateOverlay builds the layer and calls reset(). Callers then queue
 * items through the chaining methods, and nothing is drawn until a later global layout pass calls
 * paint(). That builds views from the queued lists once, until reset() or onResume() sets doPaint
 * again. The activity must forward onPause, onResume and onBackPressed to the static methods here
 * for the layer to follow its lifecycle.
 */
package com.renvifen.core.modules.overlay;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.overlay.overlays.Dialog;
import com.renvifen.core.modules.overlay.overlays.PointerTo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

/*
    This class is used for overlaying the GUI with a login button, dialogs, pointers and a shade.
    use it in this form: OverlayManager.getOrCreateOverlay(activity)
 */
public class OverlayManager {
    /**
     * Weak keys let an entry disappear once its activity is no longer strongly reachable; the map
     * itself has no locking, so it relies on main-thread use.
     */
    private static WeakHashMap<Activity, OverlayManager> activityOverlayMap = new WeakHashMap<>();

    /*-------------------------------------------------------------*
     * Flags
     *-------------------------------------------------------------*/
    boolean debug = false;// if true, pointer images get a visible background
    /**
     * While true, the layer is enabled and clickable and its listeners swallow touches, keys and
     * long clicks, except touches that land inside a view registered with enable().
     */
    boolean consumeAllUiEvents = false;
    boolean showLoginButton = false;
    boolean shade = false;
    /**
     * backKeyReturnValue only matters while this is set; otherwise onBackPressed reports false.
     */
    boolean backKeyHasReturnValue = false;
    boolean backKeyReturnValue;
    /**
     * paint() builds views only while this is set and then clears it, so repeated layout passes do
     * not add duplicate children.
     */
    boolean doPaint = true;

    /*-------------------------------------------------------------*
     * General
     *-------------------------------------------------------------*/
    float scale;// screen density scale
    /**
     * Status bar height in pixels, set in doCalculate and added to the login button's top margin.
     */
    int topOffset;
    /**
     * Shared counter for ids of generated views, incremented for every manager and never reset.
     */
    private static int viewNumber  = 7000;

    /*-------------------------------------------------------------*
     * Ui elements
     *-------------------------------------------------------------*/
    private class UiElements {
        /**
         * View-side state for one manager, reached only through a weak reference. The listeners
         * below are inner objects of this instance and are set on flowLayout, so it stays
         * reachable as long as the attached layout does.
         */
        Activity activity;
        RelativeLayout flowLayout;
        Runnable showLoginRunnable = null;
        Runnable backKeyRunnable = null;
        /**
         * Written by the touch listener and read once by the click listener, which replays the
         * click on this view.
         */
        View lastTouchEnabledView = null;
        /**
         * Long presses are swallowed only in consuming mode.
         */
        private View.OnLongClickListener allConsumingLongClickListener = new View.OnLongClickListener(){
            public boolean onLongClick (View v){
                return consumeAllUiEvents;
            }
        };
        private View.OnKeyListener allConsumingKeyListener = new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return consumeAllUiEvents;
            }
        };

        private View.OnClickListener allConsumingClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only when the touch listener returned false for a hit on an enabled view,
                // so the layer's own click handling fired. The click is passed to that view once
                // and the target is cleared, so a later click with no matching touch does nothing.
                if(consumeAllUiEvents && lastTouchEnabledView!=null)
                {
                    lastTouchEnabledView.performClick();
                    lastTouchEnabledView = null;
                }
            }
        };
        private View.OnTouchListener allConsumingTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When not consuming, the layer is not clickable, so returning false lets touches
                // fall through to the views beneath.
                boolean stopPropagation = consumeAllUiEvents;
                if(!stopPropagation) lastTouchEnabledView = null;

                boolean consumed = false;
                if(stopPropagation) {
                    lastTouchEnabledView = null;
                    Rect rect = new Rect();
                    // The touch is on the overlay layout (v): moved by the layout's own position
                    // in the window, it is compared with the targets' window bounds below.
                    int[] origin = new int[2];
                    v.getLocationInWindow(origin);
                    int x = (int) event.getX() + origin[0];
                    int y = (int) event.getY() + origin[1];
                    rect.setEmpty();
                    // Default to swallowing the touch; only a hit on an enabled view flips this
                    // back.
                    consumed = true;

                    // Every id is checked, so when enabled views overlap the point, the last
                    // matching one in list order becomes the target. Example: with the layer at
                    // window (0,48), a touch at local (100,20) becomes (100,68). An enabled view
                    // at (80,60) sized 50x30 gives rect (80,60,130,90), which contains it, so the
                    // touch is passed on.
                    for(int i: enableViews)
                    {
                        // Ids are resolved through the overlay's activity on every touch, so
                        // views added after enable() are still found.
                        View targetView = activity.findViewById(i);
                        int left,top;
                        if(targetView!=null)
                        {
                            int[] coords = new int[2];
                            targetView.getLocationInWindow(coords);
                            left= coords[0];
                            top = coords[1];
                            // Rect.contains counts the left and top edges but not the right and
                            // bottom ones.
                            rect.set(left, top, left + targetView.getWidth(), top + targetView.getHeight());

                            if(!rect.contains(x,y)) continue;
                            lastTouchEnabledView=targetView;
                            // let the touch through
                            consumed = false;
                        }
                    }

                    if(consumed) Timber.d("touch consumed: %s", event.toString());
                }
                return consumed;
            }
        };
    }
    private WeakReference<UiElements> uiElementsWeakReference = null;

    /*
        returns a valid overlaymanager for the activity.
        Call it only from the main thread
    */
    @NotNull
    public static OverlayManager getOrCreateOverlay(final Activity activity) {
        // A new manager is registered in the map before its views are built. For a fresh manager
        // the weak reference is still null, so the check below always passes.
        OverlayManager overlayManager = getOverlay(activity);
        if (overlayManager == null) {
            overlayManager = new OverlayManager();
            activityOverlayMap.put(activity, overlayManager);
            if (overlayManager.getUiElements() == null) {//create only if it does not already exists
                UiElements uiElements = overlayManager.new UiElements();
                overlayManager.uiElementsWeakReference = new WeakReference(uiElements);

                uiElements.activity = activity;
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                uiElements.flowLayout = new RelativeLayout(activity);
                // Takes an id from the shared counter so it does not clash with other generated
                // views.
                uiElements.flowLayout.setId(getViewNumber());
                uiElements.flowLayout.setOnTouchListener(uiElements.allConsumingTouchListener);//stop all primary click events
                uiElements.flowLayout.setOnClickListener(uiElements.allConsumingClickListener);//stop all primary click events, clicks are forwarded only to specific views
                uiElements.flowLayout.setOnKeyListener(uiElements.allConsumingKeyListener);//stop all key events
                uiElements.flowLayout.setOnLongClickListener(uiElements.allConsumingLongClickListener);//stop all long click events
                uiElements.flowLayout.setVisibility(View.VISIBLE);
                // The listener holds the activity weakly and looks the manager up again on each
                // pass, so it keeps neither alive. paint() runs on every layout pass but only does
                // work while doPaint is set.
                uiElements.flowLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
                    @Override
                    public void onGlobalLayout() {
                        Activity activity = activityWeakReference.get();
                        if (activity != null) {
                            OverlayManager overlayManager = getOverlay(activity);
                            if (overlayManager != null) {
                                overlayManager.paint(activity);
                            }
                        }
                    }
                });
                // Added after the existing content, so the layer is drawn on top and gets touches
                // first.
                activity.addContentView(uiElements.flowLayout, lp);

                // Also sets doPaint and hides the layer until the first paint makes it visible
                // again.
                overlayManager.reset();//clears the overlay
            }
        }
        return overlayManager;
    }

    @Nullable
    public static OverlayManager getOverlay(Activity activity) {
        // Returns null for an activity that was never registered.
        return activityOverlayMap.containsKey(activity) ? activityOverlayMap.get(activity) : null;
    }
    /*-------------------------------------------------------------*
     * Lifecycle
     *-------------------------------------------------------------*/

    private List<Dialog> dialogs = new ArrayList<>();
    private List<Integer> enableViews = new ArrayList<>();
    private List<PointerTo> pointers = new ArrayList<>();

    /**
     * Runs once per reset() or onResume(), because doPaint is cleared afterwards. doCalculate()
     * comes first since the login button uses topOffset. Shade is added first so it is
     * drawn beneath pointers, the login button and dialogs.
     */
    private void paint(Activity activity) {
        if (doPaint) {
            UiElements uiElements = uiElementsWeakReference.get();
            // Undoes the GONE set by resetUi, so the layer shows again when items are built.
            if (uiElements != null) uiElements.flowLayout.setVisibility(View.VISIBLE);
            doCalculate();
            doShade();
            doPointerTo();
            doLoginButton();
            doDialog();
        }
        // Cleared even when the view state is gone, so no further painting happens until doPaint
        // is set again.
        doPaint = false;
    }

    /**
     * Runs the runnable given to backKey() under the manager's lock even when no return value was
     * set. The flags are read before it runs, so a runnable that calls backKey() again only
     * affects the next press. Returns false when nothing was registered.
     */
    public static boolean onBackPressed(final Activity activity) {
        boolean consumed = false;
        if (activityOverlayMap.containsKey(activity)) {
            OverlayManager overlayManager = activityOverlayMap.get(activity);
            // Relies on the weak reference being set, which holds for managers made through
            // getOrCreateOverlay.
            UiElements uiElements = overlayManager.uiElementsWeakReference.get();
            if (uiElements != null) {
                boolean hasReturnValue;
                boolean returnValue;
                synchronized(overlayManager) {
                    hasReturnValue = overlayManager.backKeyHasReturnValue;
                    returnValue = overlayManager.backKeyReturnValue;
                    if (uiElements.backKeyRunnable != null) uiElements.backKeyRunnable.run();
                }
                if(hasReturnValue) consumed = returnValue;
            }
        }
        return consumed;
    }
    @Nullable
    private UiElements getUiElements()
    {
        return (uiElementsWeakReference!=null)?uiElementsWeakReference.get():null;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the framework dimension is not found, and the height then
        // stays 0.
        int resourceId = Application.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = Application.getContext().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    private void doCalculate()  {
        synchronized (this) {
            this.topOffset = getStatusBarHeight();
            UiElements uiElements = getUiElements();
            //determine screen density scale
            if (uiElements != null) scale = uiElements.activity.getResources().getDisplayMetrics().density;
        }
    }

    /**
     * Clears every queued item and flag, hides the layer and stops consuming input. Items queued
     * before this call are lost, so configure the manager after resetting. backKeyReturnValue is
     * left alone, but it is ignored once backKeyHasReturnValue is false.
     */
    public OverlayManager reset() {
        synchronized (this) {
            debug = false;
            doPaint = true;
            showLoginButton = false;
            backKeyHasReturnValue = false;
            shade = false;
            dialogs.clear();
            enableViews.clear();
            pointers.clear();
            resetUi();
            resetBackKeyRunnable();
        }
        return this;
    }

    /**
     * Removes every generated view and hides the layer. Animations are cleared first so nothing
     * keeps running on removed views.
     */
    private void resetUi() {
        UiElements uiElements = getUiElements();
        if (uiElements != null) {
            clearAnimation(uiElements.flowLayout);
            //restore overlay to non-draw state
            stopConsumingAllUiEvents();
            uiElements.flowLayout.removeAllViews();
            uiElements.flowLayout.setVisibility(View.GONE);
        }
    }

    private void resetBackKeyRunnable() {
        UiElements uiElements = getUiElements();
        if (uiElements != null) {
            uiElements.backKeyRunnable = null;
        }
    }

    public enum Position{
        TOP,
        CENTER,
        BOTTOM
    }

    public enum Direction {
        NORTH,
        NORTH_EAST,
        EAST,
        SOUTH_EAST,
        SOUTH,
        SOUTH_WEST,
        WEST,
        NORTH_WEST,
        CENTER
    }
    /**
     * resetUi clears consumeAllUiEvents, so the value is saved and put back; onResume can then
     * reapply it. The queued lists are kept, so the next paint rebuilds the same items.
     */
    public static void onPause(Activity activity) {
        if (activityOverlayMap.containsKey(activity)) {
            OverlayManager overlayManager = activityOverlayMap.get(activity);
            synchronized (overlayManager) {
                //restore overlay to non-draw state
                boolean consume = overlayManager.consumeAllUiEvents;
                overlayManager.resetUi();
                overlayManager.consumeAllUiEvents = consume;
            }
        }
    }
    public static void onResume(Activity activity) {//repaint on the next layout pass
        if (activityOverlayMap.containsKey(activity)) {
            OverlayManager overlayManager = activityOverlayMap.get(activity);
            synchronized (overlayManager) {
                // Forces a rebuild from the queued lists on the next layout pass, since onPause
                // removed the views.
                overlayManager.doPaint=true;
                overlayManager.setFlowLayoutUiEventFlags(overlayManager.consumeAllUiEvents);
            }
        }
    }
    /**
     * Depth-first: each nested ViewGroup clears its own animation in the recursive call before its
     * children.
     */
    private void clearAnimation(ViewGroup viewGroup) {
        if (viewGroup != null) {
            viewGroup.clearAnimation();

            for(int i=0; i<viewGroup.getChildCount(); i++) {
                View view = viewGroup.getChildAt(i);
                if ( ViewGroup.class.isAssignableFrom(view.getClass()) )
                    clearAnimation( (ViewGroup) view );
                else
                    view.clearAnimation();
            }
        }
    }
    /*-------------------------------------------------------------*
     * API - for the calling activity
     *-------------------------------------------------------------*/
    //enable debugging
    public OverlayManager debug(boolean debug) {
        synchronized (this) {
            this.debug = debug;
        }
        return this;
    }

    /**
     * Ignored when the view state is gone. The runnable may be null, and then only the return
     * value is kept.
     */
    public OverlayManager backKey(boolean returnValue, Runnable runnable) {
        UiElements uiElements = getUiElements();
        if (uiElements != null) {
            synchronized (this) {
                this.backKeyHasReturnValue = true;
                this.backKeyReturnValue = returnValue;
                uiElements.backKeyRunnable = runnable;
            }
        }
        return this;
    }

    public OverlayManager consumeAllUiEvents() {//disable ui of the underlying activity
        synchronized (this) {
            // Takes effect at once rather than at the next paint.
            consumeAllUiEvents = true;
            setFlowLayoutUiEventFlags(consumeAllUiEvents);
        }
        return this;
    }

    private void stopConsumingAllUiEvents()
    {
        synchronized (this) {
            consumeAllUiEvents = false;
            setFlowLayoutUiEventFlags(consumeAllUiEvents);
        }
    }
    /**
     * Making the layer clickable is what lets its onTouchEvent claim touches that the touch
     * listener does not swallow. When false, touches pass through to the activity.
     */
    private void setFlowLayoutUiEventFlags(boolean value)
    {
        UiElements uiElements = getUiElements();
        if (uiElements != null) {
            synchronized (this) {
                uiElements.flowLayout.setEnabled(value);
                uiElements.flowLayout.setLongClickable(value);
                uiElements.flowLayout.setClickable(value);
            }
        }
    }

    public OverlayManager shade() {
        synchronized (this) {
            this.shade=true;
        }
        return this;
    }
    private void doShade() {
        UiElements uiElements = getUiElements();
        if (uiElements != null) {
            synchronized (this) {
                //darken the underlying UI
                if (shade) {
                    View view = new View(uiElements.flowLayout.getContext());
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    // Black with alpha 0xBF, about 75% opaque, stretched over the whole layer.
                    view.setBackgroundColor(0xbF000000);
                    uiElements.flowLayout.addView(view, lp);
                }
            }
        }
    }

    public OverlayManager enable(View view) {
        // Only the id is stored, so the enabled view must be findable by that id from the
        // activity. The list matters only while consumeAllUiEvents is set.
        enableViews.add(view.getId());
        return this;
    }

    public OverlayManager pointerTo(int viewId, Direction direction) {
        // Only NORTH and SOUTH are handled when painting; any other direction throws
        // IllegalArgumentException during the layout pass.
        pointers.add(new PointerTo(viewId, direction));
        return this;
    }
    private void doPointerTo() {
        UiElements uiElements = getUiElements();
        if (uiElements != null) {
            synchronized (this) {
                // Arrows are placed from the overlay layout's own position.
                int[] origin = new int[2];
                uiElements.flowLayout.getLocationInWindow(origin);
                for (PointerTo pointer : pointers) {
                    int[] coords = new int[2];
                    View view = uiElements.activity.findViewById(pointer.getViewId());
                    if (view == null) {
                        Timber.d("Skipping pointer for view");
                        continue;
                    }

                    view.getLocationInWindow(coords);
                    // Converts window coordinates to positions inside the layer so they can be
                    // used as margins. Example: a view at window (200,300) with the layer at
                    // (0,48) becomes (200,252).
                    coords[0] -= origin[0];
                    coords[1] -= origin[1];
                    ImageView imageView = new ImageView(uiElements.flowLayout.getContext());
                    imageView.setId(getViewNumber());
                    RelativeLayout.LayoutParams lp;
                    Animation animation=null;

                    switch (pointer.getDirection()) {
                        // Up arrow placed just below the view and centred on it. Example: a view
                        // at x 200 and 100 wide with a 40-pixel arrow gives a left margin of
                        // 200+50-20=230.
                        case NORTH: {
                            imageView.setImageResource((R.drawable.arrow_up_small));
                            // The arrow's layout size is the drawable's bounds as BitmapFactory
                            // reports them.
                            Point bounds = getImageDimensions(R.drawable.arrow_up_small);
                            int x = coords[0] + view.getWidth() / 2 - bounds.x / 2;
                            int y = coords[1] + view.getHeight();
                            lp = new RelativeLayout.LayoutParams(bounds.x, bounds.y);
                            lp.leftMargin = x;
                            lp.topMargin = y;
                            //floating up/down animation
                            animation = AnimationUtils.loadAnimation(Application.getContext(), R.animator.bounce);
                        }
                        break;
                        // The arrow sits above the view, with its bottom at the view top.
                        case SOUTH: {
                            imageView.setImageResource((R.drawable.arrow_down_small));
                            Point bounds = getImageDimensions(R.drawable.arrow_down_small);
                            int x = coords[0] + view.getWidth() / 2 - bounds.x / 2;
                            int y = coords[1] - bounds.y;
                            lp = new RelativeLayout.LayoutParams(bounds.x, bounds.y);
                            lp.leftMargin = x;
                            lp.topMargin = y;
                            animation = AnimationUtils.loadAnimation(Application.getContext(), R.animator.bounce_down);
                        }
                        break;
                        default:
                            throw new IllegalArgumentException("Direction not defined: " + pointer.getDirection().name());
                    }
                    // Yellow background so the arrow's bounds can be seen while debugging.
                    if (debug) imageView.setBackgroundColor(0xffffff00);
                    if (animation != null) imageView.startAnimation(animation);
                    uiElements.flowLayout.addView(imageView, lp);
                }
            }
        }
    }

    public OverlayManager dialog(Dialog dialog) {
        dialogs.add(dialog);
        return this;
    }

    private void doDialog() {
        UiElements uiElements = getUiElements();
        if (uiElements != null) {
            synchronized (this) {
                for (Dialog dialog : dialogs) {
                    LayoutInflater vi = LayoutInflater.from(uiElements.flowLayout.getContext());
                    View dialogView = dialog.inflate(vi, uiElements.flowLayout);

                    // The copied params keep the inflated view's size, then add horizontal
                    // centring and a vertical rule. Any position other than TOP or CENTER is
                    // aligned to the bottom.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dialogView.getLayoutParams());
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    switch (dialog.getPosition()) {
                        case TOP:
                            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            break;
                        case CENTER:
                            lp.addRule(RelativeLayout.CENTER_VERTICAL);
                            break;
                        default:
                            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            break;
                    }
                    uiElements.flowLayout.addView(dialogView, lp);
                    if (dialog.isAnimated()) {
                        animate(dialogView, dialog.getPosition());
                    }
                }
            }
        }
    }

    /**
     * TOP slides in from one full height of the view above its place, and BOTTOM from one height
     * below, over 1000 ms. CENTER gets no animation, and fillAfter false leaves the view at its
     * laid-out position.
     */
    private void animate(View view, Position position) {
        TranslateAnimation translateAnimation = null;
        switch (position) {
            case TOP:
                translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0.0f);
                break;
            case BOTTOM:
                translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.0f);
                break;
        }
        if (translateAnimation != null) {
            translateAnimation.setFillAfter(false);
            translateAnimation.setDuration(1000);
            view.startAnimation(translateAnimation);
        }
    }

    public OverlayManager loginButton(Runnable runnable) {
        UiElements uiElements = getUiElements();
        if (uiElements != null) {
            synchronized (this) {
                showLoginButton = true;
                // The runnable is stored even if a button was already drawn, and that button's
                // click reads this field.
                uiElements.showLoginRunnable = runnable;
            }
        }
        return this;
    }

    private void doLoginButton() {
        UiElements uiElements = getUiElements();
        if (uiElements != null) {
            synchronized (this) {
                if (showLoginButton) {
                    //login button
                    ImageButton imageButton = new ImageButton(uiElements.flowLayout.getContext());
                    imageButton.setId(getViewNumber());
                    imageButton.setImageResource(R.drawable.button_login_states);
                    imageButton.setBackgroundColor(0x00000000);
                    imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the runnable at click time, so a later loginButton() call
                            // changes the action of a button already on screen.
                            uiElements.showLoginRunnable.run();
                        }
                    });
                    //place button - top right
                    Point bounds = getImageDimensions(R.drawable.login_button_states);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lp.rightMargin = bounds.x / 3;

                    lp.topMargin = (bounds.y*3) + topOffset;
                    uiElements.flowLayout.addView(imageButton, lp);
                }
            }
        }
    }
    /*-------------------------------------------------------------*
     * Private methods
     *-------------------------------------------------------------*/
    private static int getViewNumber() {
        // Post-increment hands out 7000, 7001, … with no locking, so it is meant for main-thread
        // calls.
        return viewNumber++;
    }
    private int dpToPixels(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel, for example 10 dp at scale
        // 2.75 gives 27.5+0.5, which is 28.
        return (int)((dp*scale) +0.5f);
    }
    /**
     * Returns (0,0) when the view state is gone. inJustDecodeBounds makes BitmapFactory report the
     * width and height without allocating the pixels.
     */
    private Point getImageDimensions(int id) {
        UiElements uiElements = getUiElements();
        Point p = new Point(0, 0);
        if (uiElements != null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(uiElements.activity.getResources(), id, opt);
            int imageWidth = opt.outWidth;
            int imageHeight = opt.outHeight;
            p.x = imageWidth;
            p.y = imageHeight;
        }
        return p;
    }

}
