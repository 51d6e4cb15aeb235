// Stand-in for Sable: the server level's sub-levels and their physics.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

public class ServerSubLevelContainer extends SubLevelContainer {
    private final ServerLevel level;
    private final Map<UUID, ServerSubLevel> subLevels = new LinkedHashMap<>();
    private final SubLevelPhysicsSystem physicsSystem = new SubLevelPhysicsSystem(this);

    ServerSubLevelContainer(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return this.level;
    }

    /** Makes a sub-level with a new random id over the given plot blocks. */
    public ServerSubLevel create(BoundingBox3ic plotBox, Pose3d pose) {
        ServerSubLevel subLevel = new ServerSubLevel(this.level, UUID.randomUUID(), new LevelPlot(plotBox), pose);
        this.subLevels.put(subLevel.getUniqueId(), subLevel);
        return subLevel;
    }

    @Override
    public @Nullable ServerSubLevel getSubLevel(UUID id) {
        return this.subLevels.get(id);
    }

    @Override
    public Collection<ServerSubLevel> getAllSubLevels() {
        return Collections.unmodifiableCollection(this.subLevels.values());
    }

    public SubLevelPhysicsSystem physicsSystem() {
        return this.physicsSystem;
    }

    /** One physics step of {@code timeStep} seconds for every sub-level. */
    public void physicsTick(double timeStep) {
        this.physicsSystem.tick(timeStep);
    }
}
