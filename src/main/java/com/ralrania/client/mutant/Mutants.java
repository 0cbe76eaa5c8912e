package com.ralrania.client.mutant;

import com.ralrania.client.sunray.DeadSky;

import it.unimi.dsi.fastutil.HashCommon;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1429;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5603;
import net.minecraft.class_583;
import net.minecraft.class_630;
import net.minecraft.class_7833;
import net.minecraft.class_922;

/** Rules for which mobs become mutants while the sky is dead and what form they take. */
public final class Mutants {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private Mutants() {
    }

    /**
     * The mutant data word for this animal, or 0 when it is not mutated (not an
     * animal, or the sky is not dead). Seeded from the UUID so every client agrees
     * on the form; a zero hash is mapped to 1 so a mutant is never 0.
     */
    public static int of(class_1309 mob) {
        if (!(mob instanceof class_1429) || !DeadSky.isDead()) {
            return 0;
        }
        // Both UUID halves are folded and mixed, then cut to the low 32 bits, so the same mob
        // gives the same word on every client.
        int spread = (int) HashCommon.mix(mob.method_5667().getLeastSignificantBits() ^ mob.method_5667().getMostSignificantBits());
        // Zero is reserved for "not mutated", so a hash that lands on zero becomes 1.
        return spread == 0 ? 1 : spread;
    }

    /** Scale for a mutant from bits 8-15 of its data word: 0.86 up to about 1.2. */
    public static float size(int mutant) {
        // The second byte maps to u in 0..1. Byte 0 gives 0.86, u 0.15 gives 1.0, and byte 255
        // gives 1 + 0.2 * 0.7225 / 0.72, about 1.2007.
        float u = ((mutant >>> 8) & 0xFF) / 255f;
        return u < 0.15f ? 0.86f + u : 1f + 0.2f * (u - 0.15f) * (u - 0.15f) / 0.72f;
    }

    /** Whether an adult mutant of one of three entity types grows a second head. */
    public static boolean twoHeaded(class_1309 mob, int mutant) {
        if (mob.method_6109() || mutant == 0) {
            return false;
        }
        class_1299<?> type = mob.method_5864();
        // The shift keeps the sign, so floorMod keeps the result in 0..4. Two of five values pass,
        // so about 40% of these mutants get a second head.
        return (type == class_1299.field_6085 || type == class_1299.field_6143 || type == class_1299.field_6093)
                && Math.floorMod(mutant >> 16, 5) < 2;
    }

    /**
     * Everything mutants add to a model, drawn after the animal model has drawn
     * itself: the glow layer and, for two-headed mutants, the extra head.
     */
    public static <T extends class_1309> void renderExtras(class_583<T> model, class_2960 skin,
            T mob, float partialTick, class_4587 stack, class_4597 bufferSource, int light) {
        final int mutant = of(mob);
        if (mutant == 0 || mob.method_5767()) {
            return;
        }
        class_2960 glow = MutantLook.glow(skin);
        int overlay = class_922.method_23622(mob, 0f);

        if (glow != null) {
            model.method_60879(stack, bufferSource.getBuffer(class_1921.method_23026(glow)), light, overlay);
        }

        if (!twoHeaded(mob, mutant)) {
            return;
        }
        // The part is fetched only after checking that a "head" child exists, so models without
        // one are skipped.
        class_630 realHead = MutantLook.rootOf(model).method_41919("head")
                ? MutantLook.rootOf(model).method_32086("head") : null;
        class_630 head = MutantLook.extraHead(model);
        if (realHead == null || head == null) {
            return;
        }
        /* The extra head sits beside the real head's pivot, on a side picked by the
           data word, and sways on three axes over time. */
        final class_5603 pivot = realHead.method_41921();
        // Bit 1 of the data word picks the left or right side.
        final float side = (mutant & 2) == 0 ? 1f : -1f;
        // The low byte offsets the sway phase, so mutants of the same age do not sway in step.
        final float age = mob.field_6012 + partialTick + (mutant & 0xFF);

        // The push is matched by the pop at the end, so these transforms never reach later draws.
        stack.method_22903();
        // Pivot values are in model pixels, and dividing by 16 turns them into block units.
        stack.method_46416((pivot.field_27702 + side * 6f) / 16f, (pivot.field_27703 + 1f) / 16f, (pivot.field_27704 + 2f) / 16f);
        stack.method_22907(class_7833.field_40716.rotationDegrees(-side * (35f + 8f * class_3532.method_15374(age * 0.06f))));
        stack.method_22907(class_7833.field_40718.rotationDegrees(side * (25f + 6f * class_3532.method_15374(age * 0.09f + 1f))));
        stack.method_22907(class_7833.field_40714.rotationDegrees(15f + 10f * class_3532.method_15374(age * 0.05f + 2f)));
        stack.method_22905(0.72f, 0.72f, 0.72f);
        head.method_22698(stack, bufferSource.getBuffer(model.method_23500(skin)), light, overlay);
        if (glow != null) {
            // The glow texture is drawn a second time over the extra head so it matches the body's
            // glow layer.
            head.method_22698(stack, bufferSource.getBuffer(class_1921.method_23026(glow)), light, overlay);
        }
        stack.method_22909();
    }
}
