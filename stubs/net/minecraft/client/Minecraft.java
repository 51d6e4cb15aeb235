// Stand-in for Minecraft: the integrated client (world view, ticks and frames).
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * The client of the one player of the integrated server. Frames draw relative to the camera, as Minecraft does;
 * the buffers add the camera position back, so what was drawn is recorded in world coordinates.
 */
public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public @Nullable ClientLevel level;
    public @Nullable LocalPlayer player;
    public @Nullable Entity cameraEntity;
    public final Options options = new Options();

    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final Camera camera = new Camera();
    private @Nullable Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    /** The main camera, set up at the start of each frame. */
    public Camera getCamera() {
        return camera;
    }

    /** Joins the player's level: the client level and local player views; the camera follows the local player. */
    public void joinWorld(ServerPlayer serverPlayer) {
        level = new ClientLevel(serverPlayer.serverLevel());
        player = new LocalPlayer(level, serverPlayer);
        player.tickCount = serverPlayer.tickCount;
        cameraEntity = player;
        blockEntityRenderers = null;
    }

    public void leaveWorld() {
        level = null;
        player = null;
        cameraEntity = null;
    }

    /** One client tick: syncs the local player, forgets last tick's particles, then posts {@link ClientTickEvent.Post}. */
    public void tick() {
        if (player != null) {
            player.tickCount = player.serverPlayer().tickCount;
        }
        if (level != null) {
            level.particles.clear();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * One frame: clears the draw records, sets up the camera at the camera entity, draws each block entity that has
     * a renderer (those in a sub-level's plot through the sub-level's render pose), then posts
     * {@link RenderLevelStageEvent} at {@link RenderLevelStageEvent.Stage#AFTER_PARTICLES}.
     */
    public void renderFrame(float partialTick) {
        MultiBufferSource.BufferSource buffers = renderBuffers.bufferSource();
        buffers.lineVertices.clear();
        blockRenderer.drawn.clear();
        if (level == null || cameraEntity == null) {
            return;
        }
        CameraType type = options.getCameraType();
        camera.setup(cameraEntity, !type.isFirstPerson(), type.isMirrored());
        if (blockEntityRenderers == null) {
            blockEntityRenderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context());
        }
        for (BlockEntity blockEntity : new ArrayList<>(level.blockEntities())) {
            @SuppressWarnings("unchecked")
            BlockEntityRenderer<BlockEntity> renderer =
                    (BlockEntityRenderer<BlockEntity>) blockEntityRenderers.get(blockEntity.getType());
            if (renderer != null) {
                renderBlockEntity(renderer, blockEntity, partialTick, buffers);
            }
        }
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), camera));
    }

    /**
     * Draws one block entity if its centre is within the renderer's view distance. The pose is camera-relative, at
     * the block's corner; in a sub-level's plot it also carries the sub-level's render pose.
     */
    private <T extends BlockEntity> void renderBlockEntity(BlockEntityRenderer<T> renderer, T blockEntity,
                                                           float partialTick, MultiBufferSource buffers) {
        BlockPos pos = blockEntity.getBlockPos();
        Vector3d corner = new Vector3d(pos.getX(), pos.getY(), pos.getZ());
        Vector3d center = new Vector3d(corner).add(0.5D, 0.5D, 0.5D);
        Matrix3f plotAxes = new Matrix3f();
        Pose3dc pose = subLevelRenderPose(blockEntity, partialTick);
        if (pose != null) {
            Vector3d worldCorner = pose.transformPosition(corner, new Vector3d());
            plotAxes.set(axisImage(pose, corner, worldCorner, 1.0D, 0.0D, 0.0D),
                    axisImage(pose, corner, worldCorner, 0.0D, 1.0D, 0.0D),
                    axisImage(pose, corner, worldCorner, 0.0D, 0.0D, 1.0D));
            pose.transformPosition(center, center);
            corner = worldCorner;
        }
        Vec3 cam = camera.getPosition();
        double viewDistance = renderer.getViewDistance();
        if (center.distanceSquared(cam.x, cam.y, cam.z) >= viewDistance * viewDistance) {
            return;
        }
        PoseStack poseStack = new PoseStack();
        poseStack.translate(corner.x - cam.x, corner.y - cam.y, corner.z - cam.z);
        poseStack.last().pose().mul(new Matrix4f(plotAxes));
        renderer.render(blockEntity, partialTick, poseStack, buffers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
    }

    /** The pose of the sub-level whose plot holds the block entity, as this client draws it; null if none. */
    private @Nullable Pose3dc subLevelRenderPose(BlockEntity blockEntity, float partialTick) {
        SubLevel owner = Sable.HELPER.getContaining(blockEntity);
        if (owner == null || level == null) {
            return null;
        }
        SubLevel shown = SubLevelContainer.getContainer(level).getSubLevel(owner.getUniqueId());
        return shown instanceof ClientSubLevel clientSubLevel ? clientSubLevel.renderPose(partialTick) : owner.logicalPose();
    }

    /** Where one plot unit step along (dx, dy, dz) from {@code corner} goes in the world, relative to its image. */
    private static Vector3f axisImage(Pose3dc pose, Vector3d corner, Vector3d worldCorner, double dx, double dy,
                                      double dz) {
        Vector3d tip = pose.transformPosition(new Vector3d(corner).add(dx, dy, dz), new Vector3d());
        return new Vector3f(tip.sub(worldCorner));
    }
}
