// Stand-in for NeoForge: a model file referenced by data generation (data generation does not run here).
package net.neoforged.neoforge.client.model.generators;

import net.minecraft.resources.ResourceLocation;

public abstract class ModelFile {
    protected final ResourceLocation location;

    protected ModelFile(ResourceLocation location) {
        this.location = location;
    }

    /** A model that already exists as a resource file. */
    public static class ExistingModelFile extends ModelFile {
        /**
         * No existence check here, unlike NeoForge.
         */
        public ExistingModelFile(ResourceLocation location) {
            super(location);
        }
    }
}
