// Stand-in for Sable: a sub-level's plot, a box of blocks kept at their positions in the level.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;

import net.minecraft.core.BlockPos;

public class LevelPlot {
    private final BoundingBox3ic boundingBox;

    public LevelPlot(BoundingBox3ic boundingBox) {
        this.boundingBox = boundingBox;
    }

    /** The plot's blocks (inclusive bounds). */
    public BoundingBox3ic getBoundingBox() {
        return this.boundingBox;
    }

    /** The block at the middle of the plot. */
    public BlockPos getCenterBlock() {
        BoundingBox3ic b = this.boundingBox;
        return new BlockPos(Math.floorDiv(b.minX() + b.maxX(), 2), Math.floorDiv(b.minY() + b.maxY(), 2),
                Math.floorDiv(b.minZ() + b.maxZ(), 2));
    }

    /** Whether the position is one of the plot's blocks. */
    public boolean contains(int x, int y, int z) {
        BoundingBox3ic b = this.boundingBox;
        return x >= b.minX() && x <= b.maxX() && y >= b.minY() && y <= b.maxY() && z >= b.minZ() && z <= b.maxZ();
    }
}
