package app.layout3;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeList;

/**
 * Puts the edges planarization left out back into a planar embedding, one by one: an edge runs
 * from a face at its source to a face at its target through as few faces as possible (a
 * breadth-first search over the faces, stepping across an edge into the face on its other side),
 * and every edge it crosses is split at a new crossing node. The edge then is a chain of arcs
 * (each with its twin) whose origin is the left-out arc; without crossings it is the arc itself.
 */
public class RouteRunner {
    private final OrthogonalEmbedding embedding;
    private final long timeLimit;

    public RouteRunner(OrthogonalEmbedding embedding, long timeLimit) {
        this.embedding = embedding;
        this.timeLimit = timeLimit;
    }

    public long getTimeLimit() {
        return timeLimit;
    }

    /**
     * Inserts every arc of the list, which must be hidden from the graph.
     */
    public void run(NodeList border) {
        runLimited(-1, border);
    }

    /**
     * Inserts the first n arcs of the list (all of them when n is negative).
     */
    public void runLimited(int n, NodeList border) {
        int count = 0;
        for (ArcIterator c = border.listCursor(); c.hasCurrent() && (n < 0 || count < n); c.next(), count++)
            insert(c.getNode());
    }

    /**
     * The number of crossings the arcs of the list would get, each inserted alone into the
     * current embedding.
     */
    public int count(NodeList border) {
        embedding.initializeFaces();
        int crossings = 0;
        for (ArcIterator c = border.listCursor(); c.hasCurrent(); c.next()) {
            List path = route(c.getNode().getSource(), c.getNode().getTarget());
            if (path != null)
                crossings += path.size() - 2;
        }
        return crossings;
    }

    /**
     * The route from source to target: the out arc at the source whose face the edge leaves by
     * (null if the source has no arcs), the arcs crossed, and last the out arc at the target whose
     * face the edge enters by (null if the target has no arcs). Null when no route exists.
     */
    private List route(Node source, Node target) {
        Map reached = new HashMap();
        ArrayDeque queue = new ArrayDeque();
        List starts = new ArrayList();
        if (source.getFirstOut() == null) {
            for (FaceCursor f = embedding.faceIterator(); f.hasCurrent(); f.next())
                starts.add(new Object[] {f.face(), null});
        } else {
            for (Arc p = source.getFirstOut(); p != null; p = p.getNextOut())
                starts.add(new Object[] {embedding.getFaceOf(p), p});
        }
        Map targets = new HashMap();
        if (target.getFirstOut() != null)
            for (Arc q = target.getFirstOut(); q != null; q = q.getNextOut())
                targets.put(embedding.getFaceOf(q), q);
        for (int i = 0; i < starts.size(); i++) {
            Object[] start = (Object[]) starts.get(i);
            if (!reached.containsKey(start[0])) {
                reached.put(start[0], start);
                queue.add(start[0]);
            }
        }
        while (!queue.isEmpty()) {
            EdgeSegment face = (EdgeSegment) queue.poll();
            if (target.getFirstOut() == null || targets.containsKey(face)) {
                List path = new ArrayList();
                path.add(targets.get(face));
                for (Object[] step = (Object[]) reached.get(face); ; step = (Object[]) reached.get(step[2])) {
                    path.add(0, step[1]);
                    if (step.length == 2)
                        break;
                }
                return path;
            }
            for (ArcIterator c = face.edgeIterator(); c.hasCurrent(); c.next()) {
                Arc y = c.getNode();
                if (y.getSource() == source || y.getTarget() == source || y.getSource() == target
                        || y.getTarget() == target)
                    continue;
                EdgeSegment other = embedding.getFaceOf(embedding.getLinkedEdge(y));
                if (!reached.containsKey(other)) {
                    reached.put(other, new Object[] {other, y, face});
                    queue.add(other);
                }
            }
        }
        return null;
    }

    private void insert(Arc arc) {
        Graph graph = embedding.getGraph();
        Node source = arc.getSource(), target = arc.getTarget();
        embedding.initializeFaces();
        List path = graph.edgeCount() == 0 ? null : route(source, target);
        if (path == null) {
            path = new ArrayList();
            path.add(source.getFirstOut());
            path.add(target.getFirstOut());
        }
        new EdgeMerger(embedding).merge(path, arc);
    }
}
