// Stand-in for Minecraft: NbtIo, NBT binary files (gzip; root = type id byte, name, payload).
package net.minecraft.stub;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import net.minecraft.class_2479;
import net.minecraft.class_2481;
import net.minecraft.class_2487;
import net.minecraft.class_2489;
import net.minecraft.class_2491;
import net.minecraft.class_2494;
import net.minecraft.class_2495;
import net.minecraft.class_2497;
import net.minecraft.class_2499;
import net.minecraft.class_2501;
import net.minecraft.class_2503;
import net.minecraft.class_2516;
import net.minecraft.class_2519;
import net.minecraft.class_2520;

public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {
    }

    public static class_2487 readCompressed(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return readCompressed(in);
        }
    }

    /**
     * Unlike Minecraft's readCompressed, which also takes an accounter that caps the total bytes
     * read, this stub limits input only by the nesting depth check and the per-array length cap in
     * length, and it leaves the given stream open.
     */
    public static class_2487 readCompressed(InputStream in) throws IOException {
        return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))));
    }

    public static void writeCompressed(class_2487 nbt, Path file) throws IOException {
        try (OutputStream out = Files.newOutputStream(file)) {
            writeCompressed(nbt, out);
        }
    }

    public static void writeCompressed(class_2487 nbt, OutputStream out) throws IOException {
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(gzip));
        write(nbt, data);
        data.flush();
        // Unlike Minecraft's NbtIo, which closes the stream it is given when writing finishes,
        // this stub only flushes and finishes the gzip trailer and leaves out open, so the caller
        // must close it.
        gzip.finish();
    }

    /** Reads an uncompressed root compound. */
    public static class_2487 read(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != class_2520.COMPOUND) {
            throw new IOException("Root tag must be a compound, found type " + type);
        }
        in.readUTF();
        return (class_2487) readPayload(type, in, 0);
    }

    /** Writes an uncompressed root compound with an empty name. */
    public static void write(class_2487 nbt, DataOutput out) throws IOException {
        out.writeByte(class_2520.COMPOUND);
        out.writeUTF("");
        nbt.write(out);
    }

    private static class_2520 readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > MAX_DEPTH) {
            throw new IOException("NBT nested deeper than " + MAX_DEPTH);
        }
        switch (type) {
            case class_2520.END: return class_2491.INSTANCE;
            case class_2520.BYTE: return new class_2481(in.readByte());
            case class_2520.SHORT: return new class_2516(in.readShort());
            case class_2520.INT: return new class_2497(in.readInt());
            case class_2520.LONG: return new class_2503(in.readLong());
            case class_2520.FLOAT: return new class_2494(in.readFloat());
            case class_2520.DOUBLE: return new class_2489(in.readDouble());
            case class_2520.STRING: return new class_2519(in.readUTF());
            case class_2520.BYTE_ARRAY: {
                byte[] values = new byte[length(in)];
                in.readFully(values);
                return new class_2479(values);
            }
            case class_2520.INT_ARRAY: {
                int[] values = new int[length(in)];
                for (int i = 0; i < values.length; i++) values[i] = in.readInt();
                return new class_2495(values);
            }
            case class_2520.LONG_ARRAY: {
                long[] values = new long[length(in)];
                for (int i = 0; i < values.length; i++) values[i] = in.readLong();
                return new class_2501(values);
            }
            case class_2520.LIST: {
                byte elementType = in.readByte();
                int size = length(in);
                class_2499 list = new class_2499();
                for (int i = 0; i < size; i++) {
                    class_2520 element = readPayload(elementType, in, depth + 1);
                    list.add(class_2499.isWrapper(element) ? ((class_2487) element).get("") : element);
                }
                return list;
            }
            case class_2520.COMPOUND: {
                class_2487 compound = new class_2487();
                for (byte entryType = in.readByte(); entryType != class_2520.END; entryType = in.readByte()) {
                    String name = in.readUTF();
                    compound.put(name, readPayload(entryType, in, depth + 1));
                }
                return compound;
            }
            default: throw new IOException("Unknown NBT type id " + type);
        }
    }

    private static int length(DataInput in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > 1 << 24) {
            throw new IOException("Bad NBT length " + length);
        }
        return length;
    }
}
