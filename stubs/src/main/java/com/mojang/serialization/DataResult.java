// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization.DataResult), written for this project.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/** Either a value, or an error message with an optional partial value. */
public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {

    /**
     * Unlike DFU's DataResult, neither Success nor Error carries a Lifecycle here, so no stability
     * tag travels with results.
     */
    record Success<R>(R value) implements DataResult<R> {
    }

    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
        public String message() {
            return messageSupplier.get();
        }

        @Override
        public String toString() {
            return "DataResult.Error['" + message() + "'" + partialValue.map(p -> ": " + p).orElse("") + "]";
        }
    }

    static <R> DataResult<R> success(R value) {
        return new Success<>(value);
    }

    static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message, Optional.empty());
    }

    static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new Error<>(message, Optional.of(partial));
    }

    static <R> DataResult<R> error(Supplier<String> message, Optional<R> partial) {
        return new Error<>(message, partial);
    }

    /** Views a result of a subtype as a result of the supertype (results are read-only). */
    @SuppressWarnings("unchecked")
    static <R> DataResult<R> narrow(DataResult<? extends R> result) {
        return (DataResult<R>) result;
    }

    static Supplier<String> join(Supplier<String> first, Supplier<String> second) {
        return () -> first.get() + "; " + second.get();
    }

    default Optional<R> result() {
        return this instanceof Success<R> s ? Optional.of(s.value()) : Optional.empty();
    }

    default Optional<Error<R>> error() {
        return this instanceof Error<R> e ? Optional.of(e) : Optional.empty();
    }

    default Optional<R> partialValue() {
        return this instanceof Error<R> e ? e.partialValue() : Optional.empty();
    }

    default boolean isSuccess() {
        return this instanceof Success;
    }

    default boolean isError() {
        return this instanceof Error;
    }

    default boolean hasResultOrPartial() {
        return resultOrPartial().isPresent();
    }

    default Optional<R> resultOrPartial() {
        return this instanceof Success<R> s ? Optional.of(s.value()) : partialValue();
    }

    default R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    default <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (this instanceof Success<R> s) {
            return s.value();
        }
        throw exception.apply(((Error<R>) this).message());
    }

    default <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        if (this instanceof Success<R> s) {
            return new Success<>(function.apply(s.value()));
        }
        Error<R> e = (Error<R>) this;
        return new Error<>(e.messageSupplier(), e.partialValue().map(function));
    }

    default <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
        if (this instanceof Success<R> s) {
            return function.apply(s.value());
        }
        Error<R> e = (Error<R>) this;
        if (e.partialValue().isEmpty()) {
            return new Error<>(e.messageSupplier(), Optional.empty());
        }
        DataResult<T> next = function.apply(e.partialValue().get());
        if (next instanceof Error<T> e2) {
            return new Error<>(join(e.messageSupplier(), e2.messageSupplier()), e2.partialValue());
        }
        return new Error<>(e.messageSupplier(), next.result());
    }
}
