/*
 * Spawns each particle at a random point on the segment from (x0,y0,z0) to (x1,y1,z1), measured
 * relative to the source origin; velocity and rotation come from ParticleSource. The delta fields
 * cache x1-x0 and the like, and each setter recomputes its delta so that setParticlePosition can
 * use them directly.
 */
package com.cydero.gfx.particles;

public class LineParticleSource
    extends ParticleSource
{

    private float x0, y0, z0;

    private float x1, y1, z1;

    /**
     * Must stay equal to the endpoint differences; writing an endpoint field without its setter
     * would leave these stale.
     */
    private float deltaX, deltaY, deltaZ;

    public LineParticleSource(float originX,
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
                              float z1)
    {
        super(originX, originY, originZ,
              velocityBiasX, velocityBiasY, velocityBiasZ, velocityRadius);
        this.x0 = x0;
        this.y0 = y0;
        this.z0 = z0;
        this.x1 = x1;
        this.y1 = y1;
        this.z1 = z1;
        deltaX = x1 - x0;
        deltaY = y1 - y0;
        deltaZ = z1 - z0;
    }

    public float getX0() {
        return x0;
    }

    public void setX0(float x0) {
        this.x0 = x0;
        deltaX = x1 - x0;
    }


    public float getY0() {
        return y0;
    }

    public void setY0(float y0) {
        this.y0 = y0;
        deltaY = y1 - y0;
    }

    public float getZ0() {
        return z0;
    }

    public void setZ0(float z0) {
        this.z0 = z0;
        deltaZ = z1 - z0;
    }


    public float getX1() {
        return x1;
    }

    public void setX1(float x1) {
        this.x1 = x1;
        deltaX = x1 - x0;
    }


    public float getY1() {
        return y1;
    }

    public void setY1(float y1) {
        this.y1 = y1;
        deltaY = y1 - y0;
    }

    public float getZ1() {
        return z1;
    }

    public void setZ1(float z1) {
        this.z1 = z1;
        deltaZ = z1 - z0;
    }

    @Override
    protected void setParticlePosition(Particle p) {
        // One u in [0,1) is shared by all three axes, so the point lies on the segment itself and
        // not inside its bounding box.
        float u = random.nextFloat();
        // Example: originX 1, x0 0, x1 4 and u 0.25 give x = 1 + 0 + 0.25*4 = 2; moving the origin
        // shifts the whole segment.
        p.setX(getOriginX() + x0 + u*deltaX);
        p.setY(getOriginY() + y0 + u*deltaY);
        p.setZ(getOriginZ() + z0 + u*deltaZ);
    }



}
