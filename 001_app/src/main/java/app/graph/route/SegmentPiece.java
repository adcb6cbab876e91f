package app.graph.route;

import app.geom.Distance;
import app.geom.SweepInput;

/**
 * A segment of an edge's route together with its position in the route, so that two crossing
 * pieces tell which part of the route lies between them.
 */
class SegmentPiece extends SweepInput {

    final int index;

    SegmentPiece(Distance start, Distance end, int index) {
        super(start, end);
        this.index = index;
    }

    SegmentPiece(SweepInput segment, int index) {
        this(segment.getStart(), segment.getEnd(), index);
    }
}
