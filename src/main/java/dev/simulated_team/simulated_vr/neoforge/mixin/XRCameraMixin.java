/*
 * Hooks the end of setup on Vivecraft's XR camera class and, when VrVivecraftCameraOverride
 * returns a position, moves the camera there; a null result leaves Vivecraft's placement
 * untouched. The Pseudo annotation lets the mixin target a class that may be absent at runtime,
 * and extending Camera makes setPosition callable on the instance.
 */
package dev.simulated_team.simulated_vr.neoforge.mixin;

import dev.simulated_team.simulated_vr.neoforge.client.VrVivecraftCameraOverride;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "org.vivecraft.client_vr.render.XRCamera")
public abstract class XRCameraMixin extends Camera {
    @Inject(method = "setup", at = @At("TAIL"))
    private void simulated_vr$moveVrContraptionCamera(final BlockGetter level, final Entity entity,
            final boolean detached, final boolean mirror, final float partialTick, final CallbackInfo ci) {
        final @Nullable Vec3 position = VrVivecraftCameraOverride.getOverridePosition(this, partialTick);
        if (position != null) {
            this.setPosition(position);
        }
    }
}
