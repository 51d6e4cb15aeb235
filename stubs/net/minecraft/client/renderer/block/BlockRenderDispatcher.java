// Stand-in for Minecraft: draws block models, recording each one's world position.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Renders single block models; poses are camera-relative, as for the buffers. */
public class BlockRenderDispatcher {
    /** The models drawn this frame. */
    public final List<Drawn> drawn = new ArrayList<>();

    /** Draws the model of {@code state} with its corner at the pose's origin. */
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                                  int packedOverlay) {
        Vector3f corner = poseStack.last().pose().transformPosition(0.0F, 0.0F, 0.0F, new Vector3f());
        drawn.add(new Drawn(state, Minecraft.getInstance().getCamera().getPosition().add(corner.x, corner.y, corner.z)));
    }

    /** A drawn model: its state and the world position of its corner. */
    public record Drawn(BlockState state, Vec3 origin) {
    }
}
