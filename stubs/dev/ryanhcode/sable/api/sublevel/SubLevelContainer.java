// Stand-in for Sable: the sub-levels of one level, one container per level.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public abstract class SubLevelContainer {
    /** One container per level object. */
    private static final Map<Level, SubLevelContainer> CONTAINERS = Collections.synchronizedMap(new IdentityHashMap<>());

    /** The level's container, created on first use. */
    public static SubLevelContainer getContainer(Level level) {
        if (level instanceof ServerLevel serverLevel) {
            return getContainer(serverLevel);
        }
        if (level instanceof ClientLevel clientLevel) {
            return CONTAINERS.computeIfAbsent(clientLevel, l -> new ClientSubLevelContainer(clientLevel));
        }
        throw new IllegalArgumentException("No sub-level container for level " + level);
    }

    /** The server level's container, created on first use. */
    public static ServerSubLevelContainer getContainer(ServerLevel level) {
        return (ServerSubLevelContainer) CONTAINERS.computeIfAbsent(level, l -> new ServerSubLevelContainer(level));
    }

    public abstract @Nullable SubLevel getSubLevel(UUID id);

    public abstract Collection<? extends SubLevel> getAllSubLevels();
}
