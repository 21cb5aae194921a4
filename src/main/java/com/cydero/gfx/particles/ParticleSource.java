/*
 * Sets up newly spawned particles. spawnParticle fills in position, velocity, rotation and angular
 * velocity in that order through protected hooks, then sets the age to zero. The default hooks
 * place the particle at the origin and give it the velocity bias plus a random offset inside a
 * disc of velocityRadius in the x-y plane; z velocity is the bias alone. propagate and reset are
 * empty hooks for sources that change over time. Subclasses draw from the same protected Random.
 */
package com.cydero.gfx.particles;

import java.util.Random;

public class ParticleSource {

    private float originX;
    private float originY;
    private float originZ;

    private float velocityBiasX;
    private float velocityBiasY;
    private float velocityBiasZ;

    private float velocityRadius;

    /**
     * Largest spin speed in either direction; it defaults to 4.0 and can be changed only through
     * its setter.
     */
    private float angularVelocityRadius;

    protected Random random;

    public ParticleSource(float x0,
                          float y0,
                          float z0,
                          float velocityBiasX,
                          float velocityBiasY,
                          float velocityBiasZ,
                          float velocityRadius) {
        this.originX = x0;
        this.originY = y0;
        this.originZ = z0;
        this.velocityBiasX = velocityBiasX;
        this.velocityBiasY = velocityBiasY;
        this.velocityBiasZ = velocityBiasZ;
        this.velocityRadius = velocityRadius;
        angularVelocityRadius = 4.0f;
        random = new Random();
    }

    public float getOriginX() {
        return originX;
    }

    public void setOriginX(float originX) {
        this.originX = originX;
    }

    public float getOriginY() {
        return originY;
    }

    public void setOriginY(float originY) {
        this.originY = originY;
    }

    public float getOriginZ() {
        return originZ;
    }

    public void setOriginZ(float originZ) {
        this.originZ = originZ;
    }

    public float getVelocityBiasX() {
        return velocityBiasX;
    }

    public void setVelocityBiasX(float velocityBiasX) {
        this.velocityBiasX = velocityBiasX;
    }


    public float getVelocityBiasY() {
        return velocityBiasY;
    }

    public void setVelocityBiasY(float velocityBiasY) {
        this.velocityBiasY = velocityBiasY;
    }


    public float getVelocityBiasZ() {
        return velocityBiasZ;
    }

    public void setVelocityBiasZ(float velocityBiasZ) {
        this.velocityBiasZ = velocityBiasZ;
    }

    public float getVelocityRadius() {
        return velocityRadius;
    }

    public void setVelocityRadius(float velocityRadius) {
        this.velocityRadius = velocityRadius;
    }

    public float getAngularVelocityRadius() {
        return angularVelocityRadius;
    }

    public void setAngularVelocityRadius(float angularVelocityRadius) {
        this.angularVelocityRadius = angularVelocityRadius;
    }

    /**
     * Final, so subclasses change only the individual hooks, never the order of the steps or the
     * age reset.
     */
    public final void spawnParticle(Particle p) {
        setParticlePosition(p);
        setParticleVelocity(p);
        setParticleRotationAndAngularVelocity(p);
        p.setAge(0);
    }

    protected void setParticlePosition(Particle p) {
        p.setX(getOriginX());
        p.setY(getOriginY());
        p.setZ(getOriginZ());
    }

    protected void setParticleVelocity(Particle p) {
        // The radius is uniform in [0, velocityRadius), not uniform over the disc area, so offsets
        // gather toward the centre. Example: radius 1 and angle pi/2 give an offset of (0,1),
        // which is added to the bias.
        double r = random.nextDouble() * velocityRadius;
        double polarAngle = 2*Math.PI*random.nextDouble();
        p.setVelocityX((float)(r*Math.cos(polarAngle)) + velocityBiasX);
        p.setVelocityY((float)(r*Math.sin(polarAngle)) + velocityBiasY);
        p.setVelocityZ(velocityBiasZ);
    }

    protected void setParticleRotationAndAngularVelocity(Particle p) {
        // Rotation is uniform in [0, 2pi). Angular velocity is uniform in [-radius, radius):
        // nextFloat 0.25 with radius 4 gives 4*(0.5-1) = -2.
        p.setRotation(random.nextFloat() * (float)(2*Math.PI));
        p.setAngularVelocity(angularVelocityRadius * (2*random.nextFloat() - 1));
    }

    public void propagate(double dt) {
    }

    public void reset() {
    }


}
