// Stand-in for the game's cape render layer (host code, not the mod's): only the target of CapeLayerMixin.
package net.minecraft.client.renderer.entity.layers;

/**
 * Empty here; the game's layer draws the cape.
 */
public class CapeLayer {}
