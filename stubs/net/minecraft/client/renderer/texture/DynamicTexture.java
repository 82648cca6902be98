// Stand-in for the game's DynamicTexture (host code, not the mod's): a texture made from a decoded image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture {
    final NativeImage pixels;

    /**
     * Only stores the image; the game's uploads it to the GPU.
     */
    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }
}
