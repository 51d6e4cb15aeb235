// Stand-in for Minecraft: data and logic attached to a block position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** A block entity; saved to and loaded from a {@link CompoundTag}. */
public class BlockEntity {
    protected @Nullable Level level;
    protected final BlockPos worldPosition;
    private final BlockEntityType<?> type;
    private final BlockState blockState;
    private boolean remove;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = blockState;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public @Nullable Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    /** Marks the data as changed; the host keeps no save file, so nothing more happens. */
    public void setChanged() {
    }

    public void setRemoved() {
        this.remove = true;
    }

    public boolean isRemoved() {
        return remove;
    }

    protected void saveAdditional(CompoundTag tag, HolderLookup.@Nullable Provider registries) {
    }

    protected void loadAdditional(CompoundTag tag, HolderLookup.@Nullable Provider registries) {
    }

    /** The saved data (no id or position). */
    public final CompoundTag saveWithoutMetadata(HolderLookup.@Nullable Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    /** Loads saved data. */
    public final void loadWithComponents(CompoundTag tag, HolderLookup.@Nullable Provider registries) {
        loadAdditional(tag, registries);
    }
}
