package app.layout2.ports.placement;

import app.geom.Distance;

/**
 * Where a port stands on its node: its side, its offset from the node's centre, and the ratios and
 * length it was placed by (the grid port assignment copies one for each node).
 */
public class PortPlacement {
    private double ratio;
    private double length;
    private double offsetRatio;
    private double span;
    private Distance offset;
    private byte side;

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public double getOffsetRatio() {
        return offsetRatio;
    }

    public void setOffsetRatio(double offsetRatio) {
        this.offsetRatio = offsetRatio;
    }

    public double getSpan() {
        return span;
    }

    public void setSpan(double span) {
        this.span = span;
    }

    public void setOffset(Distance offset) {
        this.offset = offset;
    }

    public void setSide(byte side) {
        this.side = side;
    }
}
