/*
 * Starts the example game and checks that the mod's content is wired together. Blocks resolve to
 * their classes, each block's item points back at that block, and placed blocks get block entities
 * of the registered types. Packets of every kind are sent in both directions, and the /svr command
 * tree answers. The beam config packet is the only send whose effect is read back, through the
 * client beam settings.
 */
package dev.simulated_team.simulated_vr.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.simulated_team.simulated_vr.VrClientCameraSettings;
import dev.simulated_team.simulated_vr.VrClientControlBeamSettings;
import dev.simulated_team.simulated_vr.content.blocks.micro_physics_cube.MicroPhysicsCubeBlock;
import dev.simulated_team.simulated_vr.content.blocks.vr_control.VrControlBlockEntity;
import dev.simulated_team.simulated_vr.content.blocks.vr_control.VrControlBlockItem;
import dev.simulated_team.simulated_vr.content.blocks.vr_motion.VrMotionBlockEntity;
import dev.simulated_team.simulated_vr.content.blocks.vr_motion.VrMotionBlockItem;
import dev.simulated_team.simulated_vr.example.SimulatedVrExample;
import dev.simulated_team.simulated_vr.index.SimulatedVrBlockEntityTypes;
import dev.simulated_team.simulated_vr.index.SimulatedVrBlocks;
import dev.simulated_team.simulated_vr.network.packets.VrCameraModePacket;
import dev.simulated_team.simulated_vr.network.packets.VrControlBeamConfigPacket;
import dev.simulated_team.simulated_vr.network.packets.VrControlBindRequestPacket;
import dev.simulated_team.simulated_vr.network.packets.VrControlBoundStatePacket;
import dev.simulated_team.simulated_vr.network.packets.VrControlHandleTickPacket;
import dev.simulated_team.simulated_vr.network.packets.VrControlUnbindRequestPacket;
import dev.simulated_team.simulated_vr.network.packets.VrDemoControlInfoPacket;
import dev.simulated_team.simulated_vr.network.packets.VrHandleBindDebugS2CPacket;
import dev.simulated_team.simulated_vr.network.packets.VrMotionImpulsePacket;
import dev.simulated_team.simulated_vr.network.packets.VrPairingStatePacket;

import foundry.veil.api.network.VeilPacketManager;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;

import org.junit.jupiter.api.Test;

/** The mod loads on the host: blocks, items, block entity types, packets and the command tree. */
class SimulatedVrLoadTest {
    @Test
    void modLoadsItsContent() {
        // Everything below uses this game's level, player and command runner, and the stop() call
        // at the end shuts it down again.
        final SimulatedVrExample game = SimulatedVrExample.start();
        assertInstanceOf(MicroPhysicsCubeBlock.class, SimulatedVrBlocks.MICRO_PHYSICS_CUBE.get());
        // assertInstanceOf returns the cast value, so the item's getBlock() can be compared by
        // identity with the registered block in one expression.
        assertSame(SimulatedVrBlocks.VR_MOTION.get(),
                assertInstanceOf(VrMotionBlockItem.class, SimulatedVrBlocks.VR_MOTION.asItem()).getBlock());
        assertSame(SimulatedVrBlocks.VR_CONTROL.get(),
                assertInstanceOf(VrControlBlockItem.class, SimulatedVrBlocks.VR_CONTROL.asItem()).getBlock());
        // The two positions are two blocks apart on x at the same height, so each block gets its
        // own block entity.
        final BlockPos motion = new BlockPos(5, 64, 5);
        final BlockPos control = new BlockPos(7, 64, 5);
        // Flag 3 is Minecraft's usual combination of a block update and a client notification.
        game.level.setBlock(motion, SimulatedVrBlocks.VR_MOTION.getDefaultState(), 3);
        game.level.setBlock(control, SimulatedVrBlocks.VR_CONTROL.getDefaultState(), 3);
        // Checks both the block entity's class and that its getType() is the same registered type
        // object.
        assertSame(SimulatedVrBlockEntityTypes.VR_MOTION.get(),
                assertInstanceOf(VrMotionBlockEntity.class, game.level.getBlockEntity(motion)).getType());
        assertSame(SimulatedVrBlockEntityTypes.VR_CONTROL.get(),
                assertInstanceOf(VrControlBlockEntity.class, game.level.getBlockEntity(control)).getType());

        // A fixed id shared by the handle tick packet and the demo control info packet below.
        final UUID id = new UUID(1L, 2L);
        // Client-to-server packets go out in one batch; their payloads are mostly zeros because
        // only sending and handling them is exercised here.
        VeilPacketManager.server().sendPacket(new VrMotionImpulsePacket(0, 0, 0, 0, 0, 0),
                VrControlBindRequestPacket.searchNearest(50, 64, 50, 0),
                VrControlHandleTickPacket.targetWorldControl(control, id, 0, 0, 0, 0, 1, 0, 0, 0),
                new VrControlUnbindRequestPacket());
        // Server-to-player packets addressed to game.player; control.asLong() packs the control
        // block's position into the long the demo info packet carries.
        VeilPacketManager.player(game.player).sendPacket(new VrPairingStatePacket(false),
                new VrDemoControlInfoPacket(id, control.asLong()), VrControlBoundStatePacket.unbound(),
                new VrHandleBindDebugS2CPacket(0, 0, 0, 1, 0, 0, 0, false, 1, 0, 0, 0, 1, 0, 0, 0),
                new VrCameraModePacket(VrClientCameraSettings.Mode.NORMAL), new VrControlBeamConfigPacket(7.5));
        // The 7.5 sent in the beam config packet is now the client's beam distance, which shows
        // that packet reached its handler.
        assertEquals(7.5, VrClientControlBeamSettings.getBeamDistance());

        // "/svr camera" with no mode answers with a usage line in chat; only its start is checked
        // here, while VrClientViewTest checks the whole line.
        assertTrue(game.run("/svr camera").get(0).startsWith("[chat] VR camera commands: /svr camera contraption"));
        game.stop();
    }
}
