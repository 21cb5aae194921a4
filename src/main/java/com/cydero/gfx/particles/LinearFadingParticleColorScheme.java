/*
 * Gives every particle the same RGB and an alpha that falls linearly from 1 at age 0 to 0 at age
 * lifetime; it keeps no state, so propagate and reset do nothing.
 */
package com.cydero.gfx.particles;

public class LinearFadingParticleColorScheme
    implements ParticleColorScheme
{

    private float r, g, b;

    private double lifetime;

    public LinearFadingParticleColorScheme(float r, float g, float b, double lifetime) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.lifetime = lifetime;
    }

    @Override
    public void computeColorFromAge(double age, float[] rgba) {
        rgba[0] = r;
        rgba[1] = g;
        rgba[2] = b;
        // Clamped to [0,1]: with lifetime 2, age 0.5 gives 0.75, and age 3 gives -0.5, which is
        // clamped to 0.
        rgba[3] = (float)Math.min(1, Math.max(0, 1 - age / lifetime));
    }

    @Override
    public void propagate(double dt) {
    }

    @Override
    public void reset() {
    }

}
