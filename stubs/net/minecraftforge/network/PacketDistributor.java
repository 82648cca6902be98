// Stand-in for Forge's packet targets (host code, not the mod's): the server, or every player on it.
package net.minecraftforge.network;

public enum PacketDistributor {
    SERVER, ALL;

    public PacketTarget noArg() { return new PacketTarget(this); }

    public record PacketTarget(PacketDistributor type) {}
}
