// Stand-in for Minecraft: the vanilla blocks the host needs (air).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Vanilla blocks. */
public final class Blocks {
    /** Air: the state of every unset position; replaceable. */
    public static final Block AIR = new Block(BlockBehaviour.Properties.of().air());

    private Blocks() {
    }
}
