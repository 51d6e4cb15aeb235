// Stand-in for NeoForge: blockstate data generation (data generation does not run here).
package net.neoforged.neoforge.client.model.generators;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Records the blockstates asked for; nothing writes them out here. */
public abstract class BlockStateProvider {
    private final String modId;
    private final BlockModelProvider models = new BlockModelProvider();
    private final Map<Block, ModelFile> simpleBlocks = new LinkedHashMap<>();

    protected BlockStateProvider(String modId) {
        this.modId = modId;
    }

    public BlockModelProvider models() {
        return this.models;
    }

    /** A location in the mod's namespace. */
    public ResourceLocation modLoc(String path) {
        return ResourceLocation.fromNamespaceAndPath(this.modId, path);
    }

    /** One model for every state of the block. */
    public void simpleBlock(Block block, ModelFile model) {
        // Only recorded; NeoForge writes this blockstate out during data generation.
        this.simpleBlocks.put(block, model);
    }
}
