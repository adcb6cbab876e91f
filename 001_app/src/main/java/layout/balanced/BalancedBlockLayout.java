/*
 * Computes x coordinates for nodes already split into layers by running one alignment and
 * compaction pass four times and then balancing the four results. Each pass resets block state in
 * initRoots, chains nodes into vertical blocks through median in-neighbours in alignBlocks, and
 * then places blocks and shifts whole classes in horizontalCompaction, which fills one row of
 * coordinates. Between passes, alignVertically reverses the node order inside each layer, and
 * mirrorLayers reverses the arcs and the layer order, so the four rows come from four scan
 * directions. negate turns the rows computed on reversed in-layer order back into the first pass's
 * direction. All methods share per-node arrays indexed by node index, allocated by initialize, and
 * most loops stop early once FlowGuard.flag is nonzero.
 */
package layout.balanced;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.config.IntMaps;
import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.Slot;
import app.layout2.LayoutGraph;
import app.layout2.Polyline;

/**
 * Uses the inherited graph, a LayoutGraph, and excludedNodes; the arrays below stay allocated from
 * applyLayout until clearOffsets nulls them.
 */
public class BalancedBlockLayout extends AbstractAlignmentLayouter {

    /**
     * Index of each node within its layer, counted from 0 in the current order; alignVertically
     * rewrites it after each reversal.
     */
    private int[] positionInLayer;
    /**
     * Node index of the left neighbour in the same layer, or -1 for the first node; successor
     * holds the same for the right neighbour.
     */
    private int[] predecessor;
    private int[] successor;
    /**
     * One entry per arc index, set through markConflicts; alignBlocks never aligns along an arc
     * whose entry is set.
     */
    private boolean[] markedEdges;

    /**
     * blockRoot maps each node to the top node of its block; blockAlign links each member to the
     * next lower one, and the lowest member links back to the root, so a walk from the root
     * returns to it.
     */
    private int[] blockRoot;
    private int[] blockAlign;
    /**
     * Four rows of x coordinates, one per scan direction, each indexed by node index.
     */
    private double[][] coordinates;
    /**
     * Indexed by a sink; Double.MAX_VALUE means that class has no shift yet.
     */
    private double[] classShift;
    /**
     * Indexed by a block root: the class representative that placeBlock copies from the left
     * neighbouring block.
     */
    private int[] sink;
    /**
     * Marks roots whose blocks computeClassShifts has already queued, so no block is walked twice.
     */
    private boolean[] visited;
    /**
     * gapValues holds, for a lower block member, the x of its aligned arc's target port, and
     * spacingValues holds, for the upper node, the x of that arc's source port; placeBlock
     * subtracts the first and adds the second, so the two port points line up vertically.
     */
    private double[] gapValues;
    private double[] spacingValues;
    /**
     * Widths from graph.getNodeWidth; nodeOffset is the extra distance kept between a node and its
     * right neighbour, taken from getComputedOffset.
     */
    private double[] nodeWidth;
    private double[] nodeOffset;

    /**
     * Order matters: initialize must fill positionInLayer and sort arcs before markConflicts reads
     * them, and each pass must run initRoots before alignBlocks, because alignBlocks only extends
     * nodes that are still aligned to themselves. Two alignVertically calls per orientation and
     * two mirrorLayers calls leave the layers in their starting order for balanceCoordinates.
     */
    protected void applyLayout(Bundle[] layers, Attributes graph) {
        final LayoutGraph lg = this.graph;
        this.initialize(lg, layers);
        this.initialize((Graph) lg, layers);
        // Runs once before the four passes, so every pass reads the same marks.
        markConflicts(layers, IntMaps.ofBooleanList(markedEdges), excludedNodes, positionInLayer);
        initRoots(lg, coordinates[0]);
        alignBlocks(lg, layers);
        horizontalCompaction(lg, coordinates[0], layers);
        alignVertically(layers);
        initRoots(lg, coordinates[1]);
        alignBlocks(lg, layers);
        horizontalCompaction(lg, coordinates[1], layers);
        alignVertically(layers);
        // The second pass ran on reversed in-layer order, so its coordinates grow leftward;
        // negating maps them back, for example x = 5 becomes -5.
        negate(coordinates[1]);
        // Flips the arcs and the layer order, so the next two passes scan from the other end of
        // the layer list.
        mirrorLayers(layers);
        initRoots(lg, coordinates[2]);
        alignBlocks(lg, layers);
        horizontalCompaction(lg, coordinates[2], layers);
        alignVertically(layers);
        initRoots(lg, coordinates[3]);
        alignBlocks(lg, layers);
        horizontalCompaction(lg, coordinates[3], layers);
        alignVertically(layers);
        negate(coordinates[3]);
        mirrorLayers(layers);
        balanceCoordinates(lg);
    }

    void negate(double[] coords) {
        int i = 0;
        while (i < coords.length) {
            coords[i] = -coords[i];
            i = i + 1;
            if (FlowGuard.flag != 0) {
                break;
            }
        }
    }

    /**
     * Reverses the node order in every layer, rebuilds the neighbour arrays and mirrors the arc
     * port x offsets, so the next pass sees each layer from right to left. The reversal and the
     * port negation each undo themselves when called twice.
     */
    void alignVertically(Bundle[] layers) {
        int i = 0;
        while (i < layers.length) {
            layers[i].reverse();
            i = i + 1;
            if (FlowGuard.flag != 0) {
                break;
            }
        }
        i = 0;
        layerLoop:
        while (i < layers.length) {
            NodeIterator layerCursor = layers[i].newCursor();
            int layerIndex = 0;
            Node prev = null;
            do {
                if (!layerCursor.hasNext()) {
                    break;
                }
                Node layer = layerCursor.node();
                final int nodeId = layer.getIndex();
                positionInLayer[nodeId] = layerIndex++;
                if (FlowGuard.flag != 0) {
                    break layerLoop;
                }
                predecessor[nodeId] = prev != null ? prev.getIndex() : -1;
                successor[nodeId] = -1;
                if (prev != null) {
                    successor[prev.getIndex()] = nodeId;
                    // After the reversal prev is left of nodeId, and the gap between them was
                    // stored on nodeId, which was the left node before the flip; it is copied
                    // before nodeId's own entry is overwritten at the next step. For a, b, c with
                    // gaps 4 (a-b) and 7 (b-c), the order c, b, a gets 7 on c and 4 on b.
                    nodeOffset[prev.getIndex()] = nodeOffset[nodeId];
                }
                prev = layer;
                // For a node with two or more in-arcs, setRelativePlacement is called on each
                // in-arc except the last, walking from the first; deg counts the arcs still to
                // handle. Out-arcs are handled the same way below.
                int deg = layer.getInDegree();
                if (deg > 1) {
                    Arc last = layer.getLastIn();
                    Arc next = layer.getFirstIn();
                    do {
                        if (deg <= 1) {
                            break;
                        }
                        Arc current = next;
                        // The following arc is fetched before setRelativePlacement, so the walk
                        // continues from the successor taken before the call.
                        next = next.nextIn();
                        graph.setRelativePlacement(current, current.nextOut(), last, 1, 0);
                        deg = deg - 1;
                        if (FlowGuard.flag != 0) {
                            break;
                        }
                    } while (FlowGuard.flag == 0);
                }
                deg = layer.getOutDegree();
                if (deg > 1) {
                    Arc last = layer.getLastOut();
                    Arc next = layer.getFirstOut();
                    do {
                        if (deg <= 1) {
                            break;
                        }
                        Arc current = next;
                        next = next.nextOut();
                        graph.setRelativePlacement(current, last, current.nextIn(), 0, 1);
                        deg = deg - 1;
                        if (FlowGuard.flag != 0) {
                            break;
                        }
                    } while (FlowGuard.flag == 0);
                }
                layerCursor.moveNext();
            } while (FlowGuard.flag == 0);
            i = i + 1;
            if (FlowGuard.flag != 0) {
                break;
            }
        }
        // Negating the x of both port points mirrors each arc end to match the reversed node
        // order; y is kept.
        ArcIterator edges = this.graph.newArcCursor();
        do {
            if (!edges.hasNext()) {
                break;
            }
            Arc e = edges.current();
            Distance off1 = graph.getEdgeSourcePoint(e);
            Distance entry = graph.getEdgeTargetPoint(e);
            graph.setEdgeTargetPoint(e, new Distance(-entry.getX(), entry.getY()));
            // Both offsets are read before either is written, so each is negated from its own
            // original value.
            graph.setEdgeSourcePoint(e, new Distance(-off1.getX(), off1.getY()));
            edges.moveNext();
            if (FlowGuard.flag != 0) {
                break;
            }
        } while (FlowGuard.flag == 0);
    }

    /**
     * Builds blocks from the top down: layer 0 is skipped because its nodes have no upper layer to
     * align with, and each node in a later layer tries to join the block of a median in-neighbour.
     */
    public void alignBlocks(LayoutGraph lg, Bundle[] layers) {
        int layer = 1;
        while (layer < layers.length) {
            // Position of the rightmost upper node aligned so far in this layer; each new
            // alignment must lie strictly to its right, which keeps block links from crossing.
            int prevMax = -1;
            Slot slot = layers[layer].getFirstSlot();
            while (slot != null) {
                final Node v = ((Node) slot.getElement());
                final int vi = v.getIndex();
                int deg = v.getInDegree();
                if (FlowGuard.flag != 0) {
                    break;
                }
                if (deg != 0) {
                    // mid1 and mid2 pick the median in-arcs by 1-based order: degree 3 gives 2 and
                    // 2, a single median, while degree 4 gives 2 and 3, so the lower median is
                    // tried first and the upper one only if that fails.
                    final int mid1 = (int) Math.floor((deg + 1.0) / 2.0);
                    final int mid2 = (int) Math.ceil((deg + 1.0) / 2.0);
                    int k = 1;
                    Arc in = v.getFirstIn();
                    // Advances to the mid1-th in-arc; the median depends on the in-arcs being in
                    // the order left by the latest sortEdges call.
                    while (k < mid1) {
                        k = k + 1;
                        in = in.nextIn();
                        if (FlowGuard.flag != 0) {
                            break;
                        }
                    }
                    // only the first median neighbour that can be aligned is used
                    boolean shouldRemove = false;
                    do {
                        if (k > mid2) {
                            break;
                        }
                        if (shouldRemove) {
                            break;
                        }
                        Polyline polyline = graph.getPolyline(in);
                        final int id = in.getSource().getIndex();
                        // blockAlign[vi] == vi means v has not joined a block yet in this pass;
                        // the markedEdges test skips conflict arcs.
                        if (blockAlign[vi] == v.getIndex() && !markedEdges[in.getIndex()]
                                && prevMax < positionInLayer[id]) {
                            prevMax = positionInLayer[id];
                            // Links the upper node down to v, puts v in the upper node's block and
                            // points v back at the root, closing the ring; both port x values are
                            // kept for placeBlock.
                            blockAlign[id] = v.getIndex();
                            blockRoot[vi] = blockRoot[id];
                            blockAlign[vi] = blockRoot[vi];
                            shouldRemove = true;
                            spacingValues[id] = polyline.getSourcePoint().getX();
                            gapValues[vi] = polyline.getTargetPoint().getX();
                        }
                        in = in.nextIn();
                        k = k + 1;
                    } while (FlowGuard.flag == 0);
                }
                slot = slot.succ();
            }
            layer = layer + 1;
            if (FlowGuard.flag != 0) {
                break;
            }
        }
    }

    /**
     * Allocates every per-node array at the graph's node count and markedEdges at its edge count,
     * records the in-layer order and neighbours, and sorts the arcs; the other methods index these
     * arrays by node or arc index.
     */
    protected void initialize(Graph lg, Bundle[] layers) {
        final int n = lg.getNodeCount();
        final int m = lg.getEdgeCount();
        positionInLayer = new int[n];
        predecessor = new int[n];
        successor = new int[n];
        blockRoot = new int[n];
        blockAlign = new int[n];
        sink = new int[n];
        nodeWidth = new double[n];
        nodeOffset = new double[n];
        coordinates = new double[4][n];
        classShift = new double[n];
        gapValues = new double[n];
        spacingValues = new double[n];
        visited = new boolean[n];
        markedEdges = new boolean[m];
        int i = 0;
        layerLoop:
        while (i < layers.length) {
            int layerIndex = 0;
            Node prev = null;
            NodeIterator nodes = layers[i].newCursor();
            do {
                if (!nodes.hasNext()) {
                    break;
                }
                Node node = nodes.node();
                final int nodeId = node.getIndex();
                positionInLayer[nodeId] = layerIndex++;
                if (FlowGuard.flag != 0) {
                    break layerLoop;
                }
                predecessor[nodeId] = prev != null ? prev.getIndex() : -1;
                successor[nodeId] = -1;
                if (prev != null) {
                    successor[prev.getIndex()] = nodeId;
                    // nodeOffset is set only for a node that has a right neighbour, so the last
                    // node of each layer keeps 0.
                    nodeOffset[prev.getIndex()] = getComputedOffset(prev);
                }
                nodeWidth[nodeId] = graph.getNodeWidth(node);
                prev = node;
                nodes.moveNext();
                if (FlowGuard.flag != 0) {
                    break layerLoop;
                }
            } while (FlowGuard.flag == 0);
            i = i + 1;
            if (FlowGuard.flag != 0) {
                break;
            }
        }
        // Arcs are sorted only after every position is recorded, because both comparators read
        // positionInLayer.
        lg.sortEdges(new NodeOrderComparator(positionInLayer, true), new NodeOrderComparator(positionInLayer, false));
    }

    /**
     * Resets the per-pass state, so every node starts as a one-node block that is its own sink,
     * unplaced and unvisited; positions, widths and offsets carry over from initialize and
     * alignVertically.
     */
    protected void initRoots(Graph lg, double[] coordinate) {
        NodeIterator nodes = lg.newNodeCursor();
        do {
            if (!nodes.hasNext()) {
                break;
            }
            int i = nodes.node().getIndex();
            blockRoot[i] = i;
            blockAlign[i] = i;
            // Double.MAX_VALUE marks a node as unplaced; horizontalCompaction and placeBlock test
            // for it.
            coordinate[i] = Double.MAX_VALUE;
            sink[i] = i;
            // Double.MAX_VALUE stands for no shift; horizontalCompaction adds a shift only when it
            // is below this value.
            classShift[i] = Double.MAX_VALUE;
            visited[i] = false;
            final double[] space = spacingValues;
            // Zero port values make a member that never gets aligned sit exactly at its root's
            // coordinate.
            gapValues[i] = 0;
            space[i] = 0;
            nodes.moveNext();
            if (FlowGuard.flag != 0) {
                break;
            }
        } while (FlowGuard.flag == 0);
    }

    // Marks every edge that crosses a segment whose two end nodes are both contained in innerNodes.
    public static void markConflicts(Bundle[] layers, CapacityMap markedEdges, IntMap innerNodes, int[] positionInLayer) {
        // Only layer indices 2 up to the next-to-last are scanned; with four layers only index 2
        // is scanned, and with three or fewer none are.
        final int lastLayer = layers.length - 1;
        int layerIndex = 2;
        while (layerIndex < lastLayer) {
            // upper counts the nodes of this layer already checked through scanCursor, and lower
            // counts the nodes reached by layerCursor; k0 is the upper position of the previous
            // inner segment, -1 before the first one.
            int upper = 0;
            int lower = 0;
            int k0 = -1;
            NodeIterator layerCursor = layers[layerIndex].newCursor();
            NodeIterator scanCursor = layers[layerIndex].newCursor();
            do {
                if (!layerCursor.hasNext()) {
                    break;
                }
                Node currentLayerNode = layerCursor.node();
                boolean isInner = false;
                Node upperNeighbour = null;
                int deg = currentLayerNode.getInDegree();
                // A node is inner only if it has exactly one in-arc and both it and that arc's
                // source are in innerNodes.
                if (deg == 1) {
                    upperNeighbour = currentLayerNode.getFirstIn().getSource();
                    isInner = innerNodes.get(upperNeighbour) != null && innerNodes.get(currentLayerNode) != null;
                }
                // A scan is triggered at each inner node and at the last node of the layer; k1 is
                // the inner segment's upper position, or the upper layer's size as a bound past
                // its last node.
                if (lower == layers[layerIndex].size() - 1 || isInner) {
                    int k1 = isInner ? positionInLayer[upperNeighbour.getIndex()] : layers[layerIndex - 1].size();
                    do {
                        if (upper > lower) {
                            break;
                        }
                        ArcIterator upperEdges = scanCursor.node().newEdgeCursor();
                        do {
                            if (!upperEdges.hasNext()) {
                                break;
                            }
                            int k = positionInLayer[upperEdges.current().getSource().getIndex()];
                            // An arc of a scanned node whose source lies left of the previous
                            // inner segment or right of the current one crosses one of them and is
                            // marked. For example, with k0 = 1 and k1 = 4, sources at positions 0
                            // and 5 are marked, but sources at 1 to 4 are not.
                            if (k < k0 || k > k1) {
                                markedEdges.set(upperEdges.current(), true);
                            }
                            upperEdges.moveNext();
                            if (FlowGuard.flag != 0) {
                                break;
                            }
                        } while (FlowGuard.flag == 0);
                        scanCursor.moveNext();
                        upper++;
                        if (FlowGuard.flag != 0) {
                            break;
                        }
                    } while (FlowGuard.flag == 0);
                    // The next stretch of nodes is checked against this segment's upper position.
                    k0 = k1;
                }
                lower++;
                layerCursor.moveNext();
                if (FlowGuard.flag != 0) {
                    return;
                }
            } while (FlowGuard.flag == 0);
            layerIndex = layerIndex + 1;
            if (FlowGuard.flag != 0) {
                break;
            }
        }
    }

    /**
     * Turns the layering upside down: every arc is reversed with its port points swapped, so each
     * point stays on the same node, the layer array is reversed, and the arcs are re-sorted by
     * positionInLayer. Applying it twice brings the arcs and the layer order back.
     */
    public void mirrorLayers(Bundle[] layers) {
        ArcIterator edges = this.graph.newArcCursor();
        do {
            if (!edges.hasNext()) {
                break;
            }
            Arc edge = edges.current();
            graph.reverseArc(edge);
            Distance i = graph.getEdgeSourcePoint(edge);
            Distance j = graph.getEdgeTargetPoint(edge);
            graph.setEdgeSourcePoint(edge, j);
            graph.setEdgeTargetPoint(edge, i);
            edges.moveNext();
            if (FlowGuard.flag != 0) {
                break;
            }
        } while (FlowGuard.flag == 0);
        EdgeList reversedLayers = new EdgeList(layers);
        int i = 0;
        while (i < layers.length) {
            // pollLast takes layers from the end of the copy, so layers[0] receives the former
            // last layer.
            layers[i] = (Bundle) reversedLayers.pollLast();
            i = i + 1;
            if (FlowGuard.flag != 0) {
                break;
            }
        }
        ModeComparator left = new ModeComparator(positionInLayer, ModeComparator.MODE_SEPTENARY);
        ModeComparator right = new ModeComparator(positionInLayer, ModeComparator.MODE_SENARY);
        graph.sortEdges(left, right);
    }

    /**
     * First places every unplaced root, taking layers from last to first. Then it computes class
     * shifts starting from each layer's first node that is its class's sink, and finally adds each
     * node's class shift where that shift is finite.
     */
    protected void horizontalCompaction(LayoutGraph lg, double[] coordinate, Bundle[] layers) {
        Bundle currentLayer = null;
        int i = layers.length - 1;
        while (i >= 0) {
            currentLayer = layers[i];
            if (FlowGuard.flag != 0) {
                break;
            }
            Slot current = currentLayer.getFirstSlot();
            do {
                if (current == null) {
                    break;
                }
                final int v = ((Node) current.getElement()).getIndex();
                // Only roots are placed directly, since placeBlock sets every member from its
                // root; a root that is already placed was reached earlier through a neighbour's
                // placement.
                if (blockRoot[v] == v && coordinate[v] == Double.MAX_VALUE) {
                    placeBlock(v, coordinate);
                }
                current = current.succ();
                if (FlowGuard.flag != 0) {
                    break;
                }
            } while (FlowGuard.flag == 0);
            i = i - 1;
            if (FlowGuard.flag != 0) {
                break;
            }
        }
        i = 0;
        do {
            if (i >= layers.length) {
                break;
            }
            currentLayer = layers[i];
            NodeIterator nlayCursor = currentLayer.newCursor();
            if (nlayCursor.hasNext()) {
                final int w = layers[i].newCursor().node().getIndex();
                // Only the first node of a layer can start a class-shift walk, and only if it is
                // the sink of its own block's class and not yet visited.
                if (sink[blockRoot[w]] == w && visited[w] != true) {
                    visited[w] = true;
                    computeClassShifts(w, coordinate);
                }
            }
            i = i + 1;
            if (FlowGuard.flag != 0) {
                break;
            }
        } while (FlowGuard.flag == 0);
        NodeIterator v = lg.newNodeCursor();
        do {
            if (!v.hasNext()) {
                break;
            }
            i = v.node().getIndex();
            final int x = sink[blockRoot[i]];
            final double shift = classShift[x];
            // A class whose shift stayed Double.MAX_VALUE keeps its coordinates, so only classes
            // that met a right neighbour from another class move.
            if (shift < Double.MAX_VALUE) {
                coordinate[i] = coordinate[i] + shift;
            }
            v.moveNext();
            if (FlowGuard.flag != 0) {
                break;
            }
        } while (FlowGuard.flag == 0);
    }

    // Iterative block placement; every Visit on the stack resumes at its own state.
    private void placeBlock(int root, double[] coordinate) {
        // An explicit stack replaces recursion, so long chains of left neighbours do not deepen
        // the call stack; 50 is only the starting capacity.
        List<Visit> stack = new ArrayList<Visit>(50);
        stack.add(new Visit(root));
        while (!stack.isEmpty()) {
            final int size = stack.size() - 1;
            Visit visit = stack.get(size);
            switch (visit.state) {
                case 0:
                    // Writing 0 moves the root off Double.MAX_VALUE, so a block reached again
                    // while its placement is in progress is not pushed a second time.
                    coordinate[visit.root] = 0;
                    visit.offset = 0;
                    visit.first = true;
                    visit.current = visit.root;
                    visit.state = 1;
                    // fall through
                case 1:
                    // offset is the current member's x relative to the root: each step down adds
                    // the upper node's source port x in state 4 and subtracts the lower node's
                    // target port x here.
                    if (visit.current != visit.root) {
                        visit.offset -= gapValues[visit.current];
                    }
                    // A member that is first in its layer has no left neighbour and adds no
                    // constraint.
                    if (positionInLayer[visit.current] <= 0) {
                        visit.state = 4;
                        continue;
                    }
                    visit.state = 2;
                    // fall through
                case 2:
                    visit.parent = predecessor[visit.current];
                    visit.parentBlock = blockRoot[visit.parent];
                    // The parent block must be placed first; this visit waits in state 3 and
                    // resumes with its parent fields intact.
                    if (coordinate[visit.parentBlock] == Double.MAX_VALUE) {
                        // the neighbouring block is placed first
                        stack.add(new Visit(visit.parentBlock));
                        visit.state = 3;
                        continue;
                    }
                    visit.state = 3;
                    // fall through
                case 3:
                    final int pred = visit.parentBlock;
                    final int r = visit.root;
                    final int prevNode = visit.parent;
                    // A root that is still its own sink adopts the left block's sink and so joins
                    // its class; if the sinks then differ, the left block belongs to another class
                    // and gives no constraint here.
                    if (sink[r] == r) {
                        sink[r] = sink[pred];
                    }
                    if (sink[r] == sink[pred]) {
                        // shift puts the root where this member sits exactly one separation right
                        // of its left neighbour: with the neighbour at 10, widths 4 and 6,
                        // nodeOffset 2 and offset 3, the root gets 10 + 5 + 2 - 3 = 14 and the
                        // member 17.
                        final double shift = coordinate[prevNode] + 0.5 * (nodeWidth[prevNode] + nodeWidth[visit.current])
                                + nodeOffset[prevNode] - visit.offset;
                        // The first constraint replaces the placeholder 0 even when it is
                        // negative; later constraints can only push the root further right through
                        // max.
                        if (visit.first) {
                            coordinate[r] = shift;
                            visit.first = false;
                            if (FlowGuard.flag != 0) {
                                coordinate[r] = Math.max(coordinate[r], shift);
                            }
                        } else {
                            coordinate[r] = Math.max(coordinate[r], shift);
                        }
                    }
                    visit.state = 4;
                    // fall through
                case 4:
                    // Moves down the ring through blockAlign; returning to the root ends the walk.
                    visit.offset += spacingValues[visit.current];
                    visit.current = blockAlign[visit.current];
                    if (visit.current != visit.root) {
                        visit.state = 1;
                        continue;
                    }
                    visit.state = 5;
                    // fall through
                case 5:
                    // Sets every member's coordinate from the final root coordinate with the same
                    // offsets, so a constraint found at a lower member also moves the upper ones.
                    int t = visit.root;
                    double offset = 0;
                    while (true) {
                        if (t != visit.root) {
                            offset = offset - gapValues[t];
                        }
                        coordinate[t] = coordinate[visit.root] + offset;
                        offset = offset + spacingValues[t];
                        t = blockAlign[t];
                        if (t == visit.root) {
                            break;
                        }
                    }
                    visit.state = -1;
                    stack.remove(stack.size() - 1);
                    if (FlowGuard.flag != 0) {
                        return;
                    }
                    break;
                default:
                    stack.remove(stack.size() - 1);
            }
        }
    }

    /**
     * Walks every block of one class, starting at root, and looks at each member's right
     * neighbour. A neighbour in another class bounds the class shift, and the smallest bound wins.
     * For example, u at 20, v at 10, nodeOffset 2 and widths 4 and 6 give 20 - 10 - 2 - 5 = 3, or
     * 4 if u's class already has shift 1. A neighbour in the same class has its block queued
     * instead.
     */
    private void computeClassShifts(int root, double[] coordinate) {
        ArrayList stack = new ArrayList();
        stack.add(new Step(root));
        while (stack.size() > 0) {
            final Step step = (Step) stack.get(stack.size() - 1);
            int v = step.node;
            final int r = step.root;
            // step.node is advanced before v is handled, and the step is popped when the ring is
            // about to return to the root; v itself is still handled in this iteration.
            step.node = blockAlign[v];
            if (step.node == r) {
                stack.remove(stack.size() - 1);
            }
            int u = successor[v];
            if (u < 0) {
                continue;
            }
            final int uSink = sink[blockRoot[u]];
            if (uSink != sink[r]) {
                final double shift = coordinate[u] - coordinate[v] - nodeOffset[v] - 0.5 * (nodeWidth[v] + nodeWidth[u]);
                classShift[sink[r]] = Math.min(classShift[sink[r]],
                        classShift[uSink] == Double.MAX_VALUE ? shift : shift + classShift[uSink]);
                if (FlowGuard.flag == 0) {
                    continue;
                }
            }
            // Only neighbours in the same class get here; visited keeps each block from being
            // walked twice.
            final int w = blockRoot[u];
            if (visited[w]) {
                continue;
            }
            visited[w] = true;
            stack.add(new Step(w));
            if (FlowGuard.flag != 0) {
                break;
            }
        }
    }

    // Centers every node on the mean of the two median values of the four aligned layouts.
    protected void balanceCoordinates(LayoutGraph lg) {
        // wmed first holds the sum of each layout's coordinates and then, for each node, the four
        // centred values sorted in place; wmed_ keeps the four means.
        double[] wmed = new double[4];
        double[] wmed_ = new double[4];
        NodeIterator all = lg.newNodeCursor();
        do {
            if (!all.hasNext()) {
                break;
            }
            int v = all.node().getIndex();
            wmed[0] += coordinates[0][v];
            wmed[1] += coordinates[1][v];
            wmed[2] += coordinates[2][v];
            wmed[3] += coordinates[3][v];
            all.moveNext();
            if (FlowGuard.flag != 0) {
                break;
            }
        } while (FlowGuard.flag == 0);
        // Subtracting each layout's mean lines the four layouts up before the medians are taken.
        wmed_[0] = wmed[0] / lg.nodeCount();
        wmed_[1] = wmed[1] / lg.nodeCount();
        wmed_[2] = wmed[2] / lg.nodeCount();
        wmed_[3] = wmed[3] / lg.nodeCount();
        NodeIterator nCursor = lg.newNodeCursor();
        do {
            if (!nCursor.hasNext()) {
                break;
            }
            Node v = nCursor.node();
            final int vi = v.getIndex();
            final Distance dist = lg.getCenter(v);
            double x = 0;
            wmed[0] = coordinates[0][vi] - wmed_[0];
            wmed[1] = coordinates[1][vi] - wmed_[1];
            wmed[2] = coordinates[2][vi] - wmed_[2];
            wmed[3] = coordinates[3][vi] - wmed_[3];
            // Sorting loses which layout each value came from, so all four slots are refilled for
            // every node. For example, centred values 7, -1, 5 and 3 sort to -1, 3, 5, 7 and give
            // x = 4.
            Arrays.sort(wmed);
            x = (wmed[1] + wmed[2]) / 2.0;
            // Only x changes; y comes from the node's current center.
            lg.setNodeCenter(v, new Distance(x, dist.getY()));
            nCursor.moveNext();
            if (FlowGuard.flag != 0) {
                break;
            }
        } while (FlowGuard.flag == 0);
    }

    /**
     * Drops every per-layout array after the superclass cleanup; initialize must run again before
     * any other method uses them.
     */
    protected void clearOffsets() {
        super.clearOffsets();
        this.positionInLayer = null;
        this.predecessor = null;
        this.nodeWidth = null;
        this.nodeOffset = null;
        this.successor = null;
        this.markedEdges = null;
        this.blockRoot = null;
        this.blockAlign = null;
        this.coordinates = null;
        this.classShift = null;
        this.sink = null;
        this.visited = null;
        this.spacingValues = null;
        this.gapValues = null;
    }

    /**
     * A block placed by placeBlock: where its walk over the block's nodes stands (state 0 to 5),
     * the node it is at, that node's offset in the block and its left neighbour with the neighbour's
     * block.
     */
    private static final class Visit {
        final int root;
        int state, current, parent, parentBlock;
        double offset;
        /**
         * Stays true until the root gets its first constraint, so that constraint overwrites the 0
         * written in state 0.
         */
        boolean first;

        Visit(int root) {
            this.root = root;
        }
    }

    /**
     * A block walked by computeClassShifts: its root and the member to look at next.
     */
    private static final class Step {
        final int root;
        int node;

        Step(int root) {
            this.root = this.node = root;
        }
    }
}
