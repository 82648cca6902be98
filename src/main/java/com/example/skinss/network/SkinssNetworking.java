/*
 * Defines the mod's channel and its four packets. A client sends an upload or a removal of its own
 * skin or cape, and the server relays it to every player as a packet carrying the sender's UUID.
 * register must have run on both sides before anything is sent, because each packet's encode and
 * decode are found through it. Every handler runs on the main thread, and the client ones pass
 * straight to SkinssClient, so all texture work happens there.
 */
package com.example.skinss.network;

import com.example.skinss.SkinssClient;
import com.example.skinss.SkinssMod;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

public final class SkinssNetworking {
    public static final SimpleChannel CHANNEL = ChannelBuilder.named(ResourceLocation.fromNamespaceAndPath(SkinssMod.MOD_ID, "main")).simpleChannel();

    private SkinssNetworking() {}

    public static void register() {
        CHANNEL.messageBuilder(UploadTextureC2S.class, NetworkDirection.PLAY_TO_SERVER).encoder(UploadTextureC2S::encode)
            .decoder(UploadTextureC2S::decode).consumerMainThread(SkinssNetworking::onUpload).add();
        CHANNEL.messageBuilder(RemoveTextureC2S.class, NetworkDirection.PLAY_TO_SERVER).encoder(RemoveTextureC2S::encode)
            .decoder(RemoveTextureC2S::decode).consumerMainThread(SkinssNetworking::onRemove).add();
        CHANNEL.messageBuilder(SyncTextureS2C.class, NetworkDirection.PLAY_TO_CLIENT).encoder(SyncTextureS2C::encode)
            .decoder(SyncTextureS2C::decode).consumerMainThread((msg, ctx) -> SkinssClient.applyFromServer(msg)).add();
        CHANNEL.messageBuilder(RemoveTextureS2C.class, NetworkDirection.PLAY_TO_CLIENT).encoder(RemoveTextureS2C::encode)
            .decoder(RemoveTextureS2C::decode).consumerMainThread((msg, ctx) -> SkinssClient.removePlayerTexture(msg.playerUuid(), msg.type())).add();
    }

    // Server side: a player's texture, or its removal, is passed on to every player with the sender's UUID
    private static void onUpload(UploadTextureC2S msg, CustomPayloadEvent.Context ctx) {
        // The relayed UUID is the connection's sender, as an upload names no player; ALL includes
        // the uploader's own client, and the data is passed on as received.
        CHANNEL.send(new SyncTextureS2C(ctx.getSender().getUUID(), msg.type(), msg.model(), msg.isGif(), msg.data()), PacketDistributor.ALL.noArg());
    }

    private static void onRemove(RemoveTextureC2S msg, CustomPayloadEvent.Context ctx) {
        CHANNEL.send(new RemoveTextureS2C(ctx.getSender().getUUID(), msg.type()), PacketDistributor.ALL.noArg());
    }

    /**
     * The tests send type "skin" or "cape", model "slim" or "default" for skins and "-" for capes,
     * and isGif true when data holds GIF bytes.
     */
    public record UploadTextureC2S(String type, String model, boolean isGif, byte[] data) {
        /**
         * Write order is the wire order: decode must read the same fields in the same order, or
         * every later field is misread.
         */
        void encode(FriendlyByteBuf buf) { buf.writeUtf(type); buf.writeUtf(model); buf.writeBoolean(isGif); buf.writeByteArray(data); }
        static UploadTextureC2S decode(FriendlyByteBuf buf) { return new UploadTextureC2S(buf.readUtf(), buf.readUtf(), buf.readBoolean(), buf.readByteArray()); }
    }

    public record RemoveTextureC2S(String type) {
        void encode(FriendlyByteBuf buf) { buf.writeUtf(type); }
        static RemoveTextureC2S decode(FriendlyByteBuf buf) { return new RemoveTextureC2S(buf.readUtf()); }
    }

    public record SyncTextureS2C(UUID playerUuid, String type, String model, boolean isGif, byte[] data) {
        /**
         * The UUID goes first, then the upload layout is reused, so the two records' wire formats
         * cannot drift apart.
         */
        void encode(FriendlyByteBuf buf) { buf.writeUUID(playerUuid); new UploadTextureC2S(type, model, isGif, data).encode(buf); }
        static SyncTextureS2C decode(FriendlyByteBuf buf) {
            UUID uuid = buf.readUUID();
            UploadTextureC2S t = UploadTextureC2S.decode(buf);
            return new SyncTextureS2C(uuid, t.type(), t.model(), t.isGif(), t.data());
        }
    }

    public record RemoveTextureS2C(UUID playerUuid, String type) {
        void encode(FriendlyByteBuf buf) { buf.writeUUID(playerUuid); buf.writeUtf(type); }
        static RemoveTextureS2C decode(FriendlyByteBuf buf) { return new RemoveTextureS2C(buf.readUUID(), buf.readUtf()); }
    }
}
