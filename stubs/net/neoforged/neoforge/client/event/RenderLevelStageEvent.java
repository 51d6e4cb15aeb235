// Stand-in for NeoForge: a stage of drawing the level in a frame.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;

/** Posted on the game bus at a stage of the level rendering, with the frame's camera and a pose stack. */
public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack poseStack;
    private final Camera camera;

    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, Camera camera) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.camera = camera;
    }

    public Stage getStage() {
        return stage;
    }

    /** The pose stack to draw with; positions drawn through it are relative to the camera. */
    public PoseStack getPoseStack() {
        return poseStack;
    }

    public Camera getCamera() {
        return camera;
    }

    /** A rendering stage, compared by identity. */
    public static final class Stage {
        /** After the particles are drawn. */
        public static final Stage AFTER_PARTICLES = new Stage();

        private Stage() {
        }
    }
}
