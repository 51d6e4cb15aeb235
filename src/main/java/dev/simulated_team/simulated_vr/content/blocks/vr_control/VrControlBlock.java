/*
 * Implements a control handle block with no collision shape that links VR motion items to itself.
 * On the server, using a VR motion item on it first checks whether the stack already points at
 * this handle, then whether the handle has room. It then registers a new link id on the block
 * entity and writes the link data onto the stack. Only after that does it tear down the stack's
 * previous link, unregistering it on the old handle and dropping its session. A handle is
 * identified in a link by its dimension, position and containing sublevel id, which may be null.
 */
package dev.simulated_team.simulated_vr.content.blocks.vr_control;

import com.simibubi.create.foundation.block.IBE;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated_vr.VrControlSessions;
import dev.simulated_team.simulated_vr.index.SimulatedVrBlockEntityTypes;
import dev.simulated_team.simulated_vr.index.SimulatedVrBlocks;
import dev.simulated_team.simulated_vr.util.VrControlCubeLayout;
import dev.simulated_team.simulated_vr.util.VrMotionLinkData;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class VrControlBlock extends Block implements IBE<VrControlBlockEntity> {

    public VrControlBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public Class<VrControlBlockEntity> getBlockEntityClass() {
        return VrControlBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends VrControlBlockEntity> getBlockEntityType() {
        return SimulatedVrBlockEntityTypes.VR_CONTROL.get();
    }

    @Override
    public RenderShape getRenderShape(final BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected ItemInteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level, final BlockPos pos, final Player player, final InteractionHand hand, final BlockHitResult hitResult) {
        // Any other item falls through to the default block interaction.
        if (!stack.is(SimulatedVrBlocks.VR_MOTION.asItem())) {
            return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
        }
        // The client only reports success; all linking and messaging happens on the server.
        if (level.isClientSide) {
            return ItemInteractionResult.SUCCESS;
        }
        if (!(level instanceof ServerLevel serverLevel)) {
            return ItemInteractionResult.CONSUME;
        }

        if (!(level.getBlockEntity(pos) instanceof VrControlBlockEntity cbe)) {
            return ItemInteractionResult.CONSUME;
        }

        // This is null when the position is not inside a server sublevel, and Objects.equals below
        // then treats two null ids as the same handle.
        UUID controlSublevelId = findContainingSublevelId(serverLevel, pos);
        final VrMotionLinkData oldLink = VrMotionLinkData.read(stack);

        // A stack already pointing at this exact handle is rewritten unchanged and nothing is
        // registered, so re-using it never takes a second slot.
        if (oldLink != null
                && oldLink.controlDimension().equals(serverLevel.dimension())
                && oldLink.controlPos().equals(pos)
                && Objects.equals(oldLink.controlSublevelId(), controlSublevelId)) {
            oldLink.writeToStack(stack);
            player.displayClientMessage(Component.literal("VR motion block is already linked to this control handle"), true);
            return ItemInteractionResult.CONSUME;
        }
        // This early capacity check stops a full handle from accepting any new link.
        if (cbe.getLinkCount() >= VrControlCubeLayout.MAX_LINKED_CUBES) {
            player.displayClientMessage(Component.literal("This VR control handle already has 3 linked motion blocks"), true);
            return ItemInteractionResult.CONSUME;
        }

        final VrMotionLinkData link = VrMotionLinkData.create(serverLevel.dimension(), controlSublevelId, pos);
        // addLink returns false only when the id is new and the list is full, so this is a second
        // guard on the same limit.
        if (!cbe.addLink(link.linkId())) {
            player.displayClientMessage(Component.literal("This VR control handle already has 3 linked motion blocks"), true);
            return ItemInteractionResult.CONSUME;
        }
        // The old link is removed only after the new one is registered, so the refusals above
        // leave the stack's previous link intact.
        removeOldLink(serverLevel, oldLink);

        applyLinkedStack(player, hand, stack, link);
        player.displayClientMessage(Component.literal("Linked VR motion block to control handle"), true);
        return ItemInteractionResult.CONSUME;
    }

    @Override
    public void onRemove(final BlockState state, final Level level, final BlockPos pos, final BlockState newState, final boolean isMoving) {
        // Only a change to a different block runs the IBE removal path; a state change within this
        // block takes the default path.
        if (state.getBlock() != newState.getBlock()) {
            IBE.onRemove(state, level, pos, newState);
            return;
        }

        super.onRemove(state, level, pos, newState, isMoving);
    }

    @Override
    public VoxelShape getCollisionShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        // An empty collision shape lets entities pass through while the model still renders.
        return Shapes.empty();
    }

    /**
     * For a survival player holding several items, the stack is split so only one item carries the
     * link. For example, holding 5 leaves 1 linked item in the hand and returns 4 unlinked ones to
     * the inventory. In creative mode, or with a single item, the link is written onto the held
     * stack in place.
     */
    private static void applyLinkedStack(final Player player, final InteractionHand hand, final ItemStack stack, final VrMotionLinkData link) {
        if (!player.isCreative() && stack.getCount() > 1) {
            final ItemStack remainder = stack.copy();
            remainder.shrink(1);

            final ItemStack linked = stack.copyWithCount(1);
            link.writeToStack(linked);
            player.setItemInHand(hand, linked);
            player.getInventory().placeItemBackInInventory(remainder);
            return;
        }

        link.writeToStack(stack);
    }

    @Nullable
    private static UUID findContainingSublevelId(final ServerLevel level, final BlockPos pos) {
        // Only a containing ServerSubLevel yields an id; any other result maps to null.
        final SubLevel subLevel = Sable.HELPER.getContaining(level, pos);
        return subLevel instanceof ServerSubLevel serverSubLevel ? serverSubLevel.getUniqueId() : null;
    }

    /**
     * Returns quietly when there was no previous link or its dimension is not loaded on this
     * server.
     */
    private static void removeOldLink(final ServerLevel fallbackLevel, @Nullable final VrMotionLinkData oldLink) {
        if (oldLink == null) {
            return;
        }

        final ServerLevel oldLevel = fallbackLevel.getServer().getLevel(oldLink.controlDimension());
        if (oldLevel == null) {
            return;
        }

        // The session key uses all four fields of the old link, so it matches only that exact
        // handle and link id.
        final VrControlSessions.Key oldKey = new VrControlSessions.Key(
                oldLink.controlDimension(),
                oldLink.controlSublevelId(),
                oldLink.controlPos(),
                oldLink.linkId()
        );
        // When no control block entity is found, the session entry is still removed.
        final VrControlBlockEntity oldControl = VrControlSessions.getControlBlockEntity(oldLevel, oldKey);
        if (oldControl != null) {
            oldControl.removeLink(oldLink.linkId());
        }
        VrControlSessions.remove(oldLevel, oldKey);
    }
}
