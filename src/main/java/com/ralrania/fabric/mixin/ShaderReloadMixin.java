/*
 * Runs DownfallFabricClient.newShaderReload at the start of each call to method_34538 on
 * class_757, before that method's own body.
 */
package com.ralrania.fabric.mixin;

import com.ralrania.fabric.client.DownfallFabricClient;

import net.minecraft.class_5912;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public abstract class ShaderReloadMixin {
    /**
     * HEAD places the hook before any of the target's code, and the injection is not cancellable,
     * so the original method always runs afterwards.
     */
    @Inject(
            at = @At("HEAD"),
            method = "method_34538")
    private void downfall$shaderReload(class_5912 resourceProvider, CallbackInfo ci) {
        // The class_5912 argument is not passed on, so the hook acts the same for every provider.
        DownfallFabricClient.newShaderReload();
    }
}
