// Stand-in for the game's PlayerSkin (host code, not the mod's): what the renderer draws a player with.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, String textureUrl, ResourceLocation capeTexture,
                         ResourceLocation elytraTexture, Model model, boolean secure) {
    /**
     * The game's Model also has ids and byName.
     */
    public enum Model { SLIM, WIDE }
}
