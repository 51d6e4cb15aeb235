// Stand-in for Minecraft: makes a block entity renderer.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

/** Factory of a renderer. */
@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /** What a renderer may use when it is made; nothing is needed here. */
    final class Context {
        public Context() {
        }
    }
}
