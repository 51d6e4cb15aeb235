/*
 * Runs the mod in a one-player world and drives it from typed text lines. start() builds the
 * world, loading the mod first if needed, and main or a caller then feeds lines to run(). run()
 * picks an action from the first word, turns any parsing or assembly failure into an "error:"
 * line, and then appends new chat, action-bar and console lines. Per-log counters make each
 * message appear once. stop() shuts the world down and returns the last messages.
 */
package dev.simulated_team.simulated_vr.example;

import com.simibubi.create.content.contraptions.AssemblyException;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.util.SimAssemblyHelper;
import dev.simulated_team.simulated_vr.VrClientControlBeamSettings;
import dev.simulated_team.simulated_vr.VrClientHandleState;
import dev.simulated_team.simulated_vr.index.SimulatedVrBlocks;
import dev.simulated_team.simulated_vr.neoforge.SimulatedVrNeoForge;
import dev.simulated_team.simulated_vr.neoforge.SimulatedVrNeoForgeClient;
import dev.simulated_team.simulated_vr.neoforge.client.compat.VrapiPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.blf02.vrapi.StandInVrDevice;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.joml.Quaterniondc;
import org.joml.Vector3dc;

/**
 * Plays the host's part: loads the mod as NeoForge would, starts a one-player world, and plays it from typed lines.
 */
public final class SimulatedVrExample {
    /** The stand-in VR device handed to the mod's vrapi plugin. */
    public static final StandInVrDevice DEVICE = new StandInVrDevice();

    /**
     * Static, so it persists across instances in the JVM. Later start() calls skip the mod setup
     * and only build a new world.
     */
    private static boolean modLoaded;

    /**
     * One server, level and player per instance; every verb in run acts on these.
     */
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    private int chatSeen;
    private int actionBarSeen;
    private int consoleSeen;

    private SimulatedVrExample() {
        this.server = new MinecraftServer();
        this.level = this.server.overworld();
        this.player = new ServerPlayer(this.server, this.level);
        this.player.setPos(0.5, 64.0, 0.5);
        Minecraft.getInstance().joinWorld(this.player);
        this.server.getPlayerList().placeNewPlayer(this.player);
    }

    /** Loads the mod once per JVM, then starts a new world with the player at (0.5, 64, 0.5) looking south. */
    public static SimulatedVrExample start() {
        if (!modLoaded) {
            // Both entry points register their listeners on this bus while they are constructed,
            // so the renderer event is posted only after both exist.
            final IEventBus modBus = BusBuilder.builder().build();
            new SimulatedVrNeoForge(modBus);
            new SimulatedVrNeoForgeClient(modBus);
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
            // Hands DEVICE to the mod, so the "vr" and "hand" verbs, which change DEVICE, reach
            // the mod.
            new VrapiPlugin().getVRAPI(DEVICE);
            modLoaded = true;
        }
        return new SimulatedVrExample();
    }

    public static void main(final String[] args) throws IOException {
        final SimulatedVrExample game = start();
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // Stops at end of input or at a line that is "quit" once trimmed; in both cases stop()
        // still runs.
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            game.run(line).forEach(System.out::println);
        }
        game.stop().forEach(System.out::println);
    }

    /** Runs one typed line and returns what it printed: its own output, then the chat, action-bar and console lines. */
    public List<String> run(final String line) {
        final List<String> out = new ArrayList<>();
        // Splitting the trimmed line on runs of whitespace gives a single empty word for a blank
        // line, which the next check catches.
        final String[] w = line.trim().split("\\s+");
        try {
            if (w[0].isEmpty()) {
                // Returns before collectMessages, so pending messages wait for the next non-blank
                // line.
                return out;
            } else if (w[0].startsWith("/")) {
                this.server.getCommands().performPrefixedCommand(this.player.createCommandSourceStack(), line.trim());
            } else if (w[0].equals("console")) {
                // Strips the word "console" and runs the rest as the server, so "console /say hi"
                // runs "/say hi".
                this.server.getCommands().performPrefixedCommand(this.server.createCommandSourceStack(),
                        line.trim().substring("console".length()).trim());
            } else if (w[0].equals("vr")) {
                // Any word other than "on" turns the headset off. A missing word throws an index
                // error, which is reported as "error:".
                DEVICE.setHeadsetOn(w[1].equals("on"));
            } else if (w[0].equals("hand")) {
                // The form is "hand <index> x y z [a b c]". The three rotations are used only when
                // all are given, otherwise all are 0. For example, "hand 1 0 65 0" puts controller
                // 1 at (0, 65, 0) with no rotation.
                final float[] rot = w.length >= 8
                        ? new float[]{Float.parseFloat(w[5]), Float.parseFloat(w[6]), Float.parseFloat(w[7])}
                        : new float[3];
                DEVICE.setController(Integer.parseInt(w[1]), vec(w, 2), rot[0], rot[1], rot[2]);
            } else if (w[0].equals("sneak")) {
                this.player.setShiftKeyDown(w[1].equals("on"));
            } else if (w[0].equals("give")) {
                this.give(w, out);
            } else if (w[0].equals("use")) {
                final BlockPos pos = pos(w);
                // Simulates a click on the top face at the block's centre with whatever is in the
                // main hand.
                this.level.getBlockState(pos).useItemOn(this.player.getItemInHand(InteractionHand.MAIN_HAND), this.level,
                        this.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
            } else if (w[0].equals("place")) {
                final ItemStack held = this.player.getItemInHand(InteractionHand.MAIN_HAND);
                // A held item that is not a BlockItem gives "Nothing placed" without calling
                // place.
                final boolean placed = held.getItem() instanceof BlockItem item && item.place(this.level, pos(w), held);
                out.add(placed ? "Placed at " + text(pos(w)) : "Nothing placed");
            } else if (w[0].equals("break")) {
                out.add(this.level.removeBlock(pos(w), false) ? "Broke " + text(pos(w)) : "Nothing to break");
            } else if (w[0].equals("assemble")) {
                // The block is both the start and the anchor of the assembly. A null result means
                // nothing was assembled.
                final SimAssemblyHelper.AssemblyResult result =
                        SimAssemblyHelper.assembleFromSingleBlock(this.level, pos(w), pos(w), true, false);
                out.add(result == null ? "Nothing assembled" : "Assembled sub-level " + result.subLevel().getUniqueId());
            } else if (w[0].equals("sit")) {
                if (w[1].equals("off")) {
                    this.player.stopRiding();
                } else {
                    // A fresh entity acts as the seat at the block's centre. "sit 3 64 -2" puts it
                    // at (3.5, 64.5, -1.5).
                    final Entity seat = new Entity(this.level);
                    final BlockPos pos = pos(w);
                    seat.setPos(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
                    this.player.startRiding(seat);
                }
            } else if (w[0].equals("tick")) {
                // With no count, one tick runs.
                this.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            } else if (w[0].equals("status")) {
                this.status(out);
            } else {
                out.add("Unknown verb: " + w[0]);
            }
        } catch (final AssemblyException | RuntimeException e) {
            out.add("error: " + e.getMessage());
        }
        this.collectMessages(out);
        return out;
    }

    /** Runs n game ticks: the server with its physics, then the client tick and a frame. */
    public void tick(final int n) {
        // Each tick runs in order: the server first, then the client tick, then a
        // full-partial-tick frame.
        final Minecraft mc = Minecraft.getInstance();
        for (int i = 0; i < n; i++) {
            this.server.tick();
            mc.tick();
            mc.renderFrame(1.0F);
        }
    }

    /** Stops the server (logging the player out) and leaves the client world. */
    public List<String> stop() {
        // The server stops before the client leaves, and messages are collected last, so lines
        // logged on logout are included.
        this.server.stop();
        Minecraft.getInstance().leaveWorld();
        final List<String> out = new ArrayList<>();
        this.collectMessages(out);
        out.add("Server stopped");
        return out;
    }

    private void give(final String[] w, final List<String> out) {
        // Only these two names are accepted. Any other name throws and is reported by run.
        final Item item = switch (w[1]) {
            case "vr_motion_block" -> SimulatedVrBlocks.VR_MOTION.asItem();
            case "vr_control_block" -> SimulatedVrBlocks.VR_CONTROL.asItem();
            default -> throw new IllegalArgumentException("Unknown item: " + w[1]);
        };
        // The optional third word is the count, 1 by default.
        final ItemStack stack = new ItemStack(item, w.length > 2 ? Integer.parseInt(w[2]) : 1);
        // An empty main hand takes the stack directly, so "use" and "place" can act on it at once;
        // otherwise the stack goes to the inventory.
        if (this.player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()) {
            this.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        } else {
            this.player.getInventory().add(stack);
        }
        out.add("Gave " + stack.getCount() + " " + w[1]);
    }

    private void status(final List<String> out) {
        final Minecraft mc = Minecraft.getInstance();
        // Prints the logical pose of every sub-level in the level.
        for (final SubLevel sub : SubLevelContainer.getContainer(this.level).getAllSubLevels()) {
            final Vector3dc p = sub.logicalPose().position();
            final Quaterniondc q = sub.logicalPose().orientation();
            out.add(String.format(Locale.ROOT, "sub-level %s at (%.2f, %.2f, %.2f) orientation (%.3f, %.3f, %.3f, %.3f)",
                    sub.getUniqueId(), p.x(), p.y(), p.z(), q.x(), q.y(), q.z(), q.w()));
        }
        // Checks hands 0 and 1 separately.
        for (int hand = 0; hand < 2; hand++) {
            if (VrClientHandleState.isHandleBound(hand)) {
                out.add("hand " + hand + " bound to the handle at " + text(VrClientHandleState.boundControlPos(hand)));
            }
        }
        // Printed only when the no-argument check reports no hand bound.
        if (!VrClientHandleState.isHandleBound()) {
            out.add("no bound hand");
        }
        final ItemStack held = this.player.getItemInHand(InteractionHand.MAIN_HAND);
        // "(glint)" appears only when the override component is TRUE; a missing or false component
        // omits it.
        out.add("main hand: " + (held.isEmpty() ? "empty" : held.getCount() + " " + itemName(held.getItem())
                + (Boolean.TRUE.equals(held.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE)) ? " (glint)" : "")));
        out.add("camera: " + mc.options.getCameraType());
        out.add("beam distance: " + VrClientControlBeamSettings.getBeamDistance());
        // Each line segment has two vertices, so 6 line vertices are reported as 3 segments.
        out.add("last frame: " + mc.getBlockRenderer().drawn.size() + " micro cubes, "
                + mc.renderBuffers().bufferSource().lineVertices.size() / 2 + " line segments, "
                + mc.level.particles.size() + " particles");
    }

    private void collectMessages(final List<String> out) {
        for (; this.chatSeen < this.player.chat.size(); this.chatSeen++) {
            out.add("[chat] " + this.player.chat.get(this.chatSeen));
        }
        for (; this.actionBarSeen < this.player.actionBar.size(); this.actionBarSeen++) {
            out.add("[action bar] " + this.player.actionBar.get(this.actionBarSeen));
        }
        for (; this.consoleSeen < this.server.console.size(); this.consoleSeen++) {
            out.add("[console] " + this.server.console.get(this.consoleSeen));
        }
    }

    /**
     * Any item other than the two mod blocks is named just "item".
     */
    private static String itemName(final Item item) {
        return item == SimulatedVrBlocks.VR_MOTION.asItem() ? "vr_motion_block"
                : item == SimulatedVrBlocks.VR_CONTROL.asItem() ? "vr_control_block" : "item";
    }

    private static String text(final BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    /**
     * Parses the three words starting at index from as x, y and z.
     */
    private static Vec3 vec(final String[] w, final int from) {
        return new Vec3(Double.parseDouble(w[from]), Double.parseDouble(w[from + 1]), Double.parseDouble(w[from + 2]));
    }

    /**
     * Uses words 1 to 3 and floors them to a block, so "0.5 64 -0.2" gives 0 64 -1.
     */
    private static BlockPos pos(final String[] w) {
        return BlockPos.containing(vec(w, 1));
    }
}
