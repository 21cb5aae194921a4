/*
 * Converts the skin colours to ARGB ints and builds one of two drawables. Without positions, it is
 * a GradientDrawable with orientation, corner radius and stroke. With positions, it is a
 * rectangular PaintDrawable whose shader factory builds a LinearGradient across the current
 * bounds. Corner radius and stroke apply only in the first branch.
 */
package com.renvifen.core.skins.resources;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import com.renvifen.core.skins.Color;
import com.renvifen.core.skins.SkinResource;
import com.renvifen.core.skins.SkinResourceType;

import java.io.File;

/**
 SkinResource for Gradients. Default orientation is top to bottom. When positions are set, a
 shader is used to apply them along the chosen orientation.
 */
public class GradientResource extends SkinResource {
    private static final String TAG = GradientResource.class.getCanonicalName();
    private Color[] colors;
    private float[] positions;
    private int cornerRadius;
    private int strokeWidth;
    private Color strokeColor;
    GradientDrawable.Orientation angle = GradientDrawable.Orientation.TOP_BOTTOM;

    @Override
    public Drawable getDrawable(File folder, Drawable source) {
        // This local array shadows the field and is what the anonymous shader factory captures.
        final int[] colors = new int[this.colors.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = this.colors[i].getArgb();
        }

        // Without positions, GradientDrawable spaces the colours evenly.
        if (positions == null) {
            GradientDrawable drawable = new GradientDrawable(angle, colors);
            drawable.setCornerRadius(cornerRadius);
            if (strokeWidth != 0 && strokeColor != null) {
                drawable.setStroke(strokeWidth, strokeColor.getArgb());
            }
            return drawable;
        } else {
            // Handles different angles and positions
            final PaintDrawable drawable = new PaintDrawable();
            drawable.setShape(new RectShape());
            // resize is called with the drawable's current width and height, so the gradient line
            // is rebuilt whenever the size changes.
            drawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    // All four coordinates start at 0, and each case sets only those that lie on a
                    // far edge. For TR_BL at 200x100, the line runs from (200,0) to (0,100).
                    int x0 = 0, x1 = 0, y0 = 0, y1 = 0;
                    switch(angle) {
                        case TOP_BOTTOM:
                            //0,0,  0,max
                            y1 = height;
                            break;
                        case TR_BL:
                            //max,0,  0,max
                            x0 = width;
                            y1 = height;
                            break;
                        case BL_TR:
                            //0,max, max,0
                            y0 = height;
                            x1 = width;
                            break;
                        case RIGHT_LEFT:
                            //max,0,   0,0
                            x0 = width;
                            break;
                        case TL_BR:
                            //0,0, max,max
                            x1 = width;
                            y1 = height;
                            break;
                        case BR_TL:
                            //max, max, 0,0
                            x0 = width;
                            y0 = height;
                            break;
                        case BOTTOM_TOP:
                            //0,max, 0, 0
                            y0 = height;
                            break;
                        // LEFT_RIGHT, the only orientation with no case of its own, ends up here.
                        default:
                            //0,0, max,0
                            x1 = width;
                            break;
                    }
                    // When positions is non-null, LinearGradient requires it to have the same
                    // length as colors. CLAMP repeats the end colours beyond the line.
                    return new LinearGradient(x0, y0, x1, y1, colors, positions, Shader.TileMode.CLAMP);
                }
            });
            return drawable;
        }
    }

    @Override
    public SkinResourceType getResourceType() {
        return SkinResourceType.GRADIENT;
    }
}
