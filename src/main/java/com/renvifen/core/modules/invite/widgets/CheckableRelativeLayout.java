/*
 * setChecked stores the flag, passes it down to Checkable descendants and refreshes the drawable
 * state, which leads to onCreateDrawableState adding state_checked. toggle goes through
 * setChecked, so both paths keep the children and drawables in step.
 */
package com.renvifen.core.modules.invite.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A list row that can be checked: its state is shown through the checked drawable state and
 * passed on to any Checkable child (such as a CheckBox).
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;

    /**
     * Only the attribute constructor exists, so the view can be inflated from XML but has no
     * one-argument constructor.
     */
    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        setCheckedChildren(this, checked);
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the single checked state merged below, because
        // mergeDrawableStates writes into that spare room.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }

    private static void setCheckedChildren(ViewGroup group, boolean checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A Checkable child gets the state and its own children are not searched; other
            // ViewGroups are searched recursively, so nested CheckBoxes are reached.
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            } else if (child instanceof ViewGroup) {
                setCheckedChildren((ViewGroup) child, checked);
            }
        }
    }
}
