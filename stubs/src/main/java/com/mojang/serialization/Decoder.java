// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization.Decoder), written for this project.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.function.Function;

public interface Decoder<A> {
    /** Reads a value; the second half of the pair is what the decoder left of the input. */
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    default <B> Decoder<B> map(Function<? super A, ? extends B> function) {
        Decoder<A> self = this;
        return new Decoder<>() {
            @Override
            public <T> DataResult<Pair<B, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).map(p -> Pair.of(function.apply(p.getFirst()), p.getSecond()));
            }

            @Override
            public String toString() {
                return self + "[mapped]";
            }
        };
    }

    default <B> Decoder<B> flatMap(Function<? super A, ? extends DataResult<? extends B>> function) {
        Decoder<A> self = this;
        return new Decoder<>() {
            @Override
            public <T> DataResult<Pair<B, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> DataResult.<B>narrow(function.apply(p.getFirst()))
                    .map(b -> Pair.of(b, p.getSecond())));
            }

            @Override
            public String toString() {
                return self + "[flatMapped]";
            }
        };
    }
}
