// Stand-in for Fabric Loader's class loader: defines the game and mod classes after Mixin transformed them.
package net.fabricmc.loader.stub;

import java.io.IOException;
import java.io.InputStream;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class TransformingClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
        "com.llamalad7.mixinextras.", "org.slf4j.", "com.google.gson.", "com.google.common.",
        "it.unimi.dsi.fastutil.", "com.mojang.", "net.fabricmc.loader.stub."
    };

    private final IMixinTransformer transformer;

    TransformingClassLoader(IMixinTransformer transformer, ClassLoader parent) {
        super("transforming", parent);
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        synchronized (getClassLoadingLock(name)) { // not parallel capable: one lock, Mixin transforms one class at a time
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                byte[] bytes = readClass(getParent(), name);
                bytes = bytes != null
                        ? transformer.transformClassBytes(name, name, bytes)
                        : transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
                if (bytes == null) {
                    throw new ClassNotFoundException(name);
                }
                type = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(type);
            }
            return type;
        }
    }

    /** The class file of {@code name} (dotted or with slashes) as a resource of {@code loader}, or null. */
    static byte[] readClass(ClassLoader loader, String name) throws ClassNotFoundException {
        try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
