/*
 * Renders a VR control block by drawing one cube for each active link that no hand is holding.
 * Each cube's layout slot comes from the link's list index. Its smoothed pose comes from
 * VrClientControlCubeVisuals.poseFor, which also advances that cube's simulation and records it
 * for beam targeting. A short line from the centre shows the cube's facing.
 */
package dev.simulated_team.simulated_vr.neoforge.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import dev.simulated_team.simulated_vr.content.blocks.vr_control.VrControlBlockEntity;
import dev.simulated_team.simulated_vr.index.SimulatedVrBlocks;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class VrControlBlockRenderer extends SafeBlockEntityRenderer<VrControlBlockEntity> {

    public VrControlBlockRenderer(final BlockEntityRendererProvider.Context context) {
    }

    @Override
    protected void renderSafe(final VrControlBlockEntity be, final float partialTicks, final PoseStack ms,
                              final MultiBufferSource buffer, final int light, final int overlay) {
        // Without a player, nothing is drawn and no cube state is advanced.
        if (Minecraft.getInstance().player == null) {
            return;
        }
        final List<VrControlBlockEntity.ActiveLink> activeLinks = be.getActiveLinks();
        if (activeLinks.isEmpty()) {
            return;
        }
        final VertexConsumer lines = buffer.getBuffer(RenderType.lines());
        // Resolved once per block entity per frame and shared by all of its links.
        final UUID controlSublevelId = VrClientControlCubeVisuals.findContainingSublevelId(be);
        for (int i = 0; i < activeLinks.size(); i++) {
            final VrControlBlockEntity.ActiveLink activeLink = activeLinks.get(i);
            final UUID linkId = activeLink.linkId();
            // Held cubes are skipped before poseFor, so their state neither steps nor registers as
            // a beam candidate.
            if (VrClientControlCubeVisuals.isBound(be.getBlockPos(), controlSublevelId, linkId)) {
                continue;
            }
            // Passing the index and the list size sets the layout slot, so reordering the links
            // moves the cubes between slots.
            final VrClientControlCubeVisuals.RenderPose pose = VrClientControlCubeVisuals.poseFor(
                be, controlSublevelId, activeLink, i, activeLinks.size(), partialTicks);
            ms.pushPose();
            // Translation is in block units from the block's corner, matching the local frame of
            // the pose.
            ms.translate(pose.localCenter().x, pose.localCenter().y, pose.localCenter().z);

            // Apply the cube's smoothed local orientation around its center.
            ms.mulPose(new Quaternionf(
                (float) pose.localOrientation().x,
                (float) pose.localOrientation().y,
                (float) pose.localOrientation().z,
                (float) pose.localOrientation().w));

            // A short forward probe line makes orientation legible at a glance without changing the
            // particle-beam targeting logic, which deliberately uses cube center to motion block.
            addLineSegment(lines, ms.last(), ms.last().pose(),
                0.0, 0.0, 0.0,
                0.0, 0.0, -0.14,
                1.0F, 0.9F, 0.15F, 1.0F);

            // The block model is rendered from its corner, so shift it to be centered on the pose.
            ms.translate(-0.5, -0.5, -0.5);
            // Drawn after the -0.5 shift, so the model's unit cell sits centred on the pose and
            // turns about its centre.
            Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                SimulatedVrBlocks.MICRO_PHYSICS_CUBE.getDefaultState(), ms, buffer, light, overlay);
            // Popping keeps the transforms of one cube from carrying over to the next.
            ms.popPose();
        }
    }

    /**
     * Emits one line segment as two vertices. Both share the colour and a normal equal to the unit
     * direction, so (0,0,0) to (0,0,-0.14) gets the normal (0,0,-1).
     */
    private static void addLineSegment(final VertexConsumer b, final PoseStack.Pose pose, final Matrix4f m,
                                       final double x0, final double y0, final double z0,
                                       final double x1, final double y1, final double z1,
                                       final float r, final float g, final float bcol, final float a) {
        final float dx = (float) (x1 - x0);
        final float dy = (float) (y1 - y0);
        final float dz = (float) (z1 - z0);
        final double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A near-zero length is skipped, since normalising it would divide by zero.
        if (len < 1.0e-4) {
            return;
        }
        b.addVertex(m, (float) x0, (float) y0, (float) z0).setColor(r, g, bcol, a).setNormal(pose, dx / (float) len, dy / (float) len, dz / (float) len);
        b.addVertex(m, (float) x1, (float) y1, (float) z1).setColor(r, g, bcol, a).setNormal(pose, dx / (float) len, dy / (float) len, dz / (float) len);
    }

    @Override
    public boolean shouldRenderOffScreen(final VrControlBlockEntity be) {
        // Returning true asks for the block entity to be rendered even when it is outside the
        // view.
        return true;
    }

    /**
     * Render range in blocks, wider than the 64 that block entity renderers use by default.
     */
    public int getViewDistance() {
        return 256;
    }
}
