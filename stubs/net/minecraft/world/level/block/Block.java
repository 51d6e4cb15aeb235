// Stand-in for Minecraft: a block kind with its single block state.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A block kind; blocks here have no state properties, so each has exactly one state. */
public class Block extends BlockBehaviour {
    /** Flags of a block update that notifies neighbours and clients. */
    public static final int UPDATE_ALL = 3;

    private final BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        this.defaultState = new BlockState(this);
    }

    /** A codec of the block made from its properties; blocks are never encoded here, so it carries nothing. */
    protected static <B extends Block> MapCodec<B> simpleCodec(Function<BlockBehaviour.Properties, B> factory) {
        return new MapCodec<>() {
        };
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }
}
