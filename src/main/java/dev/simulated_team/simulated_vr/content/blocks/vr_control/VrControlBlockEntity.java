/*
 * Stores the handle's linked motion blocks as an ordered list of at most MAX_LINKED_CUBES slots,
 * each keyed by a link id. addLink reserves a slot with no motion block. activateLink records the
 * motion block's position and sublevel, and deactivateLink clears both again. Active-link queries
 * skip slots without a position, so active indices count only active slots in insertion order.
 * Every change calls notifyUpdate. write and read persist the list as NBT and also mirror the
 * LEGACY_LINK_ID slot into top-level single-link tags, which read falls back to when no list tag
 * exists.
 */
package dev.simulated_team.simulated_vr.content.blocks.vr_control;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.simulated_team.simulated_vr.util.VrControlCubeLayout;
import dev.simulated_team.simulated_vr.util.VrMotionLinkData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class VrControlBlockEntity extends SmartBlockEntity {

    private static final String TAG_MOTION_SUBLEVEL = "MotionSublevel";
    private static final String TAG_MOTION_BLOCK_POS = "MotionBlockPos";
    private static final String TAG_LINKS = "LinkedMotionBlocks";
    private static final String TAG_LINK_ID = "LinkId";

    /**
     * Insertion order defines active indices; addLink, activateLink and read each refuse to grow
     * this list past MAX_LINKED_CUBES.
     */
    private final List<LinkSlot> linkedMotions = new ArrayList<>();

    public VrControlBlockEntity(final BlockEntityType<?> type, final BlockPos pos, final BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(final List<BlockEntityBehaviour> behaviours) {
        // No behaviours
    }

    /**
     * This is idempotent: an id already present returns true without a change or an update.
     */
    public boolean addLink(final UUID linkId) {
        if (findSlot(linkId) != null) {
            return true;
        }
        if (linkedMotions.size() >= VrControlCubeLayout.MAX_LINKED_CUBES) {
            return false;
        }

        linkedMotions.add(new LinkSlot(linkId));
        this.notifyUpdate();
        return true;
    }

    /**
     * Returns whether any slot matched; an update is sent only when something was removed.
     */
    public boolean removeLink(final UUID linkId) {
        final boolean removed = linkedMotions.removeIf(slot -> slot.linkId.equals(linkId));
        if (removed) {
            this.notifyUpdate();
        }
        return removed;
    }

    public boolean hasLink(final UUID linkId) {
        return findSlot(linkId) != null;
    }

    public int getLinkCount() {
        return linkedMotions.size();
    }

    /**
     * A known id always has capacity, even on a full handle.
     */
    public boolean hasLinkCapacityFor(final UUID linkId) {
        return hasLink(linkId) || linkedMotions.size() < VrControlCubeLayout.MAX_LINKED_CUBES;
    }

    /**
     * An unknown id gets a new slot if there is room. A known slot is overwritten, replacing any
     * motion block it recorded before. The position is stored immutable so a caller's mutable
     * BlockPos cannot change it later.
     */
    public boolean activateLink(final UUID linkId, @Nullable final UUID motionSublevelId, final BlockPos motionBlockPos) {
        LinkSlot slot = findSlot(linkId);
        if (slot == null) {
            if (linkedMotions.size() >= VrControlCubeLayout.MAX_LINKED_CUBES) {
                return false;
            }
            slot = new LinkSlot(linkId);
            linkedMotions.add(slot);
        }
        slot.motionSublevelId = motionSublevelId;
        slot.motionBlockPos = motionBlockPos.immutable();
        this.notifyUpdate();
        return true;
    }

    public void deactivateLink(final UUID linkId, final BlockPos motionBlockPos) {
        final LinkSlot slot = findSlot(linkId);
        // The slot is cleared only if the stored position matches, so a deactivate for a position
        // the slot no longer holds is ignored.
        if (slot == null || slot.motionBlockPos == null || !slot.motionBlockPos.equals(motionBlockPos)) {
            return;
        }

        slot.motionSublevelId = null;
        slot.motionBlockPos = null;
        this.notifyUpdate();
    }

    /**
     * Returns a snapshot that callers cannot modify; later slot changes do not show in it.
     */
    public List<ActiveLink> getActiveLinks() {
        final List<ActiveLink> active = new ArrayList<>();
        for (final LinkSlot slot : linkedMotions) {
            if (slot.motionBlockPos != null) {
                active.add(new ActiveLink(slot.linkId, slot.motionSublevelId, slot.motionBlockPos));
            }
        }
        return Collections.unmodifiableList(active);
    }

    @Nullable
    public ActiveLink getActiveLink(final UUID linkId) {
        final LinkSlot slot = findSlot(linkId);
        if (slot == null || slot.motionBlockPos == null) {
            return null;
        }
        return new ActiveLink(slot.linkId, slot.motionSublevelId, slot.motionBlockPos);
    }

    /**
     * For slots A (active), B (inactive) and C (active), C gives 1, and B gives -1 because
     * inactive slots are skipped.
     */
    public int getActiveLinkIndex(final UUID linkId) {
        int index = 0;
        for (final LinkSlot slot : linkedMotions) {
            if (slot.motionBlockPos == null) {
                continue;
            }
            if (slot.linkId.equals(linkId)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public int getActiveLinkCount() {
        int count = 0;
        for (final LinkSlot slot : linkedMotions) {
            if (slot.motionBlockPos != null) {
                count++;
            }
        }
        return count;
    }

    public void linkMotionSublevel(final UUID motionSublevelId, @Nullable final BlockPos motionBlockPos) {
        // A null position is ignored, so this call never creates or clears the legacy slot.
        if (motionBlockPos != null) {
            this.activateLink(VrMotionLinkData.LEGACY_LINK_ID, motionSublevelId, motionBlockPos);
        }
    }

    @Nullable
    public UUID getLinkedMotionSublevelId() {
        final LinkSlot slot = findSlot(VrMotionLinkData.LEGACY_LINK_ID);
        // Returns null when no legacy slot exists; a slot activated with a null sublevel also
        // yields null.
        return slot == null ? null : slot.motionSublevelId;
    }

    @Nullable
    public BlockPos getLinkedMotionBlockPos() {
        final LinkSlot slot = findSlot(VrMotionLinkData.LEGACY_LINK_ID);
        return slot == null ? null : slot.motionBlockPos;
    }

    @Override
    protected void write(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        super.write(tag, registries, clientPacket);

        // Each entry always has a link id; the sublevel and position are written only when set, so
        // read restores absent values as null.
        final ListTag links = new ListTag();
        for (final LinkSlot slot : linkedMotions) {
            final CompoundTag entry = new CompoundTag();
            entry.putUUID(TAG_LINK_ID, slot.linkId);
            if (slot.motionSublevelId != null) {
                entry.putUUID(TAG_MOTION_SUBLEVEL, slot.motionSublevelId);
            }
            if (slot.motionBlockPos != null) {
                entry.putLong(TAG_MOTION_BLOCK_POS, slot.motionBlockPos.asLong());
            }
            links.add(entry);
        }
        tag.put(TAG_LINKS, links);

        // The legacy slot is also written as top-level tags, the single-link form read uses when
        // no list tag exists.
        final LinkSlot legacy = findSlot(VrMotionLinkData.LEGACY_LINK_ID);
        if (legacy != null && legacy.motionSublevelId != null) {
            tag.putUUID(TAG_MOTION_SUBLEVEL, legacy.motionSublevelId);
        }
        if (legacy != null && legacy.motionBlockPos != null) {
            tag.putLong(TAG_MOTION_BLOCK_POS, legacy.motionBlockPos.asLong());
        }
    }

    @Override
    protected void read(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        super.read(tag, registries, clientPacket);

        // Clearing first makes read replace the slots rather than merge into them.
        this.linkedMotions.clear();
        if (tag.contains(TAG_LINKS, Tag.TAG_LIST)) {
            final ListTag links = tag.getList(TAG_LINKS, Tag.TAG_COMPOUND);
            // Entries past capacity are dropped, and entries without a link id are skipped without
            // using a slot. For example, with a limit of 3, a five-entry list keeps its first
            // three entries that have ids.
            for (int i = 0; i < links.size() && this.linkedMotions.size() < VrControlCubeLayout.MAX_LINKED_CUBES; i++) {
                final CompoundTag entry = links.getCompound(i);
                if (!entry.hasUUID(TAG_LINK_ID)) {
                    continue;
                }
                final LinkSlot slot = new LinkSlot(entry.getUUID(TAG_LINK_ID));
                slot.motionSublevelId = entry.hasUUID(TAG_MOTION_SUBLEVEL) ? entry.getUUID(TAG_MOTION_SUBLEVEL) : null;
                slot.motionBlockPos = entry.contains(TAG_MOTION_BLOCK_POS) ? BlockPos.of(entry.getLong(TAG_MOTION_BLOCK_POS)) : null;
                this.linkedMotions.add(slot);
            }
            // Returning here means a present list tag always wins over the top-level legacy tags.
            return;
        }

        // The legacy form is restored only when both the sublevel and the position tags exist.
        if (tag.hasUUID(TAG_MOTION_SUBLEVEL) && tag.contains(TAG_MOTION_BLOCK_POS)) {
            final LinkSlot legacy = new LinkSlot(VrMotionLinkData.LEGACY_LINK_ID);
            legacy.motionSublevelId = tag.getUUID(TAG_MOTION_SUBLEVEL);
            legacy.motionBlockPos = BlockPos.of(tag.getLong(TAG_MOTION_BLOCK_POS));
            this.linkedMotions.add(legacy);
        }
    }

    @Nullable
    private LinkSlot findSlot(final UUID linkId) {
        for (final LinkSlot slot : linkedMotions) {
            if (slot.linkId.equals(linkId)) {
                return slot;
            }
        }
        return null;
    }

    /**
     * A read-only view of an active slot, so motionBlockPos is never null here.
     */
    public record ActiveLink(UUID linkId, @Nullable UUID motionSublevelId, BlockPos motionBlockPos) {
    }

    /**
     * A mutable slot; a null motionBlockPos means the id is reserved but inactive.
     */
    private static final class LinkSlot {
        private final UUID linkId;
        @Nullable
        private UUID motionSublevelId;
        @Nullable
        private BlockPos motionBlockPos;

        private LinkSlot(final UUID linkId) {
            this.linkId = linkId;
        }
    }
}
