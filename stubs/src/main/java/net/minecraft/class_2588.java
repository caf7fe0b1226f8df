// Stand-in for Minecraft's TranslatableTextContent (class_2588), with the en_us language table:
// a few built-in vanilla keys plus every assets/*/lang/en_us.json found on the class path.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class class_2588 implements class_7417 {
    private static Map<String, String> language;
    private final String key;

    public class_2588(String key) {
        this.key = key;
    }

    public String method_11022() {
        return key;
    }

    @Override
    public String resolve() {
        // No arguments are substituted here, while the game's translatable content fills its %s
        // placeholders from its args.
        return translate(key);
    }

    @Override
    public boolean equals(Object o) {
        // Only the key is compared, while the game's content also compares its fallback and
        // arguments.
        return o instanceof class_2588 t && t.key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    /** The en_us string for a key, or the key itself when there is none. */
    public static synchronized String translate(String key) {
        if (language == null) {
            language = load();
        }
        return language.getOrDefault(key, key);
    }

    private static Map<String, String> load() {
        // Only these few vanilla keys are built in, while the game's en_us table holds every
        // vanilla key; a mod's en_us.json read below replaces any of them it repeats.
        Map<String, String> map = new HashMap<>(Map.of(
            "menu.singleplayer", "Singleplayer",
            "menu.multiplayer", "Multiplayer",
            "menu.online", "Minecraft Realms",
            "menu.options", "Options...",
            "menu.quit", "Quit Game",
            "options.language", "Language...",
            "options.accessibility", "Accessibility Settings...",
            "narrator.screen.title", "Title Screen",
            "selectWorld.title", "Select World",
            "gui.back", "Back"));
        map.put("selectWorld.access_failure", "Failed to access world");
        try {
            Enumeration<URL> roots = class_2588.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    try (Stream<Path> files = Files.list(Path.of(url.toURI()))) {
                        for (Path ns : (Iterable<Path>) files::iterator) {
                            Path lang = ns.resolve("lang/en_us.json");
                            if (Files.isRegularFile(lang)) {
                                try (InputStream in = Files.newInputStream(lang)) {
                                    read(in, map);
                                }
                            }
                        }
                    }
                } else if (url.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : (Iterable<JarEntry>) jar.stream()::iterator) {
                            if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                                try (InputStream in = jar.getInputStream(entry)) {
                                    read(in, map);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot read the language files", e);
        }
        return map;
    }

    private static void read(InputStream in, Map<String, String> map) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                map.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
