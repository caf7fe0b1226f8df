// Stand-in part of Minecraft: the client's main loop, driven by console lines from stdin.
package net.minecraft.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_442;

/**
 * Drives the client from console commands instead of a window and input devices: buttons are
 * pressed by their label and screenshots are rendered on request. Client and server advance only
 * when a tick command asks for it, whereas the real client ticks on its own clock.
 */
public final class ClientMain {
    private ClientMain() {
    }

    public static void run(String[] args) {
        // Headless AWT means no window ever opens, while the real client renders into a window of
        // its own.
        System.setProperty("java.awt.headless", "true");
        Path gameDir = Path.of("run");
        boolean demo = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--game-dir") && i + 1 < args.length) {
                gameDir = Path.of(args[++i]);
            } else if (args[i].equals("--demo")) {
                demo = true;
            }
        }
        class_310 client = new class_310(gameDir, demo);
        System.out.println("Client started (game dir " + gameDir + (demo ? ", demo" : "") + ")");
        try {
            client.method_1507(new class_442());
        } catch (RuntimeException e) {
            System.out.println("Error: " + e);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (client.isRunning() && (line = readLine(in)) != null) {
            line = line.strip();
            if (line.isEmpty()) {
                continue;
            }
            try {
                command(client, line);
            } catch (IOException | RuntimeException e) {
                System.out.println("Error: " + e);
                e.printStackTrace(System.out);
            }
        }
        client.disconnect(false);
        System.out.println("Client stopped");
    }

    private static String readLine(BufferedReader in) {
        try {
            return in.readLine();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static void command(class_310 client, String line) throws IOException {
        String[] parts = line.split(" ", 2);
        String arg = parts.length > 1 ? parts[1].strip() : "";
        if (line.startsWith("/")) {
            if (requireWorld(client)) {
                // the server prints the command's feedback
                client.getServer().runPlayerCommand(client.getServerPlayer(), line.substring(1));
            }
            return;
        }
        switch (parts[0]) {
            case "click" -> click(client, arg);
            case "screenshot" -> {
                Path file = Path.of(arg);
                if (file.getParent() != null) {
                    Files.createDirectories(file.getParent());
                }
                ImageIO.write(client.render(), "png", file.toFile());
                System.out.println("Screenshot: " + file);
            }
            case "use" -> {
                if (requireWorld(client)) {
                    client.getServer().useItem(client.getServerPlayer());
                }
            }
            case "tick" -> {
                int n = Integer.parseInt(arg);
                for (int i = 0; i < n; i++) {
                    if (client.isInWorld()) {
                        client.getServer().tick();
                    }
                    client.tick();
                }
                System.out.println("Ticked " + n);
            }
            case "disconnect" -> {
                if (requireWorld(client)) {
                    client.disconnect(true);
                }
            }
            case "quit" -> client.scheduleStop();
            default -> System.out.println("Unknown command: " + line);
        }
    }

    private static boolean requireWorld(class_310 client) {
        if (!client.isInWorld()) {
            System.out.println("Not in a world");
        }
        return client.isInWorld();
    }

    private static void click(class_310 client, String label) {
        class_437 screen = client.getCurrentScreen();
        if (screen != null) {
            for (class_339 button : screen.getButtons()) {
                if (button.field_22764 && button.method_25369().getString().equals(label)) {
                    button.onPress();
                    return;
                }
            }
        }
        System.out.println("No visible button: " + label);
    }
}
