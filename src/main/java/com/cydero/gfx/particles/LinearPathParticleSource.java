/*
 * Moves the source origin in a straight line from (x0,y0,z0) toward (x1,y1,z1) as time passes, and
 * spawns particles at the current origin using the base-class behaviour. propagate adds dt to
 * elapsedTime and sets the origin to start + (elapsedTime/timeConstant)*delta, so the origin
 * reaches the end point when elapsedTime equals timeConstant. The origin passed to the constructor
 * holds only until the first propagate, which overwrites it. reset zeroes the elapsed time, and
 * the next propagate moves the origin back near the start.
 */
package com.cydero.gfx.particles;

/**
 * LinearPathParticleSource represents a particle source that moves along a linear path between two points in 3D space
 * at a specified constant speed.
 */
public class LinearPathParticleSource
    extends ParticleSource
{

    private float x0, y0, z0;

    private float x1, y1, z1;

    /**
     * The time the origin takes to travel from the start point to the end point.
     */
    private double timeConstant;

    private double elapsedTime;

    /**
     * Cached endpoint differences, recomputed by every endpoint setter.
     */
    private float deltaX, deltaY, deltaZ;

    public LinearPathParticleSource(float originX,
                                              float originY,
                                              float originZ,
                                              float velocityBiasX,
                                              float velocityBiasY,
                                              float velocityBiasZ,
                                              float velocityRadius,
                                              float x0,
                                              float y0,
                                              float z0,
                                              float x1,
                                              float y1,
                                              float z1,
                                              double timeConstant)
    {
        super(originX, originY, originZ,
              velocityBiasX, velocityBiasY, velocityBiasZ, velocityRadius);
        this.x0 = x0;
        this.y0 = y0;
        this.z0 = z0;
        this.x1 = x1;
        this.y1 = y1;
        this.z1 = z1;
        this.timeConstant = timeConstant;
        this.elapsedTime = 0;
        this.deltaX = x1 - x0;
        this.deltaY = y1 - y0;
        this.deltaZ = z1 - z0;
    }

    public float getX0() {
        return x0;
    }

    public void setX0(float x0) {
        this.x0 = x0;
        this.deltaX = x1 - x0;
    }

    public float getY0() {
        return y0;
    }

    public void setY0(float y0) {
        this.y0 = y0;
        this.deltaY = y1 - y0;
    }

    public float getZ0() {
        return z0;
    }

    public void setZ0(float z0) {
        this.z0 = z0;
        this.deltaZ = z1 - z0;
    }


    public float getX1() {
        return x1;
    }

    public void setX1(float x1) {
        this.x1 = x1;
        this.deltaX = x1 - x0;
    }


    public float getY1() {
        return y1;
    }

    public void setY1(float y1) {
        this.y1 = y1;
        this.deltaY = y1 - y0;
    }

    public float getZ1() {
        return z1;
    }

    public void setZ1(float z1) {
        this.z1 = z1;
        this.deltaZ = z1 - z0;
    }

    @Override
    protected void setParticlePosition(Particle p) {
        super.setParticlePosition(p);
    }

    @Override
    public void propagate(double dt) {
        super.propagate(dt);
        elapsedTime += dt;
        // k is not clamped, so the origin keeps moving past the end point: with timeConstant 2, x0
        // 0, x1 10 and elapsedTime 3, k is 1.5 and originX becomes 15.
        float k = (float)(elapsedTime / timeConstant);
        setOriginX(x0 + k*deltaX);
        setOriginY(y0 + k*deltaY);
        setOriginZ(z0 + k*deltaZ);
    }


    @Override
    public void reset() {
        // The origin is left where it is until the next propagate recomputes it from the zeroed
        // time.
        super.reset();
        elapsedTime = 0;
    }

}
