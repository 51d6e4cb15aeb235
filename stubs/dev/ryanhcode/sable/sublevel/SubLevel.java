// Stand-in for Sable: a sub-level, a plot of blocks in a level moved as one body by a pose.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.UUID;

import net.minecraft.world.level.Level;

public abstract class SubLevel {
    public abstract UUID getUniqueId();

    /** The pose mapping plot coordinates to the world. */
    public abstract Pose3d logicalPose();

    /** The level the plot's blocks live in. */
    public abstract Level getLevel();

    public abstract LevelPlot getPlot();
}
