/*
 * Gives a view separate pressed and unpressed background drawables and swaps between them as
 * touches arrive. The view must implement ShiftingBackgroundView, which only stores the two
 * drawables. readAttributesAndSetListener fills them from the XML background and installs the
 * listener, and changeBackground refills them after the background changes. onTouch then reads
 * them back on every event, so the view's own background is always one of the two stored
 * drawables, never the original state list.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class  ShiftingContentOnTouchListener implements View.OnTouchListener {
    /**
     * Storage the listener relies on; any view passed to the static helpers or given this listener
     * must implement it, or the casts throw ClassCastException.
     */
    public interface ShiftingBackgroundView {
        public Drawable getUnpressedDrawable();
        public Drawable getPressedDrawable();

        public void setUnpressedDrawable(Drawable drawable);
        public void setPressedDrawable(Drawable drawable);
    }

    /**
     * Lift, cancel or outside restores the unpressed drawable, down shows the pressed one, and
     * move picks one by whether the finger is still over the view.
     */
    public boolean onTouch(View View, MotionEvent motionEvent) {
        ShiftingBackgroundView shiftingBackgroundView = (ShiftingBackgroundView) View;
        Drawable unpressedDrawable = shiftingBackgroundView.getUnpressedDrawable();
        Drawable pressedDrawable = shiftingBackgroundView.getPressedDrawable();
        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
            View.setBackgroundDrawable(unpressedDrawable);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            View.setBackgroundDrawable(pressedDrawable);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // The rect spans the view's own size from 0,0 because getX and getY are relative to
            // the view; for a 100 pixel wide view, x = 120 is outside, so the unpressed drawable
            // is shown.
            Rect rect = new Rect(0, 0, View.getRight() - View.getLeft(), View.getBottom() - View.getTop());
            if (rect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                View.setBackgroundDrawable(pressedDrawable);
            } else {
                View.setBackgroundDrawable(unpressedDrawable);
            }
        }
        // Returning false leaves the event unconsumed, so the view's normal touch handling,
        // including clicks, still runs.
        return false;
    }

    public static void readAttributesAndSetListener(Context context, AttributeSet attributeSet, View view) {
        ShiftingBackgroundView shiftingBackgroundView = (ShiftingBackgroundView) view;
        TypedArray styledAttributes = context.obtainStyledAttributes(attributeSet,
                new int[]{
                    android.R.attr.background,
        });

        // The attribute array has a single entry, so index 0 is android:background.
        int resourceId = styledAttributes.getResourceId(0, 0);
        styledAttributes.recycle();
        Drawable drawable = context.getResources().getDrawable(resourceId);
        if (drawable instanceof StateListDrawable) {
            StateListDrawable stateListDrawable = (StateListDrawable) drawable;
            // Before setState is called, getCurrent gives the child for the list's current state,
            // which is taken as the unpressed look.
            Drawable unpressedDrawable = stateListDrawable.getCurrent();
            shiftingBackgroundView.setUnpressedDrawable(unpressedDrawable);
            // Switching the list to the pressed state makes getCurrent return the pressed child;
            // the list itself is then dropped in favour of the plain unpressed child.
            stateListDrawable.setState(new int[]{android.R.attr.state_pressed});
            Drawable pressedDrawable = stateListDrawable.getCurrent();
            shiftingBackgroundView.setPressedDrawable(pressedDrawable);
            view.setBackgroundDrawable(unpressedDrawable);
        } else {
            // A plain drawable has no pressed variant, so both slots hold the same object and
            // touches cause no visible change.
            shiftingBackgroundView.setUnpressedDrawable(drawable);
            shiftingBackgroundView.setPressedDrawable(drawable);
        }

        // Clickable is set so the view receives the full gesture after ACTION_DOWN, not only the
        // down event.
        view.setClickable(true);
        view.setOnTouchListener(new ShiftingContentOnTouchListener());
    }

    /**
     * Same split as readAttributesAndSetListener, but it starts from the background already on the
     * view and sets clickable only when that background is a state list.
     */
    public static void changeBackground(View view) {
        ShiftingBackgroundView shiftingBackgroundView = (ShiftingBackgroundView) view;
        Drawable background = view.getBackground();
        if (background instanceof StateListDrawable) {
            StateListDrawable stateListDrawable = (StateListDrawable) view.getBackground();
            Drawable unpressedDrawable = stateListDrawable.getCurrent();
            shiftingBackgroundView.setUnpressedDrawable(unpressedDrawable);
            stateListDrawable.setState(new int[] { android.R.attr.state_pressed });
            Drawable pressedDrawable = stateListDrawable.getCurrent();
            shiftingBackgroundView.setPressedDrawable(pressedDrawable);
            view.setBackgroundDrawable(unpressedDrawable);
            view.setClickable(true);
        } else {
            shiftingBackgroundView.setUnpressedDrawable(background);
            shiftingBackgroundView.setPressedDrawable(background);
        }
    }
}
