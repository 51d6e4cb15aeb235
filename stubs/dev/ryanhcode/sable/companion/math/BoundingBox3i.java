// Stand-in for Sable: an integer box with inclusive bounds.
package dev.ryanhcode.sable.companion.math;

/** A fixed integer box; both corners are inside it. */
public record BoundingBox3i(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) implements BoundingBox3ic {
}
