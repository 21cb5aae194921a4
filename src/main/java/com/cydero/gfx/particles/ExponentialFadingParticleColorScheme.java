/*
 * Gives every particle the same RGB and an alpha of exp(-timeConstant*age), so it fades with age;
 * with no state over time, propagate and reset do nothing.
 */
package com.cydero.gfx.particles;

public class ExponentialFadingParticleColorScheme
    implements ParticleColorScheme
{

    private float r, g, b;

    private double timeConstant;

    public ExponentialFadingParticleColorScheme(float r,
                                                float g,
                                                float b,
                                                double timeConstant)
    {
        this.r = r;
        this.g = g;
        this.b = b;
        this.timeConstant = timeConstant;
    }

    @Override
    public void computeColorFromAge(double age, float rgba[]) {
        rgba[0] = r;
        rgba[1] = g;
        rgba[2] = b;
        // timeConstant acts as a decay rate, so larger values fade faster: timeConstant 2 and age
        // 0.5 give exp(-1), about 0.37, and age 0 gives full alpha 1.
        final double k = -timeConstant;
        rgba[3] = (float)Math.exp(k*age);
    }

    @Override
    public void propagate(double dt) {
    }

    @Override
    public void reset() {
    }

}
