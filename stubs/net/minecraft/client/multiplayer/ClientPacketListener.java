// Stand-in for the client's connection to a server (host code, not the mod's).
package net.minecraft.client.multiplayer;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The game's listener is a class over a network connection, with no server().
 */
public record ClientPacketListener(IntegratedServer server, ServerPlayer player) {}
