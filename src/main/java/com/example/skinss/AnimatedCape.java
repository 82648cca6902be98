/*
 * Decodes a GIF, from a file or a byte array, into one registered game texture per frame plus a
 * display delay per frame, then steps through the frames by wall-clock time. Both load methods
 * clear the lists and hand the stream to load. load reads every frame, takes its delay from the
 * GIF metadata and registers the frame under a location built from the owner UUID and the frame
 * index. Callers poll getCurrentFrame, which advances the shared index lazily, and dispose
 * releases the registered textures.
 */
package com.example.skinss;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.w3c.dom.Node;

public class AnimatedCape {
    /**
     * Registered texture locations, one per frame that registered successfully, in GIF order.
     */
    private final List<ResourceLocation> frames = new ArrayList<>();
    /**
     * Display time in milliseconds for each decoded frame, added in the same order as the frames
     * were read.
     */
    private final List<Integer> delays = new ArrayList<>();
    /**
     * Index of the frame shown now; last is the wall-clock ms of the last advance and starts at 0,
     * so the first getCurrentFrame call already counts as overdue.
     */
    private int current = 0;
    private long last = 0;
    private final UUID uuid;

    public AnimatedCape(UUID uuid) { this.uuid = uuid; }

    public boolean loadFromFile(File f) {
        if (!f.exists()) return false;
        try (ImageInputStream iis = ImageIO.createImageInputStream(f)) {
            if (iis == null) return false;
            // Cleared only after the stream opened, so a missing or unopenable source keeps the
            // old lists.
            frames.clear(); delays.clear();
            return load(iis);
        } catch (Throwable t) {
            SkinssMod.LOGGER.error("GIF load error: " + f.getName(), t);
            return false;
        }
    }

    public boolean loadFromBytes(byte[] data) {
        if (data == null || data.length == 0) return false;
        try (ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            if (iis == null) return false;
            frames.clear(); delays.clear();
            return load(iis);
        } catch (Throwable t) {
            SkinssMod.LOGGER.error("GIF bytes load error", t);
            return false;
        }
    }

    private boolean load(ImageInputStream iis) throws Exception {
        // next() throws when no GIF reader is installed; the callers' catch turns that into false.
        ImageReader r = ImageIO.getImageReadersByFormatName("gif").next();
        r.setInput(iis);
        try {
            // Passing true lets the reader scan the whole stream to count frames, because the GIF
            // format stores no frame count.
            int count = r.getNumImages(true);
            for (int i = 0; i < count; i++) {
                BufferedImage img = r.read(i);
                delays.add(getDelay(r, i));
                ResourceLocation rl = registerFrame(img, i);
                if (rl != null) frames.add(rl);
            }
        } finally { r.dispose(); }
        // Succeeds when at least one frame registered, even if others failed.
        return !frames.isEmpty();
    }

    private int getDelay(ImageReader r, int i) {
        try {
            IIOMetadata m = r.getImageMetadata(i);
            IIOMetadataNode root = (IIOMetadataNode) m.getAsTree(m.getNativeMetadataFormatName());
            IIOMetadataNode gce = find(root, "GraphicControlExtension");
            if (gce == null) return 100;
            // delayTime is in hundredths of a second, so 5 gives 50 ms, while 0 or 1 is raised to
            // the 20 ms floor. A missing extension or unreadable metadata gives 100 ms.
            return Math.max(Integer.parseInt(gce.getAttribute("delayTime")) * 10, 20);
        } catch (Exception e) { return 100; }
    }

    /**
     * Checks the direct children first, ignoring case, then recurses into each child in order and
     * returns the first match or null.
     */
    private IIOMetadataNode find(IIOMetadataNode root, String name) {
        for (int i = 0; i < root.getLength(); i++)
            if (root.item(i).getNodeName().equalsIgnoreCase(name))
                return (IIOMetadataNode) root.item(i);
        for (int i = 0; i < root.getLength(); i++) {
            Node child = root.item(i);
            if (child instanceof IIOMetadataNode) {
                IIOMetadataNode found = find((IIOMetadataNode) child, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Round-trips the frame through PNG bytes because NativeImage reads from an encoded stream,
     * not from a BufferedImage. Frame 3 is registered as skinss:cape_anim/<uuid without dashes>_3.
     */
    private ResourceLocation registerFrame(BufferedImage img, int idx) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            ImageIO.write(img, "PNG", os);
            NativeImage nativeImage = NativeImage.read(new ByteArrayInputStream(os.toByteArray()));
            DynamicTexture tex = SkinssClient.createDynamicTexture("skinss/animated_cape", nativeImage);
            if (tex == null) return null;
            ResourceLocation rl = ResourceLocation.fromNamespaceAndPath("skinss",
                "cape_anim/" + uuid.toString().replace("-", "") + "_" + idx);
            Minecraft.getInstance().getTextureManager().register(rl, tex);
            return rl;
        } catch (Throwable t) {
            SkinssMod.LOGGER.error("Frame register error " + idx, t);
            return null;
        }
    }

    /**
     * Advances at most one frame per call, once the current frame's delay has passed, and wraps to
     * 0 after the last frame. A single-frame cape always stays on index 0.
     */
    public ResourceLocation getCurrentFrame() {
        if (frames.isEmpty()) return null;
        long now = System.currentTimeMillis();
        int delay = delays.get(current);
        if (now - last >= delay) {
            current = (current + 1) % frames.size();
            last = now;
        }
        return frames.get(current);
    }

    public boolean isAnimated() { return frames.size() > 1; }
    /**
     * Releases every registered frame texture, then empties both lists so isAnimated turns false.
     */
    public void dispose() { frames.forEach(Minecraft.getInstance().getTextureManager()::release); frames.clear(); delays.clear(); }
}
