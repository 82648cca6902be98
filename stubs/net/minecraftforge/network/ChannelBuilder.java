// Stand-in for Forge's channel builder (host code, not the mod's).
package net.minecraftforge.network;

import net.minecraft.resources.ResourceLocation;

public class ChannelBuilder {
    private final ResourceLocation name;

    private ChannelBuilder(ResourceLocation name) { this.name = name; }

    public static ChannelBuilder named(ResourceLocation name) { return new ChannelBuilder(name); }

    public SimpleChannel simpleChannel() { return new SimpleChannel(name); }
}
