package layout.ports.placement;

import app.layout2.NodeLayout;

/**
 * A stretch of a node's side whose arcs end on the grid: positions are multiples of the grid size
 * from the side's start.
 */
class SlopedSegment extends PlainSegment {
    private final double gridSize;

    SlopedSegment(NodeLayout box, int side, double gridSize, boolean reversed) {
        super(box, side, reversed);
        this.gridSize = gridSize;
    }

    public double clampStart(double position) {
        double p = Math.ceil(super.clampStart(position) / gridSize) * gridSize;
        return p > getEnd() ? super.clampStart(position) : p;
    }

    public double clampEnd(double position) {
        double p = Math.floor(super.clampEnd(position) / gridSize) * gridSize;
        return p < getStart() ? super.clampEnd(position) : p;
    }
}
