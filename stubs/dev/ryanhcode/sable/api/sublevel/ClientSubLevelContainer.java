// Stand-in for Sable: the client level's sub-levels, mirrors of the integrated server's.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;

import org.jetbrains.annotations.Nullable;

public class ClientSubLevelContainer extends SubLevelContainer {
    private final ClientLevel level;
    private final Map<UUID, ClientSubLevel> mirrors = new HashMap<>();

    ClientSubLevelContainer(ClientLevel level) {
        this.level = level;
    }

    private ServerSubLevelContainer server() {
        return SubLevelContainer.getContainer(this.level.integratedServerLevel());
    }

    @Override
    public @Nullable ClientSubLevel getSubLevel(UUID id) {
        ServerSubLevel source = this.server().getSubLevel(id);
        if (source == null) {
            this.mirrors.remove(id);
            return null;
        }
        return this.mirror(source);
    }

    @Override
    public List<ClientSubLevel> getAllSubLevels() {
        List<ClientSubLevel> all = new ArrayList<>();
        for (ServerSubLevel source : this.server().getAllSubLevels()) {
            all.add(this.mirror(source));
        }
        return all;
    }

    private ClientSubLevel mirror(ServerSubLevel source) {
        return this.mirrors.computeIfAbsent(source.getUniqueId(), id -> new ClientSubLevel(this.level, source));
    }
}
