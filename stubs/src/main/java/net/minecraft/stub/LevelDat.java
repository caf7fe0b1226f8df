// Stand-in for Minecraft's level.dat (part of the stand-in host): gzip data with the world's name, seed, level type,
// initialized flag, spawn and game rules.
package net.minecraft.stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Fields sit in a fixed binary layout behind a magic number, not Minecraft's NBT compound, and
 * game rules can only be booleans here.
 */
public final class LevelDat {
    private static final int MAGIC = 0x4D504C44;

    public String levelName;
    public long seed;
    public String levelType;
    public boolean initialized;
    public int spawnX, spawnY, spawnZ;
    public final Map<String, Boolean> gameRules = new LinkedHashMap<>();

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
            for (int rules = in.readInt(); rules > 0; rules--) {
                dat.gameRules.put(in.readUTF(), in.readBoolean());
            }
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
            out.writeInt(gameRules.size());
            for (Map.Entry<String, Boolean> rule : gameRules.entrySet()) {
                out.writeUTF(rule.getKey());
                out.writeBoolean(rule.getValue());
            }
        }
        // The previous file is replaced outright; no level.dat_old copy is kept, unlike Minecraft.
        Files.move(temporary, worldDir.resolve("level.dat"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
