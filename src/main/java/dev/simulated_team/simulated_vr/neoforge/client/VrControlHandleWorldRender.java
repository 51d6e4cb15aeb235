/*
 * Draws, once per frame after particles, a debug view for each VR hand bound to a control block: a
 * green line from the control's anchor to the cube center, a blue aim line along the controller's
 * forward direction, a short yellow line along the cube's rendered north, and a full-bright micro
 * physics cube. Before reading the cube center and orientation, each hand's render-time pose is
 * pushed into VrClientControlCubePose, so the drawn cube reflects this frame's controller. When
 * bind-debug data is present, a red line is drawn from just outside the recorded body's north
 * face. Static scratch quaternions and a vector are reused on every call instead of allocating new
 * ones.
 */
package dev.simulated_team.simulated_vr.neoforge.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated_vr.VrClientControlCubePose;
import dev.simulated_team.simulated_vr.VrClientHandleBindDebug;
import dev.simulated_team.simulated_vr.VrClientHandleState;
import dev.simulated_team.simulated_vr.VrTuning;
import dev.simulated_team.simulated_vr.content.blocks.vr_control.VrControlBlockEntity;
import dev.simulated_team.simulated_vr.index.SimulatedVrBlocks;
import dev.simulated_team.simulated_vr.neoforge.VrapiAvailability;
import dev.simulated_team.simulated_vr.neoforge.client.compat.VrapiPlugin;
import dev.simulated_team.simulated_vr.util.VrAimLineDirection;
import dev.simulated_team.simulated_vr.util.VrControlCubeLayout;
import dev.simulated_team.simulated_vr.util.VrControlCubePose;

import java.util.UUID;

import net.blf02.vrapi.api.IVRAPI;
import net.blf02.vrapi.api.data.IVRData;
import net.blf02.vrapi.api.data.IVRPlayer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaterniond;
import org.joml.Quaternionf;
import org.joml.Vector3d;

/**
 * Draws lines and the micro cube so the bound control cube center visibly tracks each bound
 * VRAPI hand independently.
 */
public final class VrControlHandleWorldRender {

    /**
     * Holds the current hand's world orientation; overwritten for each hand in the loop.
     */
    private static final Quaterniond QUAT_HAND = new Quaterniond();
    /**
     * Receives the bind-debug body orientation for the red line.
     */
    private static final Quaterniond QUAT_BLOCK = new Quaterniond();
    /**
     * Receives the cube orientation as reported by VrClientControlCubePose for the current hand.
     */
    private static final Quaterniond QUAT_CUBE_RENDERED = new Quaterniond();
    /**
     * Shared direction scratch for the aim line, the north marker and the debug line; each use
     * writes it before reading it.
     */
    private static final Vector3d DIR = new Vector3d();

    private VrControlHandleWorldRender() {
    }

    /**
     * Converts a VRAPI controller {@link IVRData} pose into a Minecraft world orientation.
     */
    private static void controllerToWorldQuaternion(IVRData c, Quaterniond out) {
        // Uses the same conversion as the tick-side input code, so the drawn orientation matches
        // what is sent to the server.
        VrIvrDataOrientation.toWorldQuaternion(c, out);
    }

    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Returning for every other stage keeps drawing to one pass per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        if (!VrapiAvailability.hasVrapi() || VrapiPlugin.API == null) {
            return;
        }
        if (!VrClientHandleState.isHandleBound()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return;
        }
        // The combined bound position is only checked for null here; each hand reads its own
        // position in the loop below.
        BlockPos lp = VrClientHandleState.boundControlPos();
        if (lp == null) {
            return;
        }
        IVRAPI api = VrapiPlugin.API;
        if (!api.playerInVR(mc.player)) {
            return;
        }
        IVRPlayer pl = api.getRenderVRPlayer();
        if (pl == null) {
            return;
        }
        PoseStack ps = event.getPoseStack();
        Vec3 cam = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
        // Translating by the negative camera position lets world coordinates be used directly as
        // vertex positions; popped again after all lines are added.
        ps.pushPose();
        ps.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f mat = ps.last().pose();
        VertexConsumer lines = buffer.getBuffer(RenderType.lines());
        // Shared length for the blue aim line and the red debug line.
        final double aLen = VrTuning.DEBUG_BIND_AIM_LINE_LENGTH_BLOCKS;

        // Indices 0 and 1 are the two VRAPI controllers; each is skipped on its own when unbound
        // or missing, without affecting the other.
        for (int handIndex = 0; handIndex < 2; handIndex++) {
            if (!VrClientHandleState.isHandleBound(handIndex)) {
                continue;
            }
            BlockPos controlPos = VrClientHandleState.boundControlPos(handIndex);
            UUID linkId = VrClientHandleState.boundLinkId(handIndex);
            if (controlPos == null || linkId == null) {
                continue;
            }
            IVRData hand = pl.getController(handIndex);
            if (hand == null) {
                continue;
            }

            Vec3 handPos = hand.position();
            // Null when the control sits in a sublevel that the client cannot find.
            Vec3 anchor = resolveControlAnchor(mc, controlPos, VrClientHandleState.boundControlSublevelId(handIndex), linkId);
            controllerToWorldQuaternion(hand, QUAT_HAND);

            // Runs before hasPose and center below, so the values read there include this frame's
            // hand input; a missing anchor is passed as Vec3.ZERO.
            VrClientControlCubePose.updateFromHand(controlPos, linkId, handIndex, anchor == null ? Vec3.ZERO : anchor,
                    handPos, QUAT_HAND);
            // Without a stored pose the cube is drawn at the controller position.
            Vec3 cubeCenter = VrClientControlCubePose.hasPose(handIndex) ? VrClientControlCubePose.center(handIndex) : handPos;
            VrClientControlCubePose.copyRenderedOrientation(handIndex, QUAT_CUBE_RENDERED);

            // The green anchor line is omitted when no anchor could be resolved, instead of being
            // drawn to the origin.
            if (anchor != null) {
                addLineSegment(lines, ps.last(), mat,
                        anchor.x, anchor.y, anchor.z,
                        cubeCenter.x, cubeCenter.y, cubeCenter.z,
                        0.1f, 0.8f, 0.2f, 0.9f);
            }
            VrAimLineDirection.worldForwardFromControllerQuat(QUAT_HAND, DIR);
            // Normalizing makes aLen the line length in blocks.
            DIR.normalize();
            addLineSegment(lines, ps.last(), mat,
                    cubeCenter.x, cubeCenter.y, cubeCenter.z,
                    cubeCenter.x + DIR.x * aLen, cubeCenter.y + DIR.y * aLen, cubeCenter.z + DIR.z * aLen,
                    0.12f, 0.45f, 0.98f, 0.95f);

            // Short 0.14-block yellow marker showing which way the rendered cube's north faces.
            VrControlCubePose.renderedNorthDirection(QUAT_CUBE_RENDERED, DIR);
            addLineSegment(lines, ps.last(), mat,
                    cubeCenter.x, cubeCenter.y, cubeCenter.z,
                    cubeCenter.x + DIR.x * 0.14D, cubeCenter.y + DIR.y * 0.14D, cubeCenter.z + DIR.z * 0.14D,
                    1.0f, 0.9f, 0.15f, 1.0f);

            renderMicroCube(mc, ps, buffer, cubeCenter, QUAT_CUBE_RENDERED);
        }

        if (VrClientHandleBindDebug.hasData()) {
            double rx = VrClientHandleBindDebug.x();
            double ry = VrClientHandleBindDebug.y();
            double rz = VrClientHandleBindDebug.z();
            VrClientHandleBindDebug.copyBodyQuat(QUAT_BLOCK);
            VrControlCubePose.renderedNorthDirection(QUAT_BLOCK, DIR);
            // 0.51 is just past the 0.5 half-width of a unit block, so the red line starts outside
            // the face: center (0, 64, 0) with north (0, 0, -1) starts at (0, 64, -0.51).
            final double faceOffset = 0.51D;
            double sx = rx + DIR.x * faceOffset;
            double sy = ry + DIR.y * faceOffset;
            double sz = rz + DIR.z * faceOffset;
            addLineSegment(lines, ps.last(), mat, sx, sy, sz, sx + DIR.x * aLen, sy + DIR.y * aLen, sz + DIR.z * aLen,
                    0.95f, 0.2f, 0.2f, 0.95f);
        }

        // Pops the camera translation pushed before the loop; only the lines render type is
        // flushed explicitly here.
        ps.popPose();
        buffer.endBatch(RenderType.lines());
    }

    /**
     * Returns the world-space anchor: for a world control the local anchor as is, for a sublevel
     * control the anchor transformed by the sublevel's logical pose, and null if the level or
     * sublevel is missing.
     */
    @Nullable
    private static Vec3 resolveControlAnchor(Minecraft mc, BlockPos controlPos, @Nullable UUID controlSublevelId, UUID linkId) {
        Vec3 localAnchor = resolveLocalControlAnchor(mc, controlPos, controlSublevelId, linkId);
        if (controlSublevelId == null) {
            return localAnchor;
        }
        if (mc.level == null) {
            return null;
        }
        SubLevel subLevel = SubLevelContainer.getContainer(mc.level).getSubLevel(controlSublevelId);
        if (subLevel == null) {
            return null;
        }
        return subLevel.logicalPose().transformPosition(localAnchor);
    }

    /**
     * Finds the control block entity either in the main level or inside the sublevel's own level.
     * If the entity is missing, or the link is not active (index below zero, or count of zero or
     * less), the slot 0 of 1 layout is used. Otherwise the position comes from the link's slot
     * among all active links, for example slot 1 of 3.
     */
    private static Vec3 resolveLocalControlAnchor(Minecraft mc, BlockPos controlPos, @Nullable UUID controlSublevelId, UUID linkId) {
        VrControlBlockEntity cbe = null;
        if (mc.level != null) {
            if (controlSublevelId == null) {
                if (mc.level.getBlockEntity(controlPos) instanceof VrControlBlockEntity worldCbe) {
                    cbe = worldCbe;
                }
            } else {
                SubLevel subLevel = SubLevelContainer.getContainer(mc.level).getSubLevel(controlSublevelId);
                if (subLevel != null && subLevel.getLevel().getBlockEntity(controlPos) instanceof VrControlBlockEntity subCbe) {
                    cbe = subCbe;
                }
            }
        }
        if (cbe == null) {
            return VrControlCubeLayout.worldCenter(controlPos, 0, 1);
        }
        int index = cbe.getActiveLinkIndex(linkId);
        int count = cbe.getActiveLinkCount();
        if (index < 0 || count <= 0) {
            return VrControlCubeLayout.worldCenter(controlPos, 0, 1);
        }
        return VrControlCubeLayout.worldCenter(controlPos, index, count);
    }

    /**
     * Translating to the center, rotating, and then shifting by -0.5 on each axis makes the 0..1
     * block model spin about its own middle rather than a corner.
     */
    private static void renderMicroCube(
            Minecraft mc,
            PoseStack ps,
            MultiBufferSource buffer,
            Vec3 center,
            Quaterniond qRendered
    ) {
        ps.pushPose();
        ps.translate(center.x, center.y, center.z);
        // PoseStack takes a float quaternion, so the double orientation is narrowed component by
        // component.
        ps.mulPose(new Quaternionf(
                (float) qRendered.x,
                (float) qRendered.y,
                (float) qRendered.z,
                (float) qRendered.w
        ));
        ps.translate(-0.5D, -0.5D, -0.5D);
        mc.getBlockRenderer().renderSingleBlock(
                SimulatedVrBlocks.MICRO_PHYSICS_CUBE.getDefaultState(),
                ps,
                buffer,
                LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY
        );
        ps.popPose();
    }

    private static void addLineSegment(VertexConsumer b,
                                       PoseStack.Pose pose,
                                       Matrix4f m,
                                       double x0, double y0, double z0,
                                       double x1, double y1, double z1,
                                       float r, float g, float bcol, float a) {
        // Differences are taken in float, matching the float vertex positions below.
        float dx = (float) (x1 - x0);
        float dy = (float) (y1 - y0);
        float dz = (float) (z1 - z0);
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Segments shorter than 1e-4 are dropped, because normalizing their length for the normal
        // would divide by almost zero.
        if (len < 1e-4) {
            return;
        }
        float nx = (float) (dx / len);
        float ny = (float) (dy / len);
        float nz = (float) (dz / len);
        // Both vertices get the unit segment direction as their normal, which the lines render
        // type uses to orient the drawn line.
        b.addVertex(m, (float) x0, (float) y0, (float) z0).setColor(r, g, bcol, a).setNormal(pose, nx, ny, nz);
        b.addVertex(m, (float) x1, (float) y1, (float) z1).setColor(r, g, bcol, a).setNormal(pose, nx, ny, nz);
    }
}
