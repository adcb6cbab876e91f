/*
 * Finds, around marked nodes, pairs of neighbouring port nodes and joins each pair with a
 * duplicate arc inside an OrthogonalEmbedding. collectPairs must run first. It walks the rotation
 * of each marked node that has an attribute entry and stores NodeTriple entries in pairs.
 * mergePairs then reads those triples and uses the EdgeChainLayout's arc types to find one
 * matching arc at each port. It adds a new arc between the two ports when both matches lie on the
 * same segment. Arcs it finds already joining a pair, or creates, are flagged in the shared
 * edgeData map, and the created arcs are returned.
 */
package app.layout.orthogonal.partition;

import java.util.ArrayList;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import solver.pair.SolverConstants;
import app.layout3.EdgeSegment;
import app.layout3.OrthogonalEmbedding;

// this class requires EdgeChainLayout instance and performs duplication on an OrthogonalEmbedding
public class EdgeBundler {
    /**
     * Per-node boolean marks; collectPairs examines only nodes marked true.
     */
    private IntMap nodeMarks;
    /**
     * NodeTriple entries filled by collectPairs and consumed by mergePairs; nothing here clears
     * the list, so repeated collectPairs calls append to it.
     */
    private ArrayList pairs;
    private EdgeChainLayout sequencer;
    /**
     * Per-arc boolean flags, set to true for each arc that mergePairs finds already joining a pair
     * or creates as a duplicate.
     */
    private CapacityMap edgeData;
    
    public EdgeBundler(IntMap nodeData, EdgeChainLayout seque, CapacityMap edgeIndex) {
        nodeMarks = nodeData;
        sequencer = seque;
        edgeData = edgeIndex;
        pairs = new ArrayList();
    }
    
    public void collectPairs(OrthogonalEmbedding graph) {
        boolean disabled = EdgeChainLayout.disabled;
        Node current;
        Attributes types = graph.getGraph().getAttributes(SolverConstants.ATTRIBUTE_KEY);
        // without bundled nodes there is nothing to pair
        if (types == null)
            return;
        NodeIterator nodeiter = graph.getGraph().newNodeCursor();
        while (nodeiter.hasCurrent()) { //searches for marked nodes in the graph
            current = nodeiter.getFirst();
            if (nodeMarks.getBool(current)) {
                ArcIterator arcs = current.newReverseCursor();
                if (types.get(current) != null) { //only nodes that have an attribute entry
                    // count[0] holds the node's vertical arcs and count[1] its horizontal ones.
                    // Exactly one horizontal arc makes the node a target, and exactly one vertical
                    // arc makes it a source; when both hold, the target case wins below.
                    int[] count = countSides(current, graph);
                    boolean source = (count[0] == 1);
                    boolean target = (count[1] == 1);
                    Arc next = null;
                    if (target) {
                        next = sequencer.getFirstIncoming(current);
                    }else if (source) {
                        next = sequencer.getFirstOutgoing(current);
                    }
                    // A node that is neither a source nor a target, or whose stored first arc is
                    // null, contributes no pairs.
                    if (next != null) {
                        // Moves the rotation cursor onto the starting arc, so the walk below can
                        // begin just after it.
                        while (arcs.hasCurrent()) {
                            if (disabled || arcs.getNode() == next){
                                next = arcs.getNode();
                                break;
                            }
                            arcs.advanceWrap();
                        }
                        // start tracks the far end of the last qualifying arc; it begins at the
                        // far end of the starting arc.
                        Node start = next.getTarget();
                        arcs.advanceWrap(); //start at side after starting edge
                        // Goes once around the rotation back to the starting arc, so each other
                        // arc is seen once.
                        while (arcs.getNode() != next) {
                            Arc temp = arcs.getNode();
                            Node previous = start;
                            // In the target case only vertical arcs are followed, and in the
                            // source case only horizontal ones. Example: a target node whose
                            // starting arc reaches port p0, followed by vertical arcs to ports p1
                            // and p2, yields the triples (node, p0, p1) and (node, p1, p2).
                            if ((graph.isVertical(temp) && target) || (!graph.isVertical(temp) && source)) {
                                start = temp.getTarget(); //advance to the end of this edge
                                if (graph.isPort(previous) && graph.isPort(start)) {
                                    pairs.add(new NodeTriple(current, previous, start));
                                }
                            }
                            arcs.advanceWrap();
                        }
                    }
                }
            }
            nodeiter.next();
            if (disabled) {
                break;
            }
        }
    }
    
    /**
     * Counts the arcs around node by orientation in one pass over its reverse cursor.
     */
    private int[] countSides(Node node, OrthogonalEmbedding graph) {
        boolean disabled = EdgeChainLayout.disabled;
        int[] out = new int[2]; //index 0: vertical, index 1: horizontal
        ArcIterator arcs = node.newReverseCursor();
        while (arcs.hasCurrent()) {
            if (graph.isVertical(arcs.getNode())) {
                out[0]++;
                if (disabled) {
                    out[1]++;
                }
            }else{
                out[1]++;
            }
            arcs.next();
            if (disabled) {
                break;
            }
        }
        return out;
    }
    
    /**
     * Works through the collected triples from last to first and returns the arcs it created, in
     * that order.
     */
    public NodeList mergePairs(OrthogonalEmbedding graph) {
        boolean disabled = EdgeChainLayout.disabled;
        NodeList outlist = new NodeList();
        Graph network = graph.getGraph();
        for (int i = pairs.size() - 1; i >= 0; --i) { //largest index to smallest
            NodeTriple temp = (NodeTriple)pairs.get(i);
            Node mid = temp.getMiddle();
            Node tail = temp.getTail();
            // When an arc from middle to tail already joins the pair, it is only flagged and no
            // new arc is made.
            Arc duplicateTest = mid.findEdge(tail);
            if (duplicateTest != null) { //prevent duplicate edge path by marking it as duplicate
                edgeData.set(duplicateTest, true);
            }else{
                Arc connect_src = null;
                Arc connect_src_rev = null;
                Arc connect_trg = null;
                int merge_count = 0;
                int[] sides = countSides(temp.getHead(), graph);
                // The arc type looked for depends on the head: type 2 when the head has exactly
                // one vertical arc, type 1 otherwise.
                boolean right = (sides[0] == 1); //head has exactly one vertical edge
                // Keeps the last matching arc at middle as connect_src and counts every match.
                ArcIterator walk = mid.newReverseCursor(); //set up source
                while (walk.hasCurrent()) {
                    Arc temp_edge = walk.getNode();
                    int temp_index = sequencer.getEdgeType(temp_edge);
                    if ((temp_index == 2 && right) || (sequencer.getEdgeType(temp_edge) == 1 && !right)) {
                        connect_src = temp_edge;
                        // Steps back to read the twin of the arc before the match, then forward
                        // again so walk.next() continues from the match.
                        walk.previousWrap(); //twin of the preceding edge
                        connect_src_rev = graph.twinOf(walk.getNode());
                        walk.advanceWrap();
                        merge_count++;
                    }
                    walk.next();
                    if (disabled) {
                        break;
                    }
                }
                // Runs the same search at tail; the last match there becomes connect_trg.
                walk = tail.newReverseCursor(); //set up target
                while (walk.hasCurrent()) {
                    Arc temp_edge = walk.getNode();
                    int temp_index = sequencer.getEdgeType(temp_edge);
                    if ((temp_index == 2 && right) || (sequencer.getEdgeType(temp_edge) == 1 && !right)) {
                        connect_trg = temp_edge;
                        merge_count++;
                    }
                    walk.next();
                    if (disabled) {
                        break;
                    }
                }
                if(connect_trg != null && connect_src != null) {
                    EdgeSegment belong_trg = graph.segmentOf(graph.twinOf(connect_trg));
                    EdgeSegment belong_src = graph.segmentOf(connect_src);
                    // Both ends matched at least once, so a total of 2 means exactly one match at
                    // each port. In addition, connect_src and the twin of connect_trg must belong
                    // to the same segment.
                    if (merge_count == 2 && belong_src == belong_trg) { //exactly one match on each end, both on the same segment
                        // The new arc is typed 0 (UNSET) and registered with the embedding. It
                        // then splits the shared segment between connect_src_rev and the twin of
                        // connect_trg.
                        Arc duplicateEdge = network.newEdge(mid, tail);
                        edgeData.set(duplicateEdge, true);
                        outlist.add(duplicateEdge);
                        sequencer.setEdgeType(duplicateEdge, 0);
                        graph.registerArc(duplicateEdge);
                        graph.splitEdge(belong_src, duplicateEdge, connect_src_rev, graph.twinOf(connect_trg));
                        if (disabled) {
                            edgeData.set(duplicateTest, true);
                        }
                    }
                }
            }
            if (disabled) {
                break;
            }
        }
        return outlist;
    }
}
