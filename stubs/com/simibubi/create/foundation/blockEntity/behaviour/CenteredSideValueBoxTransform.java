// Stand-in for Create: a value box centred on the allowed sides of a block.
package com.simibubi.create.foundation.blockEntity.behaviour;

import java.util.function.BiPredicate;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class CenteredSideValueBoxTransform extends ValueBoxTransform {
    /** The sides choose where the box shows on screen, which nothing draws here. */
    public CenteredSideValueBoxTransform(BiPredicate<BlockState, Direction> allowedDirections) {
    }

    /** The box position on the south face, in block units. */
    protected Vec3 getSouthLocation() {
        return VecHelper.voxelSpace(8, 8, 15.5);
    }
}
