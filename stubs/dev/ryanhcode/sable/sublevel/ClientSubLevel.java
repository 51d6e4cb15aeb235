// Stand-in for Sable: the client's view of a server sub-level (same id, plot and current pose).
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;

public class ClientSubLevel extends SubLevel {
    private final ClientLevel level;
    private final ServerSubLevel source;
    private final Pose3d pose = new Pose3d();

    public ClientSubLevel(ClientLevel level, ServerSubLevel source) {
        this.level = level;
        this.source = source;
    }

    @Override
    public UUID getUniqueId() {
        return this.source.getUniqueId();
    }

    /** A client copy of the server sub-level's current pose. */
    @Override
    public Pose3d logicalPose() {
        return this.pose.set(this.source.logicalPose());
    }

    @Override
    public ClientLevel getLevel() {
        return this.level;
    }

    @Override
    public LevelPlot getPlot() {
        return this.source.getPlot();
    }

    /** The pose to draw with; poses are not interpolated here, so the current one. */
    public Pose3dc renderPose(float partialTick) {
        return this.logicalPose();
    }
}
