// Stand-in for DataFixerUpper's com.mojang.serialization.DataResult: the outcome of an encode or
// decode, either a value or an error message (no partial results are kept by this stand-in).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> message;

    private DataResult(R value, Supplier<String> message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public Optional<R> result() {
        return message == null ? Optional.ofNullable(value) : Optional.empty();
    }

    /** The error message, if this is an error. */
    public Optional<String> errorMessage() {
        return message == null ? Optional.empty() : Optional.of(message.get());
    }

    public boolean isError() {
        return message != null;
    }

    /** Reports the error message (if any) to {@code onError}; the value when there is one. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        // On an error this returns empty because the stub keeps no partial value, while the real
        // method returns the partial result when there is one.
        if (message != null) {
            onError.accept(message.get());
        }
        return result();
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return message == null ? success(function.apply(value)) : error(message);
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
        return message == null ? function.apply(value) : error(message);
    }

    public R getOrThrow() {
        if (message != null) {
            throw new IllegalStateException(message.get());
        }
        return value;
    }

    @Override
    public String toString() {
        return message == null ? "DataResult.success[" + value + "]" : "DataResult.error[" + message.get() + "]";
    }
}
