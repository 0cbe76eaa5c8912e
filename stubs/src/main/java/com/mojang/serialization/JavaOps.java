// Stand-in for DataFixerUpper's com.mojang.serialization.JavaOps: the plain Java tree itself as a
// format (identity conversions).
package com.mojang.serialization;

public final class JavaOps implements DynamicOps<Object> {
    public static final JavaOps INSTANCE = new JavaOps();

    private JavaOps() {}

    @Override
    public Object fromJava(Object value) {
        return value;
    }

    @Override
    public Object toJava(Object value) {
        return value;
    }
}
