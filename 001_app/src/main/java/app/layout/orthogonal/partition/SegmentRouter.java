/*
 * Reroutes one arc of an OrthogonalEmbedding through a face graph built by ChainLayouter.
 * buildSegments adds a start node and an end node to that graph and links them with zero-weight
 * arcs to the face positions matching the arc's endpoints. It takes a cheapest path between them
 * and maps its arcs back to embedding arcs, and EdgeMerger then rebuilds the arc along that route.
 * sourceNode and targetNode are fixed endpoints whose first outgoing and first incoming links are
 * updated when the route passes through an outer face. The two index maps set beforehand are
 * handed to the ChainLayouter.
 */
package app.layout.orthogonal.partition;

import java.util.List;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeList;
import app.layout3.EdgeMerger;
import app.layout3.EdgeSegment;
import app.layout3.OrthogonalEmbedding;
import app.partition.PathUtil;
import app.graph.IntMap;

public class SegmentRouter {
    private OrthogonalEmbedding graph;
    private EdgeChainLayout sequencer;
    /**
     * Passed to ChainLayouter.setFixedMarks during routing; stays null unless setSourceIndex was
     * called.
     */
    private CapacityMap sourceIndex = null;
    /**
     * Passed to ChainLayouter.setEdgeFilter during routing.
     */
    private CapacityMap targetIndex = null;
    /**
     * Endpoints whose links in sequencer are updated when a route ends on an outer face.
     */
    private Node sourceNode;
    private Node targetNode;
    
    public SegmentRouter(OrthogonalEmbedding oe, EdgeChainLayout seq, Node srcnode, Node tarnode) {
        graph = oe;
        sequencer = seq;
        sourceNode = srcnode;
        targetNode = tarnode;
    }
    
    public void setSourceIndex(CapacityMap map) {
        sourceIndex = map;
    }
    
    public void setTargetIndex(CapacityMap map) {
        targetIndex = map;
    }
    
    /**
     * Routes the arc again through the faces (see buildSegments); the list of added arcs is
     * what the routing graph leaves out meanwhile.
     */
    public NodeList routeEdge(Arc path, NodeList added, NodeList extracted) {
        return buildSegments(path, added, extracted);
    }

    /**
     * Returns the embedding arcs of the route found, or an empty list when there is none; in that
     * case the embedding is left as it was.
     */
    protected NodeList buildSegments(Arc path, NodeList added, NodeList extracted) {
        boolean disabled = EdgeChainLayout.disabled;
        NodeList out = new NodeList();
        Arc source_start = null;
        Arc source_end = null;
        int src_index, trg_index;
        ChainLayouter outerlayout = new ChainLayouter(graph, sequencer);
        outerlayout.setFixedMarks(sourceIndex);
        outerlayout.setEdgeFilter(targetIndex);
        outerlayout.routeEdge(path, added);
        Graph seg = outerlayout.getGraph();
        src_index = outerlayout.getNodeIndex(path.getSource());
        // trg_index is one less than the layout's index of the target node, while src_index is
        // used as it is.
        trg_index = outerlayout.getNodeIndex(path.getTarget()) - 1;
        // Start and end nodes of the search, labelled S and E with their indices.
        Node source_layout = seg.newNode();
        outerlayout.setLabel(source_layout, "S" + src_index);
        Node target_layout = seg.newNode();
        outerlayout.setLabel(target_layout, "E" + trg_index);
        // Maps each connector arc added below to the embedding arc at the endpoint it stands for.
        CapacityMap targetEdges = seg.newCapacityMap();
        int face;
        ArcIterator arcs = path.getSource().newReverseCursor();
        while (arcs.hasCurrent()) { //add all edges leading from source segments
            EdgeSegment curseg = graph.segmentOf(arcs.getNode());
            List face_outer = outerlayout.getOuterList(arcs.getNode());
            // The face list of this arc covers indices from its offset up to offset plus size
            // minus one, and a connector is added only when src_index falls in that range.
            // Example: offset 3 with 4 entries covers 3 to 6, so src_index 5 selects entry 2.
            if (outerlayout.getFaceOffset(curseg) <= src_index && outerlayout.getFaceOffset(curseg) + face_outer.size() > src_index) {
                face = src_index - outerlayout.getFaceOffset(curseg);
                Arc created = seg.newEdge(source_layout, (Node)face_outer.get(face));
                outerlayout.setWeight(created, 0.0);
                targetEdges.set(created, arcs.getNode());
                // At the fixed source node, an outer face also gets a connector to the same
                // position on the opposite outer face, and source_start remembers the first of the
                // two.
                if ((path.getSource() == sourceNode) && outerlayout.isOuterFace(face_outer)) {
                    source_start = created;
                    List oppface = outerlayout.getOppositeOuterFace(face_outer);
                    created = seg.newEdge(source_layout, (Node)oppface.get(face));
                    outerlayout.setWeight(created, 0.0);
                    targetEdges.set(created, arcs.getNode());
                }
            }
            arcs.next();
            if (disabled) {
               break;
            }
        }
        arcs = path.getTarget().newReverseCursor();
        while (arcs.hasCurrent()) { //add all edges leading into target segments
            EdgeSegment curseg = graph.segmentOf(arcs.getNode());
            List face_outer = outerlayout.getOuterList(arcs.getNode());
            // Applies the same range test with trg_index to the arcs at the path's target.
            if (outerlayout.getFaceOffset(curseg) <= trg_index && outerlayout.getFaceOffset(curseg) + face_outer.size() > trg_index) {
                face = trg_index - outerlayout.getFaceOffset(curseg);
                Arc created = seg.newEdge((Node)face_outer.get(face), target_layout);
                outerlayout.setWeight(created, 0.0);
                targetEdges.set(created, arcs.getNode());
                // source_end remembers the connector from the outer face at the fixed target node.
                if ((path.getTarget() == targetNode) && outerlayout.isOuterFace(face_outer)) {
                    source_end = created;
                    List oppface = outerlayout.getOppositeOuterFace(face_outer);
                    created = seg.newEdge((Node)oppface.get(face), target_layout);
                    outerlayout.setWeight(created, 0.0);
                    targetEdges.set(created, arcs.getNode());
                }
            }
            arcs.next();
            if (disabled) {
                break;
            }
        }
        // The search is directed, so connectors are only used out of S and into E.
        NodeList walk = findPath(seg, source_layout, target_layout, true, (Attributes)outerlayout.getWeights());
        ArcIterator pathwalk = walk.listCursor();
        while (pathwalk.hasCurrent()) { //get node list for solution path walk
            Arc cur = pathwalk.getNode();
            cur = outerlayout.mapEdge(cur);
            // Arcs for which mapEdge gives no embedding arc are left out of the result.
            if (cur != null) {
                out.add(cur);
            }
            pathwalk.next();
            if (disabled) {
                break;
            }
        }
        // no route through the faces: the arc keeps its place
        if (walk.isEmpty()) {
            seg.disposeEdgeMap(targetEdges);
            outerlayout.release();
            return out;
        }
        EdgeMerger merger = new EdgeMerger(graph);
        // the arc goes in right behind the out arcs whose faces the route takes at its ends
        Arc merge1 = outArcBefore((Arc)targetEdges.get(walk.firstElement()), path);
        Arc merge2 = outArcBefore((Arc)targetEdges.get(walk.lastElement()), path);
        // reall is the rebuilt arc chain from EdgeMerger; the method still returns out, not reall.
        NodeList reall = merger.merge(out, merge1, merge2, path);
        seg.disposeEdgeMap(targetEdges);
        // When the route starts through the outer-face connector, sourceNode's first outgoing link
        // moves to the first rebuilt arc, or to its twin if that arc does not start at sourceNode.
        if (walk.firstElement() == source_start) { //re-add original source edge
            Arc source = reall.firstElement();
            if (source.getSource() == sourceNode) {
                sequencer.setFirstOutgoing(sourceNode, source);
                if (disabled) {
                    sequencer.setFirstOutgoing(sourceNode, graph.twinOf(source));
                }
            }else{
                sequencer.setFirstOutgoing(sourceNode, graph.twinOf(source));
            }
        }
        // The same update for targetNode's first incoming link, using the last rebuilt arc.
        if (walk.lastElement() == source_end) { //re-add original target edge
            Arc source = reall.lastElement();
            if (source.getSource() == targetNode) {
                sequencer.setFirstIncoming(targetNode, source);
                if (disabled) {
                    sequencer.setFirstIncoming(targetNode, graph.twinOf(source));
                }
            }else{
                sequencer.setFirstIncoming(targetNode, graph.twinOf(source));
            }
        }
        // After the refresh, the segment holding sourceNode's first outgoing arc is rebuilt.
        graph.refresh();
        graph.rebuildSegment(graph.segmentOf(sequencer.getFirstOutgoing(sourceNode)));
        outerlayout.release();
        return out;
    }

    /**
     * The given out arc, or, when that is the rerouted arc or its twin (they leave the embedding),
     * the arc before it in the rotation of its source.
     */
    private Arc outArcBefore(Arc arc, Arc path) {
        // The rotation must hold an arc other than path and its twin, or the loop below never
        // ends.
        ArcIterator cursor = arc.getSource().newReverseCursorAt(arc);
        while (cursor.getNode() == path || cursor.getNode() == graph.twinOf(path))
            cursor.previousWrap();
        return cursor.getNode();
    }

    /**
     * The arcs of a cheapest path from source to target (arcs followed in their direction when
     * directed, as long as their weights), empty when the target cannot be reached.
     */
    private static NodeList findPath(Graph graph, Node source, Node target, boolean directed, Attributes weights) {
        IntMap distances = graph.newIntMap();
        IntMap reachedBy = graph.newIntMap();
        // PathUtil.prepare is given both maps; the walk below reads only the predecessor arcs.
        PathUtil.prepare(graph, source, directed, weights, distances, reachedBy);
        NodeList path = new NodeList();
        // Walks back from target along the stored arcs, stepping to whichever end is not the
        // current node, so arcs met against their direction also work. A node without a stored arc
        // clears the path, and when target equals source the list stays empty.
        for (Node v = target; v != source; ) {
            Arc a = (Arc) reachedBy.get(v);
            if (a == null) {
                path.clear();
                break;
            }
            path.addFirst(a);
            v = a.getSource() == v ? a.getTarget() : a.getSource();
        }
        // The temporary maps are disposed before the path is returned.
        graph.disposeNodeMap(distances);
        graph.disposeNodeMap(reachedBy);
        return path;
    }
}
