/*
 * Mod entry point that creates the config/skinss folder with skin and cape subfolders, registers
 * networking and starts the client apply loop. Each failure is logged on its own, so one broken
 * step doesn't stop the rest.
 */
package com.example.skinss;

import com.example.skinss.network.SkinssNetworking;

import java.io.File;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(SkinssMod.MOD_ID)
public class SkinssMod {
    public static final String MOD_ID = "skinss";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public static File CONFIG_DIR;
    public static File SKIN_DIR;
    public static File CAPE_DIR;

    /**
     * Both constructors run the same setup, so it happens whichever one the loader calls.
     */
    public SkinssMod() { init(); }
    public SkinssMod(FMLJavaModLoadingContext ctx) { init(); }

    private void init() {
        // Runs first because SkinssClient reads SKIN_DIR and CAPE_DIR when it applies and lists
        // files.
        createDirectories();
        try { SkinssNetworking.register(); } catch (Throwable t) { LOGGER.error("Failed to register network: " + t.getMessage(), t); }

        try {
            SkinssClient.initClient();
        } catch (Throwable t) {
            LOGGER.error("Failed to init client: " + t.getMessage(), t);
        }

        LOGGER.info("Skinss Forge 1.21.x loaded");
    }

    private static void createDirectories() {
        CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve("skinss").toFile();
        SKIN_DIR = new File(CONFIG_DIR, "skin");
        CAPE_DIR = new File(CONFIG_DIR, "cape");
        if (!SKIN_DIR.exists()) SKIN_DIR.mkdirs();
        if (!CAPE_DIR.exists()) CAPE_DIR.mkdirs();
    }
}
