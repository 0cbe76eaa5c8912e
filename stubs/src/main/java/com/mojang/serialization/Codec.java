// Stand-in for DataFixerUpper's com.mojang.serialization.Codec: encodes a value to, and decodes it from,
// the plain Java tree that every DynamicOps of this stand-in converts to (maps, lists, numbers, strings).
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.IntStream;
import java.util.stream.LongStream;

/**
 * encodeJava and decodeJava belong only to this stub, whose other methods are all built on them.
 * The real Codec encodes and decodes directly against a DynamicOps through its Encoder and Decoder
 * halves.
 */
public interface Codec<A> {
    /** Encodes {@code value} to a plain tree value. */
    DataResult<Object> encodeJava(A value);

    /** Decodes a plain tree value. */
    DataResult<A> decodeJava(Object input);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decodeJava(ops.toJava(input));
    }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encodeJava(input).map(ops::fromJava);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new PlainCodec<>(this + "[xmapped]",
                s -> self.encodeJava(from.apply(s)),
                o -> self.decodeJava(o).map(to));
    }

    /**
     * When one element fails, this stub makes the whole list an error and drops the elements
     * already decoded. The real list codec keeps them as a partial result.
     */
    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new PlainCodec<List<A>>("ListCodec[" + this + "]", list -> {
            List<Object> out = new ArrayList<>(list.size());
            for (A element : list) {
                DataResult<Object> r = self.encodeJava(element);
                if (r.isError()) {
                    return r;
                }
                out.add(r.getOrThrow());
            }
            return DataResult.success(out);
        }, o -> {
            List<?> in = PlainCodec.asList(o);
            if (in == null) {
                return DataResult.error(() -> "Not a list: " + o);
            }
            List<A> out = new ArrayList<>(in.size());
            for (Object element : in) {
                DataResult<A> r = self.decodeJava(element);
                if (r.isError()) {
                    return DataResult.error(() -> r.errorMessage().get());
                }
                out.add(r.getOrThrow());
            }
            return DataResult.success(Collections.unmodifiableList(out));
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this, false, null);
    }

    /** When encoding, a value equal to the default is left out; a missing field decodes to the default. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.field(name, this, true, defaultValue);
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new PlainCodec<Map<K, V>>("UnboundedMapCodec[" + keyCodec + " -> " + elementCodec + "]", map -> {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<K, V> e : map.entrySet()) {
                DataResult<Object> k = keyCodec.encodeJava(e.getKey());
                if (k.isError()) {
                    return k;
                }
                if (!(k.getOrThrow() instanceof String key)) {
                    return DataResult.error(() -> "Not a string: " + k.getOrThrow());
                }
                DataResult<Object> v = elementCodec.encodeJava(e.getValue());
                if (v.isError()) {
                    return v;
                }
                out.put(key, v.getOrThrow());
            }
            return DataResult.success(out);
        }, o -> {
            if (!(o instanceof Map<?, ?> in)) {
                return DataResult.error(() -> "Not a map: " + o);
            }
            Map<K, V> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : in.entrySet()) {
                DataResult<K> k = keyCodec.decodeJava(e.getKey());
                if (k.isError()) {
                    return DataResult.error(() -> k.errorMessage().get());
                }
                DataResult<V> v = elementCodec.decodeJava(e.getValue());
                if (v.isError()) {
                    return DataResult.error(() -> v.errorMessage().get());
                }
                out.put(k.getOrThrow(), v.getOrThrow());
            }
            return DataResult.success(Collections.unmodifiableMap(out));
        });
    }

    Codec<Boolean> BOOL = new PlainCodec<>("Bool", b -> DataResult.success(b), o -> {
        if (o instanceof Boolean b) {
            return DataResult.success(b);
        }
        if (o instanceof Number n) {
            return DataResult.success(n.byteValue() != 0);
        }
        return DataResult.error(() -> "Not a boolean: " + o);
    });

    Codec<Integer> INT = PlainCodec.number("Int", Number::intValue);
    Codec<Long> LONG = PlainCodec.number("Long", Number::longValue);
    Codec<Float> FLOAT = PlainCodec.number("Float", Number::floatValue);
    Codec<Double> DOUBLE = PlainCodec.number("Double", Number::doubleValue);

    Codec<String> STRING = new PlainCodec<>("String", s -> DataResult.success(s), o -> o instanceof String s
            ? DataResult.success(s) : DataResult.error(() -> "Not a string: " + o));

    Codec<IntStream> INT_STREAM = new PlainCodec<>("IntStream", s -> DataResult.success(s.toArray()), o -> {
        if (o instanceof int[] a) {
            return DataResult.success(Arrays.stream(a));
        }
        long[] longs = PlainCodec.asLongs(o);
        return longs == null ? DataResult.error(() -> "Not an int list: " + o)
                : DataResult.success(Arrays.stream(longs).mapToInt(l -> (int) l));
    });

    Codec<LongStream> LONG_STREAM = new PlainCodec<>("LongStream", s -> DataResult.success(s.toArray()), o -> {
        long[] longs = PlainCodec.asLongs(o);
        return longs == null ? DataResult.error(() -> "Not a long list: " + o) : DataResult.success(Arrays.stream(longs));
    });
}
