// Stand-in for Minecraft: a coloured dust particle.
package net.minecraft.core.particles;

import org.joml.Vector3f;

/** Dust particle with an RGB colour (0..1) and a scale. */
public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = new Vector3f(color);
        this.scale = scale;
    }

    public Vector3f getColor() {
        return new Vector3f(color);
    }

    public float getScale() {
        return scale;
    }
}
