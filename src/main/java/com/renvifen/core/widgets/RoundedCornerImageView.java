/*
 * Draws an ImageView through a rounded-rectangle clip. The clip is rebuilt on every draw from the
 * view's current size and cornerRadius. setCornerRadius stores a new radius and invalidates, so
 * the next onDraw uses it.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView clipped to a rounded rectangle; a radius of half the side gives a circle.
 */
public class RoundedCornerImageView extends ImageView {
    /**
     * In canvas pixels; it defaults to 0, which clips to a plain rectangle.
     */
    private float cornerRadius;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RoundedCornerImageView(Context context) {
        super(context);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The size is read at draw time, so the clip follows resizes; a 100x100 view with radius
        // 50 is clipped to a circle.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        // The clip is set before super.onDraw so the image is cut to shape; the background, drawn
        // before onDraw, is not clipped.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
