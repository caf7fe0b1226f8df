// Stand-in for Minecraft: NbtCompound, a map from names to NBT values (insertion ordered).
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.stub.NbtOps;

public final class class_2487 implements class_2520 {
    /** CODEC: any input is converted to NBT through NbtOps and must come out as a compound. */
    public static final Codec<class_2487> field_25128 = Codec.PASSTHROUGH.comapFlatMap(
            dynamic -> dynamic.convert(NbtOps.INSTANCE).getValue() instanceof class_2487 compound
                    ? DataResult.success(compound == dynamic.getValue() ? compound.copy() : compound)
                    : DataResult.error(() -> "Not a compound: " + dynamic.getValue()),
            compound -> new Dynamic<>(NbtOps.INSTANCE, compound.copy()));

    /**
     * Entries keep insertion order, so write and toString follow it; the game's compound keeps
     * them in a hash map with no set order.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    /** putInt */
    public void method_10569(String key, int value) {
        entries.put(key, new class_2497(value));
    }

    /** getBoolean: present only when the key holds a number (non-zero is true). */
    public Optional<Boolean> method_10577(String key) {
        return entries.get(key) instanceof class_2514 number
                ? Optional.of(number.numberValue().byteValue() != 0) : Optional.empty();
    }

    /** getInt, or the fallback when the key holds no number. */
    public int method_68083(String key, int fallback) {
        return entries.get(key) instanceof class_2514 number ? number.numberValue().intValue() : fallback;
    }

    public class_2520 put(String key, class_2520 value) {
        // A null value is stored here, while the game's compound throws IllegalArgumentException
        // for it.
        return entries.put(key, value);
    }

    public class_2520 get(String key) {
        return entries.get(key);
    }

    public class_2520 remove(String key) {
        return entries.remove(key);
    }

    public boolean contains(String key) {
        return entries.containsKey(key);
    }

    public Set<String> keys() {
        return entries.keySet();
    }

    public int size() {
        return entries.size();
    }

    public void putString(String key, String value) {
        entries.put(key, new class_2519(value));
    }

    public void putBoolean(String key, boolean value) {
        entries.put(key, new class_2481((byte) (value ? 1 : 0)));
    }

    public String getString(String key, String fallback) {
        return entries.get(key) instanceof class_2519 string ? string.value() : fallback;
    }

    public Optional<class_2487> getCompound(String key) {
        return entries.get(key) instanceof class_2487 compound ? Optional.of(compound) : Optional.empty();
    }

    public Optional<class_2499> getList(String key) {
        return entries.get(key) instanceof class_2499 list ? Optional.of(list) : Optional.empty();
    }

    @Override
    public byte getType() {
        return COMPOUND;
    }

    @Override
    public class_2487 copy() {
        class_2487 copy = new class_2487();
        entries.forEach((key, value) -> copy.entries.put(key, value.copy()));
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, class_2520> entry : entries.entrySet()) {
            out.writeByte(entry.getValue().getType());
            out.writeUTF(entry.getKey());
            entry.getValue().write(out);
        }
        out.writeByte(END);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 other && entries.equals(other.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        // Keys are printed as they are; the game's SNBT output quotes keys that need it, such as
        // an empty key.
        entries.forEach((key, value) -> text.append(text.length() > 1 ? "," : "").append(key).append(':').append(value));
        return text.append('}').toString();
    }
}
