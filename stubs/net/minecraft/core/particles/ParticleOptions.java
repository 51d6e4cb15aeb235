// Stand-in for Minecraft: what a spawned particle looks like.
package net.minecraft.core.particles;

/** Options of a particle passed to {@code Level.addParticle}. */
public interface ParticleOptions {
}
