// Stand-in host (part of the Minecraft stand-in): what a server is started with.
package net.minecraft.stub;

import java.nio.file.Path;

public record ServerConfig(Path worldDir, long seed, String levelType, String levelName, boolean dedicated) {
}
