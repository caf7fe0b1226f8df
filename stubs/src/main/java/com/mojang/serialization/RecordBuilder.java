// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization.RecordBuilder), written for this project.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/** Collects the fields of a map value; errors are kept and reported by build. */
public interface RecordBuilder<T> {
    DynamicOps<T> ops();

    RecordBuilder<T> add(T key, DataResult<T> value);

    RecordBuilder<T> withErrorsFrom(DataResult<?> result);

    DataResult<T> build(T prefix);

    default RecordBuilder<T> add(String key, DataResult<T> value) {
        return add(ops().createString(key), value);
    }

    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        /**
         * A repeated key replaces the earlier value here. The library's MapBuilder collects into a
         * Guava ImmutableMap.Builder, whose build rejects duplicate keys.
         */
        private final Map<T, T> entries = new LinkedHashMap<>();
        private Supplier<String> errors;

        public MapBuilder(DynamicOps<T> ops) {
            this.ops = ops;
        }

        @Override
        public DynamicOps<T> ops() {
            return ops;
        }

        @Override
        public RecordBuilder<T> add(T key, DataResult<T> value) {
            withErrorsFrom(value);
            value.resultOrPartial().ifPresent(v -> entries.put(key, v));
            return this;
        }

        @Override
        public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
            if (result instanceof DataResult.Error<?> e) {
                errors = errors == null ? e.messageSupplier() : DataResult.join(errors, e.messageSupplier());
            }
            return this;
        }

        @Override
        public DataResult<T> build(T prefix) {
            DataResult<T> merged = ops.mergeToMap(prefix, entries);
            if (errors == null) {
                return merged;
            }
            Supplier<String> own = errors;
            return merged instanceof DataResult.Error<T> e
                ? DataResult.error(DataResult.join(own, e.messageSupplier()), e.partialValue())
                : DataResult.error(own, merged.result());
        }
    }
}
