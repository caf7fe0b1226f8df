// Stand-in for Minecraft's MinecraftClient (class_310): screens, toasts, the integrated server with the
// client's player, HUD frames and screenshots. The window is a fixed 427x240 scaled screen.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.stub.ServerConfig;

public class class_310 {
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;
    /**
     * Every toast lasts a fixed 100 client ticks here; in the game each toast decides when it is
     * hidden.
     */
    private static final int TOAST_TICKS = 100;
    private static class_310 instance;

    public class_746 field_1724;
    public final class_327 field_1772 = new class_327();
    private final boolean demo;
    private final class_32 levelStorage;
    private class_437 currentScreen;
    private boolean running = true;
    private final List<Toast> toasts = new ArrayList<>();
    private MinecraftServer server;
    private class_3222 serverPlayer;
    private class_634 networkHandler;
    private String worldName;

    private static final class Toast {
        final class_370 toast;
        int ticksLeft = TOAST_TICKS;

        Toast(class_370 toast) {
            this.toast = toast;
        }
    }

    public class_310(Path gameDirectory, boolean demo) {
        this.demo = demo;
        this.levelStorage = new class_32(gameDirectory.resolve("saves"));
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public boolean method_1530() {
        return demo;
    }

    public class_32 method_1586() {
        return levelStorage;
    }

    public class_7196 method_41735() {
        return new class_7196(this, levelStorage);
    }

    /** Opens a screen (null: none in a world, the title screen otherwise), then fires AFTER_INIT. */
    public void method_1507(class_437 screen) {
        if (screen == null && server == null) {
            screen = new class_442();
        }
        // The previous screen is replaced without its removed() being called, which the game does
        // on every screen change.
        currentScreen = screen;
        if (screen == null) {
            System.out.println("Screen: none");
            return;
        }
        screen.init(this, WIDTH, HEIGHT);
        try {
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, WIDTH, HEIGHT);
        } finally {
            if (currentScreen == screen) {
                System.out.println("Screen: " + screen.name());
                for (class_339 button : screen.getButtons()) {
                    if (button.field_22764) {
                        System.out.println("Button: " + button);
                    }
                }
            }
        }
    }

    public class_437 getCurrentScreen() {
        return currentScreen;
    }

    public void addToast(class_370 toast) {
        System.out.println("Toast: " + toast);
        toasts.add(new Toast(toast));
    }

    /** Starts the integrated server for a world folder and joins it as "Player". */
    void joinWorld(String directory, ServerConfig config) {
        MinecraftServer started = new MinecraftServer(config);
        started.start();
        server = started;
        worldName = config.levelName();
        // The joined player is always named "Player"; the game uses the session's username.
        serverPlayer = started.addPlayer("Player");
        networkHandler = new class_634();
        field_1724 = new class_746();
        serverPlayer.connection = networkHandler;
        System.out.println("Joined world " + worldName + " (saves/" + directory + ")");
        method_1507(null);
    }

    public boolean isInWorld() {
        return server != null;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public class_3222 getServerPlayer() {
        return serverPlayer;
    }

    /** Leaves the world: stops (and saves) the server, fires DISCONNECT, then the title screen when asked. */
    public void disconnect(boolean toTitle) {
        if (server == null) {
            return;
        }
        MinecraftServer stopping = server;
        server = null;
        stopping.stop();
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(networkHandler, this);
        serverPlayer.connection = null;
        serverPlayer = null;
        networkHandler = null;
        field_1724 = null;
        System.out.println("Left world " + worldName);
        if (toTitle) {
            method_1507(new class_442());
        }
    }

    /** One client tick: a frame is drawn and toasts age. */
    public void tick() {
        render();
        toasts.removeIf(t -> --t.ticksLeft <= 0);
    }

    /** Draws one frame: the HUD while in a world, the current screen over it, then the toasts. */
    public BufferedImage render() {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        class_332 context = new class_332(image);
        if (field_1724 != null) {
            // The world itself is not drawn: a single fixed colour fills the frame under the HUD.
            context.method_25294(0, 0, WIDTH, HEIGHT, 0xFF7BA4D9);
            HudElementRegistry.renderAll(context, class_9779.WHOLE_TICK);
        }
        if (currentScreen != null) {
            currentScreen.render(context, field_1772);
        }
        for (int i = 0; i < toasts.size(); i++) {
            toasts.get(i).toast.render(context, field_1772, WIDTH - class_370.WIDTH, i * class_370.HEIGHT);
        }
        context.dispose();
        return image;
    }

    public void scheduleStop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
