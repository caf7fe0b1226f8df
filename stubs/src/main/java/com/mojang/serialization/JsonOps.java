// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization.JsonOps), written for this project.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** DynamicOps over Gson trees; JsonNull is the empty value. Values are never modified in place. */
public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    /**
     * Only the plain form exists in this stub. The library's JsonOps also has a COMPRESSED
     * instance, built by a constructor that takes that flag, which reads and writes numbers and
     * keys differently.
     */
    protected JsonOps() {
    }

    @Override
    public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement createNumeric(Number value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createBoolean(boolean value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        // A boolean primitive is refused here, whereas the library's JsonOps reads true as 1 and
        // false as 0.
        if (input instanceof JsonPrimitive p && p.isNumber()) {
            return DataResult.success(p.getAsNumber());
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        if (input instanceof JsonPrimitive p && p.isBoolean()) {
            return DataResult.success(p.getAsBoolean());
        }
        if (input instanceof JsonPrimitive p && p.isNumber()) {
            return DataResult.success(p.getAsNumber().byteValue() != 0);
        }
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        if (input instanceof JsonPrimitive p && p.isString()) {
            return DataResult.success(p.getAsString());
        }
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public JsonElement createList(Stream<JsonElement> input) {
        JsonArray array = new JsonArray();
        input.forEach(array::add);
        return array;
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (input instanceof JsonArray array) {
            List<JsonElement> elements = new ArrayList<>(array.size());
            array.forEach(elements::add);
            return DataResult.success(elements.stream());
        }
        return DataResult.error(() -> "Not a json array: " + input);
    }

    @Override
    public JsonElement createMap(Stream<Pair<JsonElement, JsonElement>> map) {
        JsonObject object = new JsonObject();
        map.forEach(p -> object.add(keyOf(p.getFirst()), p.getSecond()));
        return object;
    }

    private static String keyOf(JsonElement key) {
        if (key instanceof JsonPrimitive p && p.isString()) {
            return p.getAsString();
        }
        throw new IllegalArgumentException("Map key is not a string: " + key);
    }

    @Override
    public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement input) {
        if (input instanceof JsonObject object) {
            List<Pair<JsonElement, JsonElement>> entries = new ArrayList<>(object.size());
            object.entrySet().forEach(e -> entries.add(Pair.of(new JsonPrimitive(e.getKey()), e.getValue())));
            return DataResult.success(entries.stream());
        }
        return DataResult.error(() -> "Not a JSON object: " + input);
    }

    @Override
    public DataResult<MapLike<JsonElement>> getMap(JsonElement input) {
        if (!(input instanceof JsonObject object)) {
            return DataResult.error(() -> "Not a JSON object: " + input);
        }
        return DataResult.success(new MapLike<>() {
            @Override
            public JsonElement get(String key) {
                JsonElement value = object.get(key);
                return value == null || value.isJsonNull() ? null : value;
            }

            @Override
            public Stream<Pair<JsonElement, JsonElement>> entries() {
                return getMapValues(object).getOrThrow();
            }

            @Override
            public String toString() {
                return "MapLike[" + object + "]";
            }
        });
    }

    @Override
    public DataResult<JsonElement> mergeToList(JsonElement list, List<JsonElement> values) {
        if (!(list instanceof JsonArray) && !list.isJsonNull()) {
            return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
        }
        JsonArray result = list instanceof JsonArray array ? array.deepCopy() : new JsonArray();
        values.forEach(result::add);
        return DataResult.success(result);
    }

    @Override
    public DataResult<JsonElement> mergeToMap(JsonElement map, Map<JsonElement, JsonElement> values) {
        if (!(map instanceof JsonObject) && !map.isJsonNull()) {
            return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        }
        JsonObject result = map instanceof JsonObject object ? object.deepCopy() : new JsonObject();
        for (Map.Entry<JsonElement, JsonElement> entry : values.entrySet()) {
            // Here the first non-string key ends the merge, with the keys added so far as the
            // partial value. The library's JsonOps adds every string key and then reports all the
            // non-string keys together in one error.
            if (!(entry.getKey() instanceof JsonPrimitive p && p.isString())) {
                return DataResult.error(() -> "key is not a string: " + entry.getKey(), result);
            }
            result.add(p.getAsString(), entry.getValue());
        }
        return DataResult.success(result);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
        if (input instanceof JsonObject) {
            return outOps.createMap(getMapValues(input).getOrThrow()
                .map(p -> Pair.of(outOps.createString(p.getFirst().getAsString()), convertTo(outOps, p.getSecond()))));
        }
        if (input instanceof JsonArray) {
            return outOps.createList(getStream(input).getOrThrow().map(e -> convertTo(outOps, e)));
        }
        if (input instanceof JsonPrimitive p) {
            if (p.isString()) {
                return outOps.createString(p.getAsString());
            }
            if (p.isBoolean()) {
                return outOps.createBoolean(p.getAsBoolean());
            }
            return DynamicOps.createNumber(outOps, p.getAsNumber());
        }
        return outOps.empty();
    }

    @Override
    public String toString() {
        return "JSON";
    }
}
