// Stand-in helper for DataFixerUpper's codecs: a Codec made of an encode and a decode function over
// the plain Java tree (see DynamicOps). Not part of the real library's API.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

final class PlainCodec<A> implements Codec<A> {
    private final Function<? super A, DataResult<Object>> encoder;
    private final Function<Object, DataResult<A>> decoder;
    private final String name;

    PlainCodec(String name, Function<? super A, DataResult<Object>> encoder, Function<Object, DataResult<A>> decoder) {
        this.name = name;
        this.encoder = encoder;
        this.decoder = decoder;
    }

    @Override
    public DataResult<Object> encodeJava(A value) {
        return encoder.apply(value);
    }

    @Override
    public DataResult<A> decodeJava(Object input) {
        return decoder.apply(input);
    }

    @Override
    public String toString() {
        return name;
    }

    static <N extends Number> Codec<N> number(String name, Function<Number, N> convert) {
        return new PlainCodec<>(name, n -> DataResult.success(n), o -> o instanceof Number n
                ? DataResult.success(convert.apply(n)) : DataResult.error(() -> "Not a number: " + o));
    }

    /** A list value of the plain tree, or an int[] / long[] as a list; null if {@code o} is none of them. */
    static List<?> asList(Object o) {
        if (o instanceof List<?> list) {
            return list;
        }
        if (o instanceof int[] a) {
            List<Object> out = new ArrayList<>(a.length);
            for (int v : a) {
                out.add(v);
            }
            return out;
        }
        if (o instanceof long[] a) {
            List<Object> out = new ArrayList<>(a.length);
            for (long v : a) {
                out.add(v);
            }
            return out;
        }
        return null;
    }

    /** The numbers of a long[], int[] or list of numbers; null if {@code o} is none of them. */
    static long[] asLongs(Object o) {
        if (o instanceof long[] a) {
            return a.clone();
        }
        List<?> list = asList(o);
        if (list == null) {
            return null;
        }
        long[] out = new long[list.size()];
        for (int i = 0; i < out.length; i++) {
            if (!(list.get(i) instanceof Number n)) {
                return null;
            }
            out[i] = n.longValue();
        }
        return out;
    }
}
