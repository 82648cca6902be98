/*
 * Runs the mod against the stubs with one shared game directory and server. load constructs the
 * mod, copies a sample skin, a PNG cape and a GIF cape from example/game into the temporary config
 * folder, joins this client as ME and adds OTHER as a server player with no client. The tests
 * share state, since SkinssClient's static maps and the copied files outlive each test, so tests
 * that need ME's textures call apply to reset them first. OTHER's received list shows what the
 * server relayed to other clients, while packets for ME take effect only when mc.runTasks drains
 * the queue.
 */
package com.example.skinss;

import static com.example.skinss.network.SkinssNetworking.CHANNEL;
import static org.junit.jupiter.api.Assertions.*;

import com.example.skinss.network.SkinssNetworking.*;

import java.io.File;
import java.nio.file.*;
import java.util.*;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** The mod in the stand-in game of stubs/: this client's player ME, and OTHER on the same server. */
class SkinssTest {
    /**
     * Static, so JUnit makes one directory for the whole class and every test sees the same files.
     */
    @TempDir static Path game;
    static final Minecraft mc = Minecraft.getInstance();
    static final UUID ME = UUID.randomUUID(), OTHER = UUID.randomUUID();
    static IntegratedServer server = new IntegratedServer();
    static ServerPlayer other;
    /**
     * Raw bytes of the sample files, compared with what uploads carry.
     */
    static byte[] png, gif;

    @BeforeAll static void load() throws Exception {
        FMLPaths.setGameDir(game);
        new SkinssMod(new FMLJavaModLoadingContext());
        // Copying into skin/ and cape/ relies on the mod's constructor having made those folders,
        // which the first test checks.
        for (String f : new String[] {"skin/steve.png", "cape/red.png", "cape/flag.gif"}) Files.copy(Path.of("example/game/config/skinss", f), dir().resolve(f));
        png = Files.readAllBytes(dir().resolve("skin/steve.png"));
        gif = Files.readAllBytes(dir().resolve("cape/flag.gif"));
        // ME joins through the client, so packets for ME reach the mod's client handlers; OTHER
        // joins only the server and keeps its packets in received.
        mc.joinServer(server, ME);
        other = server.join(OTHER);
    }

    static Path dir() { return SkinssMod.CONFIG_DIR.toPath(); }
    /**
     * The id the mod registers a player's texture under: namespace skinss, then the type and the
     * UUID without dashes, e.g. skin/ followed by 32 hex digits.
     */
    static ResourceLocation id(String type, UUID uuid) { return ResourceLocation.fromNamespaceAndPath("skinss", type + "/" + uuid.toString().replace("-", "")); }
    /**
     * Frame i of a GIF cape is the cape_anim path with _i appended, e.g. cape_anim/<uuid>_2.
     */
    static ResourceLocation frame(UUID uuid, int i) { return ResourceLocation.fromNamespaceAndPath("skinss", id("cape_anim", uuid).getPath() + "_" + i); }
    /**
     * The newest packet relayed to OTHER, cast to SyncTextureS2C, so a caller must just have
     * caused an upload.
     */
    static SyncTextureS2C lastSync() { return (SyncTextureS2C) other.received.get(other.received.size() - 1); }

    /** Writes config.json, clears ME's textures and runs the next apply with the packets it sends. */
    static void apply(String json) throws Exception {
        Files.writeString(dir().resolve("config.json"), json);
        // Drains tasks already queued, so leftovers of an earlier test cannot land after the
        // removals below.
        mc.runTasks();
        // Clears ME's textures locally so the assertions see only what this apply registers.
        SkinssClient.removePlayerTexture(ME, "skin");
        SkinssClient.removePlayerTexture(ME, "cape");
        SkinssClient.applySavedTextures();
        // Delivers what this apply queued, such as the relayed upload back to ME; OTHER's copy is
        // already in its inbox.
        mc.runTasks();
    }

    @Test void loadMakesTheFoldersAndStartsTheApplyLoop() throws Exception {
        assertTrue(Files.isDirectory(game.resolve("config/skinss/skin")) && Files.isDirectory(game.resolve("config/skinss/cape")));
        // With nothing selected, only the mod's own loop can pick up the config written next.
        apply("{}");
        Files.writeString(dir().resolve("config.json"), "{\"selectedSkin\": \"steve.png\"}");
        // Polls for up to 40 x 100 ms = 4 s, running tasks each turn in case the loop's work was
        // queued for the main thread.
        for (int i = 0; i < 40 && !SkinssClient.playerSkins.containsKey(ME); i++) { Thread.sleep(100); mc.runTasks(); }
        assertEquals(id("skin", ME), SkinssClient.playerSkins.get(ME));
    }

    @Test void ownSkinIsRegisteredWithItsModelUploadedAndAppliedAgainWhenOverwritten() throws Exception {
        apply("{\"selectedSkin\": \"steve.png\", \"slim\": true}");
        assertEquals(id("skin", ME), SkinssClient.playerSkins.get(ME));
        assertEquals("slim", SkinssClient.playerModels.get(ME));
        // The relayed upload names ME, carries the model slim and is not a GIF.
        assertEquals(List.of(ME, "skin", "slim", false), List.of(lastSync().playerUuid(), lastSync().type(), lastSync().model(), lastSync().isGif()));
        assertArrayEquals(png, lastSync().data());

        Object before = mc.getTextureManager().getTexture(id("skin", ME));
        // The file's time is set 5 s ahead so it counts as changed since the last apply;
        // assertNotSame then shows a new texture object under the same id.
        Files.setLastModifiedTime(dir().resolve("skin/steve.png"), java.nio.file.attribute.FileTime.fromMillis(System.currentTimeMillis() + 5000));
        SkinssClient.applySavedTextures();
        assertNotSame(before, mc.getTextureManager().getTexture(id("skin", ME)));
    }

    @Test void ownPngCapeIsRegisteredAndUploaded() throws Exception {
        apply("{\"selectedCape\": \"red.png\"}");
        assertEquals(id("cape", ME), SkinssClient.playerCapes.get(ME));
        assertEquals("cape", lastSync().type());
        // A .png cape is sent with isGif false.
        assertFalse(lastSync().isGif());
    }

    @Test void ownGifCapeRegistersEveryFrameThatMovesOnAfterItsOwnDelay() throws Exception {
        apply("{\"selectedCape\": \"flag.gif\"}");
        // The sample GIF yields four frames, _0 to _3.
        for (int i = 0; i < 4; i++) assertNotNull(mc.getTextureManager().getTexture(frame(ME, i)));
        assertTrue(lastSync().isGif());
        AnimatedCape cape = SkinssClient.animatedCapes.get(ME);
        ResourceLocation shown = cape.getCurrentFrame(); // frame 1, of 500 ms; the others last 100 ms
        // 200 ms is under frame 1's 500 ms, so the same frame is still shown.
        Thread.sleep(200);
        assertEquals(shown, cape.getCurrentFrame());
        // After 600 ms in all, frame 1's 500 ms has passed and frame 2 shows for its 100 ms.
        Thread.sleep(400);
        assertEquals(frame(ME, 2), cape.getCurrentFrame());
    }

    @Test void renderOverrideGivesTheCustomSkinCapeFrameAndModelOrTheOriginal() {
        UUID x = UUID.randomUUID();
        PlayerSkin original = mc.player.getSkin();
        // A player the mod has nothing for gets the very same object back.
        assertSame(original, SkinssClient.overrideSkin(x, original));
        SkinssClient.applyCapeFromFile(new File(SkinssMod.CAPE_DIR, "flag.gif"), x);
        PlayerSkin capeOnly = SkinssClient.overrideSkin(x, original);
        // A GIF cape alone changes only capeTexture; the skin texture stays the original's.
        assertEquals(original.texture(), capeOnly.texture());
        assertTrue(capeOnly.capeTexture().getPath().startsWith(id("cape_anim", x).getPath()));
        // The cape hook maps that frame id to the current frame, still under cape_anim for x.
        assertTrue(SkinssClient.getCurrentAnimatedCapeLocation(capeOnly.capeTexture()).getPath().startsWith(id("cape_anim", x).getPath()));
        UUID y = UUID.randomUUID(); // a player with a static cape of the mod's, and one with a cape of the game's
        SkinssClient.applyCapeFromFile(new File(SkinssMod.CAPE_DIR, "red.png"), y);
        // A static cape of the mod and a cape of the game both pass through the cape hook
        // unchanged.
        for (ResourceLocation own : List.of(id("cape", y), ResourceLocation.fromNamespaceAndPath("minecraft", "skins/cape"))) assertEquals(own, SkinssClient.getCurrentAnimatedCapeLocation(own));
        SkinssClient.applySkinFromFile(new File(SkinssMod.SKIN_DIR, "steve.png"), x, "slim");
        // The model string slim becomes PlayerSkin.Model.SLIM in the override.
        assertEquals(List.of(id("skin", x), PlayerSkin.Model.SLIM), List.of(SkinssClient.overrideSkin(x, original).texture(), SkinssClient.overrideSkin(x, original).model()));
        // Drains anything these calls queued so it cannot run inside a later test.
        mc.runTasks();
    }

    @Test void anotherPlayersUploadReachesThisClientAndABadGifFallsBackToAStaticCape() {
        // OTHER uploads as from its own client; the server relays both uploads, and ME's handlers
        // apply them on the runTasks below.
        CHANNEL.sendToServer(other, new UploadTextureC2S("skin", "slim", false, png));
        CHANNEL.sendToServer(other, new UploadTextureC2S("cape", "-", true, gif));
        mc.runTasks();
        assertEquals(List.of(id("skin", OTHER), "slim"), List.of(SkinssClient.playerSkins.get(OTHER), SkinssClient.playerModels.get(OTHER)));
        // Frame 3 exists, so all four frames of OTHER's GIF cape were registered.
        assertNotNull(mc.getTextureManager().getTexture(frame(OTHER, 3)));
        // PNG bytes flagged as a GIF: the animation is dropped and the cape ends up static under
        // cape/.
        CHANNEL.sendToServer(other, new UploadTextureC2S("cape", "-", true, png));
        mc.runTasks();
        assertNull(SkinssClient.animatedCapes.get(OTHER));
        assertEquals(id("cape", OTHER), SkinssClient.playerCapes.get(OTHER));
    }

    @Test void removalClearsThatPlayersTextureOnEveryClient() throws Exception {
        apply("{\"selectedSkin\": \"steve.png\", \"selectedCape\": \"flag.gif\"}");
        // Emptied so nothing remains selected for the mod to apply again.
        Files.writeString(dir().resolve("config.json"), "{}");
        SkinssClient.removeMySkin();
        SkinssClient.removeMyCape();
        // Local state is already cleared, before any queued task runs.
        assertFalse(SkinssClient.playerSkins.containsKey(ME) || SkinssClient.playerCapes.containsKey(ME) || SkinssClient.animatedCapes.containsKey(ME));
        mc.runTasks();
        // Record equality lets containsAll match the relayed removals by their fields.
        assertTrue(other.received.containsAll(List.of(new RemoveTextureS2C(ME, "skin"), new RemoveTextureS2C(ME, "cape"))));
        CHANNEL.sendToServer(other, new UploadTextureC2S("cape", "-", true, gif));
        mc.runTasks();
        assertTrue(SkinssClient.animatedCapes.containsKey(OTHER));
        CHANNEL.sendToServer(other, new RemoveTextureC2S("cape"));
        mc.runTasks();
        // OTHER's removal clears both its static and its animated cape on this client.
        assertFalse(SkinssClient.playerCapes.containsKey(OTHER) || SkinssClient.animatedCapes.containsKey(OTHER));
    }

    @Test void listsGivePngSkinsAndPngOrGifCapes() throws Exception {
        // Files with other extensions, .txt in skin/ and .jpg in cape/, must be left out of the
        // lists.
        Files.writeString(dir().resolve("skin/notes.txt"), "");
        Files.writeString(dir().resolve("cape/cape.jpg"), "");
        assertEquals(List.of("steve.png"), Arrays.stream(SkinssClient.getSkinFiles()).map(File::getName).toList());
        // Compared as a set, since the order of the listed files is not fixed.
        assertEquals(Set.of("flag.gif", "red.png"), Set.copyOf(Arrays.stream(SkinssClient.getCapeFiles()).map(File::getName).toList()));
    }

    @Test void noConfigAnEmptyNameAMissingFileOrBadJsonAppliesNothing() throws Exception {
        // Four cases: an empty file, empty names, names of missing files and invalid JSON.
        for (String json : new String[] {"", "{\"selectedSkin\": \"\", \"selectedCape\": \"\"}", "{\"selectedSkin\": \"gone.png\", \"selectedCape\": \"gone.gif\"}", "not json"}) {
            apply(json);
            // For the empty case the file is also deleted, to cover having no config.json at all.
            if (json.isEmpty()) { Files.delete(dir().resolve("config.json")); SkinssClient.applySavedTextures(); }
            // The json string is the failure message, naming the case that failed.
            assertFalse(SkinssClient.playerSkins.containsKey(ME) || SkinssClient.playerCapes.containsKey(ME), json);
        }
    }

    @Test void bytesThatAreNoImageRegisterNothing() throws Exception {
        byte[] junk = "no image".getBytes();
        Files.write(dir().resolve("cape/bad.gif"), junk);
        UUID x = UUID.randomUUID();
        SkinssClient.applyCapeFromFile(dir().resolve("cape/bad.gif").toFile(), x);
        // Deleted so the list test, which shares the directory, does not see it.
        Files.delete(dir().resolve("cape/bad.gif"));
        // A fresh player, so nothing registered earlier can count for it.
        ServerPlayer y = server.join(UUID.randomUUID());
        CHANNEL.sendToServer(y, new UploadTextureC2S("skin", "default", false, junk));
        CHANNEL.sendToServer(y, new UploadTextureC2S("cape", "-", true, junk));
        mc.runTasks();
        // Neither the local file nor either uploaded packet may register anything.
        for (UUID u : List.of(x, y.getUUID())) assertFalse(SkinssClient.playerSkins.containsKey(u) || SkinssClient.playerCapes.containsKey(u));
    }

    @Test void withoutAConnectionNothingIsSent() {
        // After disconnect getConnection gives null; the skin is still registered locally, yet
        // nothing may reach OTHER.
        mc.disconnect();
        // Cleared first, so only packets from this test count.
        other.received.clear();
        SkinssClient.applySkinFromFile(new File(SkinssMod.SKIN_DIR, "steve.png"), ME, "default");
        SkinssClient.removeMyCape();
        mc.runTasks();
        // Rejoins so later tests have a connection again.
        mc.joinServer(server, ME);
        assertEquals(id("skin", ME), SkinssClient.playerSkins.get(ME));
        assertTrue(other.received.isEmpty());
    }
}
