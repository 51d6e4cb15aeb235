// Stand-in for Minecraft: the server's player, keeping the chat and action-bar lines it receives.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

/** A logged-in player on the server. */
public class ServerPlayer extends Player {
    /** Chat lines received. */
    public final List<String> chat = new ArrayList<>();
    /** Action-bar (overlay) lines received. */
    public final List<String> actionBar = new ArrayList<>();
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The player's command source, with permission level 2. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(serverLevel(), this, 2);
    }

    public void sendSystemMessage(Component message) {
        chat.add(message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        (overlay ? actionBar : chat).add(message.getString());
    }
}
