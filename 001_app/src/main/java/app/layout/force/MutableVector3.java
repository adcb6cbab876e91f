/*
 * Extends the read-only position with in-place operations that set, add, scale, weight and clear
 * its components.
 */
package app.layout.force;

public interface MutableVector3 extends ReadablePosition {
    void add(ReadablePosition position);

    void addScaled(ReadablePosition position, double d);

    void addVector(double d, double d2, double d3);

    void clear();

    void reset();

    void scaleBy(double d);

    void setVector(double d, double d2, double d3);

    void setWeight(double d);

    void setX(double d);

    void setY(double d);

    void setZ(double d);
}
