// Stand-in for the server's player (host code, not the mod's). A player with no client in this
// process keeps the packets the server sends it, decoded, in received.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerPlayer {
    private final UUID uuid;
    public final List<Object> received = new CopyOnWriteArrayList<>();

    public ServerPlayer(UUID uuid) { this.uuid = uuid; }

    public UUID getUUID() { return uuid; }
}
