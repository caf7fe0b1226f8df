// Stand-in for Mojang's DataFixerUpper: the codec implementations behind Codec's factories, written for this project.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

final class CodecImpl {
    private CodecImpl() {
    }

    enum Kind { BOOL, INT, LONG, DOUBLE, STRING }

    static <N extends Number & Comparable<N>> Function<N, DataResult<N>> range(N min, N max) {
        return value -> value.compareTo(min) >= 0 && value.compareTo(max) <= 0
            ? DataResult.success(value)
            : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]");
    }

    static <A> MapCodec<A> withDefault(MapCodec<Optional<A>> codec, A defaultValue) {
        return codec.xmap(o -> o.orElse(defaultValue), a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    private static Supplier<String> join(Supplier<String> errors, DataResult<?> result) {
        if (result instanceof DataResult.Error<?> e) {
            return errors == null ? e.messageSupplier() : DataResult.join(errors, e.messageSupplier());
        }
        return errors;
    }

    static final class Primitive<A> implements Codec<A> {
        private final String name;
        private final Kind kind;

        Primitive(String name, Kind kind) {
            this.name = name;
            this.kind = kind;
        }

        private Object fromNumber(Number n) {
            switch (kind) {
                case INT: return n.intValue();
                case LONG: return n.longValue();
                default: return n.doubleValue();
            }
        }

        private <T> T create(DynamicOps<T> ops, Object value) {
            switch (kind) {
                case BOOL: return ops.createBoolean((Boolean) value);
                case INT: return ops.createInt((Integer) value);
                case LONG: return ops.createLong((Long) value);
                case DOUBLE: return ops.createDouble((Double) value);
                default: return ops.createString((String) value);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<?> value = kind == Kind.BOOL ? ops.getBooleanValue(input)
                : kind == Kind.STRING ? ops.getStringValue(input)
                : ops.getNumberValue(input).map(this::fromNumber);
            return ((DataResult<A>) value).map(a -> Pair.of(a, ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
            return ops.mergeToPrimitive(prefix, create(ops, input));
        }

        @Override
        public String toString() {
            return name;
        }
    }

    static final class Passthrough implements Codec<Dynamic<?>> {
        private static <S, T> T convert(Dynamic<S> input, DynamicOps<T> ops) {
            return Dynamic.convert(input.getOps(), ops, input.getValue());
        }

        @Override
        public <T> DataResult<T> encode(Dynamic<?> input, DynamicOps<T> ops, T prefix) {
            // DFU's PASSTHROUGH returns the prefix unchanged when the input is its own ops' empty
            // value; this stub has no such check, so an empty input with a non-empty prefix goes
            // on to getMap and mergeToPrimitive.
            T value = convert(input, ops);
            if (prefix.equals(ops.empty())) {
                return DataResult.success(value);
            }
            DataResult<MapLike<T>> map = ops.getMap(value);
            return map.isSuccess() ? ops.mergeToMap(prefix, map.getOrThrow()) : ops.mergeToPrimitive(prefix, value);
        }

        @Override
        public <T> DataResult<Pair<Dynamic<?>, T>> decode(DynamicOps<T> ops, T input) {
            return DataResult.success(Pair.of(new Dynamic<>(ops, input), ops.empty()));
        }

        @Override
        public String toString() {
            return "Passthrough";
        }
    }

    static final class ListCodec<E> implements Codec<List<E>> {
        private final Codec<E> element;
        private final int min;
        private final int max;

        ListCodec(Codec<E> element, int min, int max) {
            this.element = element;
            this.min = min;
            this.max = max;
        }

        private DataResult<Integer> checkSize(int size) {
            if (size < min) {
                return DataResult.error(() -> "List is too short: " + size + ", expected range [" + min + "-" + max + "]");
            }
            if (size > max) {
                return DataResult.error(() -> "List is too long: " + size + ", expected range [" + min + "-" + max + "]");
            }
            return DataResult.success(size);
        }

        @Override
        public <T> DataResult<T> encode(List<E> input, DynamicOps<T> ops, T prefix) {
            DataResult<Integer> size = checkSize(input.size());
            if (size.isError()) {
                return DataResult.error(((DataResult.Error<Integer>) size).messageSupplier(), prefix);
            }
            List<T> out = new ArrayList<>(input.size());
            Supplier<String> errors = null;
            for (E value : input) {
                DataResult<T> encoded = element.encodeStart(ops, value);
                errors = join(errors, encoded);
                encoded.resultOrPartial().ifPresent(out::add);
            }
            DataResult<T> merged = ops.mergeToList(prefix, out);
            return errors == null ? merged : DataResult.error(join(errors, merged), merged.resultOrPartial());
        }

        @Override
        public <T> DataResult<Pair<List<E>, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStream(input).flatMap(stream -> {
                List<T> values = stream.toList();
                DataResult<Integer> size = checkSize(values.size());
                if (size.isError()) {
                    return DataResult.error(((DataResult.Error<Integer>) size).messageSupplier());
                }
                List<E> out = new ArrayList<>(values.size());
                Supplier<String> errors = null;
                for (T value : values) {
                    DataResult<E> decoded = element.parse(ops, value);
                    errors = join(errors, decoded);
                    decoded.resultOrPartial().ifPresent(out::add);
                }
                Pair<List<E>, T> result = Pair.of(Collections.unmodifiableList(out), ops.empty());
                return errors == null ? DataResult.success(result) : DataResult.error(errors, result);
            });
        }

        @Override
        public String toString() {
            return "List[" + element + "]";
        }
    }

    static final class PairCodec<F, S> implements Codec<Pair<F, S>> {
        private final Codec<F> first;
        private final Codec<S> second;

        PairCodec(Codec<F> first, Codec<S> second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public <T> DataResult<T> encode(Pair<F, S> input, DynamicOps<T> ops, T prefix) {
            return second.encode(input.getSecond(), ops, prefix).flatMap(t -> first.encode(input.getFirst(), ops, t));
        }

        @Override
        public <T> DataResult<Pair<Pair<F, S>, T>> decode(DynamicOps<T> ops, T input) {
            return first.decode(ops, input).flatMap(p1 -> second.decode(ops, p1.getSecond())
                .map(p2 -> Pair.of(Pair.of(p1.getFirst(), p2.getFirst()), p2.getSecond())));
        }

        @Override
        public String toString() {
            return "Pair[" + first + ", " + second + "]";
        }
    }

    static final class EitherCodec<F, S> implements Codec<Either<F, S>> {
        private final Codec<F> first;
        private final Codec<S> second;

        EitherCodec(Codec<F> first, Codec<S> second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
            return input.map(l -> first.encode(l, ops, prefix), r -> second.encode(r, ops, prefix));
        }

        @Override
        public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<Pair<Either<F, S>, T>> left = first.decode(ops, input).map(p -> p.mapFirst(Either::left));
            if (left.isSuccess()) {
                return left;
            }
            DataResult<Pair<Either<F, S>, T>> right = second.decode(ops, input).map(p -> p.mapFirst(Either::right));
            if (right.isSuccess()) {
                return right;
            }
            if (left.hasResultOrPartial()) {
                return left;
            }
            if (right.hasResultOrPartial()) {
                return right;
            }
            String firstMessage = left.error().orElseThrow().message();
            String secondMessage = right.error().orElseThrow().message();
            return DataResult.error(() -> "Failed to parse either. First: " + firstMessage + "; Second: " + secondMessage);
        }

        @Override
        public String toString() {
            return "Either[" + first + ", " + second + "]";
        }
    }

    static final class Field<A> extends MapCodec<A> {
        private final String name;
        private final Codec<A> codec;

        Field(String name, Codec<A> codec) {
            this.name = name;
            this.codec = codec;
        }

        @Override
        public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
            return prefix.add(name, codec.encodeStart(ops, input));
        }

        @Override
        public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
            T value = input.get(name);
            if (value == null) {
                return DataResult.error(() -> "No key " + name + " in " + input);
            }
            return codec.parse(ops, value);
        }

        @Override
        public String toString() {
            return "Field[" + name + ": " + codec + "]";
        }
    }

    static final class OptionalField<A> extends MapCodec<Optional<A>> {
        private final String name;
        private final Codec<A> codec;

        OptionalField(String name, Codec<A> codec) {
            this.name = name;
            this.codec = codec;
        }

        @Override
        public <T> RecordBuilder<T> encode(Optional<A> input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
            return input.isPresent() ? prefix.add(name, codec.encodeStart(ops, input.get())) : prefix;
        }

        @Override
        public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
            T value = input.get(name);
            if (value == null) {
                return DataResult.success(Optional.empty());
            }
            return codec.parse(ops, value).map(Optional::of);
        }

        @Override
        public String toString() {
            return "OptionalField[" + name + ": " + codec + "]";
        }
    }
}
