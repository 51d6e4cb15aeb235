/*
 * Client-only entrypoint, loaded only on the client distribution alongside the common one. It
 * registers the renderer for the VR control block entity on the mod bus. It then subscribes
 * post-tick handlers for motion input, camera view and control cube visuals, plus a world render
 * hook, on the game bus.
 */
package dev.simulated_team.simulated_vr.neoforge;

import dev.simulated_team.simulated_vr.SimulatedVr;
import dev.simulated_team.simulated_vr.index.SimulatedVrBlockEntityTypes;
import dev.simulated_team.simulated_vr.neoforge.client.VrCameraViewClient;
import dev.simulated_team.simulated_vr.neoforge.client.VrClientControlCubeVisuals;
import dev.simulated_team.simulated_vr.neoforge.client.VrControlBlockRenderer;
import dev.simulated_team.simulated_vr.neoforge.client.VrControlHandleWorldRender;
import dev.simulated_team.simulated_vr.neoforge.client.VrMotionClientInput;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-side entry: registers the control block renderer and the client tick and world render listeners.
 */
@Mod(value = SimulatedVr.MOD_ID, dist = Dist.CLIENT)
public final class SimulatedVrNeoForgeClient {
    public SimulatedVrNeoForgeClient(IEventBus modEventBus) {
        // Renderer registration is a mod-bus lifecycle event, so it goes on modEventBus. The tick
        // and render listeners below are game events and go on NeoForge.EVENT_BUS instead.
        modEventBus.addListener((EntityRenderersEvent.RegisterRenderers e) ->
                e.registerBlockEntityRenderer(SimulatedVrBlockEntityTypes.VR_CONTROL.get(), VrControlBlockRenderer::new));
        NeoForge.EVENT_BUS.addListener(VrMotionClientInput::onClientTickPost);
        NeoForge.EVENT_BUS.addListener(VrCameraViewClient::onClientTickPost);
        NeoForge.EVENT_BUS.addListener(VrClientControlCubeVisuals::onClientTickPost);
        NeoForge.EVENT_BUS.addListener(VrControlHandleWorldRender::onRenderLevel);
        // Logged at debug level only, confirming that the client class was constructed.
        SimulatedVr.LOGGER.debug("Create Simulated VR client mod class loaded (vrapi optional)");
    }
}
