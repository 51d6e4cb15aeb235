// Stand-in for Minecraft: the integrated server (overworld, players, commands).
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import org.jetbrains.annotations.Nullable;

/** A server with the overworld; registers its commands through {@link RegisterCommandsEvent} when made. */
public class MinecraftServer {
    /** Console output: what commands run from the console report. */
    public final List<String> console = new ArrayList<>();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();

    public MinecraftServer() {
        // Only the overworld is made, so getLevel gives null for the nether and the end, unlike
        // Minecraft.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public @Nullable ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console's source: no entity, permission level 4, in the overworld. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(overworld(), null, 4);
    }

    /** One server tick: each level (block entities, then physics), then each player. */
    public void tick() {
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) {
            player.tick();
        }
    }

    /** Logs every player out, then announces that the server stopped. */
    public void stop() {
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) {
            playerList.remove(player);
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }
}
