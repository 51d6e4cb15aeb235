/*
 * Checks VrMotionDemo's numeric helpers without starting a game: the strength-to-mass curve and
 * its inverse, rotation intensity, effective mass, and the clamps applied by the per-dimension
 * setters. All the setters write the overworld's values.
 */
package dev.simulated_team.simulated_vr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** The strength curve, its inverse, the rotation intensity and the setters' clamps. */
class VrMotionDemoTest {
    @Test
    void strengthCurveAndInverse() {
        // These points fit mass = 10^(strength/25): 0 gives 1, 50 gives 100 and 100 gives 10000.
        // Strengths outside 0..100 act as the nearest end.
        assertEquals(1.0, VrMotionDemo.supportedMassForStrength(0), 1e-9);
        assertEquals(100.0, VrMotionDemo.supportedMassForStrength(50), 1e-9);
        assertEquals(10000.0, VrMotionDemo.supportedMassForStrength(100), 1e-6);
        assertEquals(10000.0, VrMotionDemo.supportedMassForStrength(150), 1e-6);
        assertEquals(1.0, VrMotionDemo.supportedMassForStrength(-5), 1e-9);
        // The inverse round-trips every integer strength. Masses below 1 map to 0 and masses above
        // 10000 map to 100.
        for (int s = 0; s <= 100; s++) {
            assertEquals(s, VrMotionDemo.strengthForSupportedMass(VrMotionDemo.supportedMassForStrength(s)));
        }
        assertEquals(0, VrMotionDemo.strengthForSupportedMass(0.2));
        assertEquals(100, VrMotionDemo.strengthForSupportedMass(1e7));
    }

    @Test
    void rotationIntensityHasTwoSegments() {
        // There are two linear pieces. From 0 to 30 the value rises 0.005 per step, from 0.15 to
        // 0.30, so 15 gives 0.225. Above 30 it equals strength/100, so 65 gives 0.65, and it is
        // capped at 1.
        assertEquals(0.15, VrMotionDemo.rotationIntensityForStrength(0), 1e-9);
        assertEquals(0.225, VrMotionDemo.rotationIntensityForStrength(15), 1e-9);
        assertEquals(0.30, VrMotionDemo.rotationIntensityForStrength(30), 1e-9);
        assertEquals(0.65, VrMotionDemo.rotationIntensityForStrength(65), 1e-9);
        assertEquals(1.0, VrMotionDemo.rotationIntensityForStrength(100), 1e-9);
        assertEquals(1.0, VrMotionDemo.rotationIntensityForStrength(200), 1e-9);
    }

    @Test
    void effectiveMassFallsBackAndCaps() {
        // Strength 50 supports 100. NaN, infinity, negative values and values under 1 all give 1,
        // a value of 20 passes through unchanged, and 500 is capped at 100.
        VrMotionDemo.setControlStrength(Level.OVERWORLD, 50);
        assertEquals(1.0, VrMotionDemo.getControlEffectiveMass(Level.OVERWORLD, Double.NaN));
        assertEquals(1.0, VrMotionDemo.getControlEffectiveMass(Level.OVERWORLD, Double.POSITIVE_INFINITY));
        assertEquals(1.0, VrMotionDemo.getControlEffectiveMass(Level.OVERWORLD, -3.0));
        assertEquals(1.0, VrMotionDemo.getControlEffectiveMass(Level.OVERWORLD, 0.4));
        assertEquals(20.0, VrMotionDemo.getControlEffectiveMass(Level.OVERWORLD, 20.0));
        assertEquals(100.0, VrMotionDemo.getControlEffectiveMass(Level.OVERWORLD, 500.0), 1e-9);
    }

    @Test
    void settersClamp() {
        VrMotionDemo.setControlStrength(Level.OVERWORLD, 150);
        assertEquals(100, VrMotionDemo.getControlStrength(Level.OVERWORLD));
        VrMotionDemo.setControlStrength(Level.OVERWORLD, -1);
        assertEquals(0, VrMotionDemo.getControlStrength(Level.OVERWORLD));
        // A force of 8000 leads to strength 50, which fits force = 80 × supported mass: 8000 / 80
        // = 100, the mass for strength 50.
        VrMotionDemo.setControlForce(Level.OVERWORLD, 80.0 * 100.0);
        assertEquals(50, VrMotionDemo.getControlStrength(Level.OVERWORLD));
        // Motion scale has a floor of 1. Bind line length is held to 0.05..512, position scale has
        // a floor of 0.1, and beam distance is held to 0..64.
        VrMotionDemo.setMotionScale(Level.OVERWORLD, 0);
        assertEquals(1, VrMotionDemo.getMotionScale(Level.OVERWORLD));
        VrMotionDemo.setMaxBindLineLength(Level.OVERWORLD, 0.0);
        assertEquals(0.05, VrMotionDemo.getMaxBindLineLength(Level.OVERWORLD));
        VrMotionDemo.setMaxBindLineLength(Level.OVERWORLD, 1000.0);
        assertEquals(512.0, VrMotionDemo.getMaxBindLineLength(Level.OVERWORLD));
        VrMotionDemo.setControlPositionScale(Level.OVERWORLD, 0.0);
        assertEquals(0.1, VrMotionDemo.getControlPositionScale(Level.OVERWORLD));
        VrMotionDemo.setControlBeamDistance(Level.OVERWORLD, -1.0);
        assertEquals(0.0, VrMotionDemo.getControlBeamDistance(Level.OVERWORLD));
        VrMotionDemo.setControlBeamDistance(Level.OVERWORLD, 100.0);
        assertEquals(64.0, VrMotionDemo.getControlBeamDistance(Level.OVERWORLD));
    }
}
