/*
 * Animates a point along a connector's path while showing a temporary copy of the route, split at
 * that point into a travelled and a remaining segment. A private figure group holds three one-unit
 * points: the two fixed ends and the moving middle one, handed to the base motion through the
 * wrapper. start prepares and attaches this group, setProgress shifts bends between the segments,
 * and reset restores the connector and detaches the group; the latter two do this work only after
 * start has run.
 */
package app.overlay;

import java.awt.geom.GeneralPath;

final class PathEdgeHandler extends PathMotion {
    /**
     * Index of the moving point shared by both segments.
     */
    private static final int MID_INDEX = 2;

    private final ConnectorBase sourceHandle;
    private final ConnectorBase sourceTangent;
    private final ConnectorBase targetTangent;
    private final Listener listener;
    private final FigureGroup pointBuffer;
    private final ConnectionEnd[] controlPoints;
    private final boolean fromStart;
    /**
     * With fromStart false the two indices swap roles, matching the reversed direction passed to
     * the base constructor.
     */
    private final int startIndex;
    private final int endIndex;

    private ConnectorBase[] segments;
    private EditableValue pathGraph;
    /**
     * Smoothing of the connector before start turned it off; reset restores it.
     */
    private boolean savedFlag;
    /**
     * How many route segments have already had their bend moved to the travelled segment.
     */
    private int stepIndex;

    PathEdgeHandler(ConnectorBase sourceHandle,
                    ConnectorBase sourceTangentHandle,
                    ConnectorBase targetTangentHandle,
                    boolean fromStart,
                    Session session,
                    long duration,
                    Listener listener) {
        super(null, !fromStart, new Wrapper(null), GraphicsUtils.defaultInterpolator, session, duration);
        this.sourceHandle = sourceHandle;
        this.sourceTangent = sourceTangentHandle.getTangent();
        this.targetTangent = targetTangentHandle.getTangent();
        this.listener = listener;
        this.pointBuffer = new FigureGroup();
        this.fromStart = fromStart;
        this.startIndex = fromStart ? 0 : 1;
        this.endIndex = fromStart ? 1 : 0;

        this.controlPoints = new ConnectionEnd[3];
        for (int i = 0; i < controlPoints.length; i++) {
            controlPoints[i] = pointBuffer.add(pointBuffer.createBlank());
            controlPoints[i].setSize(1.0, 1.0);
        }
        ((Wrapper) wrapper).setTarget(controlPoints[MID_INDEX]);

        this.segments = new ConnectorBase[2];
        segments[startIndex] = pointBuffer.addConnector(
                pointBuffer.createSegment(controlPoints[startIndex].getPoint(), controlPoints[MID_INDEX].getPoint()));
        segments[endIndex] = pointBuffer.addConnector(
                pointBuffer.createSegment(controlPoints[MID_INDEX].getPoint(), controlPoints[endIndex].getPoint()));
    }

    protected GeneralPath getPath() {
        // Arrows are cleared around buildPath and then put back, so the path follows the bare
        // line.
        if (sourceHandle.getStartArrow() == ArrowType.NONE
                && sourceHandle.getEndArrow() == ArrowType.NONE) {
            path = sourceHandle.buildPath();
        } else {
            ArrowType startArrow = sourceHandle.getStartArrow();
            ArrowType endArrow = sourceHandle.getEndArrow();
            sourceHandle.setStartArrow(ArrowType.NONE);
            sourceHandle.setEndArrow(ArrowType.NONE);
            path = sourceHandle.buildPath();
            sourceHandle.setStartArrow(startArrow);
            sourceHandle.setEndArrow(endArrow);
        }
        return path;
    }

    public void start() {
        // An empty path returns before anything changes, and the base start is skipped.
        if (getPath().getCurrentPoint() == null) return;

        savedFlag = sourceHandle.isSmooth();
        if (savedFlag) {
            sourceHandle.setSmooth(false);
        }

        // Reversed travel swaps both tangents' arrows before their state is copied, so the
        // segments receive the swapped ends.
        if (!fromStart) {
            swapTangentArrows();
        }
        copyHandleState(sourceTangent, segments[startIndex]);
        copyHandleState(targetTangent, segments[endIndex]);

        // The lines below read points, so they must follow this call.
        super.start();

        controlPoints[startIndex].setLocation(points[0].getX(), points[0].getY());
        controlPoints[endIndex].setLocation(points[points.length - 1].getX(), points[points.length - 1].getY());
        controlPoints[MID_INDEX].setLocation(controlPoints[startIndex].getAnchorX(), controlPoints[startIndex].getAnchorY());

        // Interior route points become bends of the remaining segment; example: five points give
        // three bends.
        for (int i = 1, n = points.length - 1; i < n; i++) {
            segments[endIndex].appendPoint(points[i].getX(), points[i].getY());
        }

        stepIndex = 0;
        pathGraph = sourceHandle.getGraph();
        // The listener is told only after the group is attached to the graph.
        pathGraph.attach(pointBuffer);
        if (listener != null) {
            listener.onStart(pointBuffer);
        }
    }

    public void setProgress(double progress) {
        // Until points exists, progress changes nothing here or in the base.
        if (points == null) return;

        super.setProgress(progress);
        if (progress < 1) {
            // Each segment passed moves the first bend of the remaining segment to the end of the
            // travelled one; example: a jump of segmentIndex from 0 to 2 moves two bends, in
            // order.
            for (; stepIndex < segmentIndex; stepIndex++) {
                Bend retainedBend = segments[endIndex].removeElement(segments[endIndex].getAt(0));
                segments[startIndex].insert(retainedBend, segments[startIndex].getLength(), 0);
            }
        } else {
            // Full progress moves every leftover bend, so the travelled segment holds every
            // interior bend.
            while (segments[endIndex].size() > 0) {
                Bend retainedBend = segments[endIndex].removeElement(segments[endIndex].getAt(0));
                segments[startIndex].insert(retainedBend, segments[startIndex].getLength(), 0);
            }
        }
    }

    public void reset() {
        if (points == null) {
            super.reset();
            return;
        }

        sourceHandle.setSmooth(savedFlag);
        // The tangent arrows swapped in start() are swapped back.
        if (!fromStart) {
            swapTangentArrows();
        }
        // The listener sees the group while it is still attached; detaching follows.
        if (listener != null) {
            listener.onEnd(pointBuffer);
        }
        pathGraph.detach(pointBuffer);
        pathGraph = null;

        for (int i = 0; i < segments.length; i++) {
            segments[i].release();
        }
        super.reset();
    }

    /** Swaps the start and end arrows of both tangents. */
    private void swapTangentArrows() {
        ArrowType startArrow = sourceTangent.getStartArrow();
        sourceTangent.setStartArrow(sourceTangent.getEndArrow());
        sourceTangent.setEndArrow(startArrow);

        startArrow = targetTangent.getStartArrow();
        targetTangent.setStartArrow(targetTangent.getEndArrow());
        targetTangent.setEndArrow(startArrow);
    }

    /**
     * Copies offsets, arrows, smoothing and padding from a tangent onto a segment, leaving the
     * segment's points alone.
     */
    private static void copyHandleState(ConnectorBase source, ConnectorBase target) {
        target.setStartOffset(source.getStartOffset());
        target.setEndOffset(source.getEndOffset());
        target.setStartArrow(source.getStartArrow());
        target.setEndArrow(source.getEndArrow());
        target.setSmooth(source.isSmooth());
        target.setPadding(source.getPadding());
    }
}
