/*
 * Covers everything in a RelativeLayout except one prompt view. It adds eight solid-colour views
 * laid out as the outer cells of a three-by-three grid and leaves the prompt's own cell uncovered.
 * The View overload of addShadesToPromptView reads window positions once and places each shade
 * with fixed sizes and margins. The id overload anchors the shades with RelativeLayout rules, so
 * they follow the prompt through later layouts. isInUse and the eight shade fields are shared
 * state: adding again first removes the current shades, removeShades detaches and drops them, and
 * destroy also releases the container so later adds do nothing.
 */
package com.renvifen.core.util.views;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import org.jetbrains.annotations.NotNull;

public class ShadeViewPromptController
{

    private static final String TAG = ShadeViewPromptController.class.getCanonicalName();
    /**
     * The layout that receives the shades. destroy sets it to null, after which
     * shouldProceedWithShadeViews rejects every add.
     */
    RelativeLayout containerViewGroup;
    /**
     * True from a completed add until removeShades. It gates both view creation and removal, so it
     * must match whether shades are actually attached.
     */
    boolean isInUse = false;
    /**
     * The colour passed to setBackgroundColor on all eight shades.
     */
    int shadeViewColor;

    /**
     * Shades for the grid cells around the prompt, listed top row, middle row, then bottom row;
     * null while no shades are attached.
     */
    View upperLeftShadeView = null;
    View topShadeView = null;
    View upperRightShadeView = null;
    View leftShadeView = null;
    View rightShadeView = null;
    View lowerLeftShadeView = null;
    View bottomShadeView = null;
    View lowerRightShadeView = null;

    /****************************************************************************************
     *
     *    init
     *
     ****************************************************************************************/

    public ShadeViewPromptController(@NotNull RelativeLayout containerViewGroup, int shadeViewColor)
    {
        // Only stores its arguments; no views are created until an add is called.
        this.containerViewGroup = containerViewGroup;
        this.shadeViewColor = shadeViewColor;
    }

    /****************************************************************************************
     *
     *    public API
     *
     ****************************************************************************************/

    public void addShadesToPromptView( @NotNull View promptViewToLighten )
    {
        // Returns early when the prompt or the container is missing, or when their contexts
        // differ.
        if (!shouldProceedWithShadeViews(promptViewToLighten)) return;

        /* Remove old shades so that they don't conflict with the newly created shade views. */
        if (isInUse) removeShades();

        // Shades are created with the prompt's context, which the check above has required to be
        // the container's own.
        Context context = promptViewToLighten.getContext();

        int[] promptViewToLightenLocationInWindow = {0,0};
        // getLocationInWindow fills {x, y} in window pixels; subtracting the container's position
        // below turns the prompt's position into an offset inside the container.
        promptViewToLighten.getLocationInWindow(promptViewToLightenLocationInWindow);

        int[] containerViewGroupLocationInWindow = {0,0};
        containerViewGroup.getLocationInWindow(containerViewGroupLocationInWindow);

        /* calculate the distance from the edge of the content view to the edges of the prompt view.
         * These numbers are fed into the RelativeLayout.LayoutParams of the shade views to ensure
         * they are placed nicely in the prompt view. */

        /* horizontal */
        int distancePromptViewToLightenLeftEdgeToParentLeftEdge = promptViewToLightenLocationInWindow[0] -
            containerViewGroupLocationInWindow[0];
        // Sizes come from the last layout pass, so both views must already be laid out; before
        // that, getWidth and getHeight return 0.
        int promptViewToLightenWidth = promptViewToLighten.getWidth();
        // Example: a 200x80 prompt at window (150, 400) inside a 1080x1600 container at (0, 100)
        // gives left 150, right 350, top 300 and bottom 380.
        int distancePromptViewToLightenRightEdgeToParentLeftEdge = distancePromptViewToLightenLeftEdgeToParentLeftEdge + promptViewToLightenWidth;

        /* vertical */
        int distancePromptViewToLightenTopEdgeToParentTopEdge = promptViewToLightenLocationInWindow[1] -
            containerViewGroupLocationInWindow[1];
        int promptViewToLightenHeight = promptViewToLighten.getHeight();
        int distancePromptViewToLightenBottomEdgeToParentTopEdge = distancePromptViewToLightenTopEdgeToParentTopEdge + promptViewToLightenHeight;

        /* parent container width and height */
        int containerWidth = containerViewGroup.getWidth();
        // Shade sizes are differences from these edges, so the prompt must lie inside the
        // container; otherwise some widths or heights go negative.
        int containerHeight = containerViewGroup.getHeight();

        /* ready to create shade views */
        createShadeViewsWithContext(context);

        RelativeLayout.LayoutParams shadeViewPositionParams = null;

        // upper left shade
        shadeViewPositionParams = new RelativeLayout.LayoutParams(distancePromptViewToLightenLeftEdgeToParentLeftEdge,
            distancePromptViewToLightenTopEdgeToParentTopEdge);
        // Every shade in this overload is pinned to the container's top-left corner and moved into
        // place with margins, so positions are a snapshot and do not follow the prompt if it
        // moves.
        shadeViewPositionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        shadeViewPositionParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // With the example numbers, this shade is 150x300 at (0, 0).
        containerViewGroup.addView(upperLeftShadeView, shadeViewPositionParams);

        // top shade (positioned right next to the upper left shade)
        shadeViewPositionParams = new RelativeLayout.LayoutParams(promptViewToLightenWidth, distancePromptViewToLightenTopEdgeToParentTopEdge);
        shadeViewPositionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        shadeViewPositionParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        shadeViewPositionParams.setMargins(distancePromptViewToLightenLeftEdgeToParentLeftEdge, 0, 0, 0);
        // Example: 200x300, starting at x = 150.
        containerViewGroup.addView(topShadeView, shadeViewPositionParams);

        // upper right shade (positioned right next to the top shade)
        shadeViewPositionParams = new RelativeLayout.LayoutParams(containerWidth - distancePromptViewToLightenRightEdgeToParentLeftEdge,
            distancePromptViewToLightenTopEdgeToParentTopEdge);
        shadeViewPositionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        shadeViewPositionParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        shadeViewPositionParams.setMargins(distancePromptViewToLightenRightEdgeToParentLeftEdge, 0, 0, 0);
        // Example: 1080 - 350 = 730 wide and 300 high, at x = 350.
        containerViewGroup.addView(upperRightShadeView, shadeViewPositionParams);

        // left shade (positioned right under the upper left shade)
        shadeViewPositionParams = new RelativeLayout.LayoutParams(distancePromptViewToLightenLeftEdgeToParentLeftEdge,
            promptViewToLightenHeight);
        shadeViewPositionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        shadeViewPositionParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        shadeViewPositionParams.setMargins(0, distancePromptViewToLightenTopEdgeToParentTopEdge, 0, 0);
        // Example: 150x80 at y = 300, level with the prompt.
        containerViewGroup.addView(leftShadeView, shadeViewPositionParams);

        // right shade (positioned right under and next to the top shade)
        shadeViewPositionParams = new RelativeLayout.LayoutParams(containerWidth - distancePromptViewToLightenRightEdgeToParentLeftEdge,
            promptViewToLightenHeight);
        shadeViewPositionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        shadeViewPositionParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        shadeViewPositionParams.setMargins(distancePromptViewToLightenRightEdgeToParentLeftEdge,
            distancePromptViewToLightenTopEdgeToParentTopEdge, 0, 0);
        // Example: 730x80 at (350, 300).
        containerViewGroup.addView(rightShadeView, shadeViewPositionParams);

        // lower left shade (right under the left shade)
        shadeViewPositionParams = new RelativeLayout.LayoutParams(distancePromptViewToLightenLeftEdgeToParentLeftEdge,
            containerHeight - distancePromptViewToLightenBottomEdgeToParentTopEdge);
        shadeViewPositionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        shadeViewPositionParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        shadeViewPositionParams.setMargins(0, distancePromptViewToLightenBottomEdgeToParentTopEdge, 0, 0);
        // Example: 150 wide and 1600 - 380 = 1220 high, at y = 380.
        containerViewGroup.addView(lowerLeftShadeView, shadeViewPositionParams);

        // bottom shade (right next to the lower left shade)
        shadeViewPositionParams = new RelativeLayout.LayoutParams(promptViewToLightenWidth,
            containerHeight - distancePromptViewToLightenBottomEdgeToParentTopEdge);
        shadeViewPositionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        shadeViewPositionParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        shadeViewPositionParams.setMargins(distancePromptViewToLightenLeftEdgeToParentLeftEdge,
            distancePromptViewToLightenBottomEdgeToParentTopEdge, 0, 0);
        // Example: 200x1220 at (150, 380).
        containerViewGroup.addView(bottomShadeView, shadeViewPositionParams);

        // lower right shade (right next to the bottom shade)
        shadeViewPositionParams = new RelativeLayout.LayoutParams(containerWidth - distancePromptViewToLightenRightEdgeToParentLeftEdge,
            containerHeight - distancePromptViewToLightenBottomEdgeToParentTopEdge);
        shadeViewPositionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        shadeViewPositionParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        shadeViewPositionParams.setMargins(distancePromptViewToLightenRightEdgeToParentLeftEdge,
            distancePromptViewToLightenBottomEdgeToParentTopEdge, 0, 0);
        // Example: 730x1220 at (350, 380); together the eight shades tile the whole container
        // except the prompt's 200x80 rectangle.
        containerViewGroup.addView(lowerRightShadeView, shadeViewPositionParams);

        // Set only after all eight views are attached; the early return at the top leaves it
        // unchanged.
        isInUse = true;
    }

    public void addShadesToPromptView(int viewId_promptViewToLighten)
    {
        // findViewById returns null for an unknown id, which the check below turns into a no-op.
        // The rules below resolve the id against siblings, so the prompt must be a direct child of
        // containerViewGroup.
        final View promptViewToLighten = containerViewGroup.findViewById(viewId_promptViewToLighten);
        if (!shouldProceedWithShadeViews(promptViewToLighten)) return;

        /* Remove old shades so that they don't conflict with the newly created shade views. */
        if (isInUse) removeShades();

        Context context = promptViewToLighten.getContext();

        /* ready to create shade views */
        createShadeViewsWithContext(context);

        RelativeLayout.LayoutParams layoutParams = null;

        // upper left shade
        layoutParams = createMatchParentMatchParentLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.LEFT_OF, viewId_promptViewToLighten);
        layoutParams.addRule(RelativeLayout.ABOVE, viewId_promptViewToLighten);
        // Spans from the container's top-left corner to the prompt's top-left corner.
        containerViewGroup.addView(upperLeftShadeView, layoutParams);

        // top shade
        layoutParams = createMatchParentMatchParentLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, viewId_promptViewToLighten);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, viewId_promptViewToLighten);
        layoutParams.addRule(RelativeLayout.ABOVE, viewId_promptViewToLighten);
        // Exactly as wide as the prompt, reaching from the container's top down to the prompt.
        containerViewGroup.addView(topShadeView, layoutParams);

        // upper right shade
        layoutParams = createMatchParentMatchParentLayoutParams();
        layoutParams.addRule(RelativeLayout.RIGHT_OF, viewId_promptViewToLighten);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ABOVE, viewId_promptViewToLighten);
        // Runs from the right of the prompt to the container's right edge, above the prompt.
        containerViewGroup.addView(upperRightShadeView, layoutParams);

        // left shade
        layoutParams = createMatchParentMatchParentLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, viewId_promptViewToLighten);
        layoutParams.addRule(RelativeLayout.LEFT_OF, viewId_promptViewToLighten);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, viewId_promptViewToLighten);
        // The same height as the prompt, from the container's left edge up to the prompt.
        containerViewGroup.addView(leftShadeView, layoutParams);

        // right shade
        layoutParams = createMatchParentMatchParentLayoutParams();
        layoutParams.addRule(RelativeLayout.RIGHT_OF, viewId_promptViewToLighten);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, viewId_promptViewToLighten);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, viewId_promptViewToLighten);
        // Mirror of the left shade, reaching to the container's right edge.
        containerViewGroup.addView(rightShadeView, layoutParams);

        // lower left shade
        layoutParams = createMatchParentMatchParentLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.BELOW, viewId_promptViewToLighten);
        layoutParams.addRule(RelativeLayout.LEFT_OF, viewId_promptViewToLighten);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Below and left of the prompt, down to the container's bottom-left corner.
        containerViewGroup.addView(lowerLeftShadeView, layoutParams);

        // bottom shade
        layoutParams = createMatchParentMatchParentLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, viewId_promptViewToLighten);
        layoutParams.addRule(RelativeLayout.BELOW, viewId_promptViewToLighten);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, viewId_promptViewToLighten);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The same width as the prompt, from just below it to the container's bottom.
        containerViewGroup.addView(bottomShadeView, layoutParams);

        // lower right shade
        layoutParams = createMatchParentMatchParentLayoutParams();
        layoutParams.addRule(RelativeLayout.RIGHT_OF, viewId_promptViewToLighten);
        layoutParams.addRule(RelativeLayout.BELOW, viewId_promptViewToLighten);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Closes the ring: below and right of the prompt, out to the bottom-right corner.
        containerViewGroup.addView(lowerRightShadeView, layoutParams);

        // The same state change as the other overload, so removeShades and destroy work after
        // either one.
        isInUse = true;
    }

    /**
     * Used for all eight rule-based shades; their paired edge rules then set the real size.
     */
    private RelativeLayout.LayoutParams createMatchParentMatchParentLayoutParams()
    {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Returns false when either view is missing, or when the prompt's context is not the very same
     * instance as the container's. Because this is an identity comparison, it also rejects a
     * context that wraps the container's. The id overload can pass null here from findViewById.
     */
    private boolean shouldProceedWithShadeViews(@NotNull View promptViewToLighten)
    {
        if ((promptViewToLighten == null) ||
            (containerViewGroup == null)) return false;

        Context context = promptViewToLighten.getContext();
        if ((context == null) ||
            (context != containerViewGroup.getContext())) return false;

        return true;
    }

    private void createShadeViewsWithContext( Context context )
    {
        // Does nothing while shades are attached, which is why both add methods remove old shades
        // first. Without that, addView would be handed views that already have this parent, and
        // Android rejects those with an exception.
        if (isInUse) return;

        // A new view for each slot on every add, each coloured with shadeViewColor.
        upperLeftShadeView = new View(context);
        upperLeftShadeView.setBackgroundColor(shadeViewColor);

        topShadeView = new View(context);
        topShadeView.setBackgroundColor(shadeViewColor);

        upperRightShadeView = new View(context);
        upperRightShadeView.setBackgroundColor(shadeViewColor);

        leftShadeView = new View(context);
        leftShadeView.setBackgroundColor(shadeViewColor);

        rightShadeView = new View(context);
        rightShadeView.setBackgroundColor(shadeViewColor);

        lowerLeftShadeView = new View(context);
        lowerLeftShadeView.setBackgroundColor(shadeViewColor);

        bottomShadeView = new View(context);
        bottomShadeView.setBackgroundColor(shadeViewColor);

        lowerRightShadeView = new View(context);
        lowerRightShadeView.setBackgroundColor(shadeViewColor);
    }

    public void removeShades()
    {
        // Nothing to detach when no shades are attached, so repeated calls do nothing.
        if (!isInUse) return;

        containerViewGroup.removeView(upperLeftShadeView);
        containerViewGroup.removeView(topShadeView);
        containerViewGroup.removeView(upperRightShadeView);
        containerViewGroup.removeView(leftShadeView);
        containerViewGroup.removeView(rightShadeView);
        containerViewGroup.removeView(lowerLeftShadeView);
        containerViewGroup.removeView(bottomShadeView);
        containerViewGroup.removeView(lowerRightShadeView);

        // Clearing the fields means this controller no longer holds the detached views or their
        // context, and it marks the slots empty for the next create.
        upperLeftShadeView = null;
        topShadeView = null;
        upperRightShadeView = null;
        leftShadeView = null;
        rightShadeView = null;
        lowerLeftShadeView = null;
        bottomShadeView = null;
        lowerRightShadeView = null;

        isInUse = false;
    }

    public void destroy()
    {
        // Shades are detached before the container reference is cleared, because removeShades
        // needs the container.
        if (isInUse)  removeShades();
        // After this, every add returns early in shouldProceedWithShadeViews, and removeShades
        // finds nothing to do.
        containerViewGroup = null;
    }

}
