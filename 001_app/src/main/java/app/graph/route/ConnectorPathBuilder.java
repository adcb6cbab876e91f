/*
 * Turns a chain of connector edges into an orthogonal route. The constructor tags each edge as
 * horizontal, vertical or a sloped bend edge and records one coordinate per edge in lengths. When
 * an axis-aligned edge follows a sloped edge that itself follows an axis-aligned one, it stores a
 * bend interval for the sloped edge. buildRoute then walks the edge start points in order, adds
 * one corner point per step, and hands the resulting segments and per-step distances to a
 * ClusterMember.
 */
package app.graph.route;

import app.graph.Arc;
import java.util.ArrayList;
import java.util.List;
import app.geom.Distance;
import app.geom.SweepInput;

class ConnectorPathBuilder {
    final Arc context;
    final SweepInput[] edges;
    final byte[] kinds;
    /**
     * Indexed like edges; an entry is set only for a sloped edge lying between two axis-aligned
     * ones, and addBend fills it in when it reaches the later of the two.
     */
    final Interval[] bends;
    /**
     * For an axis-aligned edge, the coordinate of its line (Y for horizontal, X for vertical); for
     * a sloped edge, its start coordinate along the preceding edge's axis.
     */
    final double[] lengths;

    static final byte KIND_FIRST = 0;
    static final byte KIND_SECOND = 1;
    static final byte KIND_MIDDLE = 2;
    static final byte KIND_LAST = 3;

    ConnectorPathBuilder(Arc context, SweepInput[] edges) {
        this.context = context;
        this.edges = edges;
        kinds = new byte[edges.length];
        bends = new Interval[edges.length];
        lengths = new double[edges.length];
        for (int i = 0; i < edges.length; i++) {
            SweepInput edge = edges[i];
            boolean horizontal = LayoutStage.isHorizontal(edge);
            if (horizontal || LayoutStage.isVertical(edge)) {
                kinds[i] = horizontal ? KIND_FIRST : KIND_SECOND;
                lengths[i] = horizontal ? edge.getStart().getY() : edge.getStart().getX();
                addBend(i);
            } else {
                if (LayoutStage.isConnected(edge.getOwner())) {
                    kinds[i] = KIND_MIDDLE;
                } else {
                    kinds[i] = KIND_LAST;
                }
                lengths[i] = kinds[i - 1] == KIND_FIRST ? edge.getStart().getX() : edge.getStart().getY();
            }
        }
    }

    /**
     * Runs for each axis-aligned edge i and looks back two edges: if i-1 is sloped and i-2 is
     * axis-aligned, the bend for i-1 is the sloped edge's own span when i and i-2 share an
     * orientation, and a single point on edge i's line otherwise.
     */
    private void addBend(int i) {
        if (i > 1 && isBendKind(i - 1) && !isBendKind(i - 2)) {
            if (kinds[i] == kinds[i - 2]) {
                SweepInput edge = edges[i - 1];
                if (kinds[i] == KIND_FIRST) {
                    bends[i - 1] = new Interval(edge.getStart().getX(), edge.getEnd().getX());
                    return;
                }
                bends[i - 1] = new Interval(edge.getStart().getY(), edge.getEnd().getY());
                return;
            }

            // Orientation changes across the bend: with i-2 horizontal and i vertical starting at
            // X=40, bends[i-1] becomes [40, 40].
            double bend = kinds[i] == KIND_FIRST ? edges[i].getStart().getY() : edges[i].getStart().getX();
            bends[i - 1] = new Interval(bend, bend);
        }
    }

    public boolean isBendKind(int i) {
        return kinds[i] == KIND_MIDDLE || kinds[i] == KIND_LAST;
    }

    private ClusterMember buildRoute(LayoutContext c) {
        // Shadows the lengths field. One distance is added here for every segment except the final
        // one, so segs always holds one more entry than this list.
        List lengths = new ArrayList(edges.length);
        List routeSegments = new ArrayList(edges.length);

        Distance startPoint = edges[0].getStart();
        for (int i = 1; i < edges.length; i++) {
            Distance nextPoint = edges[i].getStart();
            byte kind = kinds[i];
            Distance intermediatePoint;
            double distance;
            switch (kind) {
                case KIND_FIRST:
                    // The bend step before this one moved startPoint onto this edge's Y, because
                    // its bend is the single point on this line, so no segment or distance is
                    // added here.
                    if (isBendKind(i - 1) && kinds[i - 2] == KIND_SECOND) break;
                    // The corner keeps the start X and takes the next Y: start (0,0) and next
                    // (10,5) give the segment (0,0)-(0,5) and a distance of 10.
                    intermediatePoint = new Distance(startPoint.getX(), nextPoint.getY());
                    routeSegments.add(new SweepInput(startPoint, intermediatePoint));
                    distance = Math.abs(startPoint.getX() - nextPoint.getX());
                    lengths.add(new Double(distance));
                    startPoint = intermediatePoint;
                    break;
                case KIND_SECOND:
                    if (isBendKind(i - 1) && kinds[i - 2] == KIND_FIRST) break;
                    intermediatePoint = new Distance(nextPoint.getX(), startPoint.getY());
                    routeSegments.add(new SweepInput(startPoint, intermediatePoint));
                    distance = Math.abs(startPoint.getY() - nextPoint.getY());
                    lengths.add(new Double(distance));
                    startPoint = intermediatePoint;
                    break;
                default:
                    // Moves along the preceding edge's axis to the middle of this edge's bend
                    // interval.
                    double limit = bends[i].getCenter();
                    boolean horizontal = kinds[i - 1] == KIND_FIRST;
                    intermediatePoint = horizontal ? new Distance(limit, startPoint.getY()) :
                            new Distance(startPoint.getX(), limit);
                    routeSegments.add(new SweepInput(startPoint, intermediatePoint));
                    distance = horizontal ? limit - nextPoint.getX() : limit - nextPoint.getY();
                    lengths.add(new Double(Math.abs(distance)));
                    startPoint = intermediatePoint;
            }
        }
        routeSegments.add(new SweepInput(startPoint, edges[edges.length - 1].getEnd()));

        SweepInput[] segs = (SweepInput[]) routeSegments.toArray(new SweepInput[routeSegments.size()]);
        return new ClusterMember(context, segs, lengths, c);
    }

    static ClusterMember buildRoute(ConnectorPathBuilder builder, LayoutContext c) {
        return builder.buildRoute(c);
    }
}
