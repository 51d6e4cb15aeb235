/*
 * Registers an operator-only /svr command tree and implements each branch as a static handler that
 * returns 1 on success, or 0 after sending a failure message. Player-bound actions (demo spawning,
 * unbinding, pairing, camera modes) require the source entity to be a ServerPlayer and push the
 * resulting state to that player's client as a packet. Tuning branches read or write values in
 * VrMotionDemo keyed by the dimension of the command source's level. Beam distance is also
 * rebroadcast to every player in that level. Argument ranges come from VrTuning, so Brigadier
 * rejects out-of-range numbers before any handler runs.
 */
package dev.simulated_team.simulated_vr.neoforge;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import dev.simulated_team.simulated_vr.SimulatedVr;
import dev.simulated_team.simulated_vr.VrClientCameraSettings;
import dev.simulated_team.simulated_vr.VrControlServerState;
import dev.simulated_team.simulated_vr.VrControllerPairing;
import dev.simulated_team.simulated_vr.VrMotionDemo;
import dev.simulated_team.simulated_vr.VrMotionSpawnHelper;
import dev.simulated_team.simulated_vr.VrTuning;
import dev.simulated_team.simulated_vr.network.packets.VrCameraModePacket;
import dev.simulated_team.simulated_vr.network.packets.VrControlBeamConfigPacket;
import dev.simulated_team.simulated_vr.network.packets.VrControlBoundStatePacket;
import dev.simulated_team.simulated_vr.network.packets.VrPairingStatePacket;

import foundry.veil.api.network.VeilPacketManager;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Commands for the VR motion demo, control tuning and camera modes.
 */
public final class SimulatedVrCommands {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private SimulatedVrCommands() {
    }

    /**
     * Listener for RegisterCommandsEvent; the permission check on the root literal gates every
     * subcommand at level 2. Each tuning literal takes an optional argument: without it the query
     * handler runs, and with it the setter runs. control_scale and control_ratio are aliases wired
     * to the same two handlers. Each camera literal passes a fixed mode plus the chat line shown
     * after the packet is sent.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("svr")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("spawn_motion_demo")
                        .executes(c -> spawnDemo(c.getSource())))
                .then(Commands.literal("unbind_vr_handle")
                        .executes(c -> unbindVrHandle(c.getSource())))
                .then(Commands.literal("pair")
                        .executes(c -> togglePairing(c.getSource())))
                .then(Commands.literal("control_radius")
                        .executes(c -> queryControlRadius(c.getSource()))
                        .then(Commands.argument("blocks", DoubleArgumentType.doubleArg(
                                        VrTuning.MIN_MAX_BIND_LINE_LENGTH, VrTuning.MAX_MAX_BIND_LINE_LENGTH))
                                .executes(c -> setControlRadius(c.getSource(), DoubleArgumentType.getDouble(c, "blocks")))))
                .then(Commands.literal("control_scale")
                        .executes(c -> queryControlScale(c.getSource()))
                        .then(Commands.argument("value", DoubleArgumentType.doubleArg(
                                        VrTuning.MIN_CONTROL_POSITION_SCALE, VrTuning.MAX_CONTROL_POSITION_SCALE))
                                .executes(c -> setControlScale(c.getSource(), DoubleArgumentType.getDouble(c, "value")))))
                .then(Commands.literal("control_ratio")
                        .executes(c -> queryControlScale(c.getSource()))
                        .then(Commands.argument("value", DoubleArgumentType.doubleArg(
                                        VrTuning.MIN_CONTROL_POSITION_SCALE, VrTuning.MAX_CONTROL_POSITION_SCALE))
                                .executes(c -> setControlScale(c.getSource(), DoubleArgumentType.getDouble(c, "value")))))
                .then(Commands.literal("strength")
                        .executes(c -> queryStrength(c.getSource()))
                        .then(Commands.argument("value", IntegerArgumentType.integer(
                                        VrTuning.MIN_CONTROL_STRENGTH, VrTuning.MAX_CONTROL_STRENGTH))
                                .executes(c -> setStrength(c.getSource(), IntegerArgumentType.getInteger(c, "value")))))
                .then(Commands.literal("beam_distance")
                        .executes(c -> queryBeamDistance(c.getSource()))
                        .then(Commands.argument("blocks", DoubleArgumentType.doubleArg(
                                        VrTuning.MIN_CONTROL_BEAM_DISTANCE, VrTuning.MAX_CONTROL_BEAM_DISTANCE))
                                .executes(c -> setBeamDistance(c.getSource(), DoubleArgumentType.getDouble(c, "blocks")))))
                .then(Commands.literal("camera")
                        .executes(c -> queryCamera(c.getSource()))
                        .then(Commands.literal("contraption")
                                .executes(c -> setCameraMode(c.getSource(), VrClientCameraSettings.Mode.CONTRAPTION_UNLOCKED,
                                        "Enabled VR contraption camera. Sit on a Simulated/Sable contraption seat to use it.")))
                        .then(Commands.literal("contraption_locked")
                                .executes(c -> setCameraMode(c.getSource(), VrClientCameraSettings.Mode.CONTRAPTION_LOCKED,
                                        "Enabled locked VR contraption camera. Sit on a Simulated/Sable contraption seat to use it.")))
                        .then(Commands.literal("third_person")
                                .executes(c -> setCameraMode(c.getSource(), VrClientCameraSettings.Mode.VANILLA_THIRD_PERSON,
                                        "Enabled vanilla third-person camera.")))
                        .then(Commands.literal("desktop_hands")
                                .executes(c -> setCameraMode(c.getSource(), VrClientCameraSettings.Mode.DESKTOP_HANDS,
                                        "Enabled desktop-hands camera. Vivecraft/SteamVR must still be active for controller tracking.")))
                        .then(Commands.literal("toggle")
                                .executes(c -> setCameraMode(c.getSource(), VrClientCameraSettings.Mode.TOGGLE_CONTRAPTION,
                                        "Toggled VR contraption camera.")))
                        .then(Commands.literal("normal")
                                .executes(c -> setCameraMode(c.getSource(), VrClientCameraSettings.Mode.NORMAL,
                                        "Restored normal camera."))))
        );
    }

    private static int spawnDemo(CommandSourceStack source) {
        // The pattern-matching instanceof both rejects non-player sources such as the console or
        // command blocks and binds the player for the rest of the method.
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("Player only"));
            return 0;
        }
        ServerLevel level = player.serverLevel();
        Vec3 look = player.getLookAngle();
        // The target is the block containing the point four blocks along the look vector from the
        // player's feet position. For example, feet at (0.5, 64, 0.5) looking along (0.6, -0.8, 0)
        // gives (2.9, 60.8, 0.5), which floors to block (2, 60, 0).
        BlockPos target = BlockPos.containing(player.getX() + look.x * 4.0, player.getY() + look.y * 4.0, player.getZ() + look.z * 4.0);
        // A null result means the demo was assembled; any other string is the failure text shown
        // to the caller.
        String err = VrMotionSpawnHelper.spawnDemoAssembled(level, target, player);
        if (err != null) {
            source.sendFailure(Component.literal(err));
            return 0;
        }
        // Passing true lets the feedback also be broadcast to other operators; the query handlers
        // below pass false so only the caller sees it.
        source.sendSuccess(() -> Component.literal("VR motion demo assembled. Tune with /svr control_radius, control_ratio, strength."), true);
        // Pushes the current beam distance to all players in this level so their clients hold it
        // for the newly assembled demo.
        syncBeamDistance(level);
        SimulatedVr.LOGGER.info("spawn_motion_demo at {}", target);
        return 1;
    }

    private static int unbindVrHandle(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("Player only"));
            return 0;
        }
        // Checked first so unbinding an unbound player reports a failure instead of sending a
        // redundant unbound packet.
        if (!VrControlServerState.isBound(player)) {
            source.sendFailure(Component.literal("You are not bound to the VR control cube"));
            return 0;
        }
        VrControlServerState.unbind(player);
        // Tells the client it is no longer bound, so its local state matches the server after the
        // unbind.
        VeilPacketManager.player(player).sendPacket(VrControlBoundStatePacket.unbound());
        source.sendSuccess(() -> Component.literal("VR control cube unbound"), true);
        return 1;
    }

    private static int togglePairing(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("Player only"));
            return 0;
        }
        // toggle returns the new pairing state, which is both sent to the client and used to
        // choose the message.
        boolean paired = VrControllerPairing.toggle(player);
        VeilPacketManager.player(player).sendPacket(new VrPairingStatePacket(paired));
        source.sendSuccess(() -> Component.literal(paired ? "VR controller pairing enabled" : "VR controller pairing disabled"), true);
        return 1;
    }

    private static int queryControlRadius(CommandSourceStack source) {
        // Uses the source's level rather than a player's, so the command also works from the
        // console. Each dimension keeps its own tuning values.
        var lev = source.getLevel();
        if (lev == null) {
            source.sendFailure(Component.literal("No level context for this command"));
            return 0;
        }
        double b = VrMotionDemo.getMaxBindLineLength(lev.dimension());
        source.sendSuccess(() -> Component.literal("Control cube radius: " + b + " blocks. This is travel from origin before unbinding; /svr control_radius <0.05-512.0>"), false);
        return 1;
    }

    private static int setControlRadius(CommandSourceStack source, double blocks) {
        var lev = source.getLevel();
        if (lev == null) {
            source.sendFailure(Component.literal("No level context for this command"));
            return 0;
        }
        // Written only for the source's dimension; other dimensions keep their own radius.
        VrMotionDemo.setMaxBindLineLength(lev.dimension(), blocks);
        source.sendSuccess(() -> Component.literal("Set control cube travel radius to " + blocks + " blocks"), true);
        return 1;
    }

    private static int queryControlScale(CommandSourceStack source) {
        var lev = source.getLevel();
        if (lev == null) {
            source.sendFailure(Component.literal("No level context for this command"));
            return 0;
        }
        double s = VrMotionDemo.getControlPositionScale(lev.dimension());
        source.sendSuccess(() -> Component.literal("Control ratio: " + s + ". Motion target offset = control cube offset * this value; /svr control_ratio <0.1-512.0>"), false);
        return 1;
    }

    private static int setControlScale(CommandSourceStack source, double value) {
        var lev = source.getLevel();
        if (lev == null) {
            source.sendFailure(Component.literal("No level context for this command"));
            return 0;
        }
        VrMotionDemo.setControlPositionScale(lev.dimension(), value);
        source.sendSuccess(() -> Component.literal("Set control ratio to " + value), true);
        return 1;
    }

    private static int queryStrength(CommandSourceStack source) {
        var lev = source.getLevel();
        if (lev == null) {
            source.sendFailure(Component.literal("No level context for this command"));
            return 0;
        }
        int strength = VrMotionDemo.getControlStrength(lev.dimension());
        // Supported mass is derived by VrMotionDemo for the same dimension and is only formatted
        // here.
        double supportedMass = VrMotionDemo.getControlSupportedMass(lev.dimension());
        source.sendSuccess(() -> Component.literal("Control strength: " + strength + " (0-100). Supports about " + formatMass(supportedMass)
                + " block-mass; 0 is self-only, 100 is near-invincible. /svr strength <0-100>"), false);
        return 1;
    }

    private static int setStrength(CommandSourceStack source, int value) {
        var lev = source.getLevel();
        if (lev == null) {
            source.sendFailure(Component.literal("No level context for this command"));
            return 0;
        }
        VrMotionDemo.setControlStrength(lev.dimension(), value);
        // Read back after the write so the message reflects the mass for the new strength.
        double supportedMass = VrMotionDemo.getControlSupportedMass(lev.dimension());
        source.sendSuccess(() -> Component.literal("Set control strength to " + value + " (supports about " + formatMass(supportedMass) + " block-mass)"), true);
        return 1;
    }

    private static int queryBeamDistance(CommandSourceStack source) {
        var lev = source.getLevel();
        if (lev == null) {
            source.sendFailure(Component.literal("No level context for this command"));
            return 0;
        }
        double distance = VrMotionDemo.getControlBeamDistance(lev.dimension());
        source.sendSuccess(() -> Component.literal("Control beam distance: " + distance + " blocks. The nearest unbound mini cube shows a decorative beam when an unbound VR hand is within this range; /svr beam_distance <0.0-64.0>"), false);
        // Even a query resends the stored distance to every player in the level, resynchronising
        // clients as a side effect.
        syncBeamDistance(lev);
        return 1;
    }

    private static int setBeamDistance(CommandSourceStack source, double blocks) {
        var lev = source.getLevel();
        if (lev == null) {
            source.sendFailure(Component.literal("No level context for this command"));
            return 0;
        }
        VrMotionDemo.setControlBeamDistance(lev.dimension(), blocks);
        // Broadcast before replying, so clients are sent the value before the feedback appears.
        syncBeamDistance(lev);
        // The message reads the stored distance back from VrMotionDemo instead of echoing the
        // argument, so it shows whatever value was actually kept.
        source.sendSuccess(() -> Component.literal("Set control beam distance to " + VrMotionDemo.getControlBeamDistance(lev.dimension()) + " blocks"), true);
        return 1;
    }

    private static int queryCamera(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("VR camera commands: /svr camera contraption, contraption_locked, third_person, desktop_hands, toggle, normal"), false);
        return 1;
    }

    /**
     * The mode is only forwarded to the issuing player's client in a VrCameraModePacket; the
     * server stores no record of it. Non-player sources get a failure and nothing is sent.
     */
    private static int setCameraMode(CommandSourceStack source, VrClientCameraSettings.Mode mode, String message) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("Player only"));
            return 0;
        }
        VeilPacketManager.player(player).sendPacket(new VrCameraModePacket(mode));
        source.sendSuccess(() -> Component.literal(message), true);
        return 1;
    }

    /**
     * Sends only to players in this level, and an empty level sends nothing; players in other
     * dimensions keep the distance they last received, matching the per-dimension storage.
     */
    private static void syncBeamDistance(ServerLevel level) {
        double distance = VrMotionDemo.getControlBeamDistance(level.dimension());
        for (ServerPlayer player : level.players()) {
            VeilPacketManager.player(player).sendPacket(new VrControlBeamConfigPacket(distance));
        }
    }

    /**
     * Chooses precision by magnitude so chat shows about three significant digits: 250.4 gives
     * "250", 42.37 gives "42.4", and 3.14159 gives "3.14". Locale.ROOT keeps a dot as the decimal
     * separator whatever the server's default locale is. Rounding happens after the branch is
     * chosen, so 99.96 takes the one-decimal path and prints "100.0".
     */
    private static String formatMass(double value) {
        if (value >= 100.0) {
            return String.format(Locale.ROOT, "%.0f", value);
        }
        if (value >= 10.0) {
            return String.format(Locale.ROOT, "%.1f", value);
        }
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
