package com.cydero.gfx.particles;

/**
 * A point particle with velocity, rotation, spin and age.
 */
public class Particle {
    private float x, y, z;
    private float velocityX, velocityY, velocityZ;
    private float rotation, angularVelocity;
    private double age;

    /**
     * Moves the particle by dt under constant acceleration. The d* arguments are the velocity
     * change over dt (acceleration * dt) and halfdt is dt / 2, so the position gains v * dt + a * dt^2 / 2.
     */
    public void propagate(double dt, float halfdt, float dVelocityX, float dVelocityY, float dVelocityZ) {
        final float fdt = (float) dt;
        x += velocityX * fdt + halfdt * dVelocityX;
        y += velocityY * fdt + halfdt * dVelocityY;
        z += velocityZ * fdt + halfdt * dVelocityZ;
        velocityX += dVelocityX;
        velocityY += dVelocityY;
        velocityZ += dVelocityZ;
        rotation += angularVelocity * fdt;
        age += dt;
    }

    public float getX() { return x; }

    public void setX(float x) { this.x = x; }

    public float getY() { return y; }

    public void setY(float y) { this.y = y; }

    public float getZ() { return z; }

    public void setZ(float z) { this.z = z; }

    public double getAge() { return age; }

    public void setAge(double age) { this.age = age; }

    public float getRotation() { return rotation; }

    public void setRotation(float rotation) { this.rotation = rotation; }

    public void setAngularVelocity(float angularVelocity) { this.angularVelocity = angularVelocity; }

    public void setVelocityX(float velocityX) { this.velocityX = velocityX; }

    public void setVelocityY(float velocityY) { this.velocityY = velocityY; }

    public void setVelocityZ(float velocityZ) { this.velocityZ = velocityZ; }
}
