/*
 * Names the environment settings that effects may replace; ClarkeSky.override changes only sky,
 * fog and cloud colour and sky light factor and colour, returning null for every other constant.
 */
package com.ralrania.client.render.fx;

/**
 * Environment attributes whose values effects may override.
 */
public enum Attr {
    SKY_COLOR,
    FOG_COLOR,
    CLOUD_COLOR,
    SKY_LIGHT_COLOR,
    /**
     * ClarkeSky overrides this only when the incoming value is a Float.
     */
    SKY_LIGHT_FACTOR,
    AMBIENT_LIGHT_COLOR,
    STAR_BRIGHTNESS,
    SUNRISE_SUNSET_COLOR,
    SUN_ANGLE,
    MOON_ANGLE,
    STAR_ANGLE,
    FOG_START_DISTANCE,
    FOG_END_DISTANCE,
    WATER_FOG_COLOR,
    WATER_FOG_END_DISTANCE,
    MUSIC_VOLUME,
    BACKGROUND_MUSIC,
    AMBIENT_SOUNDS
}
