/*
 * Rewrites environment attribute readings on the client by hooking the return of both getValue (at
 * a position) and getDimensionValue (dimension-wide). Each hook passes vanilla's result through
 * the same ordered chain of sky override calls, where every call receives the latest non-null
 * reading and may return a replacement. When any call returned one, the final value goes through
 * downfall$inRange before replacing the return. When none did, vanilla's value is returned
 * untouched and unclamped.
 */
package com.ralrania.client.mixin;

import com.ralrania.client.render.fx.ClarkeSky;
import com.ralrania.client.render.fx.FirstImpactFx;
import com.ralrania.client.render.fx.LastHourSky;
import com.ralrania.client.render.fx.RamielSky;
import com.ralrania.client.render.fx.ThirdImpactSky;
import com.ralrania.client.render.fx.TsarSky;
import com.ralrania.client.solitude.SolitudeSky;
import com.ralrania.client.sunray.DeadSky;
import com.ralrania.client.unit01.Unit01Sky;

import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.attribute.SpatialAttributeInterpolator;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;
import org.joml.Vector4fc;
import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EnvironmentAttributeSystem.class)
public abstract class EnvironmentAttributeSystemMixin {
    /**
     * Runs after vanilla has computed the positional reading; cancellable = true is what allows
     * setReturnValue below.
     */
    @Inject(method = "getValue", at = @At("RETURN"), cancellable = true)
    private <V> void downfall$endOfTheWorld(
        EnvironmentAttribute<V> attribute,
        Vec3 pos,
        @Nullable SpatialAttributeInterpolator interpolator,
        CallbackInfoReturnable<V> cir
    ) {
        // Fixed precedence: each sky override sees the reading left by the ones before it, and
        // the last non-null reading wins.
        Object changed = DeadSky.override(attribute, cir.getReturnValue());
        // Until an earlier override returns something, each call is fed vanilla's reading; a null
        // return leaves the current reading as it was.
        Object y = LastHourSky.override(attribute, changed != null ? changed : cir.getReturnValue());
        if (y != null) changed = y;
        Object r = RamielSky.override(attribute, changed != null ? changed : cir.getReturnValue());
        if (r != null) changed = r;
        Object t = TsarSky.override(attribute, changed != null ? changed : cir.getReturnValue());
        if (t != null) changed = t;
        Object f = FirstImpactFx.override(attribute, changed != null ? changed : cir.getReturnValue());
        if (f != null) changed = f;
        Object k = ClarkeSky.override(attribute, changed != null ? changed : cir.getReturnValue());
        if (k != null) changed = k;
        Object u = Unit01Sky.override(attribute, changed != null ? changed : cir.getReturnValue());
        if (u != null) changed = u;
        Object s = SolitudeSky.override(attribute, changed != null ? changed : cir.getReturnValue());
        if (s != null) changed = s;
        Object endSky = ThirdImpactSky.override(attribute, changed != null ? changed : cir.getReturnValue());
        if (endSky != null) changed = endSky;
        // The raw cast lets an Object go back through a CallbackInfoReturnable<V>; only overridden
        // readings are clamped, so a vanilla value outside [0, 1] passes unchanged.
        if (changed != null) ((CallbackInfoReturnable) cir).setReturnValue(downfall$inRange(changed));
    }

    /**
     * Clamps every channel of a colour reading (3- or 4-component vector) to [0, 1], with NaN
     * becoming 0. Other readings pass through unchanged.
     */
    @Unique
    private static Object downfall$inRange(Object value) {
        // A fresh vector is built because a Vector3fc or Vector4fc is only a read-only view.
        if (value instanceof Vector3fc v) {
            return new Vector3f(downfall$unit(v.x()), downfall$unit(v.y()), downfall$unit(v.z()));
        }
        if (value instanceof Vector4fc v) {
            return new Vector4f(downfall$unit(v.x()), downfall$unit(v.y()), downfall$unit(v.z()), downfall$unit(v.w()));
        }
        return value;
    }

    @Unique
    private static float downfall$unit(float channel) {
        // NaN fails both comparisons, hence the explicit check: 1.4 becomes 1.0, -0.2 and NaN
        // become 0.0, and 0.5 stays 0.5.
        return channel > 1.0f ? 1.0f : (channel < 0.0f || Float.isNaN(channel)) ? 0.0f : channel;
    }

    /**
     * Same chain for the dimension-wide reading, which has no position, so the two lookups give
     * matching overrides.
     */
    @Inject(method = "getDimensionValue", at = @At("RETURN"), cancellable = true)
    private <V> void downfall$endOfTheWorldEverywhere(
        EnvironmentAttribute<V> attribute,
        CallbackInfoReturnable<V> cir
    ) {
        // Kept step for step identical to the positional chain above; reordering one and not the
        // other would make the two lookups disagree.
        Object changed = DeadSky.override(attribute, cir.getReturnValue());
        Object y = LastHourSky.override(attribute, changed != null ? changed : cir.getReturnValue());
        if (y != null) changed = y;
        Object r = RamielSky.override(attribute, changed != null ? changed : cir.getReturnValue());
        if (r != null) changed = r;
        Object t = TsarSky.override(attribute, changed != null ? changed : cir.getReturnValue());
        if (t != null) changed = t;
        Object f = FirstImpactFx.override(attribute, changed != null ? changed : cir.getReturnValue());
        if (f != null) changed = f;
        Object k = ClarkeSky.override(attribute, changed != null ? changed : cir.getReturnValue());
        if (k != null) changed = k;
        Object u = Unit01Sky.override(attribute, changed != null ? changed : cir.getReturnValue());
        if (u != null) changed = u;
        Object s = SolitudeSky.override(attribute, changed != null ? changed : cir.getReturnValue());
        if (s != null) changed = s;
        Object endSky = ThirdImpactSky.override(attribute, changed != null ? changed : cir.getReturnValue());
        if (endSky != null) changed = endSky;
        if (changed != null) ((CallbackInfoReturnable) cir).setReturnValue(downfall$inRange(changed));
    }
}
