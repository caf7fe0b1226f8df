// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization.Codec), written for this project.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public interface Codec<A> extends Encoder<A>, Decoder<A> {
    Codec<Boolean> BOOL = new CodecImpl.Primitive<>("Bool", CodecImpl.Kind.BOOL);
    Codec<Byte> BYTE = new CodecImpl.Primitive<>("Byte", CodecImpl.Kind.BYTE);
    Codec<Short> SHORT = new CodecImpl.Primitive<>("Short", CodecImpl.Kind.SHORT);
    Codec<Integer> INT = new CodecImpl.Primitive<>("Int", CodecImpl.Kind.INT);
    Codec<Long> LONG = new CodecImpl.Primitive<>("Long", CodecImpl.Kind.LONG);
    Codec<Float> FLOAT = new CodecImpl.Primitive<>("Float", CodecImpl.Kind.FLOAT);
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

    static <A> Codec<A> unit(A value) {
        return MapCodec.unit(value).codec();
    }

    static <A> Codec<A> unit(Supplier<A> value) {
        return MapCodec.unit(value).codec();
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

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new CodecImpl.MapOfCodec<>(keyCodec, elementCodec);
    }

    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> supplier) {
        return new CodecImpl.Lazy<>(self -> supplier.get(), "Lazy");
    }

    /** A codec that can refer to itself, e.g. for nested values. */
    static <A> Codec<A> recursive(String name, Function<Codec<A>, Codec<A>> wrapped) {
        return new CodecImpl.Lazy<>(wrapped, name);
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(CodecImpl.range(min, max));
    }

    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.validate(CodecImpl.range(min, max));
    }

    static Codec<Double> doubleRange(double min, double max) {
        return DOUBLE.validate(CodecImpl.range(min, max));
    }

    static Codec<String> string(int minLength, int maxLength) {
        return STRING.validate(s -> s.length() < minLength || s.length() > maxLength
            ? DataResult.error(() -> "String \"" + s + "\" has length " + s.length() + ", expected " + minLength + ".." + maxLength)
            : DataResult.success(s));
    }

    static Codec<String> sizeLimitedString(int maxLength) {
        return string(0, maxLength);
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

    default <S> Codec<S> flatComapMap(Function<? super A, ? extends S> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        return of(flatComap(from), map(to), this + "[flatComapMapped]");
    }

    /** The check runs on both decode and encode. */
    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    default Codec<List<A>> listOf() {
        return list(this);
    }

    default Codec<List<A>> listOf(int minSize, int maxSize) {
        return list(this, minSize, maxSize);
    }

    default MapCodec<A> fieldOf(String name) {
        return new CodecImpl.Field<>(name, this);
    }

    /** Missing field: empty; present but unreadable: error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return new CodecImpl.OptionalField<>(name, this, false);
    }

    /** Missing field: the default; a value equal to the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return CodecImpl.withDefault(optionalFieldOf(name), defaultValue);
    }

    /** Like optionalFieldOf, but an unreadable value counts as missing. */
    default MapCodec<Optional<A>> lenientOptionalFieldOf(String name) {
        return new CodecImpl.OptionalField<>(name, this, true);
    }

    default MapCodec<A> lenientOptionalFieldOf(String name, A defaultValue) {
        return CodecImpl.withDefault(lenientOptionalFieldOf(name), defaultValue);
    }

    /** Decodes to the given value when decoding fails. */
    default Codec<A> orElse(A value) {
        Codec<A> self = this;
        return of(this, new Decoder<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<A, T>> result = self.decode(ops, input);
                return result.isSuccess() ? result : DataResult.success(Pair.of(value, input));
            }
        }, this + "[orElse " + value + "]");
    }

    /** A map with typeKey holding the type (read with this codec), the rest read by the type's MapCodec. */
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatchMap(typeKey, type, codec).codec();
    }

    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    default <E> MapCodec<E> dispatchMap(String typeKey, Function<? super E, ? extends A> type,
                                        Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return new CodecImpl.Dispatch<>(typeKey, this, type, codec);
    }

    default Codec<A> stable() {
        return this;
    }

    default Codec<A> deprecated(int since) {
        return this;
    }
}
