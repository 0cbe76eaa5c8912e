package com.ralrania.client.render.fx;

import com.ralrania.client.film.Ease;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.strike.CoringBeamStrike;
import com.ralrania.strike.CoringDebris;

import net.minecraft.class_2246;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client-side visuals, sound cues, camera shake and screen flash for the
 * {@link CoringBeamStrike}.
 */
public final class CoringBeamFx {

    private CoringBeamFx() {
    }

    /** {@code 0xE4F0FF} — near-white used for the beam cores and the impact flash. */
    public static final int WHITE = 0x00E4F0FF;
    /** {@code 0x3C8CFF} — blue used for the hex outline and the outer columns. */
    public static final int BLUE = 0x003C8CFF;
    /** {@code 0xFF7A2A} — orange used for the flat ground glow. */
    public static final int MOLTEN = 0x00FF7A2A;
    /** {@code 0xC0182E} — crimson used for the marking-beam halo and late sparks. */
    public static final int CRIMSON = 0x00C0182E;
    /** {@code 0x3A0612} — very dark red. */
    public static final int DEEP = 0x003A0612;
    /** {@code 0xFF2A2A} — laser red used for the marking beams and ground glow. */
    public static final int LASER = 0x00FF2A2A;
    /** Same value as {@link #BLUE}. */
    public static final int CYAN = 0x003C8CFF;
    /** Same value as {@link #WHITE}. */
    public static final int ICE = 0x00E4F0FF;
    /** Same value as {@link #WHITE}. */
    public static final int HOT = 0x00E4F0FF;

    /**
     * Renders every cue that is active at {@code time}: the converging marking
     * lasers and the hex etch, the main beam with its rotating columns, the
     * shockwave and sparks, the impact fireball, thrown debris and dust, glowing
     * cracks, the cooling shaft walls and floor, and the rising smoke veil.
     */
    public static void draw(WorldCanvas canvas, ClientStrike strike, float time) {
        float R = strike.params.size();
        class_243 center = strike.target;
        double surf = strike.surfaceY;
        // Everything is placed on surfaceY rather than at the target's own height.
        class_243 anchor = new class_243(center.field_1352, surf, center.field_1350);
        class_310 mc = class_310.method_1551();
        // The columns start 64 below the world's minimum height. When no world is loaded they fall
        // back to -128.
        double worldFloor = mc.field_1687 != null ? mc.field_1687.method_31607() - 64 : -128.0;

        class_243[] ring = new class_243[6];
        for (int i = 0; i < 6; i++) {
            float a = i * 6.2831855f / 6.0f;
            ring[i] = anchor.method_1031(class_3532.method_15362(a) * R, 0.0, class_3532.method_15374(a) * R);
        }

        // Marking phase: six laser beams converge on the target while the hex
        // outline is etched edge by edge.
        if (time >= 0.35f && time < 18.25f) {
            // The beams fade out over 18.0–18.25 s, which overlaps the main beam's fade-in from
            // 17.85 s so there is no dark gap.
            float on = Ease.span(time, 0.35f, 0.7f)
                    * (1f - Ease.span(time, 18.0f, 18.25f));
            float burn = Ease.in(Ease.span(time, 13.0f, 18.0f));
            float off = Ease.smooth(Ease.span(time, 0.35f, 17.7f));
            for (int i = 0; i < 6; i++) {
                // The extra π/6 puts each laser halfway between two hex corners.
                float a = i * 6.2831855f / 6.0f + 0.5235988f;
                // The top radius moves with off between R·3 + 400 and R·0.25. For R = 40 that is
                // 520 and 10 blocks, so the lasers swing in from far out to near the centre.
                double rr = class_3532.method_16436(off, R * 3.0 + 400.0, R * 0.25);
                class_243 top = anchor.method_1031(class_3532.method_15362(a) * rr, 900.0,
                        class_3532.method_15374(a) * rr);
                class_243 buried = anchor.method_1031(class_3532.method_15362(a) * R * (1f - off) * 0.8, 0.5,
                        class_3532.method_15374(a) * R * (1f - off) * 0.8);
                float swell = 0.18f + burn * 0.5f;
                canvas.beam(buried, top, swell * 3f, swell * 1.5f,
                        Geo.argb(0.35f * on, CRIMSON), Geo.argb(0f, CRIMSON));
                canvas.beam(buried, top, swell, swell * 0.6f,
                        Geo.argb(0.9f * on, LASER), Geo.argb(0.05f * on, LASER));
                canvas.glow(buried, 1.4f + burn * 2.5f, Geo.argb(0.8f * on, LASER));
            }

            // The hex outline is drawn one edge after another.
            float burning = Ease.out(Ease.span(time, 0.55f, 2.55f));
            for (int i = 0; i < 6; i++) {
                // Edge i starts once burning passes i/6. With burning = 0.5, edges 0 to 2 are full
                // and edge 3 is skipped at e = 0.
                float e = class_3532.method_15363(burning * 6.0f - i, 0f, 1f);
                if (e <= 0f) continue;
                class_243 p0 = ring[i];
                // The % 6 wraps the last edge back to corner 0, so the outline closes.
                class_243 p1 = ring[(i + 1) % 6];
                canvas.groundLine(p0, p0.method_1019(p1.method_1020(p0).method_1021(e)),
                        0.35f + R * 0.004f + 0.6f * burn, 1f,
                        Geo.argb((0.55f + 0.4f * burn) * on, Geo.mix(BLUE, HOT, burn)), 0.25);
                // Spokes from the center to each corner.
                canvas.groundLine(anchor, ring[i], 0.15f, e,
                        Geo.argb(0.25f * on, CRIMSON), 0.2);
            }
            canvas.groundCircle(anchor, 2.5f + 4f * burn, 0.25f,
                    Geo.argb(0.9f * on, LASER), 0.15, 6, 0.55f, time * 0.6f);
            canvas.glow(anchor.method_1031(0, 0.6, 0), 2f + 8f * burn, Geo.argb(0.85f * on, LASER));
        }

        // Main beam: central column, rotating outer columns and the hex outline.
        if (time >= 17.85f && time < 23.1f) {
            float on = Ease.span(time, 17.85f, 18.05f)
                    * (1f - Ease.smooth(Ease.span(time, 21.3f, 23.1f)));
            float flicker = 1f + 0.5f * Ease.pulse(time, 18.0f, 0.05f, 0.8f);
            // The top sits 30000 above the higher of the surface and the camera, so the column
            // reaches past the view even from above the surface.
            double top = Math.max(surf, canvas.camera.field_1351) + 30000.0;
            class_243 base = new class_243(anchor.field_1352, worldFloor, anchor.field_1350);
            class_243 apex = new class_243(anchor.field_1352, top, anchor.field_1350);
            canvas.beam(base, apex, R * 0.06f + 1.5f, R * 0.06f + 1.5f,
                    Geo.argb(0.85f * on, ICE), Geo.argb(0.2f * on, ICE));
            // Outer columns rotate slowly around the hex corners.
            float arc = time * 0.25f;
            for (int i = 0; i < 6; i++) {
                float a = i * 6.2831855f / 6.0f + arc;
                class_243 arcBase = new class_243(anchor.field_1352 + class_3532.method_15362(a) * R, worldFloor,
                        anchor.field_1350 + class_3532.method_15374(a) * R);
                class_243 arcTop = new class_243(arcBase.field_1352, top, arcBase.field_1350);
                // Each column has its own rate and phase offset i, so the six do not pulse
                // together.
                float pulse = 0.85f + 0.15f * class_3532.method_15374(time * (23f + i * 3.1f) + i);
                float arcW = (R * 0.05f + 1.2f) * pulse * flicker;
                canvas.beam(arcBase, arcTop, arcW * 4f, arcW * 3f,
                        Geo.argb(0.18f * on, BLUE), Geo.argb(0.02f * on, BLUE));
                canvas.beam(arcBase, arcTop, arcW, arcW * 0.8f,
                        Geo.argb(0.9f * on, ICE), Geo.argb(0.25f * on, BLUE));
            }
            // Hex outline with a wider blue halo.
            for (int i = 0; i < 6; i++) {
                canvas.groundLine(ring[i], ring[(i + 1) % 6],
                        0.8f + R * 0.01f, 1f, Geo.argb(0.85f * on, ICE), 0.4);
                canvas.groundLine(ring[i], ring[(i + 1) % 6],
                        2f + R * 0.03f, 1f, Geo.argb(0.35f * on, BLUE), 0.3);
            }
            canvas.flatGlow(anchor.method_1031(0, 2, 0), R * 1.1f, Geo.argb(0.35f * on, MOLTEN));
            // Impact flash and an expanding hex shockwave.
            float flash = Ease.pulse(time, 18.0f, 0.05f, 1f);
            if (flash > 0) canvas.glow(anchor.method_1031(0, 4, 0), R * 2.2f,
                    Geo.argb(0.7f * flash, ICE));
            float ringGrow = Ease.span(time, 18.0f, 20.4f);
            // The ring is drawn only strictly inside its growth span, so it disappears once fully
            // grown.
            if (ringGrow > 0 && ringGrow < 1f) {
                float ringR = R * (1f + 1.6f * Ease.out(ringGrow));
                float fade = 1f - ringGrow;
                for (int i = 0; i < 6; i++) {
                    float a0 = i * 6.2831855f / 6.0f;
                    float a1 = (i + 1) * 6.2831855f / 6.0f;
                    canvas.groundLine(
                            anchor.method_1031(class_3532.method_15362(a0) * ringR, 0, class_3532.method_15374(a0) * ringR),
                            anchor.method_1031(class_3532.method_15362(a1) * ringR, 0, class_3532.method_15374(a1) * ringR),
                            1.2f + R * 0.02f, 1f, Geo.argb(0.75f * fade, BLUE), 0.5);
                }
            }
            // Sparks thrown up and outward from the hex edges.
            for (int i = 0; i < 80; i++) {
                // 80 sparks over 6 sides gives 14 each on sides 0 and 1 and 13 on the rest.
                int side = i % 6;
                float along = strike.hash(i * 31L);
                class_243 edgeAt = ring[side].method_1019(ring[(side + 1) % 6].method_1020(ring[side]).method_1021(along));
                // The % 1.0 makes every spark loop, and the per-spark hash offset keeps them out
                // of step.
                float life = (time * (0.45f + strike.hash(i * 7L) * 0.5f) + strike.hash(i * 13L)) % 1.0f;
                class_243 outward = edgeAt.method_1020(anchor).method_1029();
                // The height is a parabola in life, held at zero below ground. With a hash of 0 it
                // is 40·life - 70·life², peaking near 5.7 at life 0.29 and back to the ground at
                // life 0.57.
                double h = life * (40.0 + 60.0 * strike.hash(i * 5L)) - life * life * 70.0;
                class_243 sp = edgeAt.method_1019(outward.method_1021(life * 12.0)).method_1031(0, Math.max(0.0, h), 0);
                canvas.glow(sp, 1.2f + 1.6f * (1f - life),
                        Geo.argb(on * (1f - life) * 0.9f, life < 0.35f ? WHITE : life < 0.7f ? BLUE : CRIMSON));
            }
        }

        // Impact fireball: glowing puffs billow up and turn into smoke.
        float since = time - 18.0f;
        if (since > 0 && since < 6.0f) {
            float grow = Ease.out(Math.min(1f, since / 1.2f));
            float fade = 1f - Ease.span(since, 0.6f, 3.0f);
            canvas.glow(anchor.method_1031(0, 4 + R * 0.3 * grow, 0),
                    R * (0.6f + 1.2f * grow), Geo.argb(0.9f * (1f - Ease.span(since, 0f, 0.8f)), 0x00FFF4E0));
            for (int i = 0; i < 36; i++) {
                float ang = strike.hash(i * 83L) * 6.2831855f;
                float lift = strike.hash(i * 89L);
                float spread = strike.hash(i * 97L);
                double r = R * (0.2 + 0.9 * spread) * grow;
                double y = R * (0.1 + 1.1 * lift) * grow + since * 6.0;
                class_243 sp = anchor.method_1031(class_3532.method_15362(ang) * r, y, class_3532.method_15374(ang) * r);
                float size = R * (0.25f + 0.35f * strike.hash(i * 101L)) * (0.6f + 0.6f * grow);
                int c = Geo.mix(0x00FFC860, 0x00C83A10, Math.min(1f, since / 1.6f + spread * 0.3f));
                canvas.glow(sp, size, Geo.argb(0.75f * fade, c));
                canvas.smoke(sp.method_1031(0, since * 3.0, 0), size * 1.3f, i * 0.6f + time * 0.04f,
                        Geo.argb(0.6f * Ease.span(since, 0.4f, 1.6f) * (1f - Ease.span(since, 4f, 6f)), 0x002E2620));
            }
            canvas.flatGlow(anchor.method_1031(0, 2, 0), R * (1f + 1.5f * grow),
                    Geo.argb(0.5f * fade, MOLTEN));
        }

        // Thrown debris: chunks fly from the shaft to a deterministic landing
        // spot; the big ones raise a dust puff where they land.
        float descent = time - 18.0f;
        if (descent > 0 && descent < 9.0f) {
            class_4588 buffers = canvas.blocks();
            int count = CoringDebris.count(R);
            class_2680 verge = class_2246.field_10219.method_9564();
            class_2680 loam = class_2246.field_10566.method_9564();
            class_2680 strata = class_2246.field_10340.method_9564();
            class_2680 gloom = class_2246.field_28888.method_9564();
            // There are three fragments per debris piece: i / 3 selects the piece, and i % 3 == 0
            // marks its big chunk.
            for (int i = 0; i < count * 3; i++) {
                // Three fragments per debris piece: the first is the big chunk,
                // the other two are smaller single cubes.
                CoringDebris.Piece piece = CoringDebris.piece(strike::hash, i / 3, R);
                boolean big = i % 3 == 0;
                // The big chunk lands at the piece's full flight time. The two small cubes land
                // earlier, at 60% to 90% of it, picked per fragment by hash.
                double dropAt = piece.flight() * (big ? 1.0 : 0.6 + 0.3 * strike.hash(i * 13L));
                // A landed fragment is no longer drawn. Only the big chunk leaves a dust puff,
                // which grows and fades over the 2.5 s after landing.
                if (descent > dropAt) {
                    if (big && descent < dropAt + 2.5) {
                        float t = (float) (descent - dropAt);
                        class_243 ip = new class_243(piece.x(anchor.field_1352, 1), surf, piece.z(anchor.field_1350, 1));
                        canvas.smoke(ip.method_1031(0, 2.0 + t * 4.0, 0), (float) (piece.size() * 2.5 + t * 5.0),
                                i * 0.7f, Geo.argb(0.5f * (1f - t / 2.5f), 0x005A4A3E));
                    }
                    continue;
                }
                // Reaching here means descent <= dropAt, so flightT stays in (0, 1]. A zero flight
                // never gets here, because descent is above 0 and the fragment takes the landed
                // branch.
                double flightT = descent / dropAt;
                // landT reaches 1 at a third of a second, so the buried depth is climbed out
                // within that time and the chunk then follows the plain arc.
                double landT = Math.min(1.0, descent * 3.0);
                // Smaller fragments spread slightly off the piece's line and land shorter.
                double a = piece.angle() + (big ? 0.0 : (strike.hash(i * 17L) - 0.5) * 0.5);
                double reach = piece.from() + (piece.land() * (big ? 1.0 : 0.55 + 0.3 * strike.hash(i * 19L))
                        - piece.from()) * flightT;
                // The piece's own arc is sampled on a time scale stretched by flight / dropAt, so
                // a fragment that lands early runs the same arc faster. For the big chunk the
                // factor is 1.
                double y = piece.height(descent * (piece.flight() / dropAt));
                double sink = piece.depth() * (1 - landT);
                class_243 p = new class_243(anchor.field_1352 + Math.cos(a) * reach, surf - sink + y,
                        anchor.field_1350 + Math.sin(a) * reach);
                // The material is picked by the piece's depth band: below 1, below 4, below a
                // quarter of R, then anything deeper.
                class_2680 mat = piece.depth() < 1 ? verge
                        : piece.depth() < 4 ? loam : piece.depth() < R * 0.25 ? strata : gloom;
                float size = (float) (big ? piece.size() : 0.5 + 0.8 * strike.hash(i * 23L));
                // Tumble.
                Quaternionf spin = new Quaternionf().rotateXYZ(
                        descent * (2.5f - size * 0.3f) + i, descent * 1.7f + i * 0.3f, i * 0.9f);
                if (!big) {
                    ClarkeSlabs.cube(canvas, buffers, ClarkeSlabs.face(mat, class_2350.field_11036),
                            p, size, spin);
                } else {
                    // Big chunk: three layers of a 3×2 grid of cubes, stacked
                    // along the tumble axis, each layer with its own material.
                    float b = size / 3f;
                    for (int layer = 0; layer < 3; layer++) {
                        // Each lower layer takes the next deeper band, so a big chunk shows a
                        // cross-section of the ground it was dug from.
                        class_2680 layerMat = layer == 0 ? mat
                                : layer == 1 ? (piece.depth() < 4 ? loam : strata)
                                : (piece.depth() < R * 0.25 ? strata : gloom);
                        ClarkeSlabs.Face top = ClarkeSlabs.face(layerMat, class_2350.field_11036);
                        // dx -1..1 and dz 0..1 give a 3×2 grid of cubes of edge size/3. The dz -
                        // 0.5 term centres the two rows on the chunk.
                        for (int dx = -1; dx <= 1; dx++) {
                            for (int dz = 0; dz <= 1; dz++) {
                                // Offsets are rotated by the same spin as each cube, so the grid
                                // tumbles as one rigid block instead of scattering.
                                Vector3f local = spin.transform(new Vector3f(
                                        dx * b, -layer * b, (dz - 0.5f) * b));
                                ClarkeSlabs.cube(canvas, buffers, top, p.method_1031(local.x, local.y, local.z),
                                        b, spin);
                            }
                        }
                    }
                }
            }
            // Dust cloud rising over the whole footprint.
            if (descent < 7.0f) {
                float fade = 1f - Ease.span(descent, 3.5f, 7.0f);
                for (int i = 0; i < 26; i++) {
                    float rise = Ease.out(Math.min(1f, descent / 2.2f)) * (0.3f + 0.7f * strike.hash(i * 29L));
                    float spread = R * (0.2f + 0.8f * strike.hash(i * 31L)) * (0.5f + 0.5f * Math.min(1f, descent));
                    float ang = strike.hash(i * 37L) * 6.2831855f;
                    class_243 d = anchor.method_1031(class_3532.method_15362(ang) * spread, 6.0 + rise * (R * 1.3 + 40.0),
                            class_3532.method_15374(ang) * spread);
                    canvas.smoke(d, R * 0.25f + 10f + rise * 20f, i * 0.9f + time * 0.05f,
                            Geo.argb(0.55f * fade, 0x004A3E36));
                }
            }
        }

        // Cracks around the hex light up from the center outward.
        if (time > 17.2f && time < 58.0f) {
            double reach = R * 1.75;
            for (int i = 0; i < 14; i++) {
                for (int step = 1; step <= 7; step++) {
                    double[] crack = CoringDebris.crackPoint(strike::hash, i, step, R);
                    double dist = Math.sqrt(crack[0] * crack[0] + crack[1] * crack[1]);
                    // Only crack points outside the hex glow.
                    if (CoringBeamStrike.hex(crack[0], crack[1]) <= R + 1.0) continue;
                    // Reveal runs from 17.2 s at the centre to 19.8 s at 1.75·R and beyond. A
                    // point at half that reach appears at about 18.64 s, because 0.5^0.85 ≈ 0.555.
                    float reveal = 17.2f + 2.6f * (float) Math.pow(Math.min(1.0, dist / reach), 0.85);
                    if (time < reveal) continue;
                    float life = time - reveal;
                    // Quick fade-in, slow fade-out.
                    float on = Ease.span(life, 0f, 0.3f) * (1f - Ease.span(life, 8f, 40f));
                    float flicker = 0.8f + 0.2f * class_3532.method_15374(time * 6f + i * 1.9f + step);
                    float w = (float) CoringDebris.crackWidth(step, R);
                    canvas.glow(anchor.method_1031(crack[0], 0.5, crack[1]), w * 5f + 3f,
                            Geo.argb(0.7f * on * flicker, Geo.mix(0x0050F4FF, 0x001030B0, step / 7.0f)));
                }
            }
        }

        // Superheated shaft: walls and floor glow and slowly cool down.
        float cooking = time - 18.0f;
        // This needs a loaded world for its minimum height. The shaft floor is taken 4 above it.
        if (cooking > 0 && cooking < 150.0f && mc.field_1687 != null) {
            float fade = Ease.span(cooking, 0f, 0.6f);
            // Cooling finishes at 150 s, exactly when this section stops drawing.
            float cool = Ease.smooth(Ease.span(cooking, 30f, 150f));
            double floor = mc.field_1687.method_31607() + 4.0;
            int[] runs = CoringWalls.runs(strike, time, anchor.field_1352, anchor.field_1350, R, (int) floor);
            // Slow flicker of the glow.
            float gutter = 0.92f + 0.08f * class_3532.method_15374(time * 2.3f);
            int wallTop = Geo.argb(0.55f * fade * (1f - cool) * gutter, Geo.mix(0x001438C0, 0x00061040, cool));
            int wallBot = Geo.argb(0.9f * fade * (1f - cool * 0.85f) * gutter, Geo.mix(0x0050F4FF, 0x001A50D0, cool));
            CoringWalls.draw(canvas, runs, surf, (int) floor, wallTop, wallBot);
            int hotCore = Geo.argb(0.95f * fade * (1f - cool * 0.8f) * gutter, Geo.mix(0x00E8FFFF, 0x003070E0, cool));
            int hotEdge = Geo.argb(0.85f * fade * (1f - cool * 0.85f) * gutter, Geo.mix(0x0050F4FF, 0x001A50D0, cool));
            CoringWalls.drawFloor(canvas, CoringWalls.floor(strike), anchor.field_1352, anchor.field_1350, R,
                    hotCore, hotEdge);
        }

        // Rising smoke veil climbing from the hex edges.
        if (time > 21.5f && time < 36.5f) {
            float over = Ease.span(time, 21.5f, 23.0f)
                    * (1f - Ease.span(time, 30.5f, 36.5f));
            int puffs = class_3532.method_15340((int) (R / 3.0f), 24, 120);
            for (int i = 0; i < puffs; i++) {
                // Puffs are spread round the six edges in turn, each at a hashed point along its
                // edge.
                int side = i % 6;
                class_243 e0 = ring[side];
                class_243 e1 = ring[(side + 1) % 6];
                class_243 edgeAt = e0.method_1019(e1.method_1020(e0).method_1021(strike.hash(i * 19L)));
                float rise = ((time - 22.5f) * 0.06f + strike.hash(i * 5L)) % 1.0f;
                class_243 p = edgeAt.method_1031(0, 4 + rise * 60, 0);
                float s = 10f + rise * 26f + R * 0.03f;
                canvas.smoke(p, s, strike.hash(i * 17L) * 6f + time * 0.05f,
                        Geo.argb(0.42f * over * class_3532.method_15374(rise * 3.1415927f), 0x002A2224));
            }
        }
    }

    /**
     * One-shot world-sound cues for frames in {@code (from, to]} of the script.
     * No sounds are played while filming.
     */
    public static void cues(ClientStrike strike, float from, float to, boolean filming) {
        class_243 anchor = new class_243(strike.target.field_1352, strike.surfaceY, strike.target.field_1350);
        // Hearing range grows with size. R = 40 gives 620 blocks.
        double range = strike.params.size() * 3.0 + 500.0;
        if (filming) return;
        if (crossed(from, to, 0.35f)) {
            FilmSounds.world(ModSounds.LASER_MARK, strike.target, 0.9f, 1.0f, 220.0);
        }
        if (crossed(from, to, 18.0f)) {
            FilmSounds.world(ModSounds.BEAM_IMPACT, anchor, 1.6f, 0.9f, range);
        }
    }

    /**
     * The interval is half-open, (from, to]. A cue fires on the frame whose span reaches `at` and
     * not again on the next frame, which starts at `at`. A reversed span never fires.
     */
    static boolean crossed(float from, float to, float at) {
        return from < at && to >= at;
    }

    /** Camera shake strength, fading with the camera's distance from the strike. */
    public static float shake(ClientStrike strike, float time, class_243 camera) {
        double d = camera.method_1022(new class_243(strike.target.field_1352, strike.surfaceY, strike.target.field_1350));
        // The distance falloff term is 1 at distance R and 0 at R + 600.
        float near = (float) class_3532.method_15350(1.0 - (d - strike.params.size()) / 600.0, 0.0, 1.0);
        // Steady rumble while the beam burns, plus a hard jolt on impact.
        float idle = 0.25f * Ease.window(time, 18.0f, 21.5f, 0.6f);
        return near * (idle + 2.2f * Ease.pulse(time, 18.0f, 0.02f, 1.6f));
    }

    /** Screen flash opacity at the impact, fading with the camera's distance. */
    public static float flash(ClientStrike strike, float time, class_243 camera) {
        double d = camera.method_1022(new class_243(strike.target.field_1352, strike.surfaceY, strike.target.field_1350));
        float near = (float) class_3532.method_15350(1.0 - (d - strike.params.size()) / 900.0, 0.0, 1.0);
        // Flash reaches further than shake: its falloff term hits 0 at R + 900.
        return near * 0.85f * Ease.pulse(time, 18.0f, 0.03f, 0.9f);
    }
}
