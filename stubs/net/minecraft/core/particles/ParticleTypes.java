// Stand-in for Minecraft: the particle types used here.
package net.minecraft.core.particles;

/** Particle types. */
public final class ParticleTypes {
    public static final SimpleParticleType END_ROD = new SimpleParticleType();

    private ParticleTypes() {
    }
}
