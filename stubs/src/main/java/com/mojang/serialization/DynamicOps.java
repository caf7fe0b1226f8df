// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization.DynamicOps), written for this project.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/**
 * Reads and builds values of one format (JSON, NBT, ...). Implementations must provide the abstract
 * methods; merging, typed arrays and conversion have defaults built on them.
 */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createString(String value);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    T createList(Stream<T> input);

    DataResult<Stream<T>> getStream(T input);

    T createMap(Stream<Pair<T, T>> map);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    default T createMap(Map<T, T> map) {
        return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())));
    }

    default DataResult<MapLike<T>> getMap(T input) {
        return getMapValues(input).map(entries -> {
            // DFU builds this map with Collectors.toMap, so a duplicate key yields an error
            // result; in this stub a later duplicate key simply replaces the earlier entry.
            Map<T, T> map = new LinkedHashMap<>();
            entries.forEach(p -> map.put(p.getFirst(), p.getSecond()));
            return MapLike.forMap(map, this);
        });
    }

    /** Appends the values to a list; an empty prefix starts a new list. */
    default DataResult<T> mergeToList(T list, List<T> values) {
        if (list.equals(empty())) {
            return DataResult.success(createList(values.stream()));
        }
        DataResult<Stream<T>> existing = getStream(list);
        if (existing.isError()) {
            return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
        }
        return DataResult.success(createList(Stream.concat(existing.getOrThrow(), values.stream())));
    }

    /** Adds (or replaces) entries of a map; an empty prefix starts a new map. */
    default DataResult<T> mergeToMap(T map, Map<T, T> values) {
        if (map.equals(empty())) {
            return DataResult.success(createMap(values));
        }
        DataResult<Stream<Pair<T, T>>> existing = getMapValues(map);
        if (existing.isError()) {
            return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        }
        Map<T, T> merged = new LinkedHashMap<>();
        existing.getOrThrow().forEach(p -> merged.put(p.getFirst(), p.getSecond()));
        merged.putAll(values);
        return DataResult.success(createMap(merged));
    }

    default DataResult<T> mergeToMap(T map, T key, T value) {
        Map<T, T> single = new LinkedHashMap<>();
        single.put(key, value);
        return mergeToMap(map, single);
    }

    default DataResult<T> mergeToMap(T map, MapLike<T> values) {
        Map<T, T> all = new LinkedHashMap<>();
        values.entries().forEach(p -> all.put(p.getFirst(), p.getSecond()));
        return mergeToMap(map, all);
    }

    /** A primitive can only be written into an empty prefix. */
    default DataResult<T> mergeToPrimitive(T prefix, T value) {
        if (!prefix.equals(empty())) {
            return DataResult.error(() -> "Do not know how to append a primitive value " + value + " to " + prefix, value);
        }
        return DataResult.success(value);
    }

    default T createByteList(ByteBuffer input) {
        ByteBuffer copy = input.duplicate().clear();
        return createList(IntStream.range(0, copy.capacity()).mapToObj(i -> createByte(copy.get(i))));
    }

    default T createIntList(IntStream input) {
        return createList(input.mapToObj(this::createInt));
    }

    default T createLongList(LongStream input) {
        return createList(input.mapToObj(this::createLong));
    }

    /** Rebuilds the value with another ops: maps, lists, strings, numbers; anything else becomes empty. */
    default <U> U convertTo(DynamicOps<U> outOps, T input) {
        // In DFU convertTo is abstract and each format supplies its own; this stub's default tries
        // map, then list, then string, then number, in that order.
        if (input == null || input.equals(empty())) {
            return outOps.empty();
        }
        DataResult<Stream<Pair<T, T>>> map = getMapValues(input);
        if (map.isSuccess()) {
            return outOps.createMap(map.getOrThrow()
                .map(p -> Pair.of(convertTo(outOps, p.getFirst()), convertTo(outOps, p.getSecond()))));
        }
        DataResult<Stream<T>> list = getStream(input);
        if (list.isSuccess()) {
            return outOps.createList(list.getOrThrow().map(e -> convertTo(outOps, e)));
        }
        DataResult<String> string = getStringValue(input);
        if (string.isSuccess()) {
            return outOps.createString(string.getOrThrow());
        }
        DataResult<Number> number = getNumberValue(input);
        return number.isSuccess() ? createNumber(outOps, number.getOrThrow()) : outOps.empty();
    }

    /** Creates a number keeping its Java type; other Number types become int, long or double. */
    static <U> U createNumber(DynamicOps<U> ops, Number n) {
        if (n instanceof Byte b) {
            return ops.createByte(b);
        } else if (n instanceof Short s) {
            return ops.createShort(s);
        } else if (n instanceof Integer i) {
            return ops.createInt(i);
        } else if (n instanceof Long l) {
            return ops.createLong(l);
        } else if (n instanceof Float f) {
            return ops.createFloat(f);
        } else if (n instanceof Double d) {
            return ops.createDouble(d);
        }
        String text = n.toString();
        if (text.matches("-?[0-9]+")) {
            BigInteger value = new BigInteger(text);
            if (value.bitLength() < 32) {
                return ops.createInt(value.intValue());
            } else if (value.bitLength() < 64) {
                return ops.createLong(value.longValue());
            }
        }
        return ops.createDouble(n.doubleValue());
    }

    default RecordBuilder<T> mapBuilder() {
        return new RecordBuilder.MapBuilder<>(this);
    }
}
