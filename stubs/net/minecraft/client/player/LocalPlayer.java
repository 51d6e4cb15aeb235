// Stand-in for Minecraft: the client's view of the integrated server's player.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** The local player: id, position, rotation, sneaking and vehicle are the server player's; its level is the client's. */
public class LocalPlayer extends Player {
    /**
     * Position, rotation, sneaking and riding are read and written straight on this server player,
     * unlike Minecraft, where the local player keeps its own copy of that state and exchanges it
     * with the server in packets.
     */
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level);
        this.serverPlayer = serverPlayer;
    }

    /** The server player this one shows. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    @Override
    public UUID getUUID() {
        return serverPlayer.getUUID();
    }

    @Override
    public double getX() {
        return serverPlayer.getX();
    }

    @Override
    public double getY() {
        return serverPlayer.getY();
    }

    @Override
    public double getZ() {
        return serverPlayer.getZ();
    }

    @Override
    public void setPos(double x, double y, double z) {
        serverPlayer.setPos(x, y, z);
    }

    @Override
    public float getYRot() {
        return serverPlayer.getYRot();
    }

    @Override
    public float getXRot() {
        return serverPlayer.getXRot();
    }

    @Override
    public void setYRot(float yRot) {
        serverPlayer.setYRot(yRot);
    }

    @Override
    public void setXRot(float xRot) {
        serverPlayer.setXRot(xRot);
    }

    @Override
    public boolean isShiftKeyDown() {
        return serverPlayer.isShiftKeyDown();
    }

    @Override
    public void setShiftKeyDown(boolean shiftKeyDown) {
        serverPlayer.setShiftKeyDown(shiftKeyDown);
    }

    @Override
    public @Nullable Entity getVehicle() {
        return serverPlayer.getVehicle();
    }

    @Override
    public boolean startRiding(Entity vehicle) {
        return serverPlayer.startRiding(vehicle);
    }

    @Override
    public void stopRiding() {
        serverPlayer.stopRiding();
    }
}
