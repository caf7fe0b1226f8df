// Stand-in for Minecraft: NbtOps, DynamicOps over NBT values. Lists of only ints / longs / bytes become
// int / long / byte arrays; every list form reads back as a list.
package net.minecraft.stub;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;
import net.minecraft.class_2479;
import net.minecraft.class_2481;
import net.minecraft.class_2487;
import net.minecraft.class_2489;
import net.minecraft.class_2491;
import net.minecraft.class_2494;
import net.minecraft.class_2495;
import net.minecraft.class_2497;
import net.minecraft.class_2499;
import net.minecraft.class_2501;
import net.minecraft.class_2503;
import net.minecraft.class_2514;
import net.minecraft.class_2516;
import net.minecraft.class_2519;
import net.minecraft.class_2520;

public final class NbtOps implements DynamicOps<class_2520> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public class_2520 empty() {
        return class_2491.INSTANCE;
    }

    @Override
    public <U> U convertTo(DynamicOps<U> out, class_2520 input) {
        return switch (input) {
            case class_2491 end -> out.empty();
            case class_2481 v -> out.createByte(v.value());
            case class_2516 v -> out.createShort(v.value());
            case class_2497 v -> out.createInt(v.value());
            case class_2503 v -> out.createLong(v.value());
            case class_2494 v -> out.createFloat(v.value());
            case class_2489 v -> out.createDouble(v.value());
            case class_2519 v -> out.createString(v.value());
            case class_2479 v -> out.createByteList(ByteBuffer.wrap(v.value().clone()));
            case class_2495 v -> out.createIntList(Arrays.stream(v.value()));
            case class_2501 v -> out.createLongList(Arrays.stream(v.value()));
            case class_2499 v -> out.createList(v.stream().map(e -> convertTo(out, e)));
            case class_2487 v -> out.createMap(v.keys().stream()
                    .map(key -> Pair.of(out.createString(key), convertTo(out, v.get(key)))));
            default -> throw new IllegalArgumentException("Unknown NBT value " + input);
        };
    }

    @Override
    public DataResult<Number> getNumberValue(class_2520 input) {
        return input instanceof class_2514 number
                ? DataResult.success(number.numberValue()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public class_2520 createNumeric(Number value) {
        return new class_2489(value.doubleValue());
    }

    @Override
    public class_2520 createByte(byte value) {
        return new class_2481(value);
    }

    @Override
    public class_2520 createShort(short value) {
        return new class_2516(value);
    }

    @Override
    public class_2520 createInt(int value) {
        return new class_2497(value);
    }

    @Override
    public class_2520 createLong(long value) {
        return new class_2503(value);
    }

    @Override
    public class_2520 createFloat(float value) {
        return new class_2494(value);
    }

    @Override
    public class_2520 createDouble(double value) {
        return new class_2489(value);
    }

    @Override
    public class_2520 createBoolean(boolean value) {
        return new class_2481((byte) (value ? 1 : 0));
    }

    @Override
    public DataResult<String> getStringValue(class_2520 input) {
        return input instanceof class_2519 string
                ? DataResult.success(string.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public class_2520 createString(String value) {
        return new class_2519(value);
    }

    @Override
    public DataResult<class_2520> mergeToList(class_2520 list, List<class_2520> values) {
        List<class_2520> items = elements(list);
        if (items == null && list != class_2491.INSTANCE) {
            return DataResult.error(() -> "Not a list: " + list);
        }
        List<class_2520> merged = items == null ? new ArrayList<>() : new ArrayList<>(items);
        merged.addAll(values);
        return DataResult.success(makeList(merged));
    }

    @Override
    public DataResult<class_2520> mergeToMap(class_2520 map, class_2520 key, class_2520 value) {
        if (!(map instanceof class_2487) && map != class_2491.INSTANCE) {
            return DataResult.error(() -> "Not a map: " + map);
        }
        if (!(key instanceof class_2519 name)) {
            return DataResult.error(() -> "Key is not a string: " + key);
        }
        class_2487 merged = map instanceof class_2487 compound ? compound.copy() : new class_2487();
        if (value != class_2491.INSTANCE) {
            merged.put(name.value(), value);
        }
        return DataResult.success(merged);
    }

    @Override
    public DataResult<Stream<Pair<class_2520, class_2520>>> getMapValues(class_2520 input) {
        return input instanceof class_2487 compound
                ? DataResult.success(compound.keys().stream()
                        .map(key -> Pair.of((class_2520) new class_2519(key), compound.get(key))))
                : DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public class_2520 createMap(Stream<Pair<class_2520, class_2520>> map) {
        class_2487 compound = new class_2487();
        map.forEach(pair -> {
            if (pair.getSecond() != class_2491.INSTANCE) {
                compound.put(pair.getFirst() instanceof class_2519 key ? key.value() : String.valueOf(pair.getFirst()),
                        pair.getSecond());
            }
        });
        return compound;
    }

    @Override
    public DataResult<Stream<class_2520>> getStream(class_2520 input) {
        List<class_2520> items = elements(input);
        return items != null ? DataResult.success(items.stream()) : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public class_2520 createList(Stream<class_2520> input) {
        return makeList(input.toList());
    }

    @Override
    public class_2520 createByteList(ByteBuffer input) {
        ByteBuffer buffer = input.duplicate();
        byte[] values = new byte[buffer.remaining()];
        buffer.get(values);
        return new class_2479(values);
    }

    @Override
    public class_2520 createIntList(IntStream input) {
        return new class_2495(input.toArray());
    }

    @Override
    public class_2520 createLongList(LongStream input) {
        return new class_2501(input.toArray());
    }

    @Override
    public String toString() {
        return "NBT";
    }

    /** The elements of a list or array value, or null for anything else. */
    private static List<class_2520> elements(class_2520 input) {
        return switch (input) {
            case class_2499 list -> list;
            case class_2479 v -> IntStream.range(0, v.value().length).mapToObj(i -> (class_2520) new class_2481(v.value()[i])).toList();
            case class_2495 v -> Arrays.stream(v.value()).mapToObj(i -> (class_2520) new class_2497(i)).toList();
            case class_2501 v -> Arrays.stream(v.value()).mapToObj(i -> (class_2520) new class_2503(i)).toList();
            default -> null;
        };
    }

    private static class_2520 makeList(List<class_2520> items) {
        if (!items.isEmpty() && items.stream().allMatch(e -> e instanceof class_2497)) {
            return new class_2495(items.stream().mapToInt(e -> ((class_2497) e).value()).toArray());
        }
        if (!items.isEmpty() && items.stream().allMatch(e -> e instanceof class_2503)) {
            return new class_2501(items.stream().mapToLong(e -> ((class_2503) e).value()).toArray());
        }
        if (!items.isEmpty() && items.stream().allMatch(e -> e instanceof class_2481)) {
            byte[] values = new byte[items.size()];
            for (int i = 0; i < values.length; i++) values[i] = ((class_2481) items.get(i)).value();
            return new class_2479(values);
        }
        return new class_2499(items.stream().filter(e -> e != class_2491.INSTANCE).toList());
    }
}
