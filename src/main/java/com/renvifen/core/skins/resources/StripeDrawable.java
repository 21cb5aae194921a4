package com.renvifen.core.skins.resources;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap as vertical stripes across the bounds: each copy is scaled to the bounds' height,
 * the first starts at position (a fraction of the width) and the next ones follow with gap (also a
 * fraction of the width) between them. A null bitmap draws nothing.
 */
public class StripeDrawable extends Drawable {
    private final Bitmap bitmap;
    private final float position;
    private final float gap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dest = new Rect();

    public StripeDrawable(Bitmap bitmap, float position, float gap) {
        this.bitmap = bitmap;
        this.position = position;
        this.gap = gap;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bitmap == null || bounds.isEmpty() || bitmap.getHeight() == 0) {
            return;
        }
        int stripeWidth = Math.max(1, bitmap.getWidth() * bounds.height() / bitmap.getHeight());
        int step = stripeWidth + (int) (gap * bounds.width());
        for (int x = bounds.left + (int) (position * bounds.width()); x < bounds.right; x += step) {
            dest.set(x, bounds.top, x + stripeWidth, bounds.bottom);
            canvas.drawBitmap(bitmap, null, dest, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
