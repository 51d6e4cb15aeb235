// Stand-in for Minecraft: draws the block entities of one type each frame.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A block entity renderer; the pose is at the block entity's corner. */
public interface BlockEntityRenderer<T extends BlockEntity> {
    void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                int packedOverlay);

    /** Whether it is drawn even when its block is out of view (no view culling here). */
    default boolean shouldRenderOffScreen(T blockEntity) {
        return false;
    }

    /** Farthest camera distance, in blocks, at which it is drawn. */
    default int getViewDistance() {
        return 64;
    }
}
