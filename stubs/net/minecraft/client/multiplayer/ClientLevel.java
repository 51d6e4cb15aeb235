// Stand-in for Minecraft: the client's view of the integrated server's level, recording spawned particles.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** A client level showing the blocks and block entities of the server level it mirrors. */
public class ClientLevel extends Level {
    /** The particles spawned since the last client tick. */
    public final List<Particle> particles = new ArrayList<>();

    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(server.dimension(), true);
        this.server = server;
    }

    /** The server level this one shows. */
    public ServerLevel integratedServerLevel() {
        return server;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server.getBlockState(pos);
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return server.getBlockEntity(pos);
    }

    @Override
    public Collection<BlockEntity> blockEntities() {
        return server.blockEntities();
    }

    @Override
    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(new Particle(options, new Vec3(x, y, z)));
    }

    /** A spawned particle and where. */
    public record Particle(ParticleOptions options, Vec3 position) {
    }
}
