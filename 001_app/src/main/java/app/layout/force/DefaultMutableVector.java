/*
 * Mutable three-component vector used both as a position and as a displacement, with a separate
 * weight that defaults to 1. It offers in-place arithmetic (add, scale, normalize), measures
 * (length, distance, dot product) and comparison with a tolerance of 1e-5 per component.
 */
package app.layout.force;

import java.text.NumberFormat;

public final class DefaultMutableVector implements Displacement {
    private double coordX;
    private double coordY;
    private double coordZ;
    private double weight = 1.0D;
    private static final boolean DEBUG = false;

    public DefaultMutableVector() {
    }

    public DefaultMutableVector(ReadablePosition p) {
        this(p.getCoordX(), p.getCoordY(), p.getCoordZ());
    }

    public DefaultMutableVector(double x, double y, double z) {
        setCoordX(x);
        setCoordY(y);
        setCoordZ(z);
    }

    /**
     * Clears the three components only; the weight keeps its value, so a reused scratch vector
     * keeps whatever weight was set on it.
     */
    public void reset() {
        this.coordX = 0.0D;
        this.coordY = 0.0D;
        this.coordZ = 0.0D;
    }

    public double length() {
        return Math.sqrt(this.coordX * this.coordX + this.coordY * this.coordY + this.coordZ * this.coordZ);
    }

    /**
     * Writes this minus other into result and returns result, so callers can pass a preallocated
     * vector; e.g. (5,2,0) minus (1,1,0) gives (4,1,0).
     */
    public Displacement differenceInto(ReadablePosition other, Displacement result) {
        result.setCoordX(this.coordX - other.getCoordX());
        result.setCoordY(this.coordY - other.getCoordY());
        result.setCoordZ(this.coordZ - other.getCoordZ());
        return result;
    }

    public double distanceTo(ReadablePosition other) {
        return Math.sqrt((this.coordX - other
                .getCoordX()) * (this.coordX - other
                .getCoordX()) + (this.coordY - other
                .getCoordY()) * (this.coordY - other.getCoordY()) + (this.coordZ - other
                .getCoordZ()) * (this.coordZ - other
                .getCoordZ()));
    }

    /**
     * Same sum as distanceTo without the square root, cheaper when only comparing distances.
     */
    public double squaredDistanceTo(ReadablePosition other) {
        return (this.coordX - other
                .getCoordX()) * (this.coordX - other
                .getCoordX()) + (this.coordY - other
                .getCoordY()) * (this.coordY - other.getCoordY()) + (this.coordZ - other
                .getCoordZ()) * (this.coordZ - other
                .getCoordZ());
    }

    /**
     * A null argument is ignored, leaving the vector unchanged.
     */
    public void add(ReadablePosition other) {
        if (other == null)
            return;
        this.coordX += other.getCoordX();
        this.coordY += other.getCoordY();
        this.coordZ += other.getCoordZ();
    }

    public void addComponents(double x, double y, double z) {
        this.coordX += x;
        this.coordY += y;
        this.coordZ += z;
    }

    /**
     * Adds t multiplied by scale, e.g. t=(1,2,0) with scale 3 adds (3,6,0).
     */
    public void addScaled(ReadablePosition t, double scale) {
        this.coordX += t.getCoordX() * scale;
        this.coordY += t.getCoordY() * scale;
        this.coordZ += t.getCoordZ() * scale;
    }

    public double dot(ReadablePosition other) {
        return this.coordX * other.getCoordX() + this.coordY * other.getCoordY() + this.coordZ * other.getCoordZ();
    }

    public void scale(double scale) {
        this.coordX *= scale;
        this.coordY *= scale;
        this.coordZ *= scale;
    }

    /**
     * Exact comparison with zero; tiny nonzero components count as nonzero.
     */
    public boolean isZero() {
        return (this.coordX == 0.0D && this.coordY == 0.0D && this.coordZ == 0.0D);
    }

    public void normalize() {
        normalizeTo(1.0D);
    }

    /**
     * Rescales to the requested length: (3,4,0) has length 5, so normalizeTo(10) multiplies by 2
     * to give (6,8,0). A zero vector has no direction and is left as is; a negative length flips
     * the direction.
     */
    public void normalizeTo(double length) {
        double l = length();
        if (l == 0.0D)
            return;
        l = length / l;
        this.coordX *= l;
        this.coordY *= l;
        this.coordZ *= l;
    }

    public double getCoordX() {
        return this.coordX;
    }

    public void setCoordX(double x) {
        this.coordX = x;
    }

    public double getCoordY() {
        return this.coordY;
    }

    public void setCoordY(double y) {
        this.coordY = y;
    }

    public double getCoordZ() {
        return this.coordZ;
    }

    public void setCoordZ(double z) {
        this.coordZ = z;
    }

    public double getWeight() {
        return this.weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void set(double x, double y, double z) {
        setCoordX(x);
        setCoordY(y);
        setCoordZ(z);
    }

    public String toString() {
        return "Point3F{x=" + this.coordX + ", y=" + this.coordY + ", z=" + this.coordZ + '}';
    }

    /**
     * Formats with the default locale and exactly two fraction digits, joined by " : "; e.g. (1.5,
     * 2, 0) gives 1.50 : 2.00 : 0.00 where the locale uses a decimal point.
     */
    public static String formatVector(ReadablePosition v) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        return String.valueOf(nf.format(v
                .getCoordX())) + " : " + nf
                .format(v.getCoordY()) + " : " + nf.format(v
                .getCoordZ());
    }

    /**
     * Each component may differ by at most 1e-5, inclusive; the first component outside that
     * tolerance ends the check.
     */
    public boolean isNear(ReadablePosition other) {
        if (Math.abs(other.getCoordX() - this.coordX) > 1.0E-5D)
            return false;
        if (Math.abs(other.getCoordY() - this.coordY) > 1.0E-5D)
            return false;
        return (Math.abs(other.getCoordZ() - this.coordZ) <= 1.0E-5D);
    }

    /**
     * Static form of isNear with the same inclusive 1e-5 per-component tolerance, for comparing
     * two vectors neither of which is this one.
     */
    public static boolean approxEquals(ReadablePosition v, ReadablePosition w) {
        if (Math.abs(w.getCoordX() - v.getCoordX()) > 1.0E-5D)
            return false;
        if (Math.abs(w.getCoordY() - v.getCoordY()) > 1.0E-5D)
            return false;
        if (Math.abs(w.getCoordZ() - v.getCoordZ()) > 1.0E-5D)
            return false;
        return true;
    }
}
