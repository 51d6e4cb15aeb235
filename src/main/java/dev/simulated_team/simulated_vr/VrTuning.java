package dev.simulated_team.simulated_vr;

public final class VrTuning {
    public static final double VELOCITY_DELTA_GAIN = 1000.0;
    public static final double VELOCITY_DELTA_EPS = 0.0005;

    public static final double ANGULAR_VELOCITY_DELTA_GAIN = 12.0;
    public static final double ANGULAR_VELOCITY_DELTA_EPS = 0.00008;

    public static final double HANDLE_BIND_RADIUS = 0.15;
    public static final int HANDLE_BIND_ATTEMPT_INTERVAL_TICKS = 4;

    public static final double HANDLE_SPRING_GAIN = 8.0;
    public static final double MAX_HANDLE_IMPULSE = 40.0;

    /**
     * Upper limits for the P and D gains of expert binds.
     */
    public static final double HANDLE_BIND_EXPERT_P_MAX = 250.0;
    public static final double HANDLE_BIND_EXPERT_D_MAX = 25.0;

    /**
     * @deprecated Use {@link #HANDLE_BIND_EXPERT_P_MAX} / {@link #HANDLE_BIND_EXPERT_D_MAX}.
     */
    @Deprecated
    public static final double HANDLE_BIND_KP = 5.5;
    @Deprecated
    public static final double HANDLE_BIND_KD_BASE = 1.2;
    @Deprecated
    public static final double HANDLE_BIND_KD_MAX = 14.0;
    @Deprecated
    public static final double HANDLE_BIND_TAU_P_MAX = 1.0;
    public static final double HANDLE_BIND_MIN_ANGLE_RAD = 0.0008;
    @Deprecated
    public static final double HANDLE_BIND_MIN_ERROR_VECTOR = 0.0008;
    public static final double HANDLE_BIND_MAX_ANGULAR_IMPULSE = 8.0;
    public static final double HANDLE_BIND_MAX_HAND_ANCHOR_DISTANCE = 1.5;

    public static final int MIN_MOTION_SCALE = 1;
    public static final int MAX_MOTION_SCALE = 10_000;
    public static final int MIN_CONTROL_STRENGTH = 0;
    public static final int MAX_CONTROL_STRENGTH = 100;
    public static final int DEFAULT_CONTROL_STRENGTH = 30;
    public static final double MIN_CONTROL_SUPPORTED_MASS = 1.0;
    public static final double MAX_CONTROL_SUPPORTED_MASS = 10_000.0;
    public static final int MIN_ROTATION_DAMP = 0;
    public static final int MAX_ROTATION_DAMP = 100;
    /** @deprecated Use {@link #MIN_ROTATION_DAMP} / {@link #MAX_ROTATION_DAMP} for damping. */
    @Deprecated
    public static final int MIN_ROTATION_SCALE = 0;
    /** @deprecated See {@link #MIN_ROTATION_SCALE}. */
    @Deprecated
    public static final int MAX_ROTATION_SCALE = 100;

    /** Max distance from control feet to bound point. */
    public static final double DEFAULT_MAX_BIND_LINE_LENGTH = 1.5;
    public static final double MIN_MAX_BIND_LINE_LENGTH = 0.05;
    public static final double MAX_MAX_BIND_LINE_LENGTH = 512.0;

    /** Tracked-space hand offset (from grip) multiplied before sending to the sublevel bind impulse. */
    public static final double DEFAULT_CONTROL_POSITION_SCALE = 4.0;
    public static final double MIN_CONTROL_POSITION_SCALE = 0.1;
    public static final double MAX_CONTROL_POSITION_SCALE = 512.0;

    /** Master gain for how hard the bind pulls. */
    public static final double DEFAULT_CONTROL_FORCE = 80.0;
    public static final double MIN_CONTROL_FORCE = 0.0;
    public static final double MAX_CONTROL_FORCE = 800_000.0;

    public static final double CONTROL_LINEAR_DAMPING_RATIO = 0.65;

    public static final double CONTROL_MAX_LINEAR_IMPULSE = 120.0;
    public static final double DEBUG_BIND_AIM_LINE_LENGTH_BLOCKS = 16.0;

    /**
     * Free-binding target distance in front of the control block along the rope direction.
     */
    public static final double DEFAULT_CONTROL_BEAM_DISTANCE = 2.5;
    public static final double MIN_CONTROL_BEAM_DISTANCE = 0.0;
    public static final double MAX_CONTROL_BEAM_DISTANCE = 64.0;

    private VrTuning() {
    }

}
