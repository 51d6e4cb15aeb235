// Stand-in for Sable: a read-only integer box with inclusive bounds.
package dev.ryanhcode.sable.companion.math;

/** An integer box; both corners are inside it. */
public interface BoundingBox3ic {
    int minX();

    int minY();

    int minZ();

    int maxX();

    int maxY();

    int maxZ();
}
