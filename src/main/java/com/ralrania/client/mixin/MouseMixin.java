/*
 * Intercepts two input callbacks of class_312 at HEAD. While TargetingMode.active() is true, it
 * forwards the input to TargetingMode and cancels the original; otherwise both callbacks run as
 * normal.
 */
package com.ralrania.client.mixin;

import com.ralrania.client.visor.TargetingMode;

import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** While targeting, the mouse pans the hover and the wheel sets its altitude. */
@Mixin(class_312.class)
public abstract class MouseMixin {

    @Shadow private double field_1795;
    @Shadow private double field_1794;

    /** The cursor's movement pans the hover instead of turning the player. */
    @Inject(method = "method_1600", at = @At("HEAD"), cancellable = true)
    private void downfall$pan(long window, double x, double y, CallbackInfo ci) {
        if (TargetingMode.active()) {
            // The delta is measured from the shadowed last position, which is then moved to the
            // new one; without that, each later delta would be measured from an older position.
            // Example: last x 100 and new x 105 pan by 5, and 105 is stored.
            TargetingMode.mouse(x - field_1795, y - field_1794);
            field_1795 = x;
            field_1794 = y;
            ci.cancel();
        }
    }

    /** The wheel sets the altitude instead of scrolling the hotbar. */
    @Inject(method = "method_1598", at = @At("HEAD"), cancellable = true)
    private void downfall$altitude(long window, double horizontal, double vertical, CallbackInfo ci) {
        if (TargetingMode.active()) {
            // A zero vertical value is not forwarded, but the event is still cancelled, so the
            // hotbar never sees it either.
            if (vertical != 0) TargetingMode.scroll(vertical);
            ci.cancel();
        }
    }
}
