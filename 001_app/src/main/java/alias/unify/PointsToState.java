/*
 * Keeps a record for each arc (NodeInfo, in infoMap) and for each node (DfsState, in nodeMap),
 * making each on first access, and wraps an OrthogonalEmbedding solver that supplies mirrors,
 * dummy arcs and faces. The points-to, reverse, parent, predecessor and successor getters redirect
 * a dummy arc to its mirror, so such a pair shares one record. processNode sorts each node's arcs
 * into outgoing and incoming lists by partition, attachSummary joins them, and splitEdgeAt and
 * getNextAtTarget read those lists as rings. solver stays null until setSolver is called, and
 * release disposes both maps.
 */
package alias.unify;

import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Slot;
import app.graph.NodeList;
import app.graph.NodeIterator;
import app.graph.Arc;
import app.graph.Node;
import app.graph.model.BaseNode;
import app.graph.model.TreeBuilder;
import app.graph.model.KeyedNode;
import app.layout3.EdgeMirror;
import app.layout3.EdgeSegment;
import app.layout3.FaceCursor;
import app.layout3.OrthogonalEmbedding;
import app.layout2.LayoutGraph;

public class PointsToState {

    Graph graph;
    OrthogonalEmbedding solver;
    private TreeBuilder partition;
    /**
     * Per-node DfsState records, filled lazily by nodeState.
     */
    private IntMap nodeMap;
    /**
     * Per-arc NodeInfo records, filled lazily by arcInfo.
     */
    private CapacityMap infoMap;
    /**
     * Passed to every face trace, in splitEdge and registerListener.
     */
    private final EdgeMirror listener;

    /**
     * Both maps are created on the graph here and live until release; any method that reaches
     * solver needs setSolver first.
     */
    public PointsToState(LayoutGraph g, TreeBuilder tree) {
        listener = new GraphAdapter(this);
        graph = g;
        partition = tree;
        nodeMap = g.newIntMap();
        infoMap = g.newCapacityMap();
    }

    public void setSolver(OrthogonalEmbedding solver) {
        this.solver = solver;
    }

    /**
     * Afterwards both maps are gone, along with every stored record.
     */
    public void release() {
        graph.disposeIntMap(nodeMap);
        graph.disposeCapacityMap(infoMap);
    }

    public TreeBuilder getPartition() {
        return partition;
    }

    public OrthogonalEmbedding getSolver() {
        return solver;
    }

    public Graph getGraph() {
        return graph;
    }

    /**
     * Asks the solver whether arc is a dummy arc; for such an arc getPointsTo reads its mirror's
     * record instead.
     */
    public boolean isCollapsed(Arc arc) {
        return solver.isDummyArc(arc);
    }

    public void setCollapsed(Arc arc, boolean flag) {
        if (flag) solver.mark(arc); else solver.unmark(arc);
    }

    public EdgeSegment findEdge(Arc arc) {
        return solver.segmentOf(arc);
    }

    public Arc getRepresentative(Arc arc) {
        return solver.mirrorOf(arc);
    }

    /**
     * Records the pair in the solver, not in the reverse field that setReverse and getReverse use.
     */
    public void unify(Arc arc, Arc arc1) {
        solver.setReverse(arc, arc1);
    }

    public boolean hasValue(Arc arc) {
        return arcInfo(arc).hasValue;
    }

    public void setHasValue(Arc arc, boolean flag) {
        arcInfo(arc).hasValue = flag;
    }

    /**
     * A null list clears hasValue while toggle is false, so getPointsTo then answers null. data is
     * written in every case, and setDefinedPointee and setDirtyPointsTo write the same slot, so
     * each call replaces what the others stored.
     */
    public void setPointsTo(Arc arc, NodeList nodelist) {
        if (nodelist == null) {
            setHasValue(arc, false);
            if (toggle) {
                setHasValue(arc, true);
            }
        } else {
            setHasValue(arc, true);
        }
        arcInfo(arc).data = nodelist;
    }

    /**
     * A dummy arc is read through its mirror's record, so both arcs of a pair share one list. The
     * stored list object itself is returned, and an arc without a value gives null.
     */
    public NodeList getPointsTo(Arc arc) {
        if (isCollapsed(arc)) {
            arc = solver.mirrorOf(arc);
        }
        if (!hasValue(arc)) {
            return null;
        }
        return (NodeList) arcInfo(arc).data;
    }

    /**
     * The segments an edge is drawn with now, from its source to its target: the chain an edge
     * between groups was split into and the parts it was split into at crossings; null for an
     * edge that stands for itself.
     */
    public NodeList getFigure(Arc arc) {
        return getPointsTo(arc);
    }

    public void setReverse(Arc arc, Arc arc1) {
        arcInfo(arc).reverse = arc1;
    }

    /**
     * As in getParent and getPredecessor, a dummy arc is redirected to its mirror first, so the
     * value comes from the mirror's record.
     */
    public Arc getReverse(Arc arc) {
        if (solver.isDummyArc(arc)) {
            arc = solver.mirrorOf(arc);
        }
        return arcInfo(arc).reverse;
    }

    public void setParent(Arc arc, Arc arc1) {
        arcInfo(arc).parent = arc1;
    }

    public Arc getParent(Arc arc) {
        if (solver.isDummyArc(arc)) {
            arc = solver.mirrorOf(arc);
        }
        return arcInfo(arc).parent;
    }

    /**
     * The figure of the edge the segment belongs to (its parent); null when it has none.
     */
    public NodeList getParentPointsTo(Arc arc) {
        if (solver.isDummyArc(arc)) {
            arc = solver.mirrorOf(arc);
        }
        Arc arc1 = getParent(arc);
        if (arc1 != null) {
            return getPointsTo(arc1);
        } else {
            return null;
        }
    }

    /**
     * edges is the slot stored by setEdges; null if none was stored or arc is first in that list.
     * The list links its slots forward through succ and back through pred.
     */
    public Arc getPredecessor(Arc arc) {
        if (solver.isDummyArc(arc)) {
            arc = solver.mirrorOf(arc);
        }
        Slot slot = arcInfo(arc).edges;
        if (slot == null) {
            return null;
        }
        slot = slot.pred();
        if (slot == null) {
            return null;
        } else {
            return (Arc) slot.getValue();
        }
    }

    /**
     * Counterpart of getPredecessor: the arc in the slot after the stored one, or null when no
     * slot was stored or arc is last.
     */
    public Arc getSuccessor(Arc arc) {
        if (solver.isDummyArc(arc)) {
            arc = solver.mirrorOf(arc);
        }
        Slot slot = arcInfo(arc).edges;
        if (slot == null) {
            return null;
        }
        slot = slot.succ();
        if (slot == null) {
            return null;
        } else {
            return (Arc) slot.getValue();
        }
    }

    /**
     * As in setPointsTo, null clears defined while toggle is false; the arc goes into the shared
     * data slot either way, replacing any points-to or dirty list.
     */
    public void setDefinedPointee(Arc arc, Arc arc1) {
        if (arc1 == null) {
            arcInfo(arc).defined = false;
            if (toggle) {
                arcInfo(arc).defined = true;
            }
        } else {
            arcInfo(arc).defined = true;
        }
        arcInfo(arc).data = arc1;
    }

    public void setDirty(Arc arc, boolean flag) {
        arcInfo(arc).dirty = flag;
    }

    public boolean isDirty(Arc arc) {
        return arcInfo(arc).dirty;
    }

    /**
     * Same scheme as setPointsTo but with the dirty flag; setDirty changes only the flag and
     * leaves data alone.
     */
    public void setDirtyPointsTo(Arc arc, NodeList nodelist) {
        if (nodelist == null) {
            arcInfo(arc).dirty = false;
            if (toggle) {
                arcInfo(arc).dirty = true;
            }
        } else {
            arcInfo(arc).dirty = true;
        }
        arcInfo(arc).data = nodelist;
    }

    /**
     * Returns whatever data holds while dirty is set; that is the list from setDirtyPointsTo only
     * if no other setter wrote data since.
     */
    public NodeList getDirtyPointsTo(Arc arc) {
        if (arcInfo(arc).dirty) {
            return (NodeList) arcInfo(arc).data;
        } else {
            return null;
        }
    }

    /**
     * A fresh record starts at weight 0 and nothing bounds it here, so decrementWeight can take it
     * below 0; OrderComparator sorts arcs by these weights.
     */
    public void incrementWeight(Arc arc) {
        ++arcInfo(arc).weight;
    }

    public void decrementWeight(Arc arc) {
        --arcInfo(arc).weight;
    }

    public void setWeight(Arc arc, int i) {
        arcInfo(arc).weight = i;
    }

    public int getWeight(Arc arc) {
        return arcInfo(arc).weight;
    }

    /**
     * Every arc accessor goes through here, so even reading a flag of an unseen arc stores a fresh
     * record in infoMap, with false flags, null references and weight 0.
     */
    private NodeInfo arcInfo(Arc arc) {
        NodeInfo nodeinfo = (NodeInfo) infoMap.get(arc);
        if (nodeinfo == null) {
            nodeinfo = createInfo();
            infoMap.set(arc, nodeinfo);
        }
        return nodeinfo;
    }

    private NodeInfo createInfo() {
        // The NodeInfo constructor ignores its adapter argument.
        return new NodeInfo(null);
    }

    /**
     * These are the lists processNode fills; until then they are the empty lists nodeState makes.
     */
    public NodeList getOutgoing(Node node) {
        return nodeState(node).defined_list;
    }

    public void setOutgoing(Node node, NodeList nodelist) {
        nodeState(node).defined_list = nodelist;
    }

    public void removeOutgoing(Node node, Arc arc) {
        NodeList nodelist = getOutgoing(node);
        nodelist.remove(arc);
    }

    /**
     * Inserts arc1 in front of arc and keeps arc, so the list grows by one; replaceIncoming does
     * the same on the incoming list.
     */
    public void replaceOutgoing(Node node, Arc arc, Arc arc1) {
        NodeList nodelist = getOutgoing(node);
        Slot slot = nodelist.slotOf(arc);
        nodelist.insertBefore(arc1, slot);
    }

    /**
     * Writes arc1 into arc's own slot, so the position and the slot object stay while arc leaves
     * the list; transferIncoming does the same on the incoming list.
     */
    public void transferOutgoing(Node node, Arc arc, Arc arc1) {
        NodeList nodelist = getOutgoing(node);
        Slot slot = nodelist.slotOf(arc);
        slot.setValue(arc1);
    }

    /**
     * Puts arc1 just in front of arc, then drops arc: the order matches transferOutgoing, but arc1
     * sits in the slot insertBefore made, not in arc's old one.
     */
    public void transferAndRemoveOutgoing(Node node, Arc arc, Arc arc1) {
        NodeList nodelist = getOutgoing(node);
        Slot slot = nodelist.slotOf(arc);
        nodelist.insertBefore(arc1, slot);
        nodelist.remove(arc);
    }

    public NodeList getIncoming(Node node) {
        return nodeState(node).incoming;
    }

    public void setIncoming(Node node, NodeList nodelist) {
        nodeState(node).incoming = nodelist;
    }

    public void removeIncoming(Node node, Arc arc) {
        NodeList nodelist = getIncoming(node);
        nodelist.remove(arc);
    }

    public void replaceIncoming(Node node, Arc arc, Arc arc1) {
        NodeList nodelist = getIncoming(node);
        Slot slot = nodelist.slotOf(arc);
        nodelist.insertBefore(arc1, slot);
    }

    public void transferIncoming(Node node, Arc arc, Arc arc1) {
        NodeList nodelist = getIncoming(node);
        Slot slot = nodelist.slotOf(arc);
        slot.setValue(arc1);
    }

    public void transferAndRemoveIncoming(Node node, Arc arc, Arc arc1) {
        NodeList nodelist = getIncoming(node);
        Slot slot = nodelist.slotOf(arc);
        nodelist.insertBefore(arc1, slot);
        nodelist.remove(arc);
    }

    /**
     * Node states: 0 inactive (the value nodeState starts with), 1 active, 2 done; no method here
     * sets a node back to 0.
     */
    public void setActive(Node node) {
        nodeState(node).state = 1;
    }

    public boolean isActive(Node node) {
        return nodeState(node).state == 1;
    }

    public boolean isInactive(Node node) {
        return nodeState(node).state == 0;
    }

    public void setDone(Node node) {
        nodeState(node).state = 2;
    }

    public boolean isDone(Node node) {
        return nodeState(node).state == 2;
    }

    public int getState(Node node) {
        return nodeState(node).state;
    }

    public void setSource(Node node, NodeList nodelist) {
        nodeState(node).source = nodelist;
    }

    public NodeList getSource(Node node) {
        return nodeState(node).source;
    }

    /**
     * On first access, creates the record with empty outgoing and incoming lists, state 0 and no
     * source, and stores it so later calls share it.
     */
    private DfsState nodeState(Node node) {
        DfsState dfsstate = (DfsState) nodeMap.get(node);
        if (dfsstate == null) {
            dfsstate = new DfsState(null);
            dfsstate.defined_list = new NodeList();
            dfsstate.incoming = new NodeList();
            dfsstate.state = 0;
            dfsstate.source = null;
            nodeMap.set(node, dfsstate);
        }
        return dfsstate;
    }

    /**
     * Rebuilds the outgoing and incoming lists of each node of the graph by calling processNode on
     * it.
     */
    public void processAll() {
        boolean flag = toggle;
        NodeIterator nodeiterator = graph.newNodeCursor();
        while (nodeiterator.hasCurrent()) {
            processNode(nodeiterator.getFirst());
            nodeiterator.next();
            if (flag) {
                break;
            }
        }
    }

    /**
     * Take node n with tree node T and an arc to m. If m's tree node has T as parent, so m lies
     * inside n's group, the arc goes to incoming, otherwise to outgoing. Both lists are cleared
     * first, so a second call replaces them rather than adding, and the order follows the cursor.
     */
    public void processNode(Node node) {
        boolean flag = toggle;
        NodeList nodelist = getOutgoing(node);
        nodelist.clear();
        NodeList nodelist1 = getIncoming(node);
        nodelist1.clear();
        ArcIterator arciterator = node.newReverseCursor();
        do {
            if (!arciterator.hasCurrent()) {
                break;
            }
            Node node1 = arciterator.getNode().getTarget();
            KeyedNode basenode = partition.findNode(node1);
            if (partition.findNode(node) != basenode.getParent()) {
                nodelist.append(arciterator.getNode());
                if (flag) {
                    nodelist1.append(arciterator.getNode());
                }
            } else {
                nodelist1.append(arciterator.getNode());
            }
            arciterator.next();
        } while (!flag);
    }

    public void attachAllSummaries() {
        boolean flag = toggle;
        NodeIterator nodeiterator = graph.newNodeCursor();
        while (nodeiterator.hasCurrent()) {
            attachSummary(nodeiterator.getFirst());
            nodeiterator.next();
            if (flag) {
                break;
            }
        }
    }

    /**
     * Incoming arcs come first, then outgoing; run processNode before this so both lists are
     * current. Replaces any summary already on node.
     */
    public void attachSummary(Node node) {
        NodeList nodelist = new NodeList();
        nodelist.addAll(getIncoming(node));
        nodelist.addAll(getOutgoing(node));
        nodeState(node).summary = new NodeSet(nodelist);
    }

    /**
     * The segment leaves solver.faces before the split; both traceFace calls share one flag
     * array sized to the node count.
     */
    public EdgeSegment[] splitEdge(EdgeSegment edgesegment, Arc arc) {
        solver.faces.remove(edgesegment);
        EdgeSegment aedgesegment[] = new EdgeSegment[2];
        boolean aflag[] = new boolean[graph.nodeCount()];
        // Index 0 is the face traced from arc, index 1 the one traced from arc's mirror.
        aedgesegment[0] = solver.traceFace(arc, listener, aflag);
        aedgesegment[1] = solver.
                          traceFace(getRepresentative(arc),
                                   listener,
                                   aflag);
        return aedgesegment;
    }

    /**
     * Precondition: node's outgoing list contains the arc leaving node; the list is read as a
     * ring, so the steps below wrap from its last arc to its first.
     */
    public EdgeSegment[] splitEdgeAt(EdgeSegment edgesegment,
                                     Arc arc,
                                     Node node) {
        boolean flag = toggle;
        // The arc used below is the one leaving node: when arc ends at node, its mirror is taken
        // instead.
        Arc arc2 = arc;
        if (arc.getTarget() == node) {
            arc2 = getRepresentative(arc);
        }
        NodeList nodelist = getOutgoing(node);
        // Ring steps, e.g. outgoing [a, b, c, d, e] with arc2 = a: the next slot holds b, so arc4
        // is b's mirror, and two more steps land on d, so arc5 = d. With only [a, b, c] the steps
        // wrap and arc5 is a itself.
        Slot slot = nodelist.slotAfter(nodelist.slotOf(arc2));
        Arc arc4 = getRepresentative((Arc) slot.getValue());
        slot = nodelist.slotAfter(nodelist.slotAfter(slot));
        Arc arc5 = (Arc) slot.getValue();
        Arc arc6 = null;
        Arc arc7;
        ArcIterator arciterator = edgesegment.edgeIterator();
        // Look for the arc running from arc5's target to arc4's source.
        while (true) {
            if (arciterator.hasCurrent()) {
                arc6 = arciterator.getNode();
                arc7 = arc6;
                if (flag) {
                    break;
                }
                if (arc7.getSource() != arc5.getTarget() || arc6.getTarget() != arc4.getSource()) {
                    arciterator.next();
                    continue;
                }
            }
            arc7 = getRepresentative(arc6);
            break;
        }
        // The segment holding the found arc's mirror gets arc4 and arc5 spliced in at that arc and
        // becomes their face in the solver; only then is the original segment split.
        Arc arc8 = arc7;
        EdgeSegment edgesegment1 = findEdge(arc8);
        edgesegment1.spliceEdge(arc8, arc4, arc5);
        solver.setFaceOf(arc4, edgesegment1);
        solver.setFaceOf(arc5, edgesegment1);
        EdgeSegment aedgesegment[] = splitEdge(edgesegment, arc);
        // With Graph.debugFlag on, toggle ends as the opposite of its value on entry.
        if (Graph.debugFlag) {
            toggle = !flag;
        }
        return aedgesegment;
    }

    /**
     * Before the graph changes (the edge insertion, or the rebuild of the kept arcs): the faces
     * traced so far go; {@link #registerListener} traces them again.
     */
    public void finish() {
        solver.clearFaces();
    }

    /**
     * Traces all faces again through listener; pairs with finish.
     */
    public void registerListener() {
        solver.traceFaces(listener);
    }

    /**
     * Makes a fresh cursor over the solver's faces on each call.
     */
    public FaceCursor getWorklist() {
        return solver.newFaceCursor();
    }

    /**
     * getPredecessor and getSuccessor step from this slot through pred and succ.
     */
    public void setEdges(Arc arc, Slot slot) {
        arcInfo(arc).edges = slot;
    }

    public Slot getEdges(Arc arc) {
        return arcInfo(arc).edges;
    }

    /**
     * The five flags queued, visited, marked, removed and escaped are only ever set to true here;
     * no method clears them. Propagator reads marked and queued.
     */
    public void setQueued(Arc arc) {
        arcInfo(arc).queued = true;
    }

    public boolean isQueued(Arc arc) {
        return arcInfo(arc).queued;
    }

    public void setVisited(Arc arc) {
        arcInfo(arc).visited = true;
    }

    public boolean isVisited(Arc arc) {
        return arcInfo(arc).visited;
    }

    public void setMarked(Arc arc) {
        arcInfo(arc).marked2 = true;
    }

    public boolean isMarked(Arc arc) {
        return arcInfo(arc).marked2;
    }

    public void setRemoved(Arc arc) {
        arcInfo(arc).removed = true;
    }

    public boolean isRemoved(Arc arc) {
        return arcInfo(arc).removed;
    }

    public void setEscaped(Arc arc) {
        arcInfo(arc).escaped = true;
    }

    public boolean isEscaped(Arc arc) {
        return arcInfo(arc).escaped;
    }

    /**
     * Changes only the flag; the data slot keeps whatever was last stored.
     */
    public void setDefined(Arc arc, boolean flag) {
        arcInfo(arc).defined = flag;
    }

    public boolean isDefined(Arc arc) {
        return arcInfo(arc).defined;
    }

    /**
     * Returns data as an Arc while defined is set.
     */
    public Arc getDefinedPointee(Arc arc) {
        if (!arcInfo(arc).defined) {
            return null;
        } else {
            return (Arc) arcInfo(arc).data;
        }
    }

    /**
     * Returns the arc that follows the mirror of the given arc in the
     * incoming or outgoing list of the arc's target. The incoming list of a group node (its
     * arcs into the group) is read the other way round: ChainMerger gives it the order of the
     * group node's outgoing list, and seen from inside the group its border runs the other way.
     */
    public Arc getNextAtTarget(Arc arc) {
        KeyedNode treekey = partition.findNode(arc.getTarget());
        KeyedNode basenode = partition.findNode(arc.getSource());
        Arc arc1 = solver.mirrorOf(arc);
        NodeList nodelist;
        // Arcs within one partition group are looked up in incoming, others in outgoing; the
        // mirror must be in that list, which is read as a ring.
        if (treekey == basenode.getParent()) {
            nodelist = getIncoming(arc.getTarget());
            if (toggle) {
                nodelist = getOutgoing(arc.getTarget());
            } else {
                // Backward ring step: previousOf gives null at the first slot, so the last slot is
                // used; e.g. incoming [x, y, z] with the mirror at x returns z.
                Slot slot = nodelist.previousOf(nodelist.slotOf(arc1));
                return (Arc) (slot != null ? slot : nodelist.lastSlot()).getValue();
            }
        } else {
            nodelist = getOutgoing(arc.getTarget());
        }
        // Forward ring step: with outgoing [x, y, z] and the mirror at z, the result is x.
        return (Arc) nodelist.slotAfter(nodelist.slotOf(arc1)).getValue();
    }

    /**
     * Builds the reverse arc from target to source, records the pair in the solver and marks the
     * new arc the way setCollapsed(arc1, true) does.
     */
    public Arc createCopy(Arc arc) {
        solver.mirrorOf(arc);
        Arc arc1 = graph.createEdge(arc.getTarget(), arc.getSource());
        solver.setReverse(arc, arc1);
        solver.mark(arc1);
        return arc1;
    }

    /**
     * Static flag shared across the package: this class, MergeSession, NodeSet and Propagator copy
     * it into a local at the start of their loops, and splitEdgeAt can flip it when
     * Graph.debugFlag is set.
     */
    public static boolean toggle = false;

}
