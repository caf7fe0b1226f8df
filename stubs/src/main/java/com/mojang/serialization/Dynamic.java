// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization.Dynamic), written for this project.
package com.mojang.serialization;

import java.util.Objects;

/** A value together with the DynamicOps that understands it. */
public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value == null ? ops.empty() : value;
    }

    public DynamicOps<T> getOps() {
        return ops;
    }

    public T getValue() {
        return value;
    }

    public <U> Dynamic<U> convert(DynamicOps<U> outOps) {
        return new Dynamic<>(outOps, convert(ops, outOps, value));
    }

    @SuppressWarnings("unchecked")
    public static <S, T> T convert(DynamicOps<S> inOps, DynamicOps<T> outOps, S input) {
        return Objects.equals(inOps, outOps) ? (T) input : inOps.convertTo(outOps, input);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Dynamic<?> d && ops.equals(d.ops) && value.equals(d.value);
    }

    @Override
    public int hashCode() {
        return 31 * ops.hashCode() + value.hashCode();
    }

    @Override
    public String toString() {
        return "Dynamic[" + value + "]";
    }
}
