/*
 * Builds a class_1282 from the holder the level's registry access returns for the given key, with
 * an optional direct entity, for code holding only a key.
 */
package com.ralrania.world;

import javax.annotation.Nullable;

public final class Damage {

    private Damage() {}

    public static net.minecraft.class_1282 of(net.minecraft.class_1937 level,
            net.minecraft.class_5321<net.minecraft.class_8110> type,
            @Nullable net.minecraft.class_1297 direct) {
        return new net.minecraft.class_1282(
                level.method_30349().method_30530(net.minecraft.class_7924.field_42534)
                        .method_40290(type),
                direct);
    }
}
