package com.ralrania.choreo;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * Placement of a choreography in the world: an origin, a horizontal yaw in
 * degrees, an optional mirroring of the site's second axis and a uniform scale.
 */
public record SiteFrame(double ox, double oy, double oz, float yaw, boolean mirrored, float scale) {
    public static final Codec<SiteFrame> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.DOUBLE.fieldOf("ox").forGetter(SiteFrame::ox),
            Codec.DOUBLE.fieldOf("oy").forGetter(SiteFrame::oy),
            Codec.DOUBLE.fieldOf("oz").forGetter(SiteFrame::oz),
            Codec.FLOAT.fieldOf("yaw").forGetter(SiteFrame::yaw),
            Codec.BOOL.fieldOf("mirrored").forGetter(SiteFrame::mirrored),
            Codec.FLOAT.fieldOf("scale").forGetter(SiteFrame::scale)
    ).apply(i, SiteFrame::new));

    /**
     * The a axis is the world direction of site x. Example: yaw 0 gives (0, 1), so site x points
     * along world z.
     */
    public double ax() {
        return -class_3532.method_15374(this.yaw * 0.017453292F); // degrees to radians
    }

    public double az() {
        return class_3532.method_15362(this.yaw * 0.017453292F); // degrees to radians
    }

    /**
     * b is perpendicular to a. Unmirrored it is (-az, ax); mirrored, its sign flips, which
     * reverses the handedness of the site.
     */
    public double bx() {
        return (this.mirrored ? 1.0 : -1.0) * this.az();
    }

    public double bz() {
        return (this.mirrored ? -1.0 : 1.0) * this.ax();
    }

    public class_243 origin() {
        return new class_243(this.ox, this.oy, this.oz);
    }

    /**
     * Site y is only scaled, never rotated, so yaw turns the layout around the vertical axis
     * alone.
     */
    public class_243 toWorld(double x, double y, double z) {
        double s = this.scale;
        return new class_243(
                this.ox + (this.ax() * x + this.bx() * z) * s,
                this.oy + y * s,
                this.oz + (this.az() * x + this.bz() * z) * s);
    }

    /**
     * Projecting onto a and b undoes toWorld because the two axes are perpendicular. A scale of 0
     * divides by zero.
     */
    public class_243 toSite(class_243 world) {
        double dx = (world.field_1352 - this.ox) / this.scale;
        double dz = (world.field_1350 - this.oz) / this.scale;
        return new class_243(
                this.ax() * dx + this.az() * dz,
                (world.field_1351 - this.oy) / this.scale,
                this.bx() * dx + this.bz() * dz);
    }

    /**
     * Rotation and mirroring only: no origin and no scale, and y passes through unchanged.
     */
    public class_243 dirToWorld(double x, double y, double z) {
        return new class_243(this.ax() * x + this.bx() * z, y, this.az() * x + this.bz() * z);
    }

    /** World yaw in degrees for a heading given as a site-space angle in radians. */
    public float worldYaw(float siteAngle) {
        class_243 d = this.dirToWorld(Math.cos(siteAngle), 0.0, Math.sin(siteAngle));
        // 57.29577... converts radians to degrees.
        return (float) (class_3532.method_15349(-d.field_1352, d.field_1350) * 57.2957763671875); // radians to degrees
    }
}
