// Stand-in for Forge's mod loading context (host code, not the mod's): handed to the mod's constructor.
package net.minecraftforge.fml.javafmlmod;

/**
 * Empty; Forge's context gives the mod event bus.
 */
public class FMLJavaModLoadingContext {}
