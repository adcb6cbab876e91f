/*
 * Holds, for one arc, a fixed number of primary and secondary shape slots plus start and end
 * positions; the static accessors read and write these through a passed instance.
 */
package app.layout.tree;

import app.graph.Arc;
import app.geom.Distance;
import app.geom.DoubleRect;

/**
 * Holds the shapes and start and end positions
 * collected for an arc during layout.
 */
class ShapeSlots {
    private Distance[] primaryShapes;
    private DoubleRect[] secondaryShapes;
    private Arc item;

    private double startPos, endPos;

    /**
     * Both arrays have length entries and start filled with nulls.
     */
    ShapeSlots(int length, Arc item) {
        primaryShapes = new Distance[length];
        secondaryShapes = new DoubleRect[length];
        this.item = item;
    }

    /**
     * An index outside 0 to length-1 is silently ignored here, while getPrimaryShape throws
     * ArrayIndexOutOfBoundsException for it.
     */
    void setPrimaryShape(int index, Distance shape) {
        if (index >= 0 && index < primaryShapes.length)
            primaryShapes[index] = shape;
    }

    void setSecondaryShape(int index, DoubleRect shape) {
        if (index >= 0 && index < secondaryShapes.length)
            secondaryShapes[index] = shape;
    }

    Distance getPrimaryShape(int index) {
        return primaryShapes[index];
    }

    static Arc getItem(ShapeSlots ss) {
        return ss.item;
    }

    /**
     * Returns the internal array itself, so writes through it change this object.
     */
    static DoubleRect[] getSecondaryShapes(ShapeSlots ss) {
        return ss.secondaryShapes;
    }

    static double getStartPos(ShapeSlots ss) {
        return ss.startPos;
    }

    static double getEndPos(ShapeSlots ss) {
        return ss.endPos;
    }

    /**
     * Returns the stored value so the call can sit inside an expression.
     */
    static double setStartPos(ShapeSlots ss, double value) {
        ss.startPos = value;
        return value;
    }

    static double setEndPos(ShapeSlots ss, double value) {
        ss.endPos = value;
        return value;
    }

    static Distance[] getPrimaryShapes(ShapeSlots ss) {
        return ss.primaryShapes;
    }
}
