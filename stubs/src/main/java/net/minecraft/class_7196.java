// Stand-in for Minecraft's IntegratedServerLoader (class_7196): opens or creates a saved world and
// starts the integrated server (the stand-in server, in this process) with the client's player.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;
import net.minecraft.stub.LevelDat;
import net.minecraft.stub.ServerConfig;

public class class_7196 {
    private final class_310 client;
    private final class_32 storage;

    public class_7196(class_310 client, class_32 storage) {
        this.client = client;
        this.storage = storage;
    }

    /** Opens the saved world in saves/<directory>; when it can't be read, shows a toast and runs onCancel. */
    public void method_57784(String directory, Runnable onCancel) {
        ServerConfig config;
        try (class_32.class_5143 session = storage.method_27002(directory)) {
            LevelDat levelDat = LevelDat.read(session.getDirectory());
            config = new ServerConfig(session.getDirectory(), levelDat.seed, levelDat.levelType, levelDat.levelName, false);
        } catch (IOException | RuntimeException e) {
            System.out.println("Cannot open world " + directory + ": " + e);
            class_370.method_27023(client, directory);
            onCancel.run();
            return;
        }
        client.joinWorld(directory, config);
    }

    /** Creates a world in saves/<directory> from the settings and starts it. */
    public void method_41895(String directory, class_1940 levelInfo, class_5285 options,
                             Function<class_5285, String> dimensionsFactory, class_437 parent) {
        Path path;
        try (class_32.class_5143 session = storage.method_27002(directory)) {
            path = session.getDirectory();
            Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        client.joinWorld(directory, new ServerConfig(path, options.getSeed(), dimensionsFactory.apply(options), levelInfo.getLevelName(), false));
    }
}
