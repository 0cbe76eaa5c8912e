/*
 * Registers the mod's key bindings: one per selectable skill, stored at the skill's ordinal, plus
 * the menu, fire and skip keys. Every binding is also collected in ALL, in registration order.
 * register() must run once before SKILLS, menu, fire or skip are read, since until then they hold
 * null. nameOf and label turn a binding into display text.
 */
package com.ralrania.client;

import com.ralrania.skill.Skill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

public final class Keys {
	private static final String CATEGORY = "key.category.downfall.downfall";

	/**
	 * Sized to Skill.count(); any skill not given a key in register() keeps a null slot, and of()
	 * returns that null.
	 */
	public static final class_304[] SKILLS = new class_304[Skill.count()];
	/** every registered binding, in registration order */
	public static final List<class_304> ALL =
			new ArrayList<>();

	public static class_304 menu;
	public static class_304 fire;
	public static class_304 skip;

	private Keys() {}

	public static void register() {
		// Key names do not follow enum order: Moonfall uses select_df08, and some numbers are
		// never used.
		SKILLS[Skill.CORING_BEAM.ordinal()] = key("select_df01", GLFW.GLFW_KEY_K);
		SKILLS[Skill.UNDERTOW.ordinal()] = key("select_df02", GLFW.GLFW_KEY_Y);
		SKILLS[Skill.JAVELIN.ordinal()] = key("select_df03", GLFW.GLFW_KEY_I);
		SKILLS[Skill.RAIN_OF_SUNS.ordinal()] = key("select_df04", GLFW.GLFW_KEY_U);
		SKILLS[Skill.SUN_RAY.ordinal()] = key("select_df05", GLFW.GLFW_KEY_N);
		SKILLS[Skill.NEUTRON_PULSE.ordinal()] = key("select_df06", GLFW.GLFW_KEY_B);
		SKILLS[Skill.ATLAS_COLLAPSE.ordinal()] = key("select_df07", GLFW.GLFW_KEY_G);
		SKILLS[Skill.ABSOLUTE_ZERO.ordinal()] = key("select_df09", GLFW.GLFW_KEY_L);
		SKILLS[Skill.HELIOS_ARRAY.ordinal()] = key("select_df10", GLFW.GLFW_KEY_V);
		SKILLS[Skill.THUNDERHEAD.ordinal()] = key("select_df11", GLFW.GLFW_KEY_O);
		SKILLS[Skill.VULCAN.ordinal()] = key("select_df12", GLFW.GLFW_KEY_P);
		SKILLS[Skill.GUILLOTINE.ordinal()] = key("select_df13", GLFW.GLFW_KEY_Z);
		SKILLS[Skill.MOONFALL.ordinal()] = key("select_df08", GLFW.GLFW_KEY_M);
		SKILLS[Skill.PALE_CHOIR.ordinal()] = key("select_df15", GLFW.GLFW_KEY_R);
		SKILLS[Skill.LAST_HOUR.ordinal()] = key("select_df19", GLFW.GLFW_KEY_X);
		SKILLS[Skill.RAMIEL.ordinal()] = key("select_df20", GLFW.GLFW_KEY_SEMICOLON);
		SKILLS[Skill.TSAR_BOMBA.ordinal()] = key("select_df21", GLFW.GLFW_KEY_APOSTROPHE);
		SKILLS[Skill.FIRST_IMPACT.ordinal()] = key("select_df22", GLFW.GLFW_KEY_LEFT_BRACKET);
		// Unit 01 only gets a key when it can be cast.
		if (Skill.UNIT_01.castable()) {
			SKILLS[Skill.UNIT_01.ordinal()] = key("select_df23", GLFW.GLFW_KEY_RIGHT_BRACKET);
		}
		SKILLS[Skill.CLARKE.ordinal()] = key("select_df24", GLFW.GLFW_KEY_BACKSLASH);
		SKILLS[Skill.SOLITUDE.ordinal()] = key("select_df25", class_3675.field_16237.method_1444());

		menu = key("menu", GLFW.GLFW_KEY_H);
		fire = key("fire", GLFW.GLFW_KEY_C);
		skip = key("skip", GLFW.GLFW_KEY_J);
	}

	private static class_304 key(String name, int glfwKey) {
		// Each binding's translation key is "key.downfall." plus the name. Adding it to ALL here
		// keeps that list in the order of the key() calls.
		class_304 key = new class_304("key.downfall." + name, glfwKey, CATEGORY);
		ALL.add(key);
		return key;
	}

	/**
	 * Returns null for a skill without a binding, or before register() has run.
	 */
	public static class_304 of(Skill skill) { return SKILLS[skill.ordinal()]; }

	/** The bound key's name, cut to three characters; "?" without a binding. */
	public static String nameOf(class_304 key) {
		if (key == null) return "?";
		// Example: a key shown as "Space" becomes "Spa", while "K" stays "K".
		String short_ = key.method_16007().getString();
		return short_.length() > 3 ? short_.substring(0, 3) : short_;
	}

	public static class_2561 label(class_304 key) {
		// Returns the full bound-key text. Unlike nameOf, it does not handle a null binding.
		return key.method_16007();
	}

	public static String skipName() { return nameOf(skip); }
}
