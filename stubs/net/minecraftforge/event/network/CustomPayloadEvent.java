// Stand-in for Forge's payload event (host code, not the mod's): its Context names the sending player.
package net.minecraftforge.event.network;

import net.minecraft.server.level.ServerPlayer;

public class CustomPayloadEvent {
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) { this.sender = sender; }

        /** The player who sent the packet; null on the client. */
        public ServerPlayer getSender() { return sender; }
    }
}
