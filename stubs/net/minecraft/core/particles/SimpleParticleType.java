// Stand-in for Minecraft: a particle type without extra options.
package net.minecraft.core.particles;

/** A particle type that is its own options. */
public class SimpleParticleType implements ParticleOptions {
    SimpleParticleType() {
    }
}
