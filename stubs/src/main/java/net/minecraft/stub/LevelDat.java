// Stand-in for Minecraft's level.dat (part of the stand-in host): gzip data with the world's name, seed, level type,
// initialized flag and spawn.
package net.minecraft.stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class LevelDat {
    private static final int MAGIC = 0x4D504C44;

    public String levelName;
    public long seed;
    public String levelType;
    public boolean initialized;
    public int spawnX, spawnY, spawnZ;

    public static LevelDat read(Path worldDir) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(worldDir.resolve("level.dat"))))) {
            if (in.readInt() != MAGIC) {
                throw new IOException("Not a level.dat: " + worldDir.resolve("level.dat"));
            }
            LevelDat dat = new LevelDat();
            dat.levelName = in.readUTF();
            dat.seed = in.readLong();
            dat.levelType = in.readUTF();
            dat.initialized = in.readBoolean();
            dat.spawnX = in.readInt();
            dat.spawnY = in.readInt();
            dat.spawnZ = in.readInt();
            return dat;
        }
    }

    public void write(Path worldDir) throws IOException {
        Files.createDirectories(worldDir);
        Path temporary = worldDir.resolve("level.dat_new");
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(temporary)))) {
            out.writeInt(MAGIC);
            out.writeUTF(levelName);
            out.writeLong(seed);
            out.writeUTF(levelType);
            out.writeBoolean(initialized);
            out.writeInt(spawnX);
            out.writeInt(spawnY);
            out.writeInt(spawnZ);
        }
        Files.move(temporary, worldDir.resolve("level.dat"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
