/*
 * Block that, on each method_9514 call, turns into coolsInto's default state with probability
 * coolChance and sometimes plays coolSound. Its method_9496 emits particles only while the
 * position above is air. The hot flag is state shared by all three overrides: it gates damage to
 * living entities standing on the block, and it picks the particle type and rate and whether the
 * extra particles appear. Cooling drops every property of the current state because the
 * replacement is a plain default state.
 */
package com.ralrania.block.aftermath;

import javax.annotation.Nullable;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_4970;
import net.minecraft.class_5819;
import net.minecraft.class_6880;

/**
 * A block that randomly turns into another over time, giving off particles
 * while exposed to air. Hot variants also burn living entities that step on them.
 */
public class CoolingBlock extends class_2248 {
    private final class_2248 coolsInto;
    /**
     * Chance per call, tested as random.method_43057() < coolChance in method_9514.
     */
    private final float coolChance;
    private final boolean hot;
    @Nullable
    private final class_6880<class_3414> coolSound;

    public CoolingBlock(class_2248 coolsInto, float coolChance, boolean hot,
            @Nullable class_6880<class_3414> coolSound, class_4970.class_2251 properties) {
        super(properties);
        this.coolsInto = coolsInto;
        this.coolChance = coolChance;
        this.hot = hot;
        this.coolSound = coolSound;
    }

    @Override
    public void method_9591(class_1937 level, class_2338 pos, class_2680 onState, class_1297 entity) {
        // Only a hot block damages, and only an entity that passes all three entity checks; the
        // super call still runs in every case, so the base behavior is kept.
        if (this.hot && !entity.method_21749() && entity instanceof class_1309
                && !entity.method_5753()) {
            entity.method_5643(level.method_48963().method_48820(), 1.5f);
        }
        super.method_9591(level, pos, onState, entity);
    }

    @Override
    public void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        if (random.method_43057() < this.coolChance) {
            level.method_8652(pos, this.coolsInto.method_9564(), 3);
            // Plays on about one in three successful coolings, at volume 0.7 and a pitch of 0.8
            // plus up to 0.4 drawn at random, so between 0.8 and 1.2.
            if (this.coolSound != null && random.method_43048(3) == 0) {
                level.method_8396(null, pos, this.coolSound.comp_349(),
                        class_3419.field_15245, 0.7f, 0.8f + random.method_43057() * 0.4f);
            }
        }
    }

    @Override
    public void method_9496(class_2680 state, class_1937 level, class_2338 pos, class_5819 random) {
        // A covered block shows no particles at all, whether hot or not.
        if (!level.method_8320(pos.method_10084()).method_26215()) {
            return;
        }
        // Hot blocks emit on about 1 in 5 calls and cooled ones on 1 in 14; y + 1.02 puts the
        // particle just above the top face with an upward speed of 0.03.
        if (random.method_43048(this.hot ? 5 : 14) == 0) {
            level.method_8406(this.hot ? class_2398.field_11251 : class_2398.field_11204,
                    pos.method_10263() + random.method_43058(),
                    pos.method_10264() + 1.02,
                    pos.method_10260() + random.method_43058(), 0.0, 0.03, 0.0);
        }
        // The two particles below belong to hot blocks only.
        if (!this.hot) {
            return;
        }
        // About 1 in 36 calls, a still particle at a random point on the top face.
        if (random.method_43048(36) == 0) {
            level.method_8406(class_2398.field_11239,
                    pos.method_10263() + random.method_43058(),
                    pos.method_10264() + 1.0,
                    pos.method_10260() + random.method_43058(), 0.0, 0.0, 0.0);
        }
        if (random.method_43048(22) == 0) {
            // The chosen direction moves the particle 0.3 times its x and z steps from the top
            // centre; steps x=1, z=0 give x+0.8, z+0.5.
            class_2350 direction = class_2350.class_2353.field_11062.method_10183(random);
            level.method_8406(class_2398.field_27783,
                    pos.method_10263() + 0.5 + direction.method_10148() * 0.3,
                    pos.method_10264() + 1.0,
                    pos.method_10260() + 0.5 + direction.method_10165() * 0.3, 0.0, 0.01, 0.0);
        }
    }
}
