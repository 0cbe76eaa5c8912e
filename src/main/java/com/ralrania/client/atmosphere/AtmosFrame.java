package com.ralrania.client.atmosphere;

import com.ralrania.client.compat.ShaderCompat;
import com.ralrania.client.film.FilmPlayer;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.annotation.Nullable;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;
import org.joml.Vector4fc;
import org.lwjgl.system.MemoryUtil;

/**
 * The per-frame atmosphere state, gathered from the vanilla level and camera once per frame and packed
 * into the frame uniform block.
 */
public final class AtmosFrame {

    static final int SIZE = 1296;
    static final float FILM_CLEAR = 380f;
    private static final int SLOT = 1536; // one UBO slot
    private static final AtmosGl.Ubo UBO = new AtmosGl.Ubo(AtmosGl.ATMOS_BINDING);
    private static @Nullable ByteBuffer staging;

    // --- frame block ---
    static final Matrix4f projection = new Matrix4f();
    static final Matrix4f viewRotation = new Matrix4f();
    static final Matrix4f invViewProj = new Matrix4f();
    static final Matrix4f invProj = new Matrix4f();
    static final Matrix4f stars = new Matrix4f();
    static final Matrix4f dhInvProj = new Matrix4f();
    static final Quaternionf starTurn = new Quaternionf();
    static final Vector3f toSun = new Vector3f(0f, 1f, 0f);    // world-space
    static final Vector3f toMoon = new Vector3f(0f, -1f, 0f);

    public static Vector3fc sunDirection() {
        return toSun;
    }

    public static Vector3fc moonDirection() {
        return toMoon;
    }

    public static Vector3fc planetDirection(int index) {
        return Planets.direction(index);
    }

    static final Vector3f moonLit = new Vector3f(0f, 1f, 0f);  // direction lighting the moon disc for its phase

    static final Vector4f sunLight = new Vector4f();           // rgb direct light (moon colour when the moon is the key light), w daylight
    static final Vector4f keyDir = new Vector4f();             // xyz direct-light direction (sun or moon), w daylight
    static final Vector4f moonLight = new Vector4f();          // rgb night direct light, w phase brightness
    static final Vector4f zenith = new Vector4f();
    static final Vector4f horizon = new Vector4f();
    static final Vector4f sunset = new Vector4f();
    static final Vector4f cloudTint = new Vector4f(1f, 1f, 1f, 1f);
    static final Vector4f weather = new Vector4f();
    static final Vector4f quality = new Vector4f();            // steps, light steps, reach, detail flag
    static final Vector4f world = new Vector4f();
    static final Vector4f misc = new Vector4f();               // reverseZ, DH present, DH depth convention bits, dark-disc flag
    static final Vector4f counts = new Vector4f();             // active cloud layers, active cloud lights, reserved, seed
    static class_243 camera = class_243.field_1353;
    static float daylight;
    static float moonlight;
    static float rainBrightness = 1f;
    static float starBrightness;
    static float phaseLight = 1f;
    static boolean darkDisc;
    static boolean reversed = true;
    static double time;
    static int frameIndex;
    static boolean ready;

    private AtmosFrame() {
    }

    static void newFrame() {
        ready = false;
        frameIndex++;
    }

    /** Gathers every input from the vanilla state. Returns false until the level exists. */
    static boolean prepare(float partialTick, boolean skyPass, boolean reversedDepth) {
        // Gathering runs at most once per frame. Later calls in the same frame keep the first
        // call's partialTick and skyPass until newFrame clears ready.
        if (ready) return true;
        var mc = class_310.method_1551();
        var level = mc.field_1687;
        if (level == null) return false;

        var cam = mc.field_1773.method_19418();
        camera = cam.method_19326();
        reversed = reversedDepth;
        time = Disturbances.now();
        viewRotation.set(Atmosphere.levelView());
        projection.set(Atmosphere.levelProjection());
        // The copy is needed because JOML's mul and invert change the receiver, which would
        // overwrite projection.
        new Matrix4f(projection).mul(viewRotation).invert(invViewProj);
        new Matrix4f(projection).invert(invProj);

        float angle = level.method_30274(partialTick);
        // The angle is in turns and becomes radians here: 0.25 gives π/2.
        float sunAngle = angle * 6.2831855f;
        float moonAngle = sunAngle + 3.1415927f;
        float starSpin = sunAngle; // stars spin with time-of-day
        starBrightness = level.method_23787(partialTick);
        rainBrightness = 1f - level.method_8430(partialTick);
        int moonPhase = level.method_30273();

        // Colors: vanilla's own values as the dawn/base colors.
        var skyColor = level.method_23777(camera, partialTick);
        var sky = new Vector3f((float) skyColor.field_1352, (float) skyColor.field_1351, (float) skyColor.field_1350);
        float[] sunrise = level.method_28103().method_28109(angle, partialTick);
        Vector4fc sunsetColor = sunrise == null
                ? new Vector4f()
                : new Vector4f(sunrise[0], sunrise[1], sunrise[2], sunrise[3]);
        // Dark side: sky pass with the camera below the dimension's horizon height.
        darkDisc = skyPass && camera.field_1351 - level.method_28104().method_28105(level) < 0.0;

        // An angle of 0 puts the sun straight up at (0,1,0), and π/2 puts it at (-1,0,0).
        toSun.set(-class_3532.method_15374(sunAngle), class_3532.method_15362(sunAngle), 0f);
        toMoon.set(-class_3532.method_15374(moonAngle), class_3532.method_15362(moonAngle), 0f);
        starTurn.identity().rotateZ(starSpin);
        float tilt = ShaderCompat.sunPathRotation();
        if (tilt != 0f) {
            // Degrees become radians. Tilting about X lifts the path out of the XY plane, and the
            // stars take the same tilt.
            var path = new Quaternionf().rotationX(-tilt * 0.017453292f);
            path.transform(toSun);
            path.transform(toMoon);
            starTurn.premul(path);
        }
        // The star matrix is the inverse of the star rotation.
        stars.rotation(new Quaternionf(starTurn).conjugate());
        // Phases 0..7 map to 0..7π/4. phaseLight is 1 at phase 0, 0.5 at phase 2 and 0 at phase 4.
        float phaseRad = moonPhase * 3.1415927f / 4f;
        phaseLight = 0.5f + 0.5f * class_3532.method_15362(phaseRad);
        // Light direction on the moon disc: the reversed moon direction rotated by the phase angle.
        var lunAxis = new Vector3f(0f, 0f, 1f).cross(toMoon);
        // The cross product is zero when the moon lies along Z, which only a tilt can cause.
        // Falling back to X avoids normalizing a zero vector into NaN.
        if (lunAxis.lengthSquared() < 1e-6f) lunAxis.set(1f, 0f, 0f);
        lunAxis.normalize();
        // The rotation covers a full turn over the cycle, so the lit side flips between the
        // two halves of the cycle.
        moonLit.set(toMoon).negate().rotateAxis(phaseRad, lunAxis.x, lunAxis.y, lunAxis.z).normalize();
        // The ramp is 0 at toSun.y ≤ -0.12 and 1 at ≥ 0.23. With the sun on the horizon (y = 0) it
        // is about 0.34.
        daylight = class_3532.method_15363((toSun.y + 0.12f) / 0.35f, 0f, 1f);
        // The ramp runs from y = -0.08 to 0.22. It is scaled from 0.25 at phase light 0 up to 1 at
        // full light, and fades out as daylight rises.
        moonlight = class_3532.method_15363((toMoon.y + 0.08f) / 0.3f, 0f, 1f) * (0.25f + 0.75f * phaseLight) * (1f - daylight);

        // Horizon tint comes straight from vanilla's fog color.
        float[] fog = RenderSystem.getShaderFogColor();
        var fogColor = new Vector3f(fog[0], fog[1], fog[2]);
        var cloudC = level.method_23785(partialTick);
        var clouds = new Vector4f((float) cloudC.field_1352, (float) cloudC.field_1351, (float) cloudC.field_1350, 0.8f);

        zenith.set(sky.x(), sky.y(), sky.z(), starBrightness);
        horizon.set(fogColor.x(), fogColor.y(), fogColor.z(), Atmosphere.hazeDistance());
        sunset.set(sunsetColor.x(), sunsetColor.y(), sunsetColor.z(), sunsetColor.w());
        cloudTint.set(clouds.x(), clouds.y(), clouds.z(), clouds.w());

        // Sun color: whitish by day, blended toward the sunrise color near the horizon.
        var sunColor = new Vector3f(1.0f, 0.96f, 0.9f);
        // The weight is alpha × 1.3, capped at 1, so any alpha above about 0.77 gives the full
        // sunrise colour boosted by 1.15.
        if (sunsetColor.w() > 0.02f) {
            sunColor.lerp(new Vector3f(sunsetColor.x(), sunsetColor.y(), sunsetColor.z()).mul(1.15f), Math.min(1f, sunsetColor.w() * 1.3f));
        }
        float rain = 1f - rainBrightness;
        float thunder = level.method_8478(partialTick);
        // This gives 2.6 in clear full daylight, about 0.99 in full rain and about 0.69 in full
        // rain with full thunder.
        float sunWatts = 2.6f * daylight * (1f - 0.62f * rain) * (1f - 0.3f * thunder);
        var moonColor = new Vector3f(0.55f, 0.62f, 0.85f).mul(0.42f * moonlight * (1f - 0.5f * rain));
        // The sun stays the key light while any daylight above 0.02 remains or the moon is too
        // dim. keyDir.w still carries daylight in both branches.
        if (daylight > 0.02f || moonlight < 0.01f) {
            keyDir.set(toSun, daylight);
            sunLight.set(sunColor.mul(sunWatts), daylight);
        } else {
            // Moonlit only: the moon becomes the key light.
            keyDir.set(toMoon, daylight);
            sunLight.set(moonColor, 0f);
        }
        moonLight.set(moonColor, phaseLight);

        weather.set(Atmosphere.coverage(rain, thunder), rain, thunder, thunder);
        var q = Atmosphere.quality();
        quality.set(q.steps(), q.lightSteps(), q.reach(), q.detail() ? 1f : 0f);
        world.set(Atmosphere.CURVATURE, 1.25f, Atmosphere.spaceAltitude(), 0.75f + 0.25f * (1f - daylight));
        // y and z are zeroed here and then set by distantHorizons below.
        misc.set(reversed ? 1f : 0f, 0f, 0f, darkDisc ? 1f : 0f);
        // Distant Horizons depth, when its projection and view are available.
        var dhProjection = DistantHorizonsDepth.projectionMatrix();
        distantHorizons(dhProjection != null && DistantHorizonsDepth.view() != null, DistantHorizonsDepth.reversed(),
                DistantHorizonsDepth.zeroToOne(), dhProjection);
        ready = true;
        return true;
    }

    /**
     * Fills the dhInvProj block from the Distant Horizons projection and stores its presence and depth
     * convention bits (1 = reversed, 2 = zero-to-one) in misc; resets both when it is absent.
     */
    static void distantHorizons(boolean present, boolean cvReversed, boolean cvZeroToOne,
            @Nullable Matrix4f cvProjMat) {
        if (present && cvProjMat != null) {
            new Matrix4f(cvProjMat).invert(dhInvProj);
            misc.y = 1f;
            misc.z = (cvReversed ? 1f : 0f) + (cvZeroToOne ? 2f : 0f);
        } else {
            dhInvProj.identity();
            misc.y = 0f;
            misc.z = 0f;
        }
    }

    /** Packs the frame block and uploads it into the frame's UBO slot. */
    static void write(int width, int height, int mode, boolean stopAtLand) {
        // The buffer is allocated once and reused every frame, in native order so the floats keep
        // the host layout.
        if (staging == null) staging = MemoryUtil.memAlloc(SLOT).order(ByteOrder.nativeOrder());
        var main = class_310.method_1551().method_1522();
        var buf = staging;
        buf.clear();

        // Each write lands at the next offset, so this order is the block layout. Reordering or
        // resizing any field shifts every field after it.
        mat(buf, invViewProj);
        mat(buf, invProj);
        mat(buf, projection);
        mat(buf, viewRotation);
        mat(buf, stars);
        mat(buf, dhInvProj);
        // The time wraps every 3600 so the float cast keeps its precision.
        put(buf, (float) camera.field_1351, 63f, Atmosphere.horizonHeight(), (float) (time % 3600.0));
        put(buf, width, height, main.field_1482, main.field_1481);   // target size, main framebuffer size
        // The modulo keeps the counter small enough to stay exact as a float.
        put(buf, frameIndex % 4096, reversed ? 1f : 0f, mode, stopAtLand ? 1f : 0f);
        put(buf, misc);
        put(buf, keyDir);
        put(buf, sunLight);
        put(buf, toMoon.x, toMoon.y, toMoon.z, moonlight);
        put(buf, moonLight);
        put(buf, zenith);
        put(buf, horizon);
        put(buf, sunset);
        put(buf, cloudTint);
        put(buf, weather);
        put(buf, quality);
        put(buf, world);
        CloudLayers.write(buf, camera, time);
        CloudLights.write(buf, camera);
        counts.set(CloudLayers.count(), CloudLights.count(), 0f, Atmosphere.seed());
        put(buf, counts);
        // Film clear distance while a film plays, then the black-hole stream parameters.
        var bheStream = BlackHoleSky.streams();
        put(buf, FilmPlayer.isPlaying() ? FILM_CLEAR : 0f, bheStream[0], bheStream[1], bheStream[2]);

        while (buf.position() < SLOT) buf.putFloat(0f);
        // The limit becomes SLOT, so every upload covers the whole 1536-byte slot.
        buf.flip();
        UBO.upload(buf);
        UBO.bind();
    }

    static void release() {
        UBO.delete();
    }

    /** Writes the matrix column-major at the current position and advances past its 64 bytes. */
    private static void mat(ByteBuffer b, Matrix4f m) {
        // get(index, buffer) writes at an absolute index and leaves the position alone, so the
        // position is advanced by hand past 16 floats of 4 bytes each.
        m.get(b.position(), b);
        b.position(b.position() + 64);
    }

    static void put(ByteBuffer b, float x, float y, float z, float w) {
        b.putFloat(x).putFloat(y).putFloat(z).putFloat(w);
    }

    static void put(ByteBuffer b, Vector4f v) {
        put(b, v.x, v.y, v.z, v.w);
    }
}
