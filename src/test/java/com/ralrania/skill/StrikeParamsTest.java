/*
 * Checks sanitized(skill, cap), which bounds a client's StrikeParams. Size is clamped between the
 * skill's minimum and the server cap. A negative damage becomes INFINITE and other damages are
 * clamped (0 becomes 0.5, 5000 becomes 1000 here). Speed is clamped to MAX_SPEED, with NaN
 * becoming 1, except for skills whose speed stays at 1.
 */
package com.ralrania.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StrikeParamsTest {

    @Test
    void sizeIsClampedToTheSkillRangeAndTheServerCap() {
        StrikeParams p = new StrikeParams(500f, 10f, 1f, true);
        // The request of 500 is cut to the cap of 100. The next two checks show that JAVELIN's
        // minimum is 24.
        assertEquals(100f, p.sanitized(Skill.JAVELIN, 100f).size());
        // A cap below the skill's minimum is raised to that minimum.
        assertEquals(24f, p.sanitized(Skill.JAVELIN, 10f).size());
        assertEquals(24f, new StrikeParams(1f, 10f, 1f, true).sanitized(Skill.JAVELIN, 1000f).size());
    }

    @Test
    void damageIsLethalWhenNegativeElseClamped() {
        assertEquals(StrikeParams.INFINITE, new StrikeParams(100f, -7f, 1f, true).sanitized(Skill.JAVELIN, 1000f).damage());
        assertEquals(0.5f, new StrikeParams(100f, 0f, 1f, true).sanitized(Skill.JAVELIN, 1000f).damage());
        assertEquals(1000f, new StrikeParams(100f, 5000f, 1f, true).sanitized(Skill.JAVELIN, 1000f).damage());
    }

    @Test
    void speedIsClampedOnlyWhereTheSkillAllowsIt() {
        assertEquals(StrikeParams.MAX_SPEED, new StrikeParams(100f, 1f, 9f, true).sanitized(Skill.CORING_BEAM, 1000f).speed());
        assertEquals(1f, new StrikeParams(100f, 1f, Float.NaN, true).sanitized(Skill.CORING_BEAM, 1000f).speed());
        for (Skill fixed : new Skill[] {Skill.UNIT_01, Skill.CLARKE, Skill.SOLITUDE}) {
            assertEquals(1f, new StrikeParams(fixed.defaultSize, 1f, 2f, true).sanitized(fixed, 5000f).speed(), fixed.name());
        }
    }
}
