/*
 * Makes a player who has a FilmView centre count as standing at that chunk, through two redirects:
 * the section lookup in two target methods, and the player position call in a third. When
 * FilmView.centre returns null, each redirect passes the original value through unchanged.
 */
package com.ralrania.mixin;

import com.ralrania.world.FilmView;

import net.minecraft.class_1923;
import net.minecraft.class_3222;
import net.minecraft.class_3898;
import net.minecraft.class_4076;
import net.minecraft.class_5568;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_3898.class)
public abstract class ChunkMapMixin {

    /** While a film view centre is set for a player, tracking uses that chunk instead of the player's own. */
    @Redirect(method = {"method_18713", "method_20726"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4076;method_42614(Lnet/minecraft/class_5568;)Lnet/minecraft/class_4076;"))
    private class_4076 downfall$filmSection(class_5568 entity) {
        class_4076 own = class_4076.method_42614(entity);
        // Only class_3222 instances are checked; any other entity keeps its own section.
        if ((Object) entity instanceof class_3222 player) {
            class_1923 centre = FilmView.centre(player);
            if (centre != null) {
                // Only the first and last coordinates come from the centre; the middle one is kept
                // from the entity's own section via method_18683.
                return class_4076.method_18676(centre.field_9181, own.method_18683(), centre.field_9180);
            }
        }
        return own;
    }

    @Redirect(method = "method_17241",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3222;method_31476()Lnet/minecraft/class_1923;"))
    private class_1923 downfall$filmView(class_3222 player) {
        class_1923 centre = FilmView.centre(player);
        return centre != null ? centre : player.method_31476();
    }
}
