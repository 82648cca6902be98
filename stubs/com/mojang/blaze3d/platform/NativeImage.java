// Stand-in for the game's NativeImage (host code, not the mod's): decodes a PNG into pixels.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class NativeImage {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
    /**
     * Here a BufferedImage; the game's NativeImage holds native memory and must be closed.
     */
    final BufferedImage image;

    private NativeImage(BufferedImage image) { this.image = image; }

    public static NativeImage read(InputStream in) throws IOException {
        byte[] data = in.readAllBytes();
        if (!Arrays.equals(Arrays.copyOf(data, 8), PNG_SIGNATURE)) throw new IOException("Bad PNG signature");
        BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(data));
        if (img == null) throw new IOException("Could not decode PNG");
        return new NativeImage(img);
    }
}
