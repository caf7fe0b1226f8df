// Stand-in for Fabric Loader: finds the mods on the class path, applies their mixins with the real
// Mixin + MixinExtras, runs their entrypoints and starts the stand-in game (net.minecraft.stub.Main).
package net.fabricmc.loader.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Launcher {
    private static final Logger LOGGER = LoggerFactory.getLogger("FabricLoader");
    static volatile boolean client;
    static volatile TransformingClassLoader loader;

    private Launcher() {}

    public static void main(String[] args) throws Throwable {
        if (args.length == 0 || !(args[0].equals("server") || args[0].equals("client"))) {
            throw new IllegalArgumentException("usage: Launcher server|client [options]");
        }
        client = args[0].equals("client");
        System.setProperty("mixin.service", MixinServiceStub.class.getName());
        MixinBootstrap.init();

        // Every fabric.mod.json on the class path, by mod id (first one wins, sorted for a stable order).
        Map<String, JsonObject> mods = new TreeMap<>();
        ClassLoader app = Launcher.class.getClassLoader();
        // Only the class path is searched in this stub; Fabric Loader also reads the mod jars in
        // the game's mods folder.
        for (URL url : java.util.Collections.list(app.getResources("fabric.mod.json"))) {
            try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                // Only id, mixins and entrypoints are read from each file, so declared
                // dependencies and versions go unchecked here, unlike Fabric Loader.
                mods.putIfAbsent(mod.get("id").getAsString(), mod);
            }
        }
        LOGGER.info("Loading {} mods: {}", mods.size(), String.join(", ", mods.keySet()));
        for (JsonObject mod : mods.values()) {
            for (JsonObject entry : entries(mod, "mixins", "config")) {
                String env = entry.has("environment") ? entry.get("environment").getAsString() : "*";
                if (env.equals("*") || env.equals(client ? "client" : "server")) {
                    Mixins.addConfiguration(entry.get("config").getAsString());
                }
            }
        }

        IMixinTransformer transformer = MixinServiceStub.factory.createTransformer();
        MixinExtrasBootstrap.init();
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        loader = new TransformingClassLoader(transformer, app);
        Thread.currentThread().setContextClassLoader(loader);
        try {
            runEntrypoints(mods, "main", "onInitialize");
            if (client) {
                runEntrypoints(mods, "client", "onInitializeClient");
            }
            loader.loadClass("net.minecraft.stub.Main").getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static void runEntrypoints(Map<String, JsonObject> mods, String key, String method) throws Exception {
        for (JsonObject mod : mods.values()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null) {
                continue;
            }
            for (JsonObject entry : entries(entrypoints, key, "value")) {
                // Only a plain class name is handled in this stub: the class is built with its
                // no-argument constructor and the method is looked up by name, unlike Fabric
                // Loader, which also accepts Class::member references and language adapters.
                Class<?> type = loader.loadClass(entry.get("value").getAsString());
                Object instance = type.getDeclaredConstructor().newInstance();
                type.getMethod(method).invoke(instance);
            }
        }
    }

    /** The array under {@code key}; plain strings become objects holding them under {@code field}. */
    private static List<JsonObject> entries(JsonObject parent, String key, String field) {
        List<JsonObject> out = new ArrayList<>();
        if (parent.has(key)) {
            for (JsonElement element : parent.getAsJsonArray(key)) {
                if (element.isJsonPrimitive()) {
                    JsonObject wrapped = new JsonObject();
                    wrapped.add(field, element);
                    out.add(wrapped);
                } else {
                    out.add(element.getAsJsonObject());
                }
            }
        }
        return out;
    }
}
