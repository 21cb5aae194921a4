/*
 * Shows a cover image over the view and erases it where the finger moves, by drawing transparent
 * strokes into an offscreen bitmap. The bitmap is made lazily from the drawable once the view has
 * a size, and is dropped whenever the image, the size or clear() calls for a fresh cover. When a
 * touch lifts, checkScratched samples the bitmap zone by zone; once every watched zone has enough
 * transparent pixels, it marks the view done, tells the listener, and ignores touches from then
 * on.
 */
package com.renvifen.core.modules.scratchers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * The scratch surface: a cover image that the finger wipes away. The view is split into a grid of
 * zones; once every watched zone (all, or the winning ones) is cleared to the scratched ratio,
 * the listener hears onScratched. Coverage is sampled every sampleFactor pixels.
 */
public class ScratcherView extends View {

    public interface OnScratchedListener {
        void onScratched();

        void onPointScratched(float x, float y);
    }

    /**
     * CLEAR mode makes every stroke set pixels fully transparent, and checkScratched counts those
     * pixels as scratched.
     */
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap cover;
    private Canvas coverCanvas;
    private int resId = android.R.color.darker_gray;
    /**
     * Step in pixels between samples in both directions; 10 reads one pixel in each 10×10 block.
     */
    private int sampleFactor = 10;
    /**
     * Share of samples in a zone that must be transparent; at 0.6, a zone of 100 samples needs 60.
     */
    private float scratchedRatio = 0.6f;
    private int rows = 1;
    private int columns = 1;
    private boolean[][] zones;
    /**
     * locked stops input for now; scratched stops it until clear().
     */
    private boolean locked;
    private boolean scratched;
    private float lastX;
    private float lastY;
    private OnScratchedListener onScratchedListener;

    public ScratcherView(Context context) {
        super(context);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeWidth(30);
    }

    /**
     * Dropping the cover rebuilds it from the new image on the next draw, which also undoes any
     * scratching.
     */
    public void setImageResource(int resId) {
        this.resId = resId;
        cover = null;
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        erasePaint.setStrokeWidth(strokeWidth);
    }

    public void setSampleFactor(int sampleFactor) {
        // Kept at 1 or more, since the sampling loops step by this value.
        this.sampleFactor = Math.max(1, sampleFactor);
    }

    public void setScratchedRatio(float scratchedRatio) {
        this.scratchedRatio = scratchedRatio;
    }

    public void setZonesGrid(int rows, int columns) {
        setZonesGrid(rows, columns, null);
    }

    /** zones[row][column] marks the zones that must be scratched; null watches all of them. */
    public void setZonesGrid(int rows, int columns, boolean[][] zones) {
        // A zones array that is not null needs at least rows rows of columns entries each; rows
        // and columns need to be at least 1, as checkScratched divides by them.
        this.rows = rows;
        this.columns = columns;
        this.zones = zones;
    }

    public void setOnScratchedListener(OnScratchedListener listener) {
        this.onScratchedListener = listener;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Puts the whole cover back. */
    public void clear() {
        // Also clears scratched, so touches work again; locked keeps its value.
        cover = null;
        scratched = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The old cover no longer fits, so a new one is made at the new size and the scratching is
        // lost.
        cover = null;
    }

    private void ensureCover() {
        // Before layout the size is 0 and no bitmap can be made, so callers check cover for null.
        if (cover != null || getWidth() == 0 || getHeight() == 0) return;
        cover = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        coverCanvas = new Canvas(cover);
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(coverCanvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ensureCover();
        if (cover != null) {
            canvas.drawBitmap(cover, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked || scratched) return false;
        ensureCover();
        if (cover == null) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A tap clears one round dot the width of the stroke.
                coverCanvas.drawPoint(x, y, erasePaint);
                break;
            case MotionEvent.ACTION_MOVE:
                // Draws from the last point, so fast moves leave no gaps.
                coverCanvas.drawLine(lastX, lastY, x, y, erasePaint);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Coverage is checked only when the finger lifts, not during moves.
                checkScratched();
                return true;
            default:
                return true;
        }
        // Only down and move events update the last point and notify the listener of the point.
        lastX = x;
        lastY = y;
        invalidate();
        if (onScratchedListener != null) onScratchedListener.onPointScratched(x, y);
        return true;
    }

    private void checkScratched() {
        // Integer division: with a width of 305 and 3 columns, each zone is 101 px wide and the
        // last 2 px column is never sampled.
        int zoneWidth = cover.getWidth() / columns;
        int zoneHeight = cover.getHeight() / rows;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                if (zones != null && !zones[row][column]) continue;
                int cleared = 0;
                int total = 0;
                for (int y = row * zoneHeight; y < (row + 1) * zoneHeight; y += sampleFactor) {
                    for (int x = column * zoneWidth; x < (column + 1) * zoneWidth; x += sampleFactor) {
                        total++;
                        if (Color.alpha(cover.getPixel(x, y)) == 0) cleared++;
                    }
                }
                // One zone short of the ratio stops the check; for example, 59 of 100 samples
                // cleared at ratio 0.6 fails. A zone too small to hold a sample does not hold up
                // the result.
                if (total > 0 && cleared < scratchedRatio * total) return;
            }
        }
        // Set before notifying, so further touches are ignored.
        scratched = true;
        if (onScratchedListener != null) onScratchedListener.onScratched();
    }
}
