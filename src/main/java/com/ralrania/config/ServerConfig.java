/*
 * Holds the server settings as one shared object. load replaces that object from a pretty-printed
 * JSON file in the platform config directory and then writes it back out. Until load runs, get
 * returns the built-in defaults.
 */
package com.ralrania.config;

import com.ralrania.Downfall;
import com.ralrania.platform.Platform;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Server configuration, saved as JSON.
 */
public final class ServerConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = Platform.INSTANCE.configDir().resolve("downfall-server.json");

    /**
     * load replaces this object wholesale, so a reference kept from an earlier get still holds the
     * old values.
     */
    private static ServerConfig instance = new ServerConfig();

    public boolean solitudeLock = true;
    public boolean solitudeSharedRealm = false;
    public boolean requireOp = false;
    public boolean allowSurvival = true;
    public int survivalRechargeSeconds = 300;
    public float maxRadius = 400F;
    public float maxTargetDistance = 1024F;
    public boolean killPlayers = true;
    public float terrainBudgetMillis = 18F;
    public boolean undo = true;
    public int undoDepth = 3;
    public boolean wakeFluids = true;

    public float clarkeAshDays = 4F;
    public float clarkeEruptionRadius = 1.5F;
    public int clarkeEruptionRings = 7;
    public float clarkeSlabMin = 0.035F;
    public float clarkeSlabMax = 0.075F;
    public float clarkeSlabUp = 1.0F;
    public float clarkeSlabOut = 1.0F;
    public float clarkeRingStagger = 0.12F;
    public float clarkeFracture = 0.6F;
    public float clarkeSettle = 0.7F;

    public static ServerConfig get() {
        return instance;
    }

    public static void load() {
        if (Files.exists(FILE)) {
            try (Reader reader = Files.newBufferedReader(FILE)) {
                // Gson builds the object through the no-argument constructor, so keys missing from
                // the file keep the defaults above; an empty file yields null and the current
                // instance stays.
                ServerConfig loaded = GSON.fromJson(reader, ServerConfig.class);
                if (loaded != null) instance = loaded;
            } catch (IOException | RuntimeException e) {
                Downfall.LOGGER.warn("Could not read {}, using defaults", FILE, e);
            }
        }
        // Saving follows every load, whether the file was missing, read or unreadable, so the file
        // is rewritten from the current instance and an unreadable file is replaced by those
        // values.
        save();
    }

    public static void save() {
        try {
            Files.createDirectories(FILE.getParent());
            try (Writer writer = Files.newBufferedWriter(FILE)) {
                GSON.toJson(instance, writer);
            }
        } catch (IOException e) {
            Downfall.LOGGER.warn("Could not write {}", FILE, e);
        }
    }
}
