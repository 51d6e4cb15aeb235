// Stand-in for Minecraft: factory of block shapes.
package net.minecraft.world.phys.shapes;

/** Shape factories. */
public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D);
    private static final VoxelShape BLOCK = new VoxelShape(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D);

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    /** A box in block units; the min values must not exceed the max values. */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (minX > maxX || minY > maxY || minZ > maxZ) {
            throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        }
        // Minecraft returns empty() for a flat box; this stub does not.
        return new VoxelShape(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
