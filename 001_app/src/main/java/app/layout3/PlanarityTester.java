package app.layout3;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.partition.GraphUtil;

/**
 * Tests whether the graph of an embedding is planar and, if it is, embeds it: path addition
 * (Demoucron, Malgrange and Pertuiset) on each biconnected component, starting from a cycle and
 * adding a path of a fragment into a face that holds all the fragment's attachments, a fragment
 * with only one such face first; the components' rotations are joined at their cut nodes. The
 * embedding is left in the out-arc order of the nodes (twins created as needed) with the faces
 * traced. Self-loops and parallel edges are expected to be hidden.
 */
public class PlanarityTester {
    private NodeList result = new NodeList();

    /**
     * True if the graph is planar; the embedding then holds its rotations and faces.
     */
    public boolean test(OrthogonalEmbedding context) {
        Graph graph = context.getGraph();
        result = new NodeList();
        NodeList[] blocks = GraphUtil.nodeLists(graph);
        // per node: the neighbors of each block in clockwise order, blocks one after the other
        Map rotations = new LinkedHashMap();
        for (int i = 0; i < blocks.length; i++) {
            Map blockRotation = embedBlock(blocks[i]);
            if (blockRotation == null)
                return false;
            for (Object v : blockRotation.keySet()) {
                List list = (List) rotations.get(v);
                if (list == null)
                    rotations.put(v, list = new ArrayList());
                list.addAll((List) blockRotation.get(v));
            }
        }
        OrderComparator order = new OrderComparator();
        for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next()) {
            Node v = c.getFirst();
            List neighbors = (List) rotations.get(v);
            if (neighbors == null)
                continue;
            NodeList arcs = new NodeList();
            for (int i = 0; i < neighbors.size(); i++)
                arcs.add(outArc(context, v, (Node) neighbors.get(i)));
            order.setOrder(arcs);
            v.sortOut(order);
        }
        context.finish();
        if (graph.edgeCount() > 0)
            context.setOuterFace(context.getFaceOf(graph.firstEdge()));
        return true;
    }

    /**
     * Only tests the graph, leaving it and its arcs' order as they are.
     */
    public boolean isPlanar(Graph graph) {
        NodeList[] blocks = GraphUtil.nodeLists(graph);
        for (int i = 0; i < blocks.length; i++)
            if (embedBlock(blocks[i]) == null)
                return false;
        return true;
    }

    /**
     * The edges planarization leaves out: none, the graph being planar.
     */
    public NodeList getResult() {
        return result;
    }

    /**
     * The arc from v to w: the edge itself if it leaves v, else its twin.
     */
    private static Arc outArc(OrthogonalEmbedding context, Node v, Node w) {
        for (Arc a = v.getFirstOut(); a != null; a = a.getNextOut())
            if (a.getTarget() == w && !context.isDummy(a))
                return a;
        for (Arc a = v.getFirstIn(); a != null; a = a.getNextIn())
            if (a.getSource() == w && !context.isDummy(a))
                return context.getReverseEdge(a);
        throw new IllegalStateException("no edge between " + v + " and " + w);
    }

    /**
     * Embeds one biconnected component, given by its arcs: per node its neighbors in clockwise
     * order, or null if the component is not planar.
     */
    private static Map embedBlock(NodeList block) {
        Map adjacency = new LinkedHashMap();
        for (ArcIterator c = block.listCursor(); c.hasCurrent(); c.next()) {
            Arc a = c.getNode();
            neighbors(adjacency, a.getSource()).add(a.getTarget());
            neighbors(adjacency, a.getTarget()).add(a.getSource());
        }
        Map rotation = new HashMap();
        if (block.size() == 1) {
            Arc a = (Arc) block.getFirst();
            rotation.put(a.getSource(), new ArrayList(List.of(a.getTarget())));
            rotation.put(a.getTarget(), new ArrayList(List.of(a.getSource())));
            return rotation;
        }
        int n = adjacency.size();
        if (block.size() > 3 * n - 6)
            return null;
        // faces as cyclic node sequences, each face on the right of its traversal
        List faces = new ArrayList();
        Set embedded = new HashSet();
        Set embeddedEdges = new HashSet();
        List cycle = findCycle(adjacency);
        List reverse = new ArrayList(cycle);
        java.util.Collections.reverse(reverse);
        faces.add(cycle);
        faces.add(reverse);
        embedded.addAll(cycle);
        for (int i = 0; i < cycle.size(); i++)
            embeddedEdges.add(key(cycle.get(i), cycle.get((i + 1) % cycle.size())));
        int edges = block.size();
        while (embeddedEdges.size() < edges) {
            List fragments = fragments(adjacency, embedded, embeddedEdges);
            Fragment chosen = null;
            List chosenFaces = null;
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = (Fragment) fragments.get(i);
                List admissible = new ArrayList();
                for (int j = 0; j < faces.size(); j++)
                    if (((List) faces.get(j)).containsAll(fragment.attachments))
                        admissible.add(faces.get(j));
                if (admissible.isEmpty())
                    return null;
                if (chosen == null || admissible.size() == 1 && chosenFaces.size() > 1) {
                    chosen = fragment;
                    chosenFaces = admissible;
                }
            }
            List face = (List) chosenFaces.get(0);
            List path = chosen.path(adjacency, embedded);
            faces.remove(face);
            int a = face.indexOf(path.get(0));
            int b = face.indexOf(path.get(path.size() - 1));
            List first = new ArrayList();
            for (int i = a; ; i = (i + 1) % face.size()) {
                first.add(face.get(i));
                if (i == b)
                    break;
            }
            for (int i = path.size() - 2; i >= 1; i--)
                first.add(path.get(i));
            List second = new ArrayList();
            for (int i = b; ; i = (i + 1) % face.size()) {
                second.add(face.get(i));
                if (i == a)
                    break;
            }
            for (int i = 1; i <= path.size() - 2; i++)
                second.add(path.get(i));
            faces.add(first);
            faces.add(second);
            for (int i = 0; i + 1 < path.size(); i++)
                embeddedEdges.add(key(path.get(i), path.get(i + 1)));
            embedded.addAll(path);
        }
        // A face runs u -> v -> w: at v the arc to w comes right before the arc to u, clockwise.
        Map successor = new HashMap();
        for (int i = 0; i < faces.size(); i++) {
            List face = (List) faces.get(i);
            for (int j = 0; j < face.size(); j++) {
                Object u = face.get(j);
                Object v = face.get((j + 1) % face.size());
                Object w = face.get((j + 2) % face.size());
                Map at = (Map) successor.get(v);
                if (at == null)
                    successor.put(v, at = new HashMap());
                at.put(w, u);
            }
        }
        for (Object v : adjacency.keySet()) {
            Map at = (Map) successor.get(v);
            List order = new ArrayList();
            Object start = ((Set) adjacency.get(v)).iterator().next();
            Object w = start;
            do {
                order.add(w);
                w = at.get(w);
            } while (w != start && w != null && order.size() <= at.size());
            rotation.put(v, order);
        }
        return rotation;
    }

    private static Set neighbors(Map adjacency, Node node) {
        Set set = (Set) adjacency.get(node);
        if (set == null)
            adjacency.put(node, set = new LinkedHashSet());
        return set;
    }

    private static Object key(Object a, Object b) {
        return Set.of(a, b);
    }

    /**
     * A cycle of a biconnected component, found by depth-first search.
     */
    private static List findCycle(Map adjacency) {
        Object root = adjacency.keySet().iterator().next();
        Map parent = new HashMap();
        List stack = new ArrayList();
        Set onPath = new HashSet();
        ArrayDeque iterators = new ArrayDeque();
        stack.add(root);
        onPath.add(root);
        iterators.push(((Set) adjacency.get(root)).iterator());
        while (!iterators.isEmpty()) {
            java.util.Iterator it = (java.util.Iterator) iterators.peek();
            Object v = stack.get(stack.size() - 1);
            if (!it.hasNext()) {
                iterators.pop();
                stack.remove(stack.size() - 1);
                onPath.remove(v);
                continue;
            }
            Object w = it.next();
            if (w == parent.get(v))
                continue;
            if (onPath.contains(w))
                return new ArrayList(stack.subList(stack.indexOf(w), stack.size()));
            if (parent.containsKey(w) || w == root)
                continue;
            parent.put(w, v);
            stack.add(w);
            onPath.add(w);
            iterators.push(((Set) adjacency.get(w)).iterator());
        }
        throw new IllegalStateException("component without cycle");
    }

    /**
     * The fragments of the component relative to the embedded part: single edges between
     * embedded nodes, and the connected parts outside it with their attachment edges.
     */
    private static List fragments(Map adjacency, Set embedded, Set embeddedEdges) {
        List result = new ArrayList();
        Set seen = new HashSet();
        for (Object v : adjacency.keySet()) {
            if (embedded.contains(v)) {
                for (Object w : (Set) adjacency.get(v))
                    if (embedded.contains(w) && !embeddedEdges.contains(key(v, w))
                            && seen.add(key(v, w))) {
                        Fragment chord = new Fragment();
                        chord.attachments.add(v);
                        chord.attachments.add(w);
                        chord.chord = true;
                        result.add(chord);
                    }
            } else if (seen.add(v)) {
                Fragment part = new Fragment();
                ArrayDeque queue = new ArrayDeque();
                queue.add(v);
                while (!queue.isEmpty()) {
                    Object x = queue.poll();
                    part.inner.add(x);
                    for (Object y : (Set) adjacency.get(x)) {
                        if (embedded.contains(y))
                            part.attachments.add(y);
                        else if (seen.add(y))
                            queue.add(y);
                    }
                }
                result.add(part);
            }
        }
        return result;
    }

    private static class Fragment {
        final Set attachments = new LinkedHashSet();
        final Set inner = new LinkedHashSet();
        boolean chord;

        /**
         * A path from one attachment to another through the fragment's inner nodes.
         */
        List path(Map adjacency, Set embedded) {
            if (chord)
                return new ArrayList(attachments);
            Object start = attachments.iterator().next();
            Map parent = new HashMap();
            ArrayDeque queue = new ArrayDeque();
            for (Object y : (Set) adjacency.get(start))
                if (inner.contains(y) && !parent.containsKey(y)) {
                    parent.put(y, start);
                    queue.add(y);
                }
            while (!queue.isEmpty()) {
                Object x = queue.poll();
                for (Object y : (Set) adjacency.get(x)) {
                    if (embedded.contains(y) && y != start) {
                        List path = new ArrayList();
                        path.add(y);
                        for (Object z = x; z != null; z = parent.get(z))
                            path.add(z);
                        java.util.Collections.reverse(path);
                        return path;
                    }
                    if (inner.contains(y) && !parent.containsKey(y)) {
                        parent.put(y, x);
                        queue.add(y);
                    }
                }
            }
            throw new IllegalStateException("fragment with a single attachment");
        }
    }
}
