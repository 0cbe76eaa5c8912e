/*
 * Layered block whose SPREAD property counts how many more generations it may copy itself. When
 * method_9514 runs with SPREAD above zero, each direction in field_11062 may receive a copy one
 * level lower. The block then zeroes its own SPREAD, so any one block spreads only once.
 */
package com.ralrania.block.aftermath;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2488;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_2769;
import net.minecraft.class_3218;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

/**
 * A layered frost block that creeps outward while its {@link #SPREAD} value
 * is above zero, only onto air resting on a sturdy top face.
 */
public class FrostBlock extends class_2488 {
    /**
     * A block at 3 yields at most three further generations: 2, then 1, then 0, which stops.
     */
    public static final class_2758 SPREAD = class_2758.method_11867("spread", 0, 3);

    public FrostBlock(class_4970.class_2251 properties) {
        super(properties);
        // The default state has field_11518 at 1 and SPREAD at 0, so a block placed in its default
        // state never spreads.
        this.method_9590(this.field_10647.method_11664()
                .method_11657(field_11518, 1).method_11657(SPREAD, 0));
    }

    @Override
    public void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
        // SPREAD is added after the parent's properties so that the default state and the
        // method_11657 calls have it to set.
        builder.method_11667(new class_2769[]{SPREAD});
    }

    @Override
    public void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        int spread = state.method_11654(SPREAD);
        if (spread <= 0) {
            return;
        }
        for (class_2350 direction : class_2350.class_2353.field_11062) {
            // Each direction is tried independently with a chance of about 0.45.
            if (random.method_43057() > 0.45f) {
                continue;
            }
            class_2338 next = pos.method_10093(direction);
            // Checks the neighbouring column from one above to one below and takes the first air
            // spot whose block below has a sturdy top face, so frost can climb or drop one step.
            for (int dy = 1; dy >= -1; dy--) {
                class_2338 at = next.method_10086(dy);
                if (level.method_8320(at).method_26215()
                        && level.method_8320(at.method_10074()).method_26206(level,
                                at.method_10074(), class_2350.field_11036)) {
                    level.method_8652(at, this.method_9564()
                            .method_11657(field_11518, 1 + random.method_43048(2))
                            .method_11657(SPREAD, spread - 1), 3);
                    break;
                }
            }
        }
        // Runs even when nothing was placed, so spreading is tried on one call only.
        level.method_8652(pos, state.method_11657(SPREAD, 0), 3);
    }
}
