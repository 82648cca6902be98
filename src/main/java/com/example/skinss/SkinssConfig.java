/*
 * Builds the player's selection from config/skinss/config.json, with Gson filling the public
 * fields by their names. A missing file, an empty file (Gson then gives null) or any read or parse
 * failure yields an instance with no skin, no cape and slim false. Only the failure is logged.
 */
package com.example.skinss;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;

/** The player's choice, from config/skinss/config.json: file names in skin/ and cape/, and the skin's model. */
public class SkinssConfig {
    public String selectedSkin;
    public String selectedCape;
    public boolean slim;

    /** Read anew on each call, so an edit of the file while the game runs is picked up by the next apply. */
    public static SkinssConfig getInstance() {
        File f = new File(SkinssMod.CONFIG_DIR, "config.json");
        if (!f.exists()) return new SkinssConfig();
        try (FileReader r = new FileReader(f, StandardCharsets.UTF_8)) {
            SkinssConfig c = new Gson().fromJson(r, SkinssConfig.class);
            return c != null ? c : new SkinssConfig();
        } catch (Exception e) {
            SkinssMod.LOGGER.error("Failed to read " + f + ": " + e.getMessage());
            return new SkinssConfig();
        }
    }

    /**
     * A null name and an empty name both mean nothing is selected.
     */
    public boolean hasSkin() { return selectedSkin != null && !selectedSkin.isEmpty(); }
    public boolean hasCape() { return selectedCape != null && !selectedCape.isEmpty(); }
    public boolean isSlim() { return slim; }
}
