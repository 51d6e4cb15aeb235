// Stand-in for Minecraft: a server-side dimension that ticks block entities and Sable physics.
package net.minecraft.server.level;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A dimension of the server. */
public class ServerLevel extends Level {
    private static final double PHYSICS_TIME_STEP = 0.05D;

    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The logged-in players in this level. */
    public List<ServerPlayer> players() {
        List<ServerPlayer> here = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level() == this) {
                here.add(player);
            }
        }
        return here;
    }

    /** One tick: every live block entity through its block's ticker, then the Sable physics step. */
    public void tick() {
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities())) {
            if (blockEntity.isRemoved()) {
                continue;
            }
            BlockState state = getBlockState(blockEntity.getBlockPos());
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                tickBlockEntity(entityBlock, state, blockEntity.getType(), blockEntity);
            }
        }
        SubLevelContainer.getContainer(this).physicsTick(PHYSICS_TIME_STEP);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, BlockState state, BlockEntityType<T> type,
                                                         BlockEntity blockEntity) {
        // Minecraft asks the block for its ticker when the block entity is set in its chunk and
        // keeps that ticker, while this stub asks the block again on every tick.
        BlockEntityTicker<T> ticker = block.getTicker(this, state, type);
        if (ticker != null) {
            ticker.tick(this, blockEntity.getBlockPos(), state, (T) blockEntity);
        }
    }
}
