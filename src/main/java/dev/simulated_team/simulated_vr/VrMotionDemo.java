/*
 * Holds per-dimension server settings for VR control: the demo sublevel id, the control block
 * position, and tuning values for motion scale, control strength, bind line length, position scale
 * and beam distance. Setters clamp to VrTuning ranges, and getters fall back to a default when
 * unset. Control strength drives supported mass, effective mass, rotation intensity, linear force
 * and impulse limits, all worked out through VrControlStrengthMath. clear and clearRuntimeBindings
 * also reset VrControlSessions and, for clearRuntimeBindings, VrControlServerState.
 */
package dev.simulated_team.simulated_vr;

import dev.simulated_team.simulated_vr.util.VrControlStrengthMath;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side runtime state for VR demo control.
 */
public final class VrMotionDemo {
    private VrMotionDemo() {}

    /**
     * Every map is keyed by dimension. clear and clearRuntimeBindings only empty the demo sublevel
     * and position maps, so tuning values survive them.
     */
    private static final Map<ResourceKey<Level>, UUID> DEMO_SUBLEVEL = new ConcurrentHashMap<>();
    private static final Map<ResourceKey<Level>, BlockPos> DEMO_CONTROL_WORLD_POS = new ConcurrentHashMap<>();
    private static final Map<ResourceKey<Level>, Integer> MOTION_SCALE = new ConcurrentHashMap<>();
    private static final Map<ResourceKey<Level>, Integer> CONTROL_STRENGTH = new ConcurrentHashMap<>();
    private static final Map<ResourceKey<Level>, Double> MAX_BIND_LINE_LENGTH = new ConcurrentHashMap<>();
    private static final Map<ResourceKey<Level>, Double> CONTROL_POSITION_SCALE = new ConcurrentHashMap<>();
    private static final Map<ResourceKey<Level>, Double> CONTROL_BEAM_DISTANCE = new ConcurrentHashMap<>();

    public static void setDemoSublevel(ServerLevel level, UUID subLevelId) {
        DEMO_SUBLEVEL.put(level.dimension(), subLevelId);
    }

    public static void setControlBlockWorldPos(ServerLevel level, BlockPos worldPos) {
        DEMO_CONTROL_WORLD_POS.put(level.dimension(), worldPos);
    }

    public static void clear(ResourceKey<Level> dimension) {
        DEMO_SUBLEVEL.remove(dimension);
        DEMO_CONTROL_WORLD_POS.remove(dimension);
        // Drops this dimension's sessions along with the demo anchors.
        VrControlSessions.clear(dimension);
        // Each player whose bound control key is in this dimension has
        // VrHandleHandOrientationState cleared; players bound elsewhere keep theirs.
        for (UUID player : VrControlServerState.copyBoundPlayerIds()) {
            VrControlSessions.Key key = VrControlServerState.getBoundControlKey(player);
            if (key != null && key.dimension().equals(dimension)) {
                VrHandleHandOrientationState.clearPlayer(player);
            }
        }
    }

    /** Drops every dimension's demo session/anchor state. */
    public static void clearRuntimeBindings() {
        // Unlike clear, this covers all dimensions and also calls VrControlServerState.clearAll.
        DEMO_SUBLEVEL.clear();
        DEMO_CONTROL_WORLD_POS.clear();
        VrControlSessions.clearAll();
        VrControlServerState.clearAll();
    }

    public static UUID getDemoSublevelId(ResourceKey<Level> dimension) {
        // Gives null when no demo sublevel was set for the dimension.
        return DEMO_SUBLEVEL.get(dimension);
    }

    public static @Nullable BlockPos getControlBlockWorldPos(ResourceKey<Level> dimension) {
        return DEMO_CONTROL_WORLD_POS.get(dimension);
    }

    public static int getMotionScale(ResourceKey<Level> dimension) {
        // Defaults to 1 when unset, not to a VrTuning constant.
        return MOTION_SCALE.getOrDefault(dimension, 1);
    }

    public static void setMotionScale(ResourceKey<Level> dimension, int scale) {
        MOTION_SCALE.put(dimension, Mth.clamp(scale, VrTuning.MIN_MOTION_SCALE, VrTuning.MAX_MOTION_SCALE));
    }

    public static int getControlStrength(ResourceKey<Level> dimension) {
        return CONTROL_STRENGTH.getOrDefault(dimension, VrTuning.DEFAULT_CONTROL_STRENGTH);
    }

    public static void setControlStrength(ResourceKey<Level> dimension, int strength) {
        CONTROL_STRENGTH.put(dimension, Mth.clamp(strength, VrTuning.MIN_CONTROL_STRENGTH, VrTuning.MAX_CONTROL_STRENGTH));
    }

    public static double supportedMassForStrength(int strength) {
        // Passes the VrTuning strength and supported-mass bounds so the mapping uses the same
        // ranges the setters clamp to.
        return VrControlStrengthMath.supportedMassForStrength(strength, VrTuning.MIN_CONTROL_STRENGTH,
                VrTuning.MAX_CONTROL_STRENGTH, VrTuning.MIN_CONTROL_SUPPORTED_MASS, VrTuning.MAX_CONTROL_SUPPORTED_MASS);
    }

    public static int strengthForSupportedMass(double mass) {
        return VrControlStrengthMath.strengthForSupportedMass(mass, VrTuning.MIN_CONTROL_STRENGTH,
                VrTuning.MAX_CONTROL_STRENGTH, VrTuning.MIN_CONTROL_SUPPORTED_MASS, VrTuning.MAX_CONTROL_SUPPORTED_MASS);
    }

    public static double getControlSupportedMass(ResourceKey<Level> dimension) {
        return supportedMassForStrength(getControlStrength(dimension));
    }

    public static double getControlEffectiveMass(ResourceKey<Level> dimension, double actualMass) {
        // Combines the actual mass with the dimension's supported mass, with the minimum supported
        // mass as an extra bound.
        return VrControlStrengthMath.effectiveMass(actualMass, getControlSupportedMass(dimension),
                VrTuning.MIN_CONTROL_SUPPORTED_MASS);
    }

    /**
     * Rotation intensity depends only on strength, not on mass.
     */
    public static double rotationIntensityForStrength(int strength) {
        return VrControlStrengthMath.rotationIntensityForStrength(strength, VrTuning.MIN_CONTROL_STRENGTH,
                VrTuning.DEFAULT_CONTROL_STRENGTH, VrTuning.MAX_CONTROL_STRENGTH);
    }

    public static double getControlRotationIntensity(ResourceKey<Level> dimension) {
        return rotationIntensityForStrength(getControlStrength(dimension));
    }

    public static int getRotationScale(ResourceKey<Level> dimension) {
        // Rotation scale is an alias of control strength: reading or setting it reads or changes
        // the strength.
        return getControlStrength(dimension);
    }

    public static void setRotationScale(ResourceKey<Level> dimension, int scale) {
        setControlStrength(dimension, scale);
    }

    public static double getMaxBindLineLength(ResourceKey<Level> dimension) {
        return MAX_BIND_LINE_LENGTH.getOrDefault(dimension, VrTuning.DEFAULT_MAX_BIND_LINE_LENGTH);
    }

    public static void setMaxBindLineLength(ResourceKey<Level> dimension, double blocks) {
        MAX_BIND_LINE_LENGTH.put(dimension,
                Mth.clamp(blocks, VrTuning.MIN_MAX_BIND_LINE_LENGTH, VrTuning.MAX_MAX_BIND_LINE_LENGTH));
    }

    public static double getControlPositionScale(ResourceKey<Level> dimension) {
        return CONTROL_POSITION_SCALE.getOrDefault(dimension, VrTuning.DEFAULT_CONTROL_POSITION_SCALE);
    }

    public static void setControlPositionScale(ResourceKey<Level> dimension, double scale) {
        CONTROL_POSITION_SCALE.put(dimension,
                Mth.clamp(scale, VrTuning.MIN_CONTROL_POSITION_SCALE, VrTuning.MAX_CONTROL_POSITION_SCALE));
    }

    public static double getControlBeamDistance(ResourceKey<Level> dimension) {
        return CONTROL_BEAM_DISTANCE.getOrDefault(dimension, VrTuning.DEFAULT_CONTROL_BEAM_DISTANCE);
    }

    public static void setControlBeamDistance(ResourceKey<Level> dimension, double blocks) {
        CONTROL_BEAM_DISTANCE.put(dimension,
                Mth.clamp(blocks, VrTuning.MIN_CONTROL_BEAM_DISTANCE, VrTuning.MAX_CONTROL_BEAM_DISTANCE));
    }

    /**
     * Linear strength follows the currently selected strength.
     */
    public static double getControlForce(ResourceKey<Level> dimension) {
        // Force = DEFAULT_CONTROL_FORCE × supported mass for the dimension's strength.
        return VrTuning.DEFAULT_CONTROL_FORCE * getControlSupportedMass(dimension);
    }

    public static double getControlForceForMass(ResourceKey<Level> dimension, double actualMass) {
        return VrTuning.DEFAULT_CONTROL_FORCE * getControlEffectiveMass(dimension, actualMass);
    }

    public static double getControlMaxLinearImpulseForMass(ResourceKey<Level> dimension, double actualMass) {
        // Scales the impulse limit by effective mass, so it follows the actual body mass as well
        // as strength.
        return VrTuning.CONTROL_MAX_LINEAR_IMPULSE * getControlEffectiveMass(dimension, actualMass);
    }

    public static double getControlMaxAngularImpulse(ResourceKey<Level> dimension) {
        double supportedMass = getControlSupportedMass(dimension);
        // With supported mass 3 the limit is 9 × HANDLE_BIND_MAX_ANGULAR_IMPULSE. Below mass 1 the
        // square would shrink it, so it is held at 1×.
        return VrTuning.HANDLE_BIND_MAX_ANGULAR_IMPULSE * Math.max(1.0, supportedMass * supportedMass);
    }

    /** Maps a force value onto the strength curve via its supported mass. */
    public static void setControlForce(ResourceKey<Level> dimension, double force) {
        // Inverts getControlForce: force ÷ DEFAULT_CONTROL_FORCE gives a mass, clamped to the
        // supported range, then turned into an integer strength. A later getControlForce may
        // therefore return a different value than the one passed.
        double supportedMass = Mth.clamp(force / VrTuning.DEFAULT_CONTROL_FORCE,
                VrTuning.MIN_CONTROL_SUPPORTED_MASS, VrTuning.MAX_CONTROL_SUPPORTED_MASS);
        setControlStrength(dimension, strengthForSupportedMass(supportedMass));
    }
}
