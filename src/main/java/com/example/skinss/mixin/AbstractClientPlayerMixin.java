/*
 * Injects at every return of AbstractClientPlayer.getSkin and replaces the result with what
 * SkinssClient.overrideSkin gives for that player's UUID and the game's own skin, which the tests
 * show is handed back unchanged when the mod has nothing for the player. cancellable = true is
 * what allows setReturnValue.
 */
package com.example.skinss.mixin;

import com.example.skinss.SkinssClient;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Hands the skin the renderer draws a player with to SkinssClient.overrideSkin. */
@Mixin(AbstractClientPlayer.class)
public abstract class AbstractClientPlayerMixin {
    @Inject(method = "getSkin", at = @At("RETURN"), cancellable = true)
    private void skinss$getSkin(CallbackInfoReturnable<PlayerSkin> cir) {
        // The cast goes through Object because the mixin class does not extend
        // AbstractClientPlayer at compile time.
        cir.setReturnValue(SkinssClient.overrideSkin(((AbstractClientPlayer) (Object) this).getUUID(), cir.getReturnValue()));
    }
}
