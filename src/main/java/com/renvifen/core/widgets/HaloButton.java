/*
 * Makes an image button easier to hit by enlarging the hit rectangle it reports by a fixed 10
 * pixels on every side. The parent's rectangle is read into a temporary Rect and then widened into
 * the caller's Rect.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class HaloButton extends ImageButton {
    public HaloButton(Context context) {
        super(context);
    }
    public HaloButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void getHitRect(Rect outRect) {
        Rect hitRect = new Rect();
        super.getHitRect(hitRect);
        // With a parent hit rect of (0,0)-(48,48), the result is (−10,−10)-(58,58).
        int radius = 10;
        outRect.left = hitRect.left - radius;
        outRect.top = hitRect.top - radius;
        outRect.bottom = hitRect.bottom + radius;
        outRect.right = hitRect.right + radius;
    }
}
