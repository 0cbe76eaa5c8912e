/*
 * Checks that a selection made through Casting is saved and comes back from load as a fresh
 * object. Also checks that per-skill size and speed are clamped or defaulted when they are read.
 */
package com.ralrania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.io.File;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

import com.ralrania.skill.Skill;

class ClientConfigTest {

    @Test
    void selectingASkillSavesItAndLoadBringsItBack() {
        new class_310(new File("client-run"), null);
        Casting.select(Skill.JAVELIN, false);
        ClientConfig before = ClientConfig.get();
        // The in-memory copy is changed without saving, so JAVELIN after load can only come from
        // what select wrote.
        before.selected = Skill.CORING_BEAM.ordinal();
        ClientConfig.load();
        assertNotSame(before, ClientConfig.get());
        assertEquals(Skill.JAVELIN, ClientConfig.get().selectedSkill());
    }

    @Test
    void skillSettingsAreClampedAndDefaulted() {
        ClientConfig config = new ClientConfig();
        ClientConfig.SkillSettings s = config.settings(Skill.JAVELIN);
        assertEquals(Skill.JAVELIN.defaultSize, s.size);
        // 9000 is above maxSize and 3 is above the speed bound of 2, so reading through settings
        // again gives the clamped values.
        s.size = 9000f;
        s.speed = 3f;
        assertEquals(Skill.JAVELIN.maxSize, config.settings(Skill.JAVELIN).size);
        assertEquals(2f, config.settings(Skill.JAVELIN).speed);
        // Values at or below zero are not clamped; params falls back to defaultSize and a speed of
        // 1.
        s.size = -1f;
        s.speed = 0f;
        assertEquals(Skill.JAVELIN.defaultSize, config.params(Skill.JAVELIN).size());
        assertEquals(1f, config.params(Skill.JAVELIN).speed());
    }
}
