// Stand-in for Minecraft's RegistryByteBuf (intermediary class_9129): a growable byte buffer.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class class_9129 {
    private byte[] bytes = new byte[64];
    private int writeIndex;
    private int readIndex;

    private void put(int b) {
        if (writeIndex == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[writeIndex++] = (byte) b;
    }

    private int get() {
        if (readIndex >= writeIndex) throw new IndexOutOfBoundsException("Read past the end of the buffer");
        return bytes[readIndex++] & 0xFF;
    }

    public int readableBytes() {
        return writeIndex - readIndex;
    }

    public class_9129 writeLong(long v) {
        for (int i = 7; i >= 0; i--) put((int) (v >>> (i * 8)));
        return this;
    }

    public long readLong() {
        long v = 0;
        for (int i = 0; i < 8; i++) v = (v << 8) | get();
        return v;
    }

    public class_9129 writeInt(int v) {
        for (int i = 3; i >= 0; i--) put(v >>> (i * 8));
        return this;
    }

    public int readInt() {
        int v = 0;
        for (int i = 0; i < 4; i++) v = (v << 8) | get();
        return v;
    }

    public class_9129 method_52941(float v) {
        return writeInt(Float.floatToIntBits(v));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public class_9129 method_10797(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        return writeLong(uuid.getLeastSignificantBits());
    }

    public UUID method_10790() {
        return new UUID(readLong(), readLong());
    }

    public class_9129 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            put((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        put(value);
        return this;
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            int b = get();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public class_9129 method_10814(String s) {
        byte[] data = s.getBytes(StandardCharsets.UTF_8);
        // Writes strings of any length, whereas Minecraft throws on those past 32767 characters.
        method_10804(data.length);
        for (byte b : data) put(b);
        return this;
    }

    public String method_19772() {
        int length = method_10816();
        // Only the buffer's end bounds the length, unlike Minecraft's 32767-character limit on
        // reads.
        if (length > readableBytes()) throw new IndexOutOfBoundsException("String longer than the buffer");
        String s = new String(bytes, readIndex, length, StandardCharsets.UTF_8);
        readIndex += length;
        return s;
    }
}
