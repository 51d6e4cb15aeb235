/*
 * Holds the client's single effective camera mode as static state, changed through applyServerMode
 * and read through mode and wantsContraptionCamera. A toggle request is resolved against the
 * current mode rather than stored.
 */
package dev.simulated_team.simulated_vr;

public final class VrClientCameraSettings {
    public enum Mode {
        NORMAL(0),
        CONTRAPTION_UNLOCKED(1),
        CONTRAPTION_LOCKED(2),
        VANILLA_THIRD_PERSON(3),
        /**
         * {@link #applyServerMode(Mode)} converts this to {@link #NORMAL} or {@link #CONTRAPTION_UNLOCKED}; it is
         * never stored as the effective camera mode.
         */
        TOGGLE_CONTRAPTION(4),
        DESKTOP_HANDS(5);

        private final int id;

        Mode(final int id) {
            this.id = id;
        }

        public int id() {
            return this.id;
        }

        /**
         * Scans the constants in order. An unknown id, such as 9 or -1, falls back to NORMAL
         * instead of failing.
         */
        public static Mode byId(final int id) {
            for (final Mode mode : values()) {
                if (mode.id == id) {
                    return mode;
                }
            }
            return NORMAL;
        }
    }

    private static Mode mode = Mode.NORMAL;

    private VrClientCameraSettings() {
    }

    public static Mode mode() {
        return mode;
    }

    public static void applyServerMode(final Mode requestedMode) {
        if (requestedMode == Mode.TOGGLE_CONTRAPTION) {
            // Either contraption mode toggles off to NORMAL. Any other mode, such as
            // VANILLA_THIRD_PERSON or DESKTOP_HANDS, toggles on to CONTRAPTION_UNLOCKED, never to
            // CONTRAPTION_LOCKED.
            mode = mode == Mode.CONTRAPTION_UNLOCKED || mode == Mode.CONTRAPTION_LOCKED
                ? Mode.NORMAL
                : Mode.CONTRAPTION_UNLOCKED;
            return;
        }
        mode = requestedMode;
    }

    public static boolean wantsContraptionCamera() {
        return mode == Mode.CONTRAPTION_UNLOCKED || mode == Mode.CONTRAPTION_LOCKED;
    }
}
