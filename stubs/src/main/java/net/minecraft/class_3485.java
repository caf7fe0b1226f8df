// Stand-in for Minecraft: StructureTemplateManager, templates read from data/<ns>/structure/<path>.nbt on the
// class path (gzip NBT, see class_3499), each read once.
package net.minecraft;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.stub.NbtIo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_3485 {
    private static final Logger LOGGER = LoggerFactory.getLogger("StructureTemplateManager");
    private final Map<class_2960, Optional<class_3499>> templates = new HashMap<>();

    /** getTemplate: empty when the template is missing or unreadable. */
    public Optional<class_3499> method_15094(class_2960 id) {
        return templates.computeIfAbsent(id, this::load);
    }

    private Optional<class_3499> load(class_2960 id) {
        String[] name = id.toString().split(":", 2); // "ns:path"
        String path = "data/" + name[0] + "/structure/" + name[1] + ".nbt";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try (InputStream in = (loader != null ? loader : class_3485.class.getClassLoader()).getResourceAsStream(path)) {
            return in == null ? Optional.empty() : Optional.of(class_3499.read(NbtIo.readCompressed(in)));
        } catch (Exception exception) {
            LOGGER.error("Couldn't load structure {}", id, exception);
            return Optional.empty();
        }
    }
}
