// Stand-in for Forge's packet directions (host code, not the mod's).
package net.minecraftforge.network;

public enum NetworkDirection { PLAY_TO_SERVER, PLAY_TO_CLIENT }
