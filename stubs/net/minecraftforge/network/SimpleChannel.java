// Stand-in for Forge's SimpleChannel (host code, not the mod's): every packet passes as bytes, written by the
// mod's encoder and read by its decoder, then handed to the mod's handler on the main thread with the sender.
// The server sends to the player of this client through its handlers; a player with no client here keeps
// the packet in ServerPlayer.received.
package net.minecraftforge.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger("stand-in network");
    private final ResourceLocation name;
    /**
     * Keyed by class name, which encode writes first and receive reads to find the decoder;
     * Forge's channel sends a numeric index instead.
     */
    private final Map<String, MessageBuilder<Object>> messages = new ConcurrentHashMap<>();

    SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, NetworkDirection direction) { return new MessageBuilder<>(type, direction); }

    public void send(Object msg, PacketDistributor.PacketTarget target) {
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        if (conn == null) throw new IllegalStateException("Not connected to a server");
        if (target.type() == PacketDistributor.SERVER) { sendToServer(conn.player(), msg); return; }
        byte[] bytes = encode(msg, NetworkDirection.PLAY_TO_CLIENT, "all players");
        for (ServerPlayer p : conn.server().getPlayers()) receive(bytes, null, p == conn.player() ? null : p);
    }

    /** Host side: a player sends a packet to the server. */
    public void sendToServer(ServerPlayer from, Object msg) {
        receive(encode(msg, NetworkDirection.PLAY_TO_SERVER, "the server from " + from.getUUID()), from, null);
    }

    private byte[] encode(Object msg, NetworkDirection direction, String to) {
        MessageBuilder<Object> m = messages.get(msg.getClass().getName());
        if (m == null || m.direction != direction) throw new IllegalArgumentException(msg.getClass().getSimpleName() + " is not registered for " + direction);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeUtf(msg.getClass().getName());
        m.encoder.accept(msg, buf);
        byte[] bytes = buf.toByteArray();
        LOGGER.info("{} {} ({} bytes) to {}", name, msg.getClass().getSimpleName(), bytes.length, to);
        return bytes;
    }

    private void receive(byte[] bytes, ServerPlayer sender, ServerPlayer inbox) {
        FriendlyByteBuf buf = new FriendlyByteBuf(bytes);
        MessageBuilder<Object> m = messages.get(buf.readUtf());
        Object msg = m.decoder.apply(buf);
        if (inbox != null) inbox.received.add(msg);
        else Minecraft.getInstance().execute(() -> m.consumer.accept(msg, new CustomPayloadEvent.Context(sender)));
    }

    public class MessageBuilder<M> {
        private final Class<M> type;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, CustomPayloadEvent.Context> consumer;

        MessageBuilder(Class<M> type, NetworkDirection direction) { this.type = type; this.direction = direction; }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> e) { encoder = e; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> d) { decoder = d; return this; }
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, CustomPayloadEvent.Context> c) { consumer = c; return this; }

        @SuppressWarnings("unchecked")
        public void add() { messages.put(type.getName(), (MessageBuilder<Object>) this); }
    }
}
