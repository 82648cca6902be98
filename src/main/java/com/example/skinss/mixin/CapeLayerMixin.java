/*
 * Swaps the texture argument that CapeLayer.render passes to RenderType.entitySolid for the result
 * of SkinssClient.getCurrentAnimatedCapeLocation. The tests show that call gives the current frame
 * for a GIF cape of the mod and hands any other texture back unchanged.
 */
package com.example.skinss.mixin;

import com.example.skinss.SkinssClient;

import net.minecraft.client.renderer.entity.layers.CapeLayer;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/** Hands the cape texture the cape layer draws to SkinssClient.getCurrentAnimatedCapeLocation. */
@Mixin(CapeLayer.class)
public abstract class CapeLayerMixin {
    @ModifyArg(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/RenderType;entitySolid(Lnet/minecraft/resources/ResourceLocation;)Lnet/minecraft/client/renderer/RenderType;"))
    private ResourceLocation skinss$capeTexture(ResourceLocation original) {
        return SkinssClient.getCurrentAnimatedCapeLocation(original);
    }
}
