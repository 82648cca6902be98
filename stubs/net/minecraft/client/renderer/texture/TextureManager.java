// Stand-in for the game's TextureManager (host code, not the mod's): the textures registered by id.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new ConcurrentHashMap<>();

    public void register(ResourceLocation id, DynamicTexture texture) { textures.put(id, texture); }
    public void release(ResourceLocation id) { textures.remove(id); }
    /**
     * Unknown ids give null; the game's loads a texture instead.
     */
    public DynamicTexture getTexture(ResourceLocation id) { return textures.get(id); }
}
