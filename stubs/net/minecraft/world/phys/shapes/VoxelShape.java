// Stand-in for Minecraft: a block shape, here a single box in block units.
package net.minecraft.world.phys.shapes;

/** One box (block units, 0..1 for a full block), or no box at all. */
public class VoxelShape {
    /**
     * Only one box here; Minecraft shapes can join several.
     */
    private final double minX;
    private final double minY;
    private final double minZ;
    private final double maxX;
    private final double maxY;
    private final double maxZ;

    VoxelShape(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    /** True if the box has no volume. */
    public boolean isEmpty() {
        return minX >= maxX || minY >= maxY || minZ >= maxZ;
    }
}
