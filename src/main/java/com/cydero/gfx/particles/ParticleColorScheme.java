package com.cydero.gfx.particles;

/**
 * Gives a particle's colour from its age.
 */
public interface ParticleColorScheme {
    /** Writes r, g, b, a into rgba. */
    void computeColorFromAge(double age, float[] rgba);

    void propagate(double dt);

    void reset();
}
