package com.ralrania.client.mixin;

import com.ralrania.client.Comfort;
import com.ralrania.client.film.FilmPlayer;
import com.ralrania.client.film.Frame;
import com.ralrania.client.render.WorldFx;
import com.ralrania.client.solitude.SolitudeDeform;
import com.ralrania.client.visor.TargetingMode;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4184;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The camera is posed from a film frame when one is playing, or from targeting
 * mode when it is active; otherwise it is bent by Solitude and shakes where the
 * world shakes.
 */
@Mixin(class_4184.class)
public abstract class CameraMixin {

    @Shadow private boolean field_18719;
    /**
     * This is the current pitch. The shake adds to it, so it must be read before the shake is
     * applied.
     */
    @Shadow private float field_18717;
    /**
     * This is the current yaw, the first argument to the rotation setter.
     */
    @Shadow private float field_18718;
    /** The camera's own orientation — what the view matrix is built from. */
    @Shadow @Final private Quaternionf field_21518;
    @Shadow @Final private Vector3f field_18714; // forward
    @Shadow @Final private Vector3f field_18715; // up
    @Shadow @Final private Vector3f field_18716; // left

    @Shadow protected abstract void method_19325(float yaw, float pitch);
    @Shadow protected abstract void method_19322(class_243 pos);
    @Shadow public abstract class_243 method_19326();

    /**
     * This runs at TAIL, so everything here overrides the pose vanilla just set up.
     */
    @Inject(method = "method_19321", at = @At("TAIL"))
    private void downfall$film(class_1922 level, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float partialTick, CallbackInfo ci) {
        Frame frame = FilmPlayer.currentFrame();
        if (frame != null) {
            method_19325(frame.camera.yaw, frame.camera.pitch);
            if (frame.camera.roll != 0f) {
                // With roll, the orientation and its axis vectors are rebuilt here.
                float r = 0.017453292f;
                // The yaw is mirrored about 180 degrees, and pitch and roll are negated to match
                // vanilla's rotation directions. The orientation must be set before the axes
                // below, which are derived from it.
                field_21518.rotationYXZ(3.1415927f - frame.camera.yaw * r, -frame.camera.pitch * r, -frame.camera.roll * r);
                field_18714.set(0, 0, -1).rotate(field_21518);
                field_18715.set(0, 1, 0).rotate(field_21518);
                field_18716.set(-1, 0, 0).rotate(field_21518);
            }
            // The position is set after the rotation, so the film's point is not moved by the
            // camera's offset.
            method_19322(frame.camera.pos());
            field_18719 = true;
            // This returns early, so targeting, the Solitude bend and the shake never apply during
            // a film.
            return;
        }
        // Targeting looks straight down from its own camera position; the
        // player is not moved.
        if (TargetingMode.active()) {
            // A pitch of 90 degrees looks straight down.
            method_19325(TargetingMode.yaw(), 90f);
            method_19322(TargetingMode.camera(partialTick));
            field_18719 = true;
            return;
        }
        class_243 bent = SolitudeDeform.cameraOffset(partialTick);
        // A null offset means no bend. A non-null one is added to where vanilla put the camera.
        if (bent != null) method_19322(method_19326().method_1019(bent));
        // The shake is applied to the view only, not to the player.
        float shake = Comfort.shake(WorldFx.shake(partialTick, method_19326()));
        // Shakes of 0.01 or less are too small to see, so they are skipped.
        if (shake > 0.01f) {
            // The time wraps every 100 s, which keeps the float small enough to stay precise.
            float t = System.nanoTime() % 100_000_000_000L / 1_000_000_000f * 37f;
            // The two sines are mixed at unrelated rates, so the motion does not repeat visibly.
            // The offset stays within plus or minus 1.5 times the shake, so a shake of 2 moves at
            // most 3 degrees.
            method_19325(
                    field_18718 + shake * (class_3532.method_15374(t * 1.7f) + 0.5f * class_3532.method_15374(t * 3.3f)),
                    field_18717 + shake * (class_3532.method_15362(t * 2.1f) + 0.5f * class_3532.method_15374(t * 4.1f)));
        }
    }
}
