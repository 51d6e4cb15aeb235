// Stand-in for Minecraft: the overridable behaviour of a block and its settings.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

/** Block behaviour; {@link BlockState} calls these for its block. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    /** The block's codec; none by default. */
    protected @Nullable MapCodec<? extends Block> codec() {
        // This stub returns null, whereas in Minecraft codec() is abstract and every block class
        // must supply its own codec.
        return null;
    }

    /** Using an item on the block; by default the item's own use goes ahead. */
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hitResult) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /** The block at {@code pos} was replaced by {@code newState}: drops the block entity when the block changes. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) != null) {
            level.removeBlockEntity(pos);
        }
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return getShape(state, level, pos, context);
    }

    /** Block settings, set through a chain of calls. */
    public static class Properties {
        private MapColor mapColor = MapColor.STONE;
        private boolean canOcclude = true;
        /**
         * Both defaults rest on canOcclude alone in this stub; in Minecraft, view blocking
         * defaults to whether the state is a solid render, and suffocation to whether it blocks
         * motion with a full collision shape.
         */
        private StatePredicate isViewBlocking = (state, level, pos) -> state.getBlock().properties().canOcclude;
        private StatePredicate isSuffocating = (state, level, pos) -> state.getBlock().properties().canOcclude;
        private boolean requiresCorrectToolForDrops;
        private float destroyTime;
        private float explosionResistance;
        private boolean isAir;
        private boolean replaceable;

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        /** A copy of every setting of {@code block}. */
        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties from = block.properties;
            Properties copy = new Properties();
            copy.mapColor = from.mapColor;
            copy.canOcclude = from.canOcclude;
            copy.isViewBlocking = from.isViewBlocking;
            copy.isSuffocating = from.isSuffocating;
            copy.requiresCorrectToolForDrops = from.requiresCorrectToolForDrops;
            copy.destroyTime = from.destroyTime;
            copy.explosionResistance = from.explosionResistance;
            copy.isAir = from.isAir;
            copy.replaceable = from.replaceable;
            return copy;
        }

        public Properties mapColor(MapColor mapColor) {
            this.mapColor = mapColor;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties isViewBlocking(StatePredicate predicate) {
            this.isViewBlocking = predicate;
            return this;
        }

        public Properties isSuffocating(StatePredicate predicate) {
            this.isSuffocating = predicate;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        /** Marks the block as air (which is also replaceable). */
        public Properties air() {
            this.isAir = true;
            // This stub also makes the block replaceable here; in Minecraft air() sets only the
            // air flag, and replaceable() is a separate setting.
            this.replaceable = true;
            return this;
        }

        boolean isAir() {
            return isAir;
        }

        boolean replaceable() {
            return replaceable;
        }
    }

    /** A test on a block state at a position. */
    @FunctionalInterface
    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }
}
