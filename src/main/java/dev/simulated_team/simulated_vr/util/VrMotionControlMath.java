/*
 * Computes the pieces for driving a motion contraption toward a controller pose. The target
 * position is the bound starting position plus a scaled controller displacement, optionally
 * shifted by anchor movement. A spring-damper impulse pushes toward that target, and a
 * shortest-path rotation error compares target and body orientations. Every method is static and
 * writes its result into the supplied output.
 */
package dev.simulated_team.simulated_vr.util;

import org.joml.AxisAngle4d;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/** Pure target-space calculations for matching a VR cube's motion contraption to its controller. */
public final class VrMotionControlMath {

    public static Vector3d scaledTargetPosition(Vector3dc bindMotionPosition, Vector3dc controlDisplacement,
                                                double positionScale, Vector3d out) {
        // The target is bind plus displacement times scale; for example, bind (10,0,0),
        // displacement (1,2,0) and scale 2 give (12,4,0).
        return out.set(controlDisplacement).mul(positionScale).add(bindMotionPosition);
    }

    public static Vector3d heldCubeTargetPosition(Vector3dc bindMotionPosition,
                                                  Vector3dc bindControlAnchorPosition,
                                                  Vector3dc currentControlAnchorPosition,
                                                  Vector3dc controlDisplacement,
                                                  double positionScale,
                                                  boolean anchorLocked,
                                                  Vector3d out) {
        scaledTargetPosition(bindMotionPosition, controlDisplacement, positionScale, out);
        // When the anchor is locked, the target also moves by however far the control anchor has
        // drifted since binding, so the contraption follows a moving anchor.
        if (anchorLocked) {
            out.add(new Vector3d(currentControlAnchorPosition).sub(bindControlAnchorPosition));
        }
        return out;
    }

    public static Vector3d linearTargetImpulseWorld(Vector3dc currentPosition, Vector3dc targetPosition,
                                                    Vector3dc currentWorldVelocity, double springGain,
                                                    double dampingRatio, double timeStep, double maxImpulse,
                                                    Vector3d out) {
        // Same as the full overload, with an effective mass of 1.
        return linearTargetImpulseWorld(currentPosition, targetPosition, currentWorldVelocity,
                springGain, dampingRatio, 1.0, timeStep, maxImpulse, out);
    }

    public static Vector3d linearTargetImpulseWorld(Vector3dc currentPosition, Vector3dc targetPosition,
                                                    Vector3dc currentWorldVelocity, double springGain,
                                                    double dampingRatio, double effectiveMass,
                                                    double timeStep, double maxImpulse, Vector3d out) {
        // A non-positive gain, mass, time step or cap gives a zero impulse instead of a negative
        // or NaN result.
        if (springGain <= 0.0 || effectiveMass <= 0.0 || timeStep <= 0.0 || maxImpulse <= 0.0) {
            return out.set(0.0, 0.0, 0.0);
        }

        double mass = Math.max(1.0e-6, effectiveMass);
        // Spring force and damping from the damping ratio both scale with mass.
        out.set(targetPosition).sub(currentPosition).mul(springGain * mass);
        // Critical damping per unit mass for stiffness k is 2 times the square root of k, scaled
        // here by the ratio and the mass. The impulse is (k*m*error - c*v)*dt; for example, k=4,
        // ratio 1, m=1, error 1, v 0 and dt 0.05 give 0.2.
        double damping = 2.0 * Math.sqrt(springGain) * dampingRatio * mass;
        out.fma(-damping, currentWorldVelocity);
        out.mul(timeStep);

        double max2 = maxImpulse * maxImpulse;
        // Scales the impulse down to maxImpulse while keeping its direction; comparing squared
        // lengths avoids a square root.
        if (out.lengthSquared() > max2) {
            out.normalize().mul(maxImpulse);
        }
        return out;
    }

    /** Returns shortest-path orientation error (world quaternion). */
    public static Quaterniond rotationErrorQuaternionWorld(Quaterniondc qTarget, Quaterniondc qBody, Quaterniond out) {
        // The error is qTarget times the inverse of qBody, which is the world-frame rotation that
        // takes the body to the target.
        out.set(qTarget).mul(new Quaterniond(qBody).invert()).normalize();
        // q and -q describe the same rotation; forcing w to be at least 0 picks the form with an
        // angle of at most pi, so the correction takes the short way round.
        if (out.w < 0.0) {
            out.x = -out.x;
            out.y = -out.y;
            out.z = -out.z;
            out.w = -out.w;
        }
        return out;
    }

    /** Returns signed shortest-path angular error vector in world-space. */
    public static Vector3d rotationErrorAxisAngleWorld(Quaterniondc qTarget, Quaterniondc qBody, Vector3d out) {
        Quaterniond qErr = rotationErrorQuaternionWorld(qTarget, qBody, new Quaterniond());
        AxisAngle4d aa = new AxisAngle4d();
        aa.set(qErr);

        double angle = aa.angle;
        // Wraps the angle into the range -pi to pi.
        if (angle > Math.PI) {
            angle -= Math.PI * 2.0;
        }
        if (angle < -Math.PI) {
            angle += Math.PI * 2.0;
        }

        out.set(aa.x, aa.y, aa.z);
        // A near-zero axis or angle returns zero instead of normalizing a degenerate axis.
        if (out.lengthSquared() < 1.0e-24 || Math.abs(angle) < 1.0e-12) {
            return out.set(0.0, 0.0, 0.0);
        }
        // The result is the axis times the angle, a rotation vector; for example, 90 degrees about
        // +Y gives (0, pi/2, 0).
        return out.normalize().mul(angle);
    }

    private VrMotionControlMath() {
    }
}
