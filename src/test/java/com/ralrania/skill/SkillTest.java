/*
 * Checks how Skill cycles and looks up skills: next() steps to the following castable skill and
 * wraps past the end, and byIndex clamps an out-of-range index to the first or the last skill.
 */
package com.ralrania.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SkillTest {

    @Test
    void nextSkipsWhatIsNotCastableAndWraps() {
        assertEquals(Skill.SOLITUDE, Skill.CLARKE.next());
        // THIRD_IMPACT, the last skill, is never castable: SOLITUDE wraps past it to the first.
        assertEquals(Skill.CORING_BEAM, Skill.SOLITUDE.next());
        for (Skill s : Skill.values()) {
            assertTrue(s.next().castable(), s.name());
        }
    }

    @Test
    void byIndexClampsToTheSkills() {
        assertEquals(Skill.CORING_BEAM, Skill.byIndex(-3));
        assertEquals(Skill.UNDERTOW, Skill.byIndex(1));
        assertEquals(Skill.THIRD_IMPACT, Skill.byIndex(Skill.count() + 5));
    }
}
