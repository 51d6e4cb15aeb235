// Stand-in for Minecraft: who runs a command (a player or the console), where, and with which permission.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

/** The source of a command; its feedback goes to the player's chat, or to the server console without an entity. */
public class CommandSourceStack {
    private final ServerLevel level;
    private final @Nullable Entity entity;
    private final int permissionLevel;

    public CommandSourceStack(ServerLevel level, @Nullable Entity entity, int permissionLevel) {
        this.level = level;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public @Nullable Entity getEntity() {
        return entity;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        send(message.get());
    }

    public void sendFailure(Component message) {
        send(message);
    }

    private void send(Component message) {
        if (entity instanceof ServerPlayer player) {
            player.sendSystemMessage(message);
        } else if (entity == null) {
            level.getServer().console.add(message.getString());
        }
    }
}
