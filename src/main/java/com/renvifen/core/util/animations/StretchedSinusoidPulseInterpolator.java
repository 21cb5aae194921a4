package com.renvifen.core.util.animations;

import android.view.animation.Interpolator;

/**
 * One pulse per run: rises from 0 to 1 at the middle and falls back to 0, as sin(pi * t) raised
 * to power. A power above 1 narrows the pulse, below 1 widens it.
 */
public class StretchedSinusoidPulseInterpolator implements Interpolator {
    private final float power;

    public StretchedSinusoidPulseInterpolator(float power) {
        this.power = power;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) Math.pow(Math.sin(Math.PI * input), power);
    }
}
