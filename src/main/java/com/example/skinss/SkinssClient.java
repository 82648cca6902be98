/*
 * Keeps per-player custom skin, model and cape state on the client and moves it between local
 * files, the game's texture manager, the server and rendering. A background loop posts
 * applySavedTextures to the client thread, which registers the selected files from the skin and
 * cape folders and uploads their raw bytes to the server. Textures for other players arrive
 * through applyFromServer. The render-side calls overrideSkin, getCapeTexture and
 * getCurrentAnimatedCapeLocation read the shared maps, where an animated cape also keeps a frame
 * in playerCapes. Removal drops map entries and, for capes, disposes any animated frames.
 */
package com.example.skinss;

import com.example.skinss.network.SkinssNetworking;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.PacketDistributor;

public final class SkinssClient {

    /**
     * Registered texture locations per player UUID, shared by every method here. playerModels only
     * ever holds "slim" or "default".
     */
    public static final Map<UUID, ResourceLocation> playerSkins = new ConcurrentHashMap<>();
    public static final Map<UUID, ResourceLocation> playerCapes = new ConcurrentHashMap<>();
    public static final Map<UUID, String> playerModels = new ConcurrentHashMap<>();
    /**
     * Animated capes per player; whoever removes an entry here disposes it so its frame textures
     * are released.
     */
    public static final Map<UUID, AnimatedCape> animatedCapes = new ConcurrentHashMap<>();

    /**
     * Looks up the DynamicTexture constructor reflectively, so the same code works whether the
     * game offers a (NativeImage) or a (Supplier<String>, NativeImage) constructor; only the
     * second uses labelBase. Returns null when neither exists or both throw.
     */
    public static DynamicTexture createDynamicTexture(String labelBase, NativeImage img) {
        // Try the NativeImage-only constructor first
        try {
            return DynamicTexture.class.getConstructor(NativeImage.class).newInstance(img);
        } catch (Throwable ignored) {}

        // Fallback: constructor taking a label supplier
        try {
            Supplier<String> nameSupplier = () -> labelBase;
            return DynamicTexture.class.getConstructor(Supplier.class, NativeImage.class).newInstance(nameSupplier, img);
        } catch (Throwable e) {
            SkinssMod.LOGGER.error("Failed to instantiate DynamicTexture: " + e.getMessage(), e);
            return null;
        }
    }

    private SkinssClient() {}

    /**
     * Starts a daemon loop that every 1.2 s hands applySavedTextures to the client thread through
     * execute, so no file or texture work runs on this thread. Being a daemon, the thread doesn't
     * keep the JVM alive, and errors are swallowed so the loop keeps running.
     */
    public static void initClient() {
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(1200);
                    Minecraft mc = Minecraft.getInstance();
                    if (mc != null) mc.execute(SkinssClient::applySavedTextures);
                } catch (Throwable ignored) {}
            }
        }, "skinss-apply");
        t.setDaemon(true);
        t.start();
    }

    /**
     * File name and last-modified time of the files last applied, so an unchanged selection isn't
     * reloaded on every pass. Only applySavedTextures reads or writes them.
     */
    private static String lastCapeName = null;
    private static long lastCapeMtime = 0;
    private static String lastSkinName = null;
    private static long lastSkinMtime = 0;

    public static void applySavedTextures() {
        SkinssConfig cfg = SkinssConfig.getInstance();
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        UUID uuid = mc.player.getUUID();

        // Skin: check last-modified to detect overwrite of same filename
        if (cfg.hasSkin()) {
            File skin = new File(SkinssMod.SKIN_DIR, cfg.selectedSkin);
            if (skin.exists()) {
                long mtime = skin.lastModified();
                String newModel = cfg.isSlim() ? "slim" : "default";
                // Reapplies when the file name or mtime differs, when no skin is registered for
                // this player (first run, failed load or after removeMySkin), or when the slim
                // setting no longer matches the stored model. A failed load leaves playerSkins
                // without the player, so the next pass retries.
                boolean changed = !cfg.selectedSkin.equals(lastSkinName) || mtime != lastSkinMtime || !playerSkins.containsKey(uuid) || !newModel.equals(playerModels.get(uuid));
                if (changed) {
                    lastSkinName = cfg.selectedSkin;
                    lastSkinMtime = mtime;
                    applySkinFromFile(skin, uuid, newModel);
                }
            }
        }

        // Cape: same detection
        if (cfg.hasCape()) {
            File cape = new File(SkinssMod.CAPE_DIR, cfg.selectedCape);
            if (cape.exists()) {
                long mtime = cape.lastModified();
                // A cape counts as present if either the static or the animated map has the
                // player, because GIF capes live in both.
                boolean changed = !cfg.selectedCape.equals(lastCapeName) || mtime != lastCapeMtime || (!playerCapes.containsKey(uuid) && !animatedCapes.containsKey(uuid));
                if (changed) {
                    lastCapeName = cfg.selectedCape;
                    lastCapeMtime = mtime;
                    applyCapeFromFile(cape, uuid);
                }
            }
        }
    }

    public static void applySkinFromFile(File file, UUID uuid, String model) {
        ResourceLocation skin = loadAndRegisterTexture(file, "skin", uuid);
        if (skin != null) {
            playerSkins.put(uuid, skin);
            playerModels.put(uuid, "slim".equalsIgnoreCase(model) ? "slim" : "default");
            SkinssMod.LOGGER.info("[SKINSS DEBUG] Skin registered: uuid={} tex={}", uuid, skin);
            byte[] data = readFileBytes(file);
            // Sends the raw file bytes rather than the decoded image, and only while a server
            // connection exists; offline, the skin stays local.
            if (data != null && canSendToServer()) {
                SkinssNetworking.CHANNEL.send(
                    new SkinssNetworking.UploadTextureC2S("skin", playerModels.get(uuid), false, data),
                    PacketDistributor.SERVER.noArg());
            }
        } else {
            SkinssMod.LOGGER.warn("[SKINSS DEBUG] applySkinFromFile: loadAndRegisterTexture returned null for {}", file.getName());
        }
    }

    public static void applyCapeFromFile(File file, UUID uuid) {
        // The extension check ignores case, so "Cape.GIF" takes the animated path; every other
        // name, .png included, loads as a static image.
        if (file.getName().toLowerCase().endsWith(".gif")) applyAnimatedCape(file, uuid);
        else applyStaticCape(file, uuid);
    }

    private static void applyStaticCape(File file, UUID uuid) {
        // Disposes any animated cape first; otherwise getCapeTexture would keep preferring its
        // frames over the new static texture.
        AnimatedCape old = animatedCapes.remove(uuid);
        if (old != null) old.dispose();
        ResourceLocation cape = loadAndRegisterTexture(file, "cape", uuid);
        if (cape != null) {
            playerCapes.put(uuid, cape);
            SkinssMod.LOGGER.info("[SKINSS DEBUG] Cape registered: uuid={} tex={} mapSize={}", uuid, cape, playerCapes.size());
            byte[] data = readFileBytes(file);
            if (data != null && canSendToServer()) {
                SkinssNetworking.CHANNEL.send(
                    new SkinssNetworking.UploadTextureC2S("cape", "-", false, data),
                    PacketDistributor.SERVER.noArg());
            }
        } else {
            SkinssMod.LOGGER.warn("[SKINSS DEBUG] applyStaticCape: loadAndRegisterTexture returned null for {}", file.getName());
        }
    }

    private static void applyAnimatedCape(File file, UUID uuid) {
        AnimatedCape old = animatedCapes.remove(uuid);
        if (old != null) old.dispose();
        AnimatedCape acape = new AnimatedCape(uuid);
        if (acape.loadFromFile(file)) {
            animatedCapes.put(uuid, acape);
            ResourceLocation first = acape.getCurrentFrame();
            // Also putting the frame into playerCapes lets presence checks and removal see the
            // cape. With last still 0, this first call has already stepped a multi-frame GIF to
            // index 1.
            if (first != null) playerCapes.put(uuid, first);
            SkinssMod.LOGGER.info("[SKINSS DEBUG] Animated cape registered: uuid={} firstFrame={}", uuid, first);
            byte[] data = readFileBytes(file);
            // isGif true marks the upload so receivers decode it as an animation, as
            // applyFromServer does.
            if (data != null && canSendToServer()) {
                SkinssNetworking.CHANNEL.send(
                    new SkinssNetworking.UploadTextureC2S("cape", "-", true, data),
                    PacketDistributor.SERVER.noArg());
            }
        } else {
            SkinssMod.LOGGER.warn("[SKINSS DEBUG] applyAnimatedCape: loadFromFile failed for {}", file.getName());
        }
    }

    /**
     * Returns the currently-active animated-cape frame for render override, or the given location
     * if no animated cape applies (null for a null location).
     * Fully wrapped in try/catch so rendering never fails here.
     */
    public static ResourceLocation getCurrentAnimatedCapeLocation(ResourceLocation original) {
        if (original == null) return null;
        try {
            // A skinss location whose path contains an animated-cape owner's dashless UUID, such
            // as skinss:cape_anim/<hex>_2, maps to that owner's current frame. Single-frame capes
            // are skipped here.
            if ("skinss".equals(original.getNamespace())) {
                for (Map.Entry<UUID, AnimatedCape> e : animatedCapes.entrySet()) {
                    if (original.getPath().contains(e.getKey().toString().replace("-", ""))) {
                        AnimatedCape ac = e.getValue();
                        if (ac != null && ac.isAnimated()) {
                            ResourceLocation rl = ac.getCurrentFrame();
                            if (rl != null) return rl;
                        }
                    }
                }
            }
            // Another player's own cape, of the mod's or of the game's, stays as it is
            if (!"skinss".equals(original.getNamespace()) || playerCapes.containsValue(original)) return original;
            // Only an unrecognised skinss location reaches this point. It gets the local player's
            // animated frame, then the first animated cape found in map order, and otherwise stays
            // unchanged.
            Minecraft mc = Minecraft.getInstance();
            if (mc != null && mc.player != null) {
                AnimatedCape ac = animatedCapes.get(mc.player.getUUID());
                if (ac != null && ac.isAnimated()) {
                    ResourceLocation rl = ac.getCurrentFrame();
                    if (rl != null) return rl;
                }
            }
            for (AnimatedCape ac : animatedCapes.values()) {
                if (ac != null && ac.isAnimated()) {
                    ResourceLocation rl = ac.getCurrentFrame();
                    if (rl != null) return rl;
                }
            }
            return original;
        } catch (Throwable t) {
            return original;
        }
    }

    /**
     * An animated cape wins only when it has more than one frame; a one-frame GIF falls back to
     * playerCapes, which holds that frame.
     */
    public static ResourceLocation getCapeTexture(UUID uuid) {
        AnimatedCape anim = animatedCapes.get(uuid);
        if (anim != null && anim.isAnimated()) return anim.getCurrentFrame();
        return playerCapes.get(uuid);
    }

    /**
     * Returns the original unchanged when the player has neither a custom skin nor a cape.
     * Otherwise each missing part comes from the original, and a stored model chooses SLIM or WIDE
     * over the original's model. The texture URL, elytra texture and secure flag always carry
     * over.
     */
    public static PlayerSkin overrideSkin(UUID uuid, PlayerSkin original) {
        ResourceLocation customSkin = playerSkins.get(uuid);
        ResourceLocation customCape = getCapeTexture(uuid);
        String model = playerModels.get(uuid);

        if (customSkin == null && customCape == null) return original;

        ResourceLocation skinTex = (customSkin != null) ? customSkin : original.texture();
        ResourceLocation capeTex = (customCape != null) ? customCape : original.capeTexture();
        PlayerSkin.Model pModel = original.model();
        if (model != null) pModel = "slim".equalsIgnoreCase(model) ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE;

        return new PlayerSkin(skinTex, original.textureUrl(), capeTex, original.elytraTexture(), pModel, original.secure());
    }

    /**
     * Posted to the client thread because it registers textures and changes the maps. For skins,
     * the model is stored before decoding, so it stays even if the image fails to load. For capes,
     * any old animation is disposed first, and a GIF that yields no frames is tried again as a
     * static image from the same bytes.
     */
    public static void applyFromServer(SkinssNetworking.SyncTextureS2C packet) {
        Minecraft.getInstance().execute(() -> {
            if ("skin".equals(packet.type())) {
                playerModels.put(packet.playerUuid(), "slim".equalsIgnoreCase(packet.model()) ? "slim" : "default");
                loadTextureFromBytes(packet.data(), packet.playerUuid(), "skin");
            } else if ("cape".equals(packet.type())) {
                AnimatedCape old = animatedCapes.remove(packet.playerUuid());
                if (old != null) old.dispose();
                if (packet.isGif()) {
                    AnimatedCape ac = new AnimatedCape(packet.playerUuid());
                    if (ac.loadFromBytes(packet.data())) {
                        animatedCapes.put(packet.playerUuid(), ac);
                        ResourceLocation f = ac.getCurrentFrame();
                        if (f != null) playerCapes.put(packet.playerUuid(), f);
                    } else {
                        loadTextureFromBytes(packet.data(), packet.playerUuid(), "cape");
                    }
                } else {
                    loadTextureFromBytes(packet.data(), packet.playerUuid(), "cape");
                }
            }
        });
    }

    /**
     * Unknown types are ignored. Skin removal also clears the model, and cape removal disposes any
     * animation.
     */
    public static void removePlayerTexture(UUID uuid, String type) {
        if ("skin".equals(type)) { playerSkins.remove(uuid); playerModels.remove(uuid); }
        else if ("cape".equals(type)) { playerCapes.remove(uuid); AnimatedCape a = animatedCapes.remove(uuid); if (a != null) a.dispose(); }
    }

    /**
     * Drops the local player's skin and tells the server when connected. If the config still
     * selects a skin, the next applySavedTextures pass finds the entry gone and registers it
     * again.
     */
    public static void removeMySkin() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        UUID uuid = mc.player.getUUID();
        playerSkins.remove(uuid); playerModels.remove(uuid);
        if (canSendToServer()) SkinssNetworking.CHANNEL.send(new SkinssNetworking.RemoveTextureC2S("skin"), PacketDistributor.SERVER.noArg());
    }

    /**
     * Does for the cape what removeMySkin does for the skin, and also disposes any animated
     * frames.
     */
    public static void removeMyCape() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        UUID uuid = mc.player.getUUID();
        playerCapes.remove(uuid); AnimatedCape a = animatedCapes.remove(uuid); if (a != null) a.dispose();
        if (canSendToServer()) SkinssNetworking.CHANNEL.send(new SkinssNetworking.RemoveTextureC2S("cape"), PacketDistributor.SERVER.noArg());
    }

    /**
     * The location is fixed per type and player, e.g. skinss:skin/<uuid hex>, so a reload
     * registers the same id again. The caller updates the maps; null means a missing file, a
     * failed decode or no texture could be built.
     */
    private static ResourceLocation loadAndRegisterTexture(File file, String type, UUID uuid) {
        if (!file.exists()) return null;
        try (FileInputStream fis = new FileInputStream(file)) {
            NativeImage nativeImage = NativeImage.read(fis);

            DynamicTexture tex = createDynamicTexture("skinss/" + type, nativeImage);
            if (tex == null) return null;
            ResourceLocation rl = ResourceLocation.fromNamespaceAndPath(
                    "skinss", type + "/" + uuid.toString().replace("-", ""));
            Minecraft.getInstance().getTextureManager().register(rl, tex);
            return rl;
        } catch (Throwable t) {
            SkinssMod.LOGGER.error("Failed to load texture " + file.getName(), t);
            return null;
        }
    }

    /**
     * Registers bytes the same way loadAndRegisterTexture registers a file, but also records the
     * location in playerSkins or playerCapes. Any other type string registers the texture without
     * storing it.
     */
    public static ResourceLocation loadTextureFromBytes(byte[] data, UUID uuid, String type) {
        if (data == null || data.length == 0) return null;
        try (ByteArrayInputStream bis = new ByteArrayInputStream(data)) {
            NativeImage nativeImage = NativeImage.read(bis);

            DynamicTexture tex = createDynamicTexture("skinss/" + type, nativeImage);
            if (tex == null) return null;
            ResourceLocation rl = ResourceLocation.fromNamespaceAndPath(
                    "skinss", type + "/" + uuid.toString().replace("-", ""));
            Minecraft.getInstance().getTextureManager().register(rl, tex);
            if ("skin".equals(type)) playerSkins.put(uuid, rl);
            else if ("cape".equals(type)) playerCapes.put(uuid, rl);
            SkinssMod.LOGGER.info("[SKINSS DEBUG] loadTextureFromBytes registered: uuid={} type={} id={}", uuid, type, rl);
            return rl;
        } catch (Throwable t) {
            SkinssMod.LOGGER.error("Failed to load texture from bytes", t);
            return null;
        }
    }

    /**
     * Returns null on any read failure, and callers then skip the upload.
     */
    public static byte[] readFileBytes(File file) {
        try { return Files.readAllBytes(file.toPath()); }
        catch (Exception e) { return null; }
    }

    /**
     * Never returns null: an unset or missing folder, or a failed listing, gives an empty array.
     * The .png match ignores case.
     */
    public static File[] getSkinFiles() {
        if (SkinssMod.SKIN_DIR == null || !SkinssMod.SKIN_DIR.exists()) return new File[0];
        File[] f = SkinssMod.SKIN_DIR.listFiles((dir, name) -> name.toLowerCase().endsWith(".png"));
        return f != null ? f : new File[0];
    }

    /**
     * Accepts .png and .gif, ignoring case, which are the two paths applyCapeFromFile chooses
     * between.
     */
    public static File[] getCapeFiles() {
        if (SkinssMod.CAPE_DIR == null || !SkinssMod.CAPE_DIR.exists()) return new File[0];
        File[] f = SkinssMod.CAPE_DIR.listFiles((dir, name) -> {
            String l = name.toLowerCase();
            return l.endsWith(".png") || l.endsWith(".gif");
        });
        return f != null ? f : new File[0];
    }

    /**
     * A non-null connection is taken to mean a server is reachable; uploads and removal notices
     * are skipped otherwise.
     */
    private static boolean canSendToServer() { return Minecraft.getInstance().getConnection() != null; }
}
