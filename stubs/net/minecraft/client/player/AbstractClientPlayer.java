// Stand-in for the game's client-side player (host code, not the mod's): its UUID and default skin.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class AbstractClientPlayer {
    private final UUID uuid;

    public AbstractClientPlayer(UUID uuid) { this.uuid = uuid; }

    public UUID getUUID() { return uuid; }

    public PlayerSkin getSkin() {
        // Always this fixed skin here; the game's comes from player info or the UUID.
        return new PlayerSkin(ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png"),
            null, null, null, PlayerSkin.Model.WIDE, true);
    }
}
