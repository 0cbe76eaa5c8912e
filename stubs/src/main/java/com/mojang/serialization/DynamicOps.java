// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps: a data format that codecs read
// and write. In this stand-in every codec works on a plain Java tree (Map<String, Object> with insertion
// order, List<Object>, Boolean, String, the boxed numbers, long[] and int[]); a format only converts its
// own values to and from that tree. The game's NbtOps (class_2509) implements this.
package com.mojang.serialization;

/**
 * Neither method below exists on the real interface, which creates and reads values through many
 * finer-grained methods.
 */
public interface DynamicOps<T> {
    /**
     * Converts a plain tree value to this format. Maps are {@code Map<String, Object>}, lists
     * {@code List<Object>}; numbers keep their boxed type (Byte, Short, Integer, Long, Float, Double),
     * and booleans come as Boolean, long streams as long[], int streams as int[].
     */
    T fromJava(Object value);

    /**
     * Converts a value of this format to a plain tree value (as in {@link #fromJava}); a format
     * without booleans may give a Number (non-zero is true), and lists of numbers may come as
     * List, long[] or int[]. {@code null} stays {@code null}.
     */
    Object toJava(T value);
}
