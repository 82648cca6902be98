// Stand-in for the game's integrated server (host code, not the mod's): the players connected to it.
// Its tasks run on the client's main thread queue (Minecraft.execute).
package net.minecraft.client.server;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

public class IntegratedServer {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    /** Host side: a player joins. */
    public ServerPlayer join(UUID uuid) {
        ServerPlayer p = new ServerPlayer(uuid);
        players.add(p);
        return p;
    }

    public List<ServerPlayer> getPlayers() { return players; }
}
