/*
 * Declares three blocks on the shared registrate, each with base properties, a map colour, a
 * language name and a block state that reuses an existing model under block/ instead of a
 * generated one. The two VR blocks also get the pickaxe-only tag, need the correct tool to drop,
 * and register a custom item class with a custom item model; the physics cube chain adds no item
 * builder. SimulatedVrBlockEntityTypes names VR_MOTION and VR_CONTROL as the valid blocks for its
 * entity types, so those two entries must exist before that class registers.
 */
package dev.simulated_team.simulated_vr.index;

import com.simibubi.create.foundation.data.ModelGen;
import com.simibubi.create.foundation.data.SharedProperties;
import com.simibubi.create.foundation.data.TagGen;
import com.tterrag.registrate.util.entry.BlockEntry;

import dev.simulated_team.simulated.registrate.SimulatedRegistrate;
import dev.simulated_team.simulated_vr.SimulatedVr;
import dev.simulated_team.simulated_vr.content.blocks.micro_physics_cube.MicroPhysicsCubeBlock;
import dev.simulated_team.simulated_vr.content.blocks.vr_control.VrControlBlock;
import dev.simulated_team.simulated_vr.content.blocks.vr_control.VrControlBlockItem;
import dev.simulated_team.simulated_vr.content.blocks.vr_motion.VrMotionBlock;
import dev.simulated_team.simulated_vr.content.blocks.vr_motion.VrMotionBlockItem;

import net.minecraft.world.level.material.MapColor;

public class SimulatedVrBlocks {
    private static final SimulatedRegistrate REGISTRATE = SimulatedVr.getRegistrate();

    public static final BlockEntry<MicroPhysicsCubeBlock> MICRO_PHYSICS_CUBE =
        REGISTRATE.block("micro_physics_cube", MicroPhysicsCubeBlock::new)
            .initialProperties(SharedProperties::stone)
            .properties(p -> p
                .mapColor(MapColor.STONE)
                .noOcclusion()
                .isViewBlocking((st, w, pos) -> false)
                .isSuffocating((st, w, pos) -> false))
            .lang("Micro Physics Cube")
            .blockstate((c, p) -> p.simpleBlock(c.get(), p.models().getExistingFile(p.modLoc("block/micro_physics_cube"))))
            .register();

    public static final BlockEntry<VrMotionBlock> VR_MOTION =
        REGISTRATE.block("vr_motion_block", VrMotionBlock::new)
            .initialProperties(SharedProperties::softMetal)
            .properties(p -> p
                .mapColor(MapColor.METAL)
                .requiresCorrectToolForDrops()
                .strength(5.0F, 6.0F))
            .transform(TagGen.pickaxeOnly())
            .lang("VR Motion Block")
            .blockstate((c, p) -> p.simpleBlock(c.get(), p.models().getExistingFile(p.modLoc("block/vr_motion_block"))))
            .item(VrMotionBlockItem::new)
            .transform(ModelGen.customItemModel())
            .register();

    public static final BlockEntry<VrControlBlock> VR_CONTROL =
        REGISTRATE.block("vr_control_block", VrControlBlock::new)
            .initialProperties(SharedProperties::softMetal)
            .properties(p -> p
                .mapColor(MapColor.GOLD)
                .requiresCorrectToolForDrops()
                .strength(4.0F, 5.0F)
                .noOcclusion()
                .isViewBlocking((st, w, pos) -> false)
                .isSuffocating((st, w, pos) -> false))
            .transform(TagGen.pickaxeOnly())
            .lang("VR Control Handle")
            .blockstate((c, p) -> p.simpleBlock(c.get(), p.models().getExistingFile(p.modLoc("block/vr_control_block"))))
            .item(VrControlBlockItem::new)
            .transform(ModelGen.customItemModel())
            .register();

    /**
     * Only loads the class so the static block entries register.
     */
    public static void init() {}
}
