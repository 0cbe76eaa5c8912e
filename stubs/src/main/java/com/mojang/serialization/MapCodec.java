// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec: encodes a value as some entries of a
// map of the plain Java tree (see DynamicOps), e.g. one named field, or all fields of a record.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * decodeMap and encodeMap belong only to this stub. The real MapCodec decodes from a MapLike and
 * encodes into a RecordBuilder under a DynamicOps.
 */
public abstract class MapCodec<A> {
    /** Decodes the value from the entries of {@code input}. */
    public abstract DataResult<A> decodeMap(Map<String, Object> input);

    /** Adds the entries for {@code value} to {@code into}. */
    public abstract DataResult<Map<String, Object>> encodeMap(A value, Map<String, Object> into);

    public final <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** This map codec as a codec of whole maps. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new PlainCodec<>("MapCodec[" + this + "]",
                value -> self.encodeMap(value, new LinkedHashMap<>()).map(m -> (Object) m),
                o -> {
                    if (!(o instanceof Map<?, ?> map)) {
                        return DataResult.error(() -> "Not a map: " + o);
                    }
                    @SuppressWarnings("unchecked")
                    Map<String, Object> entries = (Map<String, Object>) map;
                    return self.decodeMap(entries);
                });
    }

    /** Writes no entries and decodes to {@code value}'s result. */
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public DataResult<A> decodeMap(Map<String, Object> input) {
                return DataResult.success(value.get());
            }

            @Override
            public DataResult<Map<String, Object>> encodeMap(A v, Map<String, Object> into) {
                return DataResult.success(into);
            }
        };
    }

    /** One named entry; an optional one falls back to {@code defaultValue} and is left out when equal to it. */
    static <A> MapCodec<A> field(String name, Codec<A> codec, boolean optional, A defaultValue) {
        return new MapCodec<>() {
            @Override
            public DataResult<A> decodeMap(Map<String, Object> input) {
                Object raw = input.get(name);
                if (raw == null) {
                    return optional ? DataResult.success(defaultValue)
                            : DataResult.error(() -> "No key " + name + " in MapLike" + input);
                }
                return codec.decodeJava(raw);
            }

            @Override
            public DataResult<Map<String, Object>> encodeMap(A value, Map<String, Object> into) {
                if (optional && Objects.equals(value, defaultValue)) {
                    return DataResult.success(into);
                }
                DataResult<Object> r = codec.encodeJava(value);
                if (r.isError()) {
                    return DataResult.error(() -> r.errorMessage().get());
                }
                into.put(name, r.getOrThrow());
                return DataResult.success(into);
            }

            @Override
            public String toString() {
                return (optional ? "OptionalFieldCodec[" : "Field[") + name + ": " + codec + "]";
            }
        };
    }
}
