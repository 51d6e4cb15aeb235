// Stand-in for Registrate: the blockstate provider given to block builders (data generation does not run here).
package com.tterrag.registrate.providers;

import net.neoforged.neoforge.client.model.generators.BlockStateProvider;

public class RegistrateBlockstateProvider extends BlockStateProvider {
    public RegistrateBlockstateProvider(String modId) {
        super(modId);
    }
}
