// Stand-in for the game client (host code, not the mod's): the player, the textures, the connection,
// and the main-thread task queue that the host's game loop runs with runTasks().
package net.minecraft.client;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /**
     * The game types this field as LocalPlayer, a subclass of AbstractClientPlayer.
     */
    public AbstractClientPlayer player;
    private final TextureManager textureManager = new TextureManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ClientPacketListener connection;

    public static Minecraft getInstance() { return INSTANCE; }

    public void execute(Runnable task) { tasks.add(task); }
    public TextureManager getTextureManager() { return textureManager; }
    public ClientPacketListener getConnection() { return connection; }

    /** Host side: one turn of the game loop runs the queued main-thread tasks. */
    public void runTasks() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }

    /** Host side: joins the integrated server as the player with this UUID. */
    public void joinServer(IntegratedServer server, UUID uuid) {
        player = new AbstractClientPlayer(uuid);
        connection = new ClientPacketListener(server, server.join(uuid));
    }

    /** Host side: leaves the server; the player stays in this client's world. */
    public void disconnect() {
        connection.server().getPlayers().remove(connection.player());
        connection = null;
    }
}
