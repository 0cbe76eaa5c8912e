package com.ralrania.client.sound;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrania.Downfall;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_3414;
import net.minecraft.class_4013;

/**
 * Cue sheets: a sound event may be played as several layered voices, each with its own delay,
 * stop, fade, volume and pitch. The sheets are read from {@code downfall:sound_cues.json} on every
 * resource reload, in this form:
 *
 * <pre>
 * { "downfall:tsar.blast": [
 *     { "sound": "downfall:layer.rumble", "delay": 0.5, "stop": 4, "fade": 1.5, "volume": 0.8, "pitch": 1 },
 *     ... ],
 *   ... }
 * </pre>
 *
 * Only {@code sound} is required. {@code delay} is in film seconds and defaults to 0; {@code stop}
 * and {@code fade} are in real seconds, a missing stop (-1) meaning none and a missing fade 0;
 * {@code volume} and {@code pitch} multiply the cue's own and default to 1.
 */
public final class SoundCues implements class_4013 {
    /** The id the loader knows this reload listener by. */
    public static final class_2960 ID = Downfall.id("sound_cues");
    private static final class_2960 FILE = Downfall.id("sound_cues.json");

    /** The sheets of the last reload, keyed by the sound event they replace. */
    private static Map<class_2960, List<Layer>> sheets = Map.of();

    /** One voice of a sheet. */
    public record Layer(float delay, float stop, float fade, class_3414 event, float volume, float pitch) {}

    /** The layers to play for {@code soundEventId}, or null when it has no sheet. */
    @Nullable
    public static List<Layer> get(class_2960 soundEventId) {
        return sheets.get(soundEventId);
    }

    @Override
    public void method_14491(class_3300 manager) {
        // A missing or broken file leaves no sheets, so every sound plays as one voice.
        Map<class_2960, List<Layer>> read = Map.of();
        Optional<class_3298> resource = manager.method_14486(FILE);
        if (resource.isEmpty()) {
            Downfall.LOGGER.warn("Missing {}; sounds play without cue sheets", FILE);
        } else {
            try (Reader in = new InputStreamReader(resource.get().method_14482(), StandardCharsets.UTF_8)) {
                read = parse(JsonParser.parseReader(in).getAsJsonObject());
            } catch (IOException | RuntimeException e) {
                Downfall.LOGGER.error("Could not read {}; sounds play without cue sheets", FILE, e);
            }
        }
        sheets = read;
        Downfall.LOGGER.info("Sound cue sheets: {}", sheets.size());
    }

    private static Map<class_2960, List<Layer>> parse(JsonObject root) {
        Map<class_2960, List<Layer>> read = new HashMap<>();
        for (Map.Entry<String, JsonElement> sheet : root.entrySet()) {
            JsonArray voices = sheet.getValue().getAsJsonArray();
            List<Layer> layers = new ArrayList<>(voices.size());
            for (JsonElement voice : voices) {
                JsonObject o = voice.getAsJsonObject();
                if (!o.has("sound")) throw new IllegalStateException("a layer of " + sheet.getKey() + " names no sound");
                layers.add(new Layer(
                        number(o, "delay", 0f),
                        number(o, "stop", -1f),
                        number(o, "fade", 0f),
                        class_3414.method_47908(class_2960.method_60654(o.get("sound").getAsString())),
                        number(o, "volume", 1f),
                        number(o, "pitch", 1f)));
            }
            read.put(class_2960.method_60654(sheet.getKey()), List.copyOf(layers));
        }
        return read;
    }

    private static float number(JsonObject o, String key, float fallback) {
        return o.has(key) ? o.get(key).getAsFloat() : fallback;
    }
}
