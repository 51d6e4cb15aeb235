// Stand-in for Create: a block entity made of behaviours, initialised on its first tick.
package com.simibubi.create.foundation.blockEntity;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public abstract class SmartBlockEntity extends BlockEntity {
    private final List<BlockEntityBehaviour> behaviours;
    private boolean initialized;

    public SmartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        List<BlockEntityBehaviour> added = new ArrayList<>();
        this.addBehaviours(added);
        this.behaviours = added;
    }

    /** Adds this block entity's behaviours; called once, when it is built. */
    public abstract void addBehaviours(List<BlockEntityBehaviour> behaviours);

    /** Runs on the first tick in a level. */
    public void initialize() {
    }

    public void tick() {
        if (!this.initialized && this.level != null) {
            this.initialized = true;
            this.initialize();
        }
    }

    protected void write(CompoundTag tag, HolderLookup.@Nullable Provider registries, boolean clientPacket) {
        for (BlockEntityBehaviour behaviour : this.behaviours) {
            behaviour.write(tag, registries, clientPacket);
        }
    }

    protected void read(CompoundTag tag, HolderLookup.@Nullable Provider registries, boolean clientPacket) {
        for (BlockEntityBehaviour behaviour : this.behaviours) {
            behaviour.read(tag, registries, clientPacket);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.@Nullable Provider registries) {
        this.write(tag, registries, false);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.@Nullable Provider registries) {
        this.read(tag, registries, false);
    }

    /** Marks the data changed; the client shows the server's block entities, so it is in sync already. */
    public void notifyUpdate() {
        this.setChanged();
    }

    public Collection<BlockEntityBehaviour> getAllBehaviours() {
        return Collections.unmodifiableList(this.behaviours);
    }
}
