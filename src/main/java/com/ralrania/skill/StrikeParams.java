package com.ralrania.skill;

import net.minecraft.class_2540;
import net.minecraft.class_3532;

/**
 * The settings of one strike.
 *
 * @param size   the skill's size in blocks, as given by Skill.sizeKind
 * @param damage flat HP; negative = lethal
 * @param speed  1.0 = normal; timed durations are divided by it
 * @param film   film mode flag
 */
public record StrikeParams(float size, float damage, float speed, boolean film) {

    /**
     * Negative damage means lethal. sanitized stores this value for any negative input.
     */
    public static final float INFINITE = -1f;
    public static final float MIN_SPEED = 0.5f;
    public static final float MAX_SPEED = 2.0f;

    public static StrikeParams read(class_2540 buf) {
        return new StrikeParams(buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readBoolean());
    }

    /**
     * Fields go out in the order read takes them back: size, damage, speed, film.
     */
    public void write(class_2540 buf) {
        buf.method_52941(size);
        buf.method_52941(damage);
        buf.method_52941(speed);
        buf.method_52964(film);
    }

    public static StrikeParams defaults(Skill skill) {
        return new StrikeParams(skill.defaultSize, INFINITE, 1f, true);
    }

    public boolean lethal() {
        return damage < 0;
    }

    /** Clamp size to the skill's range and the server cap, damage to
     *  0.5..1000 unless lethal, and speed to its declared range when
     *  the skill allows changing it. */
    public StrikeParams sanitized(Skill skill, float serverMaxSize) {
        // A server cap below minSize is raised to minSize. JAVELIN at 500 with a cap of 100 gives
        // 100, and with a cap of 10 gives 24.
        float s = class_3532.method_15363(skill.clampSize(size), skill.minSize, Math.max(skill.minSize, serverMaxSize));
        float d = damage < 0 ? INFINITE : class_3532.method_15363(damage, 0.5f, 1000f);
        float sp = !skill.speedAdjustable() ? 1f
                : class_3532.method_15363(Float.isFinite(speed) ? speed : 1f, MIN_SPEED, MAX_SPEED);
        return new StrikeParams(s, d, sp, film);
    }

    /** Seconds at default speed to ticks at this one. */
    public int ticks(float baseSeconds) {
        // This expects speed above zero, as sanitized ensures. 3 s is 60 ticks at speed 1, 30 at
        // speed 2 and 120 at speed 0.5.
        return Math.round(baseSeconds * 20f / speed);
    }
}
