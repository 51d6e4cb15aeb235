// Stand-in for Sable: the server's sub-level, owner of the pose the physics step moves.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.physics.mass.MassTracker;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

public class ServerSubLevel extends SubLevel {
    private final ServerLevel level;
    private final UUID id;
    private final LevelPlot plot;
    private final Pose3d pose;
    private final MassTracker massTracker = new MassTracker(this);

    public ServerSubLevel(ServerLevel level, UUID id, LevelPlot plot, Pose3d pose) {
        this.level = level;
        this.id = id;
        this.plot = plot;
        this.pose = pose;
    }

    @Override
    public UUID getUniqueId() {
        return this.id;
    }

    @Override
    public Pose3d logicalPose() {
        return this.pose;
    }

    @Override
    public ServerLevel getLevel() {
        return this.level;
    }

    @Override
    public LevelPlot getPlot() {
        return this.plot;
    }

    public MassTracker getMassTracker() {
        return this.massTracker;
    }
}
