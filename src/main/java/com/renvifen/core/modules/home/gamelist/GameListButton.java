/*
 * An image button whose current ButtonState is added as one extra drawable state. setState stores
 * the state and calls refreshDrawableState, which leads to onCreateDrawableState merging that
 * state's attribute into the array that selectors match.
 */
package com.renvifen.core.modules.home.gamelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.renvifen.core.R;

import org.jetbrains.annotations.Nullable;

/**
 * Game list button whose drawable state follows its current ButtonState.
 */
public class GameListButton extends ImageButton {
    @Nullable
    private ButtonState currentState;

    public void setState(ButtonState state) {
        // Setting a state also re-enables and shows the button, undoing any earlier disable or
        // hide.
        setEnabled(true);
        setVisibility(View.VISIBLE);
        currentState = state;
        refreshDrawableState();
    }

    @Nullable
    public ButtonState getCurrentState() {
        return currentState;
    }

    public enum ButtonState {
        /**
         * Each constant carries a custom attribute that a selector drawable can match.
         */
        BUTTON_STATE_PLAY (R.attr.state_play),
        BUTTON_STATE_REMATCH (R.attr.state_rematch),
        BUTTON_STATE_NUDGE (R.attr.state_nudge),
        BUTTON_STATE_ENTER (R.attr.state_enter),
        BUTTON_STATE_START (R.attr.state_start),;

        private int resId;

        ButtonState (int resId) {
            this.resId = resId;
        }

        public int[] getResIdArray() {
            // A new one-element array is built each call, in the form mergeDrawableStates takes.
            return new int[] { resId };
        }
    }

    public GameListButton(Context context) {
        super(context);
    }

    public GameListButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameListButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserve one extra slot for the button state
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        // With no state set nothing is merged, and the reserved slot stays unused.
        if (null != currentState) mergeDrawableStates(drawableState, currentState.getResIdArray());
        return drawableState;
    }
}
