// Stand-in for Minecraft: who is asking for a collision shape (only a parameter type here).
package net.minecraft.world.phys.shapes;

/** The context of a shape query. */
public interface CollisionContext {
}
