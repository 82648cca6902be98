// Stand-in for the game's packet buffer (host code, not the mod's): writes values to bytes and reads them back.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteBuffer in;

    public FriendlyByteBuf() { this(new byte[0]); }
    public FriendlyByteBuf(byte[] data) { in = ByteBuffer.wrap(data); }

    public byte[] toByteArray() { return out.toByteArray(); }

    /**
     * The length goes as a fixed four-byte int here; the game's buffer writes a VarInt.
     */
    public void writeByteArray(byte[] b) { out.writeBytes(ByteBuffer.allocate(4).putInt(b.length).array()); out.writeBytes(b); }
    public byte[] readByteArray() { byte[] b = new byte[in.getInt()]; in.get(b); return b; }
    public void writeUtf(String s) { writeByteArray(s.getBytes(StandardCharsets.UTF_8)); }
    public String readUtf() { return new String(readByteArray(), StandardCharsets.UTF_8); }
    public void writeBoolean(boolean b) { out.write(b ? 1 : 0); }
    public boolean readBoolean() { return in.get() != 0; }
    public void writeUUID(UUID u) { out.writeBytes(ByteBuffer.allocate(16).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits()).array()); }
    public UUID readUUID() { return new UUID(in.getLong(), in.getLong()); }
}
