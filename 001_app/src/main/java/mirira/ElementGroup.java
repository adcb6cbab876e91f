/*
 * Treats a bundle of nodes as one movable unit. The constructor marks the members, then builds a
 * flat list of MovableItem parts. That list holds each node, each arc whose two ends are both
 * members (and that is allowed), and each bend vertex of such an arc. translate shifts every part
 * and getBounds unions their boxes; owner and the fixed flag are only carried along.
 */
package mirira;

import java.util.Set;

import app.config.IntMaps;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.PathIterator;
import app.layout2.Vertex;
import app.geom.Rect;

class ElementGroup {
    private Bundle nodes;
    private EdgeList parts;

    private final boolean fixed;
    private final Object owner;
    private final Router builder;

    ElementGroup(Router gb, Object key, Bundle g, boolean fixed,
            Set t) {
        builder = gb;
        owner = key;
        nodes = g;
        this.fixed = fixed;
        // Membership map that lets buildParts test both ends of an arc in constant time.
        IntMap members = IntMaps.newMap();
        NodeIterator cursor = g.newCursor();
        while (cursor.hasNext()) {
            members.setBool(cursor.getFirst(), true);
            cursor.next();
        }
        buildParts(members, t);
    }

    // Collects the movable parts: every node, then each edge between two members with its bend points.
    private void buildParts(Attributes members, Set allowedEdges) {
        parts = new EdgeList();
        NodeList internalEdges = new NodeList();
        // An arc linking two members shows up from both ends. This mark keeps it in internalEdges
        // only once.
        CapacityMap seen = IntMaps.newMapView();
        NodeIterator grpIter = nodes.newCursor();
        while (grpIter.hasNext()) {
            Node grpNd = grpIter.getFirst();
            ArcIterator arcIter = grpNd.newLinkedCursor();
            while (arcIter.hasNext()) {
                Arc e = arcIter.getNode();
                if (seen.getBool(e)) {
                    arcIter.next();
                    continue;
                }
                internalEdges.add(e);
                seen.set(e, true);
                arcIter.next();
            }
            MovableItem part = new MovableItem(builder, grpNd, grpNd, (byte) 0);
            parts.add(part);
            grpIter.next();
        }
        ArcIterator edgeIter = internalEdges.listCursor();
        while (edgeIter.hasNext()) {
            Arc e = edgeIter.getNode();
            // A null allowedEdges set means no filter. Arcs with only one member end are never
            // added.
            if ((allowedEdges == null || allowedEdges.contains(e))
                    && members.getBool(e.getSource()) && members.getBool(e.getTarget())) {
                MovableItem part = new MovableItem(builder, e, e, (byte) 1);
                parts.add(part);
                // Each bend vertex becomes its own part, keyed by its arc with kind 3, so moving
                // the group moves the bends too.
                Vertex[] bends = Router.graphOf(builder).getEdgeArray(e);
                for (int i = 0; i < bends.length; i++) {
                    Vertex bp = bends[i];
                    MovableItem bpPart = new MovableItem(builder, bp, e, (byte) 3);
                    parts.add(bpPart);
                }
            }
            edgeIter.next();
        }
    }

    public void translate(double dx, double dy) {
        // A zero shift returns early without visiting any part.
        if (dx == 0d && dy == 0d)
            return;
        PathIterator iter = parts.cursor();
        while (iter.hasCurrent()) {
            MovableItem mv = (MovableItem) iter.getCurrent();
            mv.translate(dx, dy);
            iter.next();
        }
    }

    public Rect getBounds() {
        // Every node is a part, so the union is empty only for an empty bundle. In that case the
        // start values stay in place and the width and height are not meaningful.
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        PathIterator iter = parts.cursor();
        while (iter.hasCurrent()) {
            MovableItem mv = (MovableItem) iter.getCurrent();
            Rect r = mv.getBounds();
            minX = Math.min(minX, r.x);
            minY = Math.min(minY, r.y);
            maxX = Math.max(maxX, r.x + r.width);
            maxY = Math.max(maxY, r.y + r.height);
            iter.next();
        }
        return new Rect(minX, minY, maxX - minX, maxY - minY);
    }

    public Object getOwner() {
        return owner;
    }

    public boolean isFixed() {
        return fixed;
    }

    public Bundle getNodes() {
        return nodes;
    }

    public EdgeList getParts() {
        return parts;
    }
}
