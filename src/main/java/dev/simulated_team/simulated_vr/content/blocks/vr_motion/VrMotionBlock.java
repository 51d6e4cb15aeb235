/*
 * A block that owns a VrMotionBlockEntity through IBE. When it is replaced by another block, it
 * unregisters the entity's motion link before the entity is removed.
 */
package dev.simulated_team.simulated_vr.content.blocks.vr_motion;

import com.simibubi.create.foundation.block.IBE;

import dev.simulated_team.simulated_vr.index.SimulatedVrBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class VrMotionBlock extends Block implements IBE<VrMotionBlockEntity> {

    public VrMotionBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public Class<VrMotionBlockEntity> getBlockEntityClass() {
        return VrMotionBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends VrMotionBlockEntity> getBlockEntityType() {
        return SimulatedVrBlockEntityTypes.VR_MOTION.get();
    }

    @Override
    public void onRemove(final BlockState state, final Level level, final BlockPos pos, final BlockState newState, final boolean isMoving) {
        // Only a change to a different block unlinks; a state change of the same block falls
        // through to super.
        if (state.getBlock() != newState.getBlock()) {
            if (level.getBlockEntity(pos) instanceof VrMotionBlockEntity be) {
                // Must run before IBE.onRemove, which removes the block entity, after which
                // getBlockEntity would no longer find it.
                be.unregisterMotionLink();
            }
            IBE.onRemove(state, level, pos, newState);
            // Returns so that super.onRemove is skipped once the block entity has been handled.
            return;
        }

        super.onRemove(state, level, pos, newState, isMoving);
    }
}
