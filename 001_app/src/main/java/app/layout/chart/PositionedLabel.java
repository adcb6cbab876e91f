package app.layout.chart;

import app.config.ArraySorter;

/**
 * An event of the chart's sweeps: a type (for a node's side label the side it stands on) at an x
 * position; events are ordered by their x.
 */
class PositionedLabel implements Comparable {
    private byte type;
    private double x;

    PositionedLabel(byte type, double x) {
        this.type = type;
        this.x = x;
    }

    byte getType() {
        return type;
    }

    double getX() {
        return x;
    }

    byte getSide() {
        return type;
    }

    void setSide(byte side) {
        type = side;
    }

    void setPosition(double x) {
        this.x = x;
    }

    public int compareTo(Object o) {
        return ArraySorter.compare(x, ((PositionedLabel) o).x);
    }
}
