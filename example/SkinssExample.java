// Example (not part of the mod's jar): plays the host's part in the stand-in game of stubs/. Given a game
// directory, it loads Skinss as Forge does, joins the integrated server as a player, runs the game loop for
// some seconds, and prints each change of what the getSkin render hook would hand the renderer.
import com.example.skinss.SkinssClient;
import com.example.skinss.SkinssMod;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.server.IntegratedServer;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

public class SkinssExample {
    public static void main(String[] args) throws Exception {
        // Set before the mod is constructed; with no argument the bundled example/game directory
        // is used.
        FMLPaths.setGameDir(Path.of(args.length > 0 ? args[0] : "example/game"));
        new SkinssMod(new FMLJavaModLoadingContext());
        System.out.println("skins: " + Arrays.toString(SkinssClient.getSkinFiles()) + ", capes: " + Arrays.toString(SkinssClient.getCapeFiles()));
        Minecraft mc = Minecraft.getInstance();
        // A name-based UUID of "Player", so the player is the same on every run.
        mc.joinServer(new IntegratedServer(), UUID.nameUUIDFromBytes("Player".getBytes()));
        long end = System.currentTimeMillis() + 6000;
        String last = "";
        while (System.currentTimeMillis() < end) {
            // Runs queued main-thread tasks, such as packet handlers, as one turn of the game loop
            // would.
            mc.runTasks();
            // Calls the hook the mixin adds to getSkin, with the stub's default skin as the
            // original.
            PlayerSkin s = SkinssClient.overrideSkin(mc.player.getUUID(), mc.player.getSkin());
            String now = "skin " + s.texture() + ", model " + s.model() + ", cape " + s.capeTexture();
            // Prints only on change; last starts empty and now always begins with "skin ", so the
            // first pass always prints.
            if (!now.equals(last)) System.out.println(last = now);
            // About twenty turns a second for the six seconds set above.
            Thread.sleep(50);
        }
    }
}
