// Stand-in for Minecraft: PersistentStateType, how one kind of saved data is named, created and (de)serialized.
// The fixer (DataFixTypes in the real game) is unused here.
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;

public record class_10741<T extends class_18>(String id, Supplier<T> constructor, Codec<T> codec, Object fixer) {
}
