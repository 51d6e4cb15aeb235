// Stand-in for Sable: a read-only pose mapping plot coordinates to world coordinates.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/** world = position + orientation * (local - rotationPoint). */
public interface Pose3dc {
    /** World position of the rotation point. */
    Vector3dc position();

    Quaterniondc orientation();

    /** The point, in plot coordinates, the pose rotates about. */
    Vector3dc rotationPoint();

    /** Plot coordinates to world coordinates; returns {@code dest}. */
    Vector3d transformPosition(Vector3dc local, Vector3d dest);
}
