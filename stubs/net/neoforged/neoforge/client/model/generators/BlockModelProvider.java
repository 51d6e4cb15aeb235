// Stand-in for NeoForge: block model data generation (data generation does not run here).
package net.neoforged.neoforge.client.model.generators;

import net.minecraft.resources.ResourceLocation;

public class BlockModelProvider {
    /** A model already shipped as a resource file. */
    public ModelFile.ExistingModelFile getExistingFile(ResourceLocation location) {
        return new ModelFile.ExistingModelFile(location);
    }
}
