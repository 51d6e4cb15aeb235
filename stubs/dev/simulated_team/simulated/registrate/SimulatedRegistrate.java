// Stand-in for Simulated: the registrate that builds the mod's blocks, items and block entity types.
package dev.simulated_team.simulated.registrate;

import com.tterrag.registrate.builders.BlockBuilder;
import com.tterrag.registrate.builders.BlockEntityBuilder;
import com.tterrag.registrate.util.nullness.NonNullFunction;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;

/** Entries are made when a builder chain calls {@code register()}. */
public class SimulatedRegistrate {
    private final String modId;

    public SimulatedRegistrate(String modId) {
        this.modId = modId;
    }

    public <T extends Block> BlockBuilder<T, SimulatedRegistrate> block(
            String name, NonNullFunction<BlockBehaviour.Properties, T> factory) {
        return new BlockBuilder<>(this.modId + ":" + name, factory);
    }

    public <T extends BlockEntity> BlockEntityBuilder<T, SimulatedRegistrate> blockEntity(
            String name, BlockEntityBuilder.BlockEntityFactory<T> factory) {
        return new BlockEntityBuilder<>(factory);
    }

    /** Registration happens at each {@code register()} here, so there is nothing to listen for. */
    public SimulatedRegistrate registerEventListeners(IEventBus modEventBus) {
        return this;
    }
}
