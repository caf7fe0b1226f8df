// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization.Codec), written for this project.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * Bidirectional encoder and decoder built from the CodecImpl pieces, with lists, pairs, eithers,
 * fallbacks, validation and record fields covering only part of DataFixerUpper's Codec: its BYTE,
 * SHORT and FLOAT codecs, the stream codecs and methods such as unboundedMap and dispatch are
 * absent here.
 */
public interface Codec<A> extends Encoder<A>, Decoder<A> {
    Codec<Boolean> BOOL = new CodecImpl.Primitive<>("Bool", CodecImpl.Kind.BOOL);
    Codec<Integer> INT = new CodecImpl.Primitive<>("Int", CodecImpl.Kind.INT);
    Codec<Long> LONG = new CodecImpl.Primitive<>("Long", CodecImpl.Kind.LONG);
    Codec<Double> DOUBLE = new CodecImpl.Primitive<>("Double", CodecImpl.Kind.DOUBLE);
    Codec<String> STRING = new CodecImpl.Primitive<>("String", CodecImpl.Kind.STRING);
    /** Keeps the input as it is, together with its ops. */
    Codec<Dynamic<?>> PASSTHROUGH = new CodecImpl.Passthrough();

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return of(encoder, decoder, "Codec[" + encoder + " " + decoder + "]");
    }

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder, String name) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return encoder.encode(input, ops, prefix);
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return decoder.decode(ops, input);
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    static <E> Codec<List<E>> list(Codec<E> elementCodec) {
        return list(elementCodec, 0, Integer.MAX_VALUE);
    }

    static <E> Codec<List<E>> list(Codec<E> elementCodec, int minSize, int maxSize) {
        return new CodecImpl.ListCodec<>(elementCodec, minSize, maxSize);
    }

    /** Reads both halves from the same input (the first's remainder); writes the second, then the first into it. */
    static <F, S> Codec<Pair<F, S>> pair(Codec<F> first, Codec<S> second) {
        return new CodecImpl.PairCodec<>(first, second);
    }

    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new CodecImpl.EitherCodec<>(first, second);
    }

    /** Encodes with primary; decodes with primary, else with alternative. */
    static <T> Codec<T> withAlternative(Codec<T> primary, Codec<? extends T> alternative) {
        return withAlternative(primary, alternative, Function.identity());
    }

    static <T, U> Codec<T> withAlternative(Codec<T> primary, Codec<U> alternative, Function<? super U, ? extends T> converter) {
        return either(primary, alternative).xmap(e -> e.map(Function.identity(), converter), Either::left);
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(CodecImpl.range(min, max));
    }

    static Codec<String> string(int minLength, int maxLength) {
        return STRING.validate(s -> s.length() < minLength || s.length() > maxLength
            ? DataResult.error(() -> "String \"" + s + "\" has length " + s.length() + ", expected " + minLength + ".." + maxLength)
            : DataResult.success(s));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(comap(from), map(to), this + "[xmapped]");
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        return of(flatComap(from), flatMap(to), this + "[flatXmapped]");
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return of(comap(from), flatMap(to), this + "[comapFlatMapped]");
    }

    /** The check runs on both decode and encode. */
    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    default Codec<List<A>> listOf() {
        return list(this);
    }

    default MapCodec<A> fieldOf(String name) {
        return new CodecImpl.Field<>(name, this);
    }

    /** Missing field: empty; present but unreadable: error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return new CodecImpl.OptionalField<>(name, this);
    }

    /** Missing field: the default; a value equal to the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return CodecImpl.withDefault(optionalFieldOf(name), defaultValue);
    }
}
