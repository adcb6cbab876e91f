/*
 * Writes the final geometry back after splitting. run first uses BoundsComputer to size each inner
 * hierarchy node to its arcs' points. Then, for each selected arc, it joins the point lists of the
 * arc's pieces or chain into one path and stores that path's ends and bends in the layout graph.
 * Because bounds are computed first, they use positions from before the routes are replaced.
 */
package layout.orthogonal.nodesplit;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.EdgeList;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import alias.unify.PointsToState;
import app.graph.model.TreeBuilder;
import app.graph.model.Traversal;

public class NodeSplitter {
    private PointsToState graph;
    private LayoutGraph coordinates;
    private TreeBuilder layers;
    private NodeList selectedNodes;

    public NodeSplitter(PointsToState sl, NodeList nodes) {
        graph = sl;
        coordinates = (LayoutGraph) graph.getGraph();
        layers = graph.getPartition();
        selectedNodes = nodes;
    }

    public static void split(PointsToState sl, NodeList nodes) {
        new NodeSplitter(sl, nodes).run();
    }

    public void run() {
        computeBounds();
        splitNodes();
    }

    private void splitNodes() {
        boolean dbg = NodeSplitLayouter.debug;
        ArcIterator arcs = selectedNodes.newCursor();
        while (arcs.hasNext()) {
            new NodeList();
            NodeList group = null;
            Arc arc = arcs.current();
            // An arc with no position data gets one before its points are set.
            if (!coordinates.hasPosition(arc)) {
                coordinates.addPosition(arc);
            }
            group = graph.piecesOf(arc);
            EdgeList pts;
            // An arc that was cut into pieces takes the path of its first piece followed by the
            // path of its last piece.
            if (group != null) {
                Arc first = group.getFirst();
                pts = buildSplitPath(first);
                Arc other = group.getLast();
                EdgeList second = buildSplitPath(other);
                pts.addAll(second);
            } else {
                pts = buildSplitPath(arc);
            }
            // The path's ends become the absolute source and target points, and the remaining
            // points become the route: [s, p1, t1, s2, p2, t] gives source s, target t and route
            // [p1, t1, s2, p2].
            coordinates.setSourcePointAbs(arc, (Distance) pts.firstValue());
            coordinates.setTargetPointAbs(arc, (Distance) pts.lastValue());
            pts.removeCell(pts.first());
            pts.removeCell(pts.last());
            coordinates.setEdgeRoute(arc, pts);
            arcs.next();
            if (dbg) break;
        }
    }

    /**
     * Builds a chain's points from the first member's source point, each member's edge points and
     * the last member's target point: members a with bend p1 and b with bends p2 and p3 give
     * [src(a), p1, p2, p3, tgt(b)].
     */
    private EdgeList buildSplitPath(Arc split) {
        boolean dbg = NodeSplitLayouter.debug;
        EdgeList path = new EdgeList();
        Arc workArc = graph.targetOf(split);
        ArcIterator cursor;
        collect: {
            NodeList members;
            if (workArc != null) {
                members = graph.chainOf(workArc);
                cursor = members != null ? members.newCursor() : null;
                while (cursor != null && cursor.hasNext()) {
                    Arc member = cursor.current();
                    boolean isAuxiliary = graph.isAuxiliary(member);
                    if (dbg) break collect;
                    // Auxiliary arcs are removed from the chain list in place while the list is
                    // walked.
                    if (isAuxiliary) {
                        members.remove(member);
                    }
                    cursor.next();
                }
            } else {
                members = graph.chainOf(split);
            }
            // When there is no chain, the arc alone forms the path.
            if (members == null) {
                members = new NodeList(split);
            }
            cursor = members.newCursor();
            cursor.rewind();
            path.add(coordinates.getSourcePointAbs(cursor.current()));
        }
        while (cursor.hasNext()) {
            workArc = cursor.current();
            path.addAll(coordinates.getEdgePointList(workArc));
            cursor.next();
            if (dbg) return path;
            if (dbg) break;
        }
        cursor.seekLast();
        path.insertAfter(coordinates.getTargetPointAbs(cursor.current()));
        return path;
    }

    private void computeBounds() {
        Traversal.walkPostOrder(new BoundsComputer(this, null), layers);
    }

    static LayoutGraph getCoordinates(NodeSplitter target) {
        return target.coordinates;
    }

    static PointsToState getGraph(NodeSplitter target) {
        return target.graph;
    }
}
