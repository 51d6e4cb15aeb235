/*
 * Tests the linear and angular delta samplers and the controller motion mapper by feeding
 * positions or orientations with nanosecond timestamps. The samplers need two spans before they
 * can report a change in velocity. They return null inside their dead zone, for a span that is too
 * short or too long, and after reset. The mapper results fit a sum of a velocity term and a
 * displacement term, capped by a limit, with parameters that are checked on input.
 */
package dev.simulated_team.simulated_vr.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.joml.Quaterniond;
import org.junit.jupiter.api.Test;

/** Velocity and orientation delta samplers and the controller motion mapper. */
class VrMotionSamplersTest {
    /**
     * Nanoseconds per millisecond, so 10 * MS is a 10 ms step.
     */
    private static final long MS = 1_000_000L;

    /**
     * The check fails on null as well as on a vector that is farther than 1e-6 away.
     */
    private static void assertVec(final double x, final double y, final double z, final VrVector3d v) {
        assertTrue(v != null && v.subtract(new VrVector3d(x, y, z)).magnitude() < 1.0e-6, String.valueOf(v));
    }

    private static VrVector3d at(final double x) {
        return new VrVector3d(x, 0, 0);
    }

    @Test
    void samplersReportGainedVelocityDeltasPastTheirDeadZone() {
        final VrVelocityDeltaSampler linear = new VrVelocityDeltaSampler();
        // The first two samples only set up a velocity of 1 unit/s. The third gives 2 unit/s, and
        // a change of 1 is reported as 1000.
        assertNull(linear.sampleDeltaImpulseWorld(at(0), 0));
        assertNull(linear.sampleDeltaImpulseWorld(at(0.01), 10 * MS));
        assertVec(1000, 0, 0, linear.sampleDeltaImpulseWorld(at(0.03), 20 * MS));
        // Constant velocity gives no delta. A 1000 ns span and then a 370 ms gap both give null
        // and start over, so the sample at 410 ms only primes again and 420 ms reports 1000.
        assertNull(linear.sampleDeltaImpulseWorld(at(0.05), 30 * MS));
        assertNull(linear.sampleDeltaImpulseWorld(at(0.5), 30 * MS + 1000));
        assertNull(linear.sampleDeltaImpulseWorld(at(0.5), 400 * MS));
        assertNull(linear.sampleDeltaImpulseWorld(at(0.51), 410 * MS));
        assertVec(1000, 0, 0, linear.sampleDeltaImpulseWorld(at(0.53), 420 * MS));
        linear.reset();
        // After reset, two samples again only prime.
        assertNull(linear.sampleDeltaImpulseWorld(at(1), 430 * MS));
        assertNull(linear.sampleDeltaImpulseWorld(at(1.01), 440 * MS));

        final VrOrientationDeltaSampler angular = new VrOrientationDeltaSampler();
        assertNull(angular.sampleDeltaImpulseWorld(new Quaterniond(), 0));
        assertNull(angular.sampleDeltaImpulseWorld(new Quaterniond().rotateY(0.01), 10 * MS));
        // Steady turning at 1 rad/s gives no delta.
        assertNull(angular.sampleDeltaImpulseWorld(new Quaterniond().rotateY(0.02), 20 * MS));
        angular.reset();
        assertNull(angular.sampleDeltaImpulseWorld(new Quaterniond(), 30 * MS));
        assertNull(angular.sampleDeltaImpulseWorld(new Quaterniond().rotateY(0.01), 40 * MS));
        // The rate goes from 1 to 2 rad/s about Y, and the change is reported as 12 on the Y axis.
        assertVec(0, 12, 0, angular.sampleDeltaImpulseWorld(new Quaterniond().rotateY(0.03), 50 * MS));
        angular.reset();
        for (int i = 0; i < 3; i++) {
            // An orientation held still gives no delta.
            assertNull(angular.sampleDeltaImpulseWorld(new Quaterniond().rotateY(1.0), (60 + 10 * i) * MS), "held still");
        }
    }

    @Test
    void mapperMixesVelocityAndDisplacementWithinItsLimits() {
        final VrControllerMotionMapper mapper = new VrControllerMotionMapper();
        // At 0.1 over 100 ms the velocity is 1 and the displacement 0.1, and 12 fits 10 × 1 + 20 ×
        // 0.1.
        mapper.setParams(10, 20, 0.01, 0.1, 100);
        assertEquals(VrVector3d.ZERO, mapper.computeImpulse(at(0), 0));
        assertVec(12, 0, 0, mapper.computeImpulse(at(0.1), 100 * MS));
        // A move of 0.0001 gives zero, and so does a jump to 5 at the same timestamp.
        assertEquals(VrVector3d.ZERO, mapper.computeImpulse(at(0.1001), 1100 * MS));
        assertEquals(VrVector3d.ZERO, mapper.computeImpulse(at(5), 1100 * MS));
        mapper.setParams(10, 20, 0.01, 0.1, 5);
        // A last parameter of 5 caps the result at 5.
        assertVec(5, 0, 0, mapper.computeImpulse(at(1), 1200 * MS));
        mapper.reset();
        // After reset the first sample gives zero.
        assertEquals(VrVector3d.ZERO, mapper.computeImpulse(at(3), 1300 * MS));
        // A negative first, third or fifth parameter is rejected.
        assertThrows(IllegalArgumentException.class, () -> mapper.setParams(-1, 0, 0, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> mapper.setParams(0, 0, -1, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> mapper.setParams(0, 0, 0, 0, -1));
    }
}
