/*
 * Stores and restores a link record as NBT: its id, control dimension, optional sub-level id and
 * control block position. writeToStack merges these fields into an item's block-entity data
 * component, sets the vr_motion_block id and forces enchantment glint. read undoes this, returning
 * null when the component or a required key is missing or when the dimension string fails to
 * parse. write and read(CompoundTag) use the same keys, so a tag written by one can be read by the
 * other.
 */
package dev.simulated_team.simulated_vr.util;

import dev.simulated_team.simulated_vr.SimulatedVr;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Persistent link between a control cube and a control block position in a dimension.
 * The sub-level id is optional and may be null.
 */
public record VrMotionLinkData(
        UUID linkId,
        ResourceKey<Level> controlDimension,
        @Nullable UUID controlSublevelId,
        BlockPos controlPos
) {
    public static final UUID LEGACY_LINK_ID = new UUID(0L, 0L);

    private static final String TAG_LINK_ID = "VrLinkId";
    private static final String TAG_CONTROL_DIMENSION = "VrControlDimension";
    private static final String TAG_CONTROL_SUBLEVEL = "VrControlSublevel";
    private static final String TAG_CONTROL_POS = "VrControlPos";

    public static VrMotionLinkData create(ResourceKey<Level> controlDimension,
                                          @Nullable UUID controlSublevelId,
                                          BlockPos controlPos) {
        // immutable() keeps a mutable BlockPos passed in from changing the stored link afterwards.
        return new VrMotionLinkData(UUID.randomUUID(), controlDimension, controlSublevelId, controlPos.immutable());
    }

    public void writeToStack(ItemStack stack) {
        // Starts from a copy of any existing block-entity data, so its other keys are kept and
        // only the link keys and id are overwritten.
        CompoundTag tag = stack.has(DataComponents.BLOCK_ENTITY_DATA)
                ? stack.get(DataComponents.BLOCK_ENTITY_DATA).copyTag()
                : new CompoundTag();
        tag.putString("id", SimulatedVr.path("vr_motion_block").toString());
        write(tag);
        // Because the tag was a copy, the stack's data changes only when the edited tag is stored
        // back here.
        CustomData.set(DataComponents.BLOCK_ENTITY_DATA, stack, tag);
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, Boolean.TRUE);
    }

    public void write(CompoundTag tag) {
        tag.putUUID(TAG_LINK_ID, this.linkId);
        tag.putString(TAG_CONTROL_DIMENSION, this.controlDimension.location().toString());
        if (this.controlSublevelId != null) {
            tag.putUUID(TAG_CONTROL_SUBLEVEL, this.controlSublevelId);
        } else {
            // Removing the key when there is no sub-level id stops a stale value from an earlier
            // write to a reused tag from being read back.
            tag.remove(TAG_CONTROL_SUBLEVEL);
        }
        // The position is packed into a single long and is unpacked with BlockPos.of when read.
        tag.putLong(TAG_CONTROL_POS, this.controlPos.asLong());
    }

    public static @Nullable VrMotionLinkData read(ItemStack stack) {
        if (!stack.has(DataComponents.BLOCK_ENTITY_DATA)) {
            return null;
        }
        return read(stack.get(DataComponents.BLOCK_ENTITY_DATA).copyTag());
    }

    public static @Nullable VrMotionLinkData read(CompoundTag tag) {
        // The sub-level id is optional, so only the link id, dimension and position are required.
        if (!tag.hasUUID(TAG_LINK_ID) || !tag.contains(TAG_CONTROL_DIMENSION) || !tag.contains(TAG_CONTROL_POS)) {
            return null;
        }
        ResourceLocation dimensionId;
        // A malformed dimension string makes parse throw; the link is then treated as absent
        // instead of the error propagating.
        try {
            dimensionId = ResourceLocation.parse(tag.getString(TAG_CONTROL_DIMENSION));
        } catch (RuntimeException ignored) {
            return null;
        }
        UUID controlSublevelId = tag.hasUUID(TAG_CONTROL_SUBLEVEL) ? tag.getUUID(TAG_CONTROL_SUBLEVEL) : null;
        return new VrMotionLinkData(
                tag.getUUID(TAG_LINK_ID),
                ResourceKey.create(Registries.DIMENSION, dimensionId),
                controlSublevelId,
                BlockPos.of(tag.getLong(TAG_CONTROL_POS))
        );
    }
}
