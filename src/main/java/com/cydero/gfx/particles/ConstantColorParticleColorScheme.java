/*
 * Writes one fixed RGBA colour for every particle age; propagate and reset have empty bodies
 * because the scheme keeps no time-dependent state.
 */
package com.cydero.gfx.particles;

/**
 * The same colour at every age.
 */
public class ConstantColorParticleColorScheme implements ParticleColorScheme {
    private final float r, g, b, a;

    public ConstantColorParticleColorScheme(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    @Override
    public void computeColorFromAge(double age, float[] rgba) {
        // rgba must hold at least four floats.
        rgba[0] = r;
        rgba[1] = g;
        rgba[2] = b;
        rgba[3] = a;
    }

    @Override
    public void propagate(double dt) {
    }

    @Override
    public void reset() {
    }
}
