/*
 * Defines a block whose outline, world collision and sublevel collision all use the same tiny cube
 * centred in its block space.
 */
package dev.simulated_team.simulated_vr.content.blocks.micro_physics_cube;

import com.mojang.serialization.MapCodec;

import dev.ryanhcode.sable.api.block.BlockSubLevelCollisionShape;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

public class MicroPhysicsCubeBlock extends Block implements BlockSubLevelCollisionShape {

    /**
     * EDGE is in block units, so with 0.05 the cube spans 0.475 to 0.525 on every axis.
     */
    public static final double EDGE = 0.05D;
    public static final double HALF_EDGE = EDGE / 2.0D;
    public static final VoxelShape SHAPE = Shapes.box(
            0.5D - HALF_EDGE, 0.5D - HALF_EDGE, 0.5D - HALF_EDGE,
            0.5D + HALF_EDGE, 0.5D + HALF_EDGE, 0.5D + HALF_EDGE);
    /**
     * simpleCodec rebuilds the block from its Properties alone, since the block has no other
     * fields.
     */
    public static final MapCodec<MicroPhysicsCubeBlock> CODEC = simpleCodec(MicroPhysicsCubeBlock::new);

    public MicroPhysicsCubeBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected @NotNull MapCodec<? extends Block> codec() {
        return CODEC;
    }

    /**
     * The outline matches the collision shape, so the box a player can target is the same as the
     * box they collide with.
     */
    @Override
    protected @NotNull VoxelShape getShape(
            final BlockState state,
            final BlockGetter level,
            final BlockPos pos,
            final CollisionContext context
    ) {
        return SHAPE;
    }

    @Override
    protected @NotNull VoxelShape getCollisionShape(
            final BlockState state,
            final BlockGetter level,
            final BlockPos pos,
            final CollisionContext context
    ) {
        return SHAPE;
    }

    /**
     * This override is required by BlockSubLevelCollisionShape. It reuses SHAPE so that collision
     * inside a sublevel matches collision in the world.
     */
    @Override
    public VoxelShape getSubLevelCollisionShape(final BlockGetter blockGetter, final BlockState state) {
        return SHAPE;
    }
}
