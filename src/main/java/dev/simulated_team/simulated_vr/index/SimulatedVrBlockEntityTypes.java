/*
 * Registers two block entity types on the shared registrate, each built from its constructor and
 * bound to one valid block from SimulatedVrBlocks. The entries are created in the class's static
 * initializer.
 */
package dev.simulated_team.simulated_vr.index;

import com.tterrag.registrate.util.entry.BlockEntityEntry;

import dev.simulated_team.simulated.registrate.SimulatedRegistrate;
import dev.simulated_team.simulated_vr.SimulatedVr;
import dev.simulated_team.simulated_vr.content.blocks.vr_control.VrControlBlockEntity;
import dev.simulated_team.simulated_vr.content.blocks.vr_motion.VrMotionBlockEntity;

public class SimulatedVrBlockEntityTypes {

    private static final SimulatedRegistrate REGISTRATE = SimulatedVr.getRegistrate();

    public static final BlockEntityEntry<VrMotionBlockEntity> VR_MOTION =
        REGISTRATE.blockEntity("vr_motion_block", VrMotionBlockEntity::new)
            .validBlock(SimulatedVrBlocks.VR_MOTION)
            .register();

    public static final BlockEntityEntry<VrControlBlockEntity> VR_CONTROL =
        REGISTRATE.blockEntity("vr_control_block", VrControlBlockEntity::new)
            .validBlock(SimulatedVrBlocks.VR_CONTROL)
            .register();

    /**
     * Empty on purpose: calling it only loads the class, which runs the static fields above and
     * registers both types.
     */
    public static void init() {
        // NO-OP
    }
}
