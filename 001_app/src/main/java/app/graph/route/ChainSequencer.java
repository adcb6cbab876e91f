/*
 * Groups arcs that share a key at a node into chains, reroutes the fixed arcs of each accepted
 * chain through a junction node, and during routing switches off and collects the route properties
 * of chained arcs. The static methods do the graph work: buildChains, or groupByGroup with
 * layoutGroups, find per-node groups whose key occurs on two or more arc ends; layoutChains hands
 * each chain to placeChain, which picks shared bend points and attaches the junction;
 * normalizeChains folds each chain's end node into its start. The instance methods keep per-pass
 * state: collectChains enables the stage and moves slot candidates onto each chain arc,
 * processEdge and initEdges follow the active chain and fill pendingEdges, applyChainConstraints
 * splits matching table entries once per chain, addRetainedEdges hands released properties to the
 * caller, and reset drops the collections. ChainData is the store of keys, slots, node boxes,
 * fixed flags and chain membership that nearly every method reads or writes.
 */
package app.graph.route;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.base.Link;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.geom.Distance;
import app.geom.Margins;
import app.geom.Rect;
import app.layout.Geometry;
import app.layout.LayoutGraph;
import app.layout.LayoutKeys;
import app.layout.Side;
import app.layout.Slot;
import app.layout.routing.InsetKeys;
import app.layout.routing.SlotTable;

/**
 * Bundles edges that share a port key at a node into chains, which are routed
 * through an extra junction node.
 */
class ChainSequencer extends LayoutStage {

    /**
     * Per-coordinate tolerance for isSameDistance: two points match only when both x and y differ
     * by less than 1e-6, so bends that differ by rounding still count toward a shared prefix in
     * collectDistances.
     */
    private static final double EPSILON = 1.0E-6;

    /**
     * Set by collectChains from chainData.hasChains(); while false, processEdge, initEdges,
     * applyChainConstraints and addRetainedEdges return at once, and collectChains returns before
     * allocating pendingEdges and seenProps.
     */
    private boolean enabled;

    /**
     * Chain of the most recent step arc that belongs to a valid chain; processEdge sets it, clears
     * it when a step arc has no valid chain, and reset nulls it. initEdges and addRetainedEdges do
     * nothing while it is null.
     */
    private Chain activeChain;
    /**
     * True when the last step arc that had a valid chain was not virtual; addRetainedEdges
     * releases pending properties only while this holds.
     */
    private boolean reversed;
    /**
     * Props gathered by processEdge and initEdges for later release by addRetainedEdges; released
     * entries stay in the list, which is cleared only when processEdge switches to another chain.
     */
    private List pendingEdges;
    /**
     * Guards pendingEdges: Set.add returns false for a Props equal to one already present, so each
     * Props is queued at most once per active chain.
     */
    private Set seenProps;

    /**
     * After the superclass pass, enables the stage only when chainData reports chains, allocates
     * the pending collections and, for each valid chain, moves its member arcs' slot candidates
     * onto the chain arc through assignChainSides.
     */
    protected void collectChains(LayoutContext context) {
        // aborted copies LayoutStage.flag once on entry; when it is set, the loop below stops
        // after the first valid chain.
        boolean aborted = LayoutStage.flag;
        super.collectChains(context);
        ChainData chainData = context.getChainData();
        this.enabled = chainData.hasChains();
        if (!this.enabled) {
            return;
        }
        // Fresh collections here mean pendingEdges and seenProps exist only after a collectChains
        // call that found chains; reset sets them back to null.
        this.seenProps = new HashSet();
        this.pendingEdges = new ArrayList();
        for (Chain chain : (List<Chain>) chainData.chains()) {
            if (chain.isValid()) {
                assignChainSides(context, chainData, chain);
                if (aborted) {
                    return;
                }
            }
        }
    }

    /**
     * Tracks the chain of the step's arc. A step on the same chain as before only refreshes
     * reversed, so pending properties accumulate across consecutive steps of one chain; a new
     * chain restarts the collection and, unless locked, disables every property of fixed arcs
     * leaving the chain start and queues those whose edge has no route to that arc's target.
     */
    protected void processEdge(EdgeStep step) {
        boolean aborted = LayoutStage.flag;
        if (!this.enabled) {
            return;
        }
        ChainData chainData = context().getChainData();
        Chain chain = chainData.chainOf(step.getArc());
        // An arc outside any valid chain ends the active chain, so later initEdges and
        // addRetainedEdges calls do nothing until a chained arc comes again; reversed keeps its
        // old value in this case.
        if (chain == null || !chain.isValid()) {
            this.activeChain = null;
            return;
        }
        // Set before the same-chain check, so it reflects the newest chained step arc even when
        // the chain does not change.
        this.reversed = !step.getArc().isVirtual();
        if (chain == this.activeChain) {
            return;
        }
        this.activeChain = chain;
        // Switching chains discards properties queued for the previous chain; seenProps is cleared
        // with them so the same Props can be queued again for the new one.
        this.pendingEdges.clear();
        this.seenProps.clear();
        // A locked chain only gets the state switch above; its properties stay enabled and keep
        // their weights.
        if (this.activeChain == null || this.activeChain.isLocked()) {
            return;
        }
        ArcIterator arcs = chain.getArcs().arcs();
        nextArc:
        while (true) {
            boolean more = arcs.hasNext();
            scan:
            while (more) {
                Arc arc = arcs.next();
                // Only fixed arcs that chainData still assigns to this chain contribute; arcs
                // assigned elsewhere are skipped.
                if (chainData.isFixed(arc) && chainData.chainOf(arc) == chain) {
                    PropsList propsList = null;
                    // Properties stored on the chain for the arc take precedence; the step table
                    // entry is the fallback, and an arc with neither contributes nothing.
                    if (chain.getPropsFor(arc) != null) {
                        propsList = chain.getPropsFor(arc);
                    } else {
                        // Fallback lookup in the step's edge table; when it yields no entry,
                        // propsList stays null and the arc is skipped.
                        EdgeEntry entry = step.getTable().lookup(arc);
                        if (entry != null) {
                            propsList = entry.props;
                        }
                    }
                    // Only arcs whose source is the chain start are handled, so properties are
                    // taken from the start-side members alone.
                    if (propsList != null && arc.getSource() == chain.getStart()) {
                        ArrayList list = propsList.asList();
                        int i = 0;
                        do {
                            if (i >= list.size()) {
                                break;
                            }
                            Props props = (Props) list.get(i);
                            EdgeData data = props.getEdge();
                            // Every property of such an arc is switched off and weighted 0,
                            // whether or not it is queued below.
                            props.setEnabled(false);
                            props.setWeight(0.0d);
                            // more is reused as the route flag here; the outer loop re-reads
                            // arcs.hasNext() before the next arc, so this value only feeds the
                            // queue test below.
                            more = hasRouteTo(data, arc.getTarget());
                            if (aborted) {
                                continue scan;
                            }
                            // Queued only when neither the INCOMING nor the OUTGOING list of the
                            // edge contains the arc's target, the Props has both a source and a
                            // target, and seenProps has not seen it.
                            if (!more && props.getSource() != null && props.getTarget() != null && this.seenProps.add(props)) {
                                this.pendingEdges.add(props);
                            }
                            i++;
                        } while (!aborted);
                    }
                }
                // advance() moves the chain-arc iterator; continue nextArc then re-tests hasNext,
                // and the return below is reached once the arcs run out.
                arcs.advance();
                if (aborted) {
                    return;
                }
                continue nextArc;
            }
            return;
        }
    }

    /**
     * Reports whether node appears in the edge's INCOMING list, or failing that in its OUTGOING
     * list; a null list counts as not containing it, so an edge with neither list yields false.
     */
    private boolean hasRouteTo(EdgeData edge, Node node) {
        List in = getIncomingEdges(edge);
        if (in != null && in.contains(node)) {
            return true;
        }
        List out = getOutgoingEdges(edge);
        return out != null && out.contains(node);
    }

    /**
     * Raw property reads used only by hasRouteTo; the value is cast to List without a type check.
     */
    private List getOutgoingEdges(EdgeData edge) {
        return (List) edge.get(PropKeys.OUTGOING);
    }

    private List getIncomingEdges(EdgeData edge) {
        return (List) edge.get(PropKeys.INCOMING);
    }

    /**
     * Resets the chain arc to the single any-side slot, then gathers the slot candidates of every
     * member arc on the end that touches the chain start or end, clears those arcs' own slots and
     * edge slots on that end, and picks one candidate for the chain arc. With no usable candidate
     * the chain arc keeps the any-side slot.
     */
    private static void assignChainSides(LayoutContext context, ChainData chainData, Chain chain) {
        boolean aborted = LayoutStage.flag;
        Arc chainArc = chain.getArc();
        // The any-side list is stored with flag false before the scan; a chosen candidate is later
        // stored with flag true.
        chainData.setSlots(chainArc, defaultSlotPoints(), false);
        ArrayList slots = new ArrayList();
        ArcIterator arcs = chain.getArcs().arcs();
        while (arcs.hasNext()) {
            Arc arc = arcs.next();
            EdgeSlots edgeSlots = context.getEdgeSlots(arc);
            if (aborted) {
                return;
            }
            // startSide is true when the arc leaves the chain's start or end node; that flag
            // selects which end's candidates are read and then cleared.
            boolean startSide = arc.getSource() == chain.getEnd() || arc.getSource() == chain.getStart();
            slots.addAll(edgeSlots.slots(startSide));
            // Both the slots and the edge slots of the member arc are cleared on that end, so only
            // the chain arc keeps a slot choice afterwards.
            chainData.setSlots(arc, null, startSide);
            chainData.setEdgeSlots(arc, null, startSide);
            arcs.advance();
            if (aborted) {
                break;
            }
        }
        // With no candidates at all the chain arc keeps only the any-side slot set above.
        if (slots.isEmpty()) {
            return;
        }
        // a fixed slot with a concrete side wins; otherwise the last concrete slot, then the first any-side slot
        Slot chosenSlot = null;
        Slot preferredSlot = null;
        Iterator it = slots.iterator();
        Slot lastSlot;
        while (true) {
            check: {
                if (it.hasNext()) {
                    Slot slot = (Slot) it.next();
                    lastSlot = slot;
                    if (aborted) {
                        break;
                    }
                    // Same any-side code as defaultSlotPoints; such slots never become chosenSlot
                    // directly.
                    boolean selfSlot = lastSlot.getDirection() == 255;
                    // The first fixed slot with a concrete side ends the scan at once; break check
                    // leads straight to the assignment that follows the loop.
                    if (slot.isFixed() && !selfSlot) {
                        chosenSlot = slot;
                        if (!aborted) {
                            break check;
                        }
                    }
                    // Any-side slots only fill preferredSlot: the first one seen, replaced by any
                    // later fixed one. For candidates [any-side A, fixed any-side C] the scan ends
                    // with chosenSlot null and preferredSlot C, so C is used; a non-fixed concrete
                    // B anywhere in the list makes B win instead.
                    if (selfSlot) {
                        if (!slot.isFixed() && preferredSlot != null) {
                            continue;
                        }
                        preferredSlot = slot;
                        if (!aborted) {
                            continue;
                        }
                    }
                    // A non-fixed concrete slot overwrites chosenSlot, so the last one in list
                    // order is kept unless a fixed concrete slot ends the scan first.
                    chosenSlot = slot;
                    if (!aborted) {
                        continue;
                    }
                }
            }
            // lastSlot now carries the concrete choice; only when it is null does the any-side
            // fallback apply.
            lastSlot = chosenSlot;
            break;
        }
        if (lastSlot == null) {
            chosenSlot = preferredSlot;
        }
        if (chosenSlot != null) {
            // The chain arc gets a one-element list holding just the chosen slot.
            ArrayList chainSlots = new ArrayList(1);
            chainSlots.add(chosenSlot);
            chainData.setSlots(chainArc, chainSlots, true);
        }
    }

    /**
     * Appends to result the pending properties whose edge has neither end on the current step, or
     * under directed settings lacks either end; each appended Props is disabled and weighted 0
     * again. Nothing is released unless the active chain's last step arc was non-virtual, the
     * chain's end is the step segment's layer, and the chain is grouped or the settings are
     * undirected.
     */
    protected void addRetainedEdges(List result) {
        boolean aborted = LayoutStage.flag;
        if (!this.enabled || this.activeChain == null) {
            return;
        }
        if (!this.reversed) {
            return;
        }
        EdgeStep step = getStep();
        // Compared by reference; any other layer leaves the pending list untouched.
        if (this.activeChain.getEnd() != step.getState().getSegment().getLayer()) {
            return;
        }
        // Directed mode comes from the step's settings here, while initEdges reads it from the
        // step's options.
        boolean directed = step.getState().getSettings().isDirected();
        // In a directed layout an ungrouped chain releases nothing.
        if (!this.activeChain.isGrouped() && directed) {
            return;
        }
        // Released entries stay in pendingEdges, so a later call on the same chain can append the
        // same Props to a new result.
        Iterator it = this.pendingEdges.iterator();
        while (it.hasNext()) {
            Props props = (Props) it.next();
            EdgeData edge = props.getEdge();
            boolean fromOk = step.isSourceOn(edge);
            boolean toOk = step.isTargetOn(edge);
            // Example: undirected with fromOk true and toOk false keeps the Props pending;
            // directed with the same values releases it; both false releases it in either mode.
            if (!fromOk && !toOk || directed && (!fromOk || !toOk)) {
                props.setEnabled(false);
                props.setWeight(0.0d);
                result.add(props);
                if (aborted) {
                    return;
                }
            }
        }
    }

    /**
     * Drops per-pass state after the superclass reset; enabled and reversed keep their values, and
     * the two collections stay null until collectChains finds chains again.
     */
    protected void reset() {
        super.reset();
        this.activeChain = null;
        this.pendingEdges = null;
        this.seenProps = null;
    }

    /**
     * Pairs each chain arc with its route properties, then repeatedly takes the first remaining
     * element as a key, gathers every element whose first Props matches it, and, when two or more
     * match, splits their table entries through the routing sequence until no part splits further.
     * Each round consumes at least its key, so the loop ends after at most one round per element.
     */
    private void collectEdgesOfChain(EdgeStep step, Chain chain) {
        boolean aborted = LayoutStage.flag;
        // The routing sequence handed to every Split made in this call.
        ChainSequence sequence = context().getRouting().getSequence();
        ArrayList arcs = new ArrayList();
        ArcIterator it = chain.getArcs().arcs();
        while (it.hasNext()) {
            Arc arc = it.next();
            PropsList routeProps = step.getEntries().propsOf(arc);
            if (aborted) {
                return;
            }
            // The step's entries are tried first and the table's props list is the fallback; arcs
            // with neither are left out of the grouping.
            if (routeProps == null) {
                routeProps = step.getTable().lookupProps(arc);
            }
            if (routeProps != null) {
                arcs.add(new Element(arc, routeProps));
            }
            it.advance();
            if (aborted) {
                break;
            }
        }
        while (!arcs.isEmpty()) {
            Props key = null;
            ArrayList nodes = new ArrayList(arcs.size());
            ArrayList consumed = new ArrayList(arcs.size());
            int i = 0;
            while (true) {
                int cnt;
                split: {
                    scan: {
                        if (i < arcs.size()) {
                            Element element = (Element) arcs.get(i);
                            // Only the first Props of each arc's list takes part in matching.
                            Props props = element.props.get(0);
                            if (aborted) {
                                break scan;
                            }
                            match: {
                                // The first unconsumed element becomes the key and is consumed in
                                // its own round.
                                if (key == null) {
                                    key = props;
                                    consumed.add(element);
                                    // nodes holds the step table's entries for the matched arcs in
                                    // list order; these are what the Split divides.
                                    nodes.add(step.getTable().lookup(element.arc));
                                    if (!aborted) {
                                        break match;
                                    }
                                }
                                // A match is either an equal Props or one for the same edge on the
                                // same side with the same source, where a null side skips the
                                // source test. Example: key (edge e, TOP, source s) matches (e,
                                // TOP, s) but not (e, LEFT, s), nor (e, TOP, t) unless
                                // s.isSameAs(t).
                                if (key.equals(props) || key.getEdge().equals(props.getEdge()) && key.getSide() == props.getSide()
                                        && (key.getSide() == null || key.getSource().isSameAs(props.getSource()))) {
                                    nodes.add(step.getTable().lookup(element.arc));
                                    consumed.add(element);
                                }
                            }
                            i++;
                            if (!aborted) {
                                continue;
                            }
                        }
                        // A single matched element needs no split; two or more start a Split at
                        // index 0 over their table entries.
                        if (nodes.size() > 1) {
                            EdgeList pending = new EdgeList();
                            pending.add(new Split(nodes, 0, sequence));
                            // Work list: each Split taken from the front is replaced by its
                            // non-empty parts via splice, so splitting continues until every Split
                            // taken returns no parts.
                            while (!pending.isEmpty()) {
                                EdgeList parts = ((Split) pending.remove(0)).getParts();
                                cnt = parts.size();
                                if (aborted) {
                                    break split;
                                }
                                if (cnt > 0) {
                                    pending.splice(parts);
                                    if (aborted) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    cnt = arcs.size();
                }
                // If this round consumed every remaining element the list is cleared outright;
                // otherwise only the consumed ones are removed and the next round starts from the
                // first leftover. Example: e1 and e2 match and e3 does not, so round one splits e1
                // and e2 and leaves [e3], which round two consumes alone.
                if (cnt == consumed.size()) {
                    arcs.clear();
                    if (!aborted) {
                        break;
                    }
                }
                arcs.removeAll(consumed);
                if (aborted) {
                    return;
                }
                break;
            }
        }
    }

    /**
     * Runs collectEdgesOfChain once per chain met among the step's arcs; the HashSet skips chains
     * already handled in this call, and invalid or locked chains are ignored.
     */
    protected void applyChainConstraints(EdgeStep step) {
        boolean aborted = LayoutStage.flag;
        if (!this.enabled) {
            return;
        }
        ChainData chainData = context().getChainData();
        HashSet chains = new HashSet();
        ArcIterator arcs = step.getArcs();
        while (arcs.hasNext()) {
            Chain chain = chainData.chainOf(arcs.next());
            if (chain != null && chain.isValid() && !chain.isLocked() && chains.add(chain)) {
                collectEdgesOfChain(step, chain);
            }
            arcs.advance();
            if (aborted) {
                return;
            }
        }
    }

    /**
     * When the step arc is the active chain's own arc, stores three slot points for every member
     * arc in the step's distances and returns. For any other arc with entries, disables and
     * zero-weights each Props and queues those whose edge is not fully on the step, using the same
     * end test as addRetainedEdges plus the endpoint and seenProps checks.
     */
    protected void initEdges(EdgeStep step) {
        boolean aborted = LayoutStage.flag;
        if (!this.enabled || this.activeChain == null) {
            return;
        }
        Arc arc = step.getArc();
        // Only step arcs that have entries in the step are handled.
        PropsList props = step.getEntries().propsOf(arc);
        if (props == null) {
            return;
        }
        if (this.activeChain.getArc() == arc) {
            // The side of the last Props in the list decides the side for every member arc.
            Side defaultSide = props.get(props.size() - 1).getSide();
            ArcIterator arcs = this.activeChain.getArcs().arcs();
            do {
                // This return is the only exit of the chain-arc branch while aborted is false, so
                // the Props handling below never runs for the chain arc itself.
                if (!arcs.hasNext()) {
                    return;
                }
                Arc arcOfChain = arcs.next();
                // Arcs leaving the chain end get the points as left distances; all other members
                // get them as right distances.
                boolean firstSegment = arcOfChain.getSource() == this.activeChain.getEnd();
                List dflts = createSlotPoints(arcOfChain, defaultSide);
                Distances distances = step.getDistances(arcOfChain);
                if (firstSegment) {
                    distances.setLeft(dflts);
                    if (aborted) {
                        distances.setRight(dflts);
                    }
                } else {
                    distances.setRight(dflts);
                }
                arcs.advance();
            } while (!aborted);
        }
        boolean directed = step.getOptions().isDirected();
        // Every Props on the arc is disabled and weighted 0, queued or not.
        for (Props targetProps : (ArrayList<Props>) props.asList()) {
            EdgeData edge = targetProps.getEdge();
            targetProps.setEnabled(false);
            targetProps.setWeight(0.0d);
            boolean fromOk = step.isSourceOn(edge);
            boolean toOk = step.isTargetOn(edge);
            // Queued when the edge has neither end on the step, or under directed options lacks
            // either end, and only if the Props has both endpoints and seenProps has not seen it.
            if ((!fromOk && !toOk || directed && (!fromOk || !toOk)) && targetProps.getSource() != null
                    && targetProps.getTarget() != null && this.seenProps.add(targetProps)) {
                this.pendingEdges.add(targetProps);
                if (aborted) {
                    break;
                }
            }
        }
    }

    /**
     * Builds three slots for the given side: the side's own direction code with last argument 0,
     * then the two codes of the other axis with the node box width as last argument. TOP and
     * BOTTOM use codes 1 and 2 and add 4 and 8; LEFT and RIGHT use 4 and 8 and add 1 and 2. Any
     * other side, including null, yields an empty list.
     */
    private List createSlotPoints(Arc arc, Side side) {
        boolean aborted = LayoutStage.flag;
        List slots = new ArrayList();
        NodeBox box = context().getChainData().nodeBox(arc);
        // The box width is read before the side is checked, so the arc needs a node box even when
        // the result is empty.
        double min = box.getSize().getWidth();
        if (side == Side.TOP) {
            slots.add(Slot.create(0.0d, 0.0d, 1, 0.0d));
            slots.add(Slot.create(0.0d, 0.0d, 4, min));
            slots.add(Slot.create(0.0d, 0.0d, 8, min));
            if (!aborted) {
                return slots;
            }
        }
        if (side == Side.LEFT) {
            slots.add(Slot.create(0.0d, 0.0d, 4, 0.0d));
            slots.add(Slot.create(0.0d, 0.0d, 1, min));
            slots.add(Slot.create(0.0d, 0.0d, 2, min));
            if (!aborted) {
                return slots;
            }
        }
        if (side == Side.BOTTOM) {
            slots.add(Slot.create(0.0d, 0.0d, 2, 0.0d));
            slots.add(Slot.create(0.0d, 0.0d, 4, min));
            slots.add(Slot.create(0.0d, 0.0d, 8, min));
            if (!aborted) {
                return slots;
            }
        }
        if (side == Side.RIGHT) {
            slots.add(Slot.create(0.0d, 0.0d, 8, 0.0d));
            slots.add(Slot.create(0.0d, 0.0d, 1, min));
            slots.add(Slot.create(0.0d, 0.0d, 2, min));
        }
        return slots;
    }

    // 255 stands for any side
    private static List defaultSlotPoints() {
        // A new list on every call, so no two callers storing the result in chainData hold the
        // same list object.
        ArrayList result = new ArrayList();
        result.add(Slot.create(0.0d, 0.0d, 255, 0.0d));
        return result;
    }

    /**
     * For each node, groups the arcs on it by slot key, outgoing arcs by their source-end key and
     * incoming arcs by their target-end key, and considers only keys seen on two or more arc ends.
     * Each such group is split by capacity marker: marked arcs give a chain with st true, free
     * arcs one with st false unless all are short enough to keep the key directly, and createChain
     * needs a fixed arc in either. The created chains are then filtered through canPlaceChain, and
     * only accepted ones are returned.
     */
    static ArrayList buildChains(LayoutGraph graph, ChainData chainData, CapacityMap capacityMap) {
        boolean aborted = LayoutStage.flag;
        ArrayList chains = new ArrayList();
        Node[] nodes = graph.getNodes();
        int i = 0;
        nextNode:
        while (true) {
            int index = i;
            ArrayList groupKeys;
            perNode:
            while (true) {
                done: {
                    if (index < nodes.length) {
                        // index equals i at this point; it is reused below as the mixed-key flag
                        // and set from i again for each node.
                        Node node = nodes[i];
                        groupKeys = new ArrayList();
                        if (!aborted) {
                            ArrayList keys = groupKeys;
                            HashMap groups = new HashMap();
                            Set mixedGroups = new HashSet();
                            ArcIterator arcs = node.getOutgoingArcs();
                            collect:
                            while (true) {
                                Arc arc = null;
                                Object group = null;
                                Object slotKey = null;
                                int phase;
                                if (arcs.hasNext()) {
                                    arc = arcs.next();
                                    // Outgoing arcs are keyed by their source-end slot key; arcs
                                    // without a key are skipped.
                                    group = chainData.slotKey(arc, true);
                                    slotKey = group;
                                    if (!aborted) {
                                        phase = 0;
                                    } else {
                                        phase = 2;
                                    }
                                } else {
                                    phase = 1;
                                }
                                // phase 0: outgoing arcs, 1: switch to incoming arcs, otherwise: incoming arcs
                                step:
                                while (true) {
                                    switch (phase) {
                                        case 0:
                                            if (slotKey != null) {
                                                // A key seen a second time is marked mixed; only
                                                // mixed keys later become chains.
                                                if (!groups.containsKey(group)) {
                                                    groups.put(group, new NodeList());
                                                    keys.add(group);
                                                    if (aborted) {
                                                        mixedGroups.add(group);
                                                    }
                                                } else {
                                                    mixedGroups.add(group);
                                                }
                                                ((NodeList) groups.get(group)).add(arc);
                                            }
                                            arcs.advance();
                                            if (aborted) {
                                                phase = 1;
                                                continue;
                                            }
                                            continue collect;
                                        case 1:
                                            // Phase 1 swaps in the node's incoming arcs; each is
                                            // keyed by its target-end slot key and handled in the
                                            // default branch.
                                            arcs = node.getIncomingArcs();
                                            break;
                                        default:
                                            if (!aborted) {
                                                if (slotKey != null) {
                                                    // A virtual incoming arc whose source-end key equals
                                                    // the same group only marks the key mixed without
                                                    // joining the group; any other keyed incoming arc
                                                    // joins like an outgoing one.
                                                    if (!arc.isVirtual() || !group.equals(chainData.slotKey(arc, true))) {
                                                        if (!groups.containsKey(group)) {
                                                            groups.put(group, new NodeList());
                                                            keys.add(group);
                                                            if (aborted) {
                                                                mixedGroups.add(group);
                                                            }
                                                        } else {
                                                            mixedGroups.add(group);
                                                        }
                                                        ((NodeList) groups.get(group)).add(arc);
                                                        if (aborted) {
                                                            mixedGroups.add(group);
                                                        }
                                                    } else {
                                                        mixedGroups.add(group);
                                                    }
                                                }
                                                arcs.advance();
                                                if (aborted) {
                                                    break step;
                                                }
                                                break;
                                            }
                                            phase = 0;
                                            continue;
                                    }
                                    if (!arcs.hasNext()) {
                                        break;
                                    }
                                    arc = arcs.next();
                                    // Incoming arcs use the target-end slot key, unlike the
                                    // source-end key read for outgoing arcs.
                                    group = chainData.slotKey(arc, false);
                                    slotKey = group;
                                    phase = 2;
                                }
                                nextKey:
                                for (Object key : keys) {
                                    check:
                                    while (true) {
                                        Object groupKey = key;
                                        // index now means whether this key is mixed; keys seen on
                                        // only one arc end are skipped.
                                        index = mixedGroups.contains(groupKey) ? 1 : 0;
                                        if (aborted) {
                                            continue perNode;
                                        }
                                        if (index == 0) {
                                            continue nextKey;
                                        }
                                        NodeList groupArcs = (NodeList) groups.get(groupKey);
                                        NodeList freeArcs = new NodeList();
                                        NodeList markedArcs = new NodeList();
                                        ArcIterator it = groupArcs.arcs();
                                        while (it.hasNext()) {
                                            Arc groupArc = it.next();
                                            // key is reused to test capacityMap for null; groupKey
                                            // keeps the real group key.
                                            key = capacityMap;
                                            if (aborted) {
                                                continue check;
                                            }
                                            Marker marker = key != null ? (Marker) capacityMap.get(groupArc) : null;
                                            // An arc counts as marked only when its capacity
                                            // marker names this node; arcs with no marker or
                                            // another node's marker are free.
                                            if (marker != null && marker.getNode() == node) {
                                                markedArcs.add(groupArc);
                                                if (aborted) {
                                                    freeArcs.add(groupArc);
                                                }
                                            } else {
                                                freeArcs.add(groupArc);
                                            }
                                            it.advance();
                                            if (aborted) {
                                                break;
                                            }
                                        }
                                        int count;
                                        marked: {
                                            free: {
                                                // Free arcs are only considered when there are at
                                                // least two.
                                                if (freeArcs.size() > 1) {
                                                    if (isWithinLimit(freeArcs, graph, chainData)) {
                                                        // short arcs keep their key directly instead of forming a chain
                                                        ArcIterator freeIt = freeArcs.arcs();
                                                        // Each end whose slot key equals the group key has
                                                        // it cleared and moved to the plain key; leaving
                                                        // this loop through break free skips the createChain
                                                        // call below.
                                                        do {
                                                            if (!freeIt.hasNext()) {
                                                                break free;
                                                            }
                                                            Arc freeArc = freeIt.next();
                                                            Object sourceKey = chainData.slotKey(freeArc, true);
                                                            count = groupKey.equals(sourceKey) ? 1 : 0;
                                                            if (aborted) {
                                                                break marked;
                                                            }
                                                            if (count != 0) {
                                                                chainData.setSlotKey(freeArc, null, true);
                                                                chainData.setKey(freeArc, sourceKey, true);
                                                            }
                                                            Object targetKey = chainData.slotKey(freeArc, false);
                                                            if (groupKey.equals(targetKey)) {
                                                                chainData.setSlotKey(freeArc, null, false);
                                                                chainData.setKey(freeArc, targetKey, false);
                                                            }
                                                            freeIt.advance();
                                                        } while (!aborted);
                                                    }
                                                    Chain chain = createChain(chainData, node, freeArcs, false, false, groupKey);
                                                    if (chain != null) {
                                                        chains.add(chain);
                                                    }
                                                }
                                            }
                                            // count now holds the number of marked arcs; a single
                                            // marked arc forms no chain.
                                            count = markedArcs.size();
                                        }
                                        if (count > 1) {
                                            // Marked arcs build their chain with st true, free
                                            // arcs with st false; createChain returns null when no
                                            // arc in the list is fixed.
                                            Chain chain = createChain(chainData, node, markedArcs, true, false, groupKey);
                                            if (chain != null) {
                                                chains.add(chain);
                                                if (aborted) {
                                                    break;
                                                }
                                            }
                                        }
                                        continue nextKey;
                                    }
                                    break;
                                }
                                i++;
                                if (aborted) {
                                    break done;
                                }
                                continue nextNode;
                            }
                        }
                        break;
                    }
                }
                groupKeys = new ArrayList();
                break;
            }
            ArrayList result = groupKeys;
            if (!chains.isEmpty()) {
                // A fresh SlotTable passed to canPlaceChain for every chain and cleared before
                // returning.
                SlotTable transientMap = new SlotTable(graph);
                for (Chain chain : (ArrayList<Chain>) chains) {
                    if (aborted) {
                        return result;
                    }
                    // Chains accepted by canPlaceChain go into the result; a rejected chain is
                    // left out.
                    if (canPlaceChain(chain, chainData, transientMap, graph, capacityMap)) {
                        result.add(chain);
                        if (!aborted) {
                            continue;
                        }
                    }
                    // findAnchorNode picks the first non-virtual member arc, or the first arc if
                    // all are virtual; only an anchor whose target is the chain start triggers
                    // relocateEdges for a rejected chain.
                    if (!isTargetOn(findAnchorNode(chain), chain.getStart())) {
                        continue;
                    }
                    relocateEdges(chain, chainData);
                    if (aborted) {
                        break;
                    }
                }
                transientMap.clear();
                return result;
            }
            return result;
        }
    }

    /**
     * Returns the first non-virtual arc of the chain, or the chain's first arc when every arc is
     * virtual.
     */
    private static Arc findAnchorNode(Chain chain) {
        boolean aborted = LayoutStage.flag;
        ArcIterator arcs = chain.getArcs().arcs();
        while (true) {
            if (!arcs.hasNext()) {
                break;
            }
            Arc arc = arcs.next();
            if (aborted) {
                return arc;
            }
            if (!arc.isVirtual()) {
                return arc;
            }
            arcs.advance();
            if (aborted) {
                break;
            }
        }
        return chain.getArcs().getFirst();
    }

    /**
     * True when every arc's straight distance between its end positions, less the left and right
     * margins of its node box when it has one, is at most 150; an empty list is within the limit.
     * Example: ends 200 apart with margins 30 and 40 give 130, which passes; ends 200 apart
     * without a box fail.
     */
    private static boolean isWithinLimit(NodeList groupArcs, LayoutGraph graph, ChainData chainData) {
        boolean aborted = LayoutStage.flag;
        ArcIterator it = groupArcs.arcs();
        while (it.hasNext()) {
            Arc arc = it.next();
            double dist = Geometry.position(graph, arc.getSource()).distanceTo(Geometry.position(graph, arc.getTarget()));
            NodeBox box = chainData.nodeBox(arc);
            if (box != null) {
                dist = (dist - box.getLeft()) - box.getRight();
            }
            if (dist > 150.0d) {
                return false;
            }
            it.advance();
            if (aborted) {
                return true;
            }
        }
        return true;
    }

    /**
     * For each member arc, detaches it from its chains through moveNode and stores a copied node
     * box that takes over the arc's left, right and slot values.
     */
    private static void relocateEdges(Chain chain, ChainData chainData) {
        boolean aborted = LayoutStage.flag;
        ArcIterator it = chain.getArcs().arcs();
        while (it.hasNext()) {
            Arc arc = it.next();
            // The arc's box is copied before moveNode runs, and the copy, filled by moveNode,
            // replaces the stored box afterwards.
            NodeBox box = chainData.nodeBox(arc).copy();
            moveNode(arc, chain, box, chainData);
            chainData.setNodeBox(arc, box);
            it.advance();
            if (aborted) {
                return;
            }
        }
    }

    /**
     * Clears the arc's chain data, removes it from this chain and from any other chain chainData
     * links it to, then copies the left and right values and, if present, the slot list of the
     * arc's current box into nodeBox. A null or empty slot list leaves nodeBox's slots as they
     * were.
     */
    private static void moveNode(Arc node, Chain chain, NodeBox nodeBox, ChainData chainData) {
        boolean aborted = LayoutStage.flag;
        chainData.clearArc(node);
        chain.removeArc(node);
        Chain other = chainData.otherChain(node);
        if (other != null) {
            other.removeArc(node);
        }
        NodeBox otherBox = chainData.nodeBox(node);
        nodeBox.setLeft(otherBox.getLeft());
        nodeBox.setRight(otherBox.getRight());
        List dirs = otherBox.getSlots();
        if (dirs == null || dirs.isEmpty()) {
            return;
        }
        // Slots are copied into a new EdgeList, so nodeBox does not hold the other box's list
        // object.
        EdgeList copy = new EdgeList();
        for (Object dir : dirs) {
            copy.addLast(dir);
            if (aborted) {
                return;
            }
            if (aborted) {
                return;
            }
        }
        nodeBox.setSlots(copy);
    }

    /**
     * Returns true, accepting the chain, when it is grouped, when some member arc at a start
     * present in groups has candidates that all fit the start's bounds, or when any arc breaks the
     * regular shape: it has a capacity entry, is not fixed, reaches an end node already seen,
     * faces the other way than the anchor relative to the start, or is assigned to another chain.
     * It returns false only for an ungrouped chain of fixed, unmarked arcs that all leave or all
     * enter the start and reach distinct nodes.
     */
    private static boolean canPlaceChain(Chain chain, ChainData chainData, SlotTable groups, LayoutGraph graph, CapacityMap capacityMap) {
        boolean aborted = LayoutStage.flag;
        if (chain.isGrouped()) {
            return true;
        }
        Node start = chain.getStart();
        Arc anchorArc;
        anchor: {
            if (groups.contains(start)) {
                ArcIterator it = chain.getArcs().arcs();
                do {
                    if (!it.hasNext()) {
                        break;
                    }
                    anchorArc = it.next();
                    if (aborted) {
                        break anchor;
                    }
                    // hasConflict is true only when every candidate slot fits, so one such arc is
                    // enough to accept the chain.
                    if (hasConflict(anchorArc, start, graph.getBounds(start), chainData)) {
                        return true;
                    }
                    it.advance();
                } while (!aborted);
            }
            anchorArc = findAnchorNode(chain);
        }
        // The anchor arc sets the direction every member must share relative to the start.
        boolean startSide = isSourceOn(anchorArc, start);
        Set endNodes = new HashSet();
        ArcIterator it2 = chain.getArcs().arcs();
        while (it2.hasNext()) {
            Arc arcOfChain2 = it2.next();
            if (capacityMap != null && capacityMap.get(arcOfChain2) != null) {
                return true;
            }
            if (!chainData.isFixed(arcOfChain2)) {
                return true;
            }
            // Two members reaching the same other node make the chain accepted.
            if (!endNodes.add(arcOfChain2.getOther(start))) {
                return true;
            }
            if (startSide && !isSourceOn(arcOfChain2, start) || !startSide && !isTargetOn(arcOfChain2, start) || chainData.chainOf(arcOfChain2) != chain) {
                return true;
            }
            it2.advance();
            if (aborted) {
                break;
            }
        }
        return false;
    }

    /**
     * Returns false when the arc has no candidate slots on the end at node, or when any candidate
     * fails SlotFit.fits against bounds, and true when all candidates fit. Example: three
     * candidates of which the second does not fit give false at the second.
     */
    private static boolean hasConflict(Arc arc, Node node, Rect bounds, ChainData chainData) {
        boolean aborted = LayoutStage.flag;
        EdgeSlots slots = chainData.edgeSlotsOf(arc);
        boolean onPort = isSourceOn(arc, node);
        List slotList = slots.candidates(onPort);
        if (slotList == null || slotList.isEmpty()) {
            return false;
        }
        for (Slot slot : (List<Slot>) slotList) {
            boolean fit = SlotFit.fits(bounds, slots, slot, onPort);
            while (!fit) {
                fit = false;
                if (!aborted) {
                    return fit;
                }
            }
        }
        return true;
    }

    /**
     * Reference comparisons; an arc with both ends at node satisfies this and isTargetOn.
     */
    private static boolean isSourceOn(Arc arc, Node node) {
        return arc.getSource() == node;
    }

    private static boolean isTargetOn(Arc arc, Node node) {
        return arc.getTarget() == node;
    }

    /**
     * Picks a direction code from the dominant axis: 4 or 8 when the horizontal gap is larger, by
     * whether src has the smaller x; otherwise 2 or 1, by whether src has the smaller y. Equal
     * gaps go to the vertical codes. Example: (0,0) to (10,3) gives 4, (0,0) to (3,-10) gives 1,
     * and (0,0) to (5,5) gives 2.
     */
    private static byte sideBetween(Distance src, Distance trg) {
        double dy = Math.abs(src.getY() - trg.getY());
        double dx = Math.abs(src.getX() - trg.getX());
        if (dy < dx) {
            return src.getX() < trg.getX() ? (byte) 4 : (byte) 8;
        }
        return src.getY() < trg.getY() ? (byte) 2 : (byte) 1;
    }

    /**
     * Same per-node grouping as buildChains, but by the plain key from getKey and collected into
     * Bucket objects; buckets whose key occurs on only one arc end are removed. Returns a map from
     * node to its remaining buckets in first-seen order, and nodes with none left get no entry.
     */
    static HashMap groupByGroup(LayoutGraph graph, ChainData chainData) {
        boolean aborted = LayoutStage.flag;
        Node[] nodes = graph.getNodes();
        HashMap chainLists = new HashMap();
        int i = 0;
        while (i < nodes.length) {
            Node node = nodes[i];
            ArrayList chains = new ArrayList();
            // Fresh per node, so a key only counts as mixed within one node's arcs.
            HashMap buckets = new HashMap();
            if (aborted) {
                return buckets;
            }
            HashSet mixedGroups = new HashSet();
            ArcIterator arcs = node.getOutgoingArcs();
            collect:
            while (true) {
                Arc arc = null;
                Object group = null;
                Object slotKey = null;
                int phase;
                if (arcs.hasNext()) {
                    arc = arcs.next();
                    group = chainData.getKey(arc, true);
                    slotKey = group;
                    if (!aborted) {
                        phase = 0;
                    } else {
                        phase = 2;
                    }
                } else {
                    phase = 1;
                }
                // phase 0: outgoing arcs, 1: switch to incoming arcs, otherwise: incoming arcs
                step:
                while (true) {
                    switch (phase) {
                        case 0:
                            if (slotKey != null) {
                                if (!buckets.containsKey(group)) {
                                    Bucket bucket = new Bucket(group);
                                    buckets.put(group, bucket);
                                    chains.add(bucket);
                                    if (aborted) {
                                        mixedGroups.add(group);
                                    }
                                } else {
                                    mixedGroups.add(group);
                                }
                                ((Bucket) buckets.get(group)).arcs.add(arc);
                            }
                            arcs.advance();
                            if (aborted) {
                                phase = 1;
                                continue;
                            }
                            continue collect;
                        case 1:
                            arcs = node.getIncomingArcs();
                            break;
                        default:
                            if (!aborted) {
                                if (slotKey != null) {
                                    if (!arc.isVirtual() || !group.equals(chainData.getKey(arc, true))) {
                                        if (!buckets.containsKey(group)) {
                                            Bucket bucket = new Bucket(group);
                                            buckets.put(group, bucket);
                                            chains.add(bucket);
                                            if (aborted) {
                                                mixedGroups.add(group);
                                            }
                                        } else {
                                            mixedGroups.add(group);
                                        }
                                        ((Bucket) buckets.get(group)).arcs.add(arc);
                                        if (aborted) {
                                            mixedGroups.add(group);
                                        }
                                    } else {
                                        mixedGroups.add(group);
                                    }
                                }
                                arcs.advance();
                                if (aborted) {
                                    break step;
                                }
                                break;
                            }
                            phase = 0;
                            continue;
                    }
                    if (!arcs.hasNext()) {
                        break;
                    }
                    arc = arcs.next();
                    group = chainData.getKey(arc, false);
                    slotKey = group;
                    phase = 2;
                }
                // Drops buckets whose key was seen on only one arc end; contained ends up meaning
                // that no bucket is left.
                Iterator it = chains.iterator();
                boolean contained;
                while (true) {
                    if (it.hasNext()) {
                        contained = mixedGroups.contains(((Bucket) it.next()).key);
                        if (aborted) {
                            break;
                        }
                        if (contained) {
                            continue;
                        }
                        it.remove();
                        if (!aborted) {
                            continue;
                        }
                    }
                    contained = chains.isEmpty();
                    break;
                }
                // Only nodes with at least one mixed key get an entry.
                if (!contained) {
                    chainLists.put(node, chains);
                }
                i++;
                if (aborted) {
                    return chainLists;
                }
                break;
            }
        }
        return chainLists;
    }

    /**
     * For each node in graph order that has buckets in chainLists, asks the Sizer for a shared
     * slot per bucket. If one exists, every fixed arc in the bucket gets that slot on the end
     * carrying the key and no chain is built; otherwise the bucket's arcs are split by capacity
     * marker into two chains built with grp true, each added to result only when it has at least
     * two arcs.
     */
    static void layoutGroups(LayoutGraph graph, GroupInfo groupInfo, ChainData chainData, CapacityMap capacityMap, HashMap chainLists, ArrayList result) {
        boolean aborted = LayoutStage.flag;
        if (chainLists.isEmpty()) {
            return;
        }
        // The marker attribute is read from the graph and used only by the Sizer.
        Attributes markerAttr = graph.getAttributes(LayoutKeys.CHAIN_MARKERS);
        Sizer sizer = new Sizer(groupInfo, markerAttr);
        NodeIterator it = graph.getNodeIterator();
        while (it.hasNext()) {
            Node node = it.next();
            Object obj = chainLists.get(node);
            retry:
            while (true) {
                ArrayList groups = (ArrayList) obj;
                if (groups == null) {
                    break;
                }
                Iterator iter = groups.iterator();
                nextBucket:
                while (true) {
                    boolean more = iter.hasNext();
                    bucketLoop:
                    while (more) {
                        Bucket bucket = (Bucket) iter.next();
                        Object group = bucket.key;
                        NodeList arcs = bucket.arcs;
                        Slot slot = sizer.slotFor(arcs, node, graph, chainData, group);
                        if (slot != null) {
                            // a shared slot replaces the chain for this group
                            Collection slots = new EdgeList();
                            slots.add(slot);
                            ArcIterator arcIt = arcs.arcs();
                            do {
                                if (!arcIt.hasNext()) {
                                    // When a shared slot was set, running out of arcs jumps to the
                                    // next bucket and skips the chain creation below.
                                    continue nextBucket;
                                }
                                Arc arc = arcIt.next();
                                more = chainData.isFixed(arc);
                                if (aborted || aborted) {
                                    continue bucketLoop;
                                }
                                if (more) {
                                    // start is true only when the arc leaves node and its
                                    // source-end key is the group; otherwise the slot goes on the
                                    // target end. An arc that also enters node with the same
                                    // target-end key gets the slot on its target end as well.
                                    boolean start = arc.getSource() == node && group.equals(chainData.getKey(arc, true));
                                    chainData.setEdgeSlots(arc, null, start);
                                    chainData.setSlots(arc, slots, start);
                                    if (start && arc.getTarget() == node && group.equals(chainData.getKey(arc, false))) {
                                        chainData.setEdgeSlots(arc, null, start);
                                        chainData.setSlots(arc, slots, false);
                                    }
                                }
                                arcIt.advance();
                            } while (!aborted);
                        }
                        // Two lists per bucket: unmarked arcs start a chain with st false, arcs
                        // whose marker names this node one with st true.
                        NodeList startArcs = new NodeList();
                        NodeList endArcs = new NodeList();
                        ArcIterator it0 = arcs.arcs();
                        while (it0.hasNext()) {
                            Arc arc2 = it0.next();
                            obj = capacityMap;
                            if (aborted) {
                                continue retry;
                            }
                            // Same marker split as buildChains: only a marker naming this node
                            // puts the arc into endArcs.
                            Marker marker = obj != null ? (Marker) capacityMap.get(arc2) : null;
                            if (marker != null && marker.getNode() == node) {
                                endArcs.add(arc2);
                                if (aborted) {
                                    startArcs.add(arc2);
                                }
                            } else {
                                startArcs.add(arc2);
                            }
                            it0.advance();
                            if (aborted) {
                                break;
                            }
                        }
                        Chain chain = createChain(chainData, node, startArcs, false, true, group);
                        // result only receives chains of two or more arcs.
                        if (chain != null && startArcs.size() > 1) {
                            result.add(chain);
                        }
                        Chain end = createChain(chainData, node, endArcs, true, true, group);
                        if (end != null && endArcs.size() > 1) {
                            result.add(end);
                            if (aborted) {
                                break;
                            }
                        }
                        continue nextBucket;
                    }
                    break;
                }
                break;
            }
            it.advance();
            if (aborted) {
                return;
            }
        }
    }

    /**
     * Places each chain through placeChain with one shared ChainPlacer and calls placer.finish
     * only after all chains are placed; an empty list returns before the placer is created.
     */
    static void layoutChains(LayoutGraph graph, SlotTable groups, GroupInfo groupInfo, ChainData chainData, CapacityMap capacityMap, ArrayList chains) {
        boolean aborted = LayoutStage.flag;
        if (chains.isEmpty()) {
            return;
        }
        ChainPlacer placer = new ChainPlacer(graph, groups, groupInfo);
        Iterator iter = chains.iterator();
        while (iter.hasNext()) {
            Chain chain = (Chain) iter.next();
            placeChain(graph, groupInfo, chainData, chain, placer, capacityMap);
            if (aborted) {
                return;
            }
            if (aborted) {
                return;
            }
        }
        placer.finish(graph);
    }

    /**
     * Builds and registers a chain for node only when the list is non-empty and holds at least one
     * fixed arc; otherwise returns null and leaves chainData unchanged.
     */
    private static Chain createChain(ChainData chainData, Node node, NodeList nodeList, boolean st, boolean grp, Object groupKey) {
        boolean aborted = LayoutStage.flag;
        if (nodeList.isEmpty()) {
            return null;
        }
        boolean fixed = false;
        ArcIterator it = nodeList.arcs();
        boolean anyFixed;
        while (true) {
            scan: {
                if (it.hasNext()) {
                    anyFixed = chainData.isFixed(it.next());
                    if (aborted) {
                        break;
                    }
                    if (anyFixed) {
                        fixed = true;
                        if (!aborted) {
                            break scan;
                        }
                    }
                    it.advance();
                    if (!aborted) {
                        continue;
                    }
                }
            }
            anyFixed = fixed;
            break;
        }
        if (anyFixed) {
            Chain chain = new Chain(node, nodeList, st, grp, groupKey, chainData);
            chainData.addChain(chain);
            return chain;
        }
        return null;
    }

    /**
     * Collects, in chain order, the member arcs that chainData does not mark fixed.
     */
    private static NodeList unplacedNodes(Chain chain, ChainData chainData) {
        boolean aborted = LayoutStage.flag;
        NodeList result = new NodeList();
        ArcIterator it = chain.getArcs().arcs();
        while (it.hasNext()) {
            Arc arc = it.next();
            if (!chainData.isFixed(arc)) {
                result.add(arc);
            }
            it.advance();
            if (aborted) {
                break;
            }
        }
        return result;
    }

    /**
     * Needs at least one fixed member arc. It picks shared points for the chain: leading anchors
     * of the unfixed arcs' common bends, or the shortest first segment among them, or for an
     * all-fixed chain the common prefix of their stored segments. The last point becomes the
     * junction position, or placer.place supplies one when there is none. Fixed arcs are rerouted
     * to the junction with margins reduced by the spacing of the remaining points, and the arc
     * between the start and the junction joins the chain.
     */
    private static void placeChain(LayoutGraph graph, GroupInfo groupInfo, ChainData chainData, Chain chain, ChainPlacer placer, CapacityMap capacityMap) {
        boolean aborted = LayoutStage.flag;
        NodeList unplaced = unplacedNodes(chain, chainData);
        // A chain with no fixed arc is left alone.
        if (unplaced.size() == chain.getArcs().size()) {
            return;
        }
        Router router = groupInfo.getLayouter().getRouter();
        // cr stays null unless the layouter's router is a ChainRouter; it is only passed on to
        // placer.attach.
        ChainRouter cr = router instanceof ChainRouter ? (ChainRouter) router : null;
        Node node = chain.getStart();
        NodeList chainNodes = chain.getArcs();
        // min becomes the largest left margin of fixed start arcs and right margin of fixed end
        // arcs; it bounds the anchor spacing and later the junction box. Example: start arcs with
        // left 8 and 12 and an end arc with right 15 give 15.
        double min = 0.0d;
        ArcIterator it = chainNodes.arcs();
        int fixedFlag;
        while (true) {
            if (it.hasNext()) {
                Arc arc = it.next();
                fixedFlag = chainData.isFixed(arc) ? 1 : 0;
                if (aborted) {
                    break;
                }
                if (fixedFlag != 0) {
                    NodeBox box = chainData.nodeBox(arc);
                    if (chain.isStart(arc)) {
                        min = Math.max(min, box.getLeft());
                    }
                    if (chain.isEnd(arc)) {
                        min = Math.max(min, box.getRight());
                    }
                }
                it.advance();
                if (!aborted) {
                    continue;
                }
            }
            // startSide starts as the any-side code 255 and changes only when the shortest-segment
            // search below picks a side.
            fixedFlag = 255;
            break;
        }
        int startSide = fixedFlag;
        List slots;
        int order;
        decided: {
            collected: {
                if (!unplaced.isEmpty()) {
                    slots = new ArrayList();
                    List anchors = collectDistances(chain, new GraphAdapter(graph, chainData));
                    // bounds is the intersection of the marker nodes' inner bounds, or null;
                    // capacityMap is passed as the marker attribute.
                    Rect bounds = boundsOf(chain, graph, capacityMap);
                    // The anchors are dropped when there are two or fewer, when the first two are
                    // closer than min, or when marker bounds exist; then the shortest first
                    // segment among the unfixed arcs, clamped into the bounds, supplies the
                    // points.
                    if (anchors.size() <= 2 || spacingOf(anchors) < min || bounds != null) {
                        // take the shortest first segment among the unplaced arcs
                        double best = Double.MAX_VALUE;
                        ArcIterator dit = unplaced.arcs();
                        do {
                            if (!dit.hasNext()) {
                                // break collected skips the anchor appending below, so this branch
                                // yields at most two points.
                                break collected;
                            }
                            Arc arc = dit.next();
                            // path holds the arc's bend points as reordered by toDistanceArray;
                            // path[0] and path[1] form the segment measured here.
                            Distance[] path = toDistanceArray(arc, chain, graph.getArcDistances(arc));
                            Distance end = clampToRect(path[1], bounds);
                            double dist = Distance.gap(path[0], end);
                            // Ties keep the earlier arc, since only a strictly shorter distance
                            // replaces the points.
                            order = dist < best ? -1 : dist == best ? 0 : 1;
                            if (aborted) {
                                break decided;
                            }
                            if (order < 0) {
                                best = dist;
                                slots.clear();
                                slots.add(path[0]);
                                // Without bounds and with more than two points the second point
                                // itself is kept; otherwise the midpoint of the segment is used
                                // instead.
                                if (path.length > 2 && bounds == null) {
                                    slots.add(end);
                                    if (aborted) {
                                        slots.add(Distance.midpoint(path[0], end));
                                    }
                                } else {
                                    slots.add(Distance.midpoint(path[0], end));
                                }
                                // The side code follows the chosen segment's direction, as
                                // computed by sideBetween.
                                startSide = sideBetween(path[0], end);
                            }
                            dit.advance();
                        } while (!aborted);
                    }
                    // At most four anchors and at most one fewer than are available. Example: six
                    // anchors allow four, three anchors allow two.
                    int max = Math.min(4, anchors.size() - 1);
                    Rect nodeBounds = graph.getBounds(node);
                    // The search area is the start node's bounds grown by 100 on every side.
                    Rect area = new Rect(nodeBounds.getX() - 100.0d, nodeBounds.getY() - 100.0d, nodeBounds.getWidth() + 200.0d, nodeBounds.getHeight() + 200.0d);
                    Iterator iter = anchors.iterator();
                    do {
                        if (!iter.hasNext()) {
                            break;
                        }
                        order = slots.size();
                        if (aborted) {
                            break decided;
                        }
                        if (order >= max) {
                            break;
                        }
                        Distance next = (Distance) iter.next();
                        // Once two points are in, the first anchor outside the area stops the
                        // appending; the first two are taken regardless of the area.
                        if (slots.size() >= 2 && !area.contains(next)) {
                            break;
                        }
                        slots.add(next);
                    } while (!aborted);
                } else {
                    // With every arc fixed, the points are the common prefix of the stored
                    // segments that SegmentSource provides.
                    slots = collectDistances(chain, new SegmentSource(chainData));
                }
            }
            // order doubles as a flag: 1 when no point was found, 0 otherwise.
            order = slots.isEmpty() ? 1 : 0;
        }
        Distance portOfNewNode;
        if (order != 0) {
            // With no shared point, the placer chooses the junction position from the chain and
            // min.
            portOfNewNode = placer.place(chain, graph, chainData, min);
            if (aborted) {
                assignOffsets(chainData, chain, slots);
                portOfNewNode = (Distance) slots.remove(slots.size() - 1);
            }
        } else {
            // assignOffsets runs before the last point is removed, so fixed arcs drop as many
            // leading slots as there are points including the junction point.
            assignOffsets(chainData, chain, slots);
            portOfNewNode = (Distance) slots.remove(slots.size() - 1);
        }
        // The junction node is the one chainData holds at that position; the placer attaches it
        // before the chain records it.
        Node mid2 = chainData.nodeAt(portOfNewNode);
        placer.attach(mid2, graph, cr);
        chain.addNode(mid2);
        // box2 is the gap between the first two remaining points, 0 when fewer than two remain,
        // and is subtracted from the margins below.
        double box2 = spacingOf(slots);
        List outbound = new EdgeList();
        // One slot with startSide, reused for every arc end that keeps a positive margin.
        outbound.add(Slot.of(0.0d, 0.0d, startSide));
        ArcIterator out = chainNodes.arcs();
        ChainData data;
        while (true) {
            if (out.hasNext()) {
                Arc arc3 = out.next();
                data = chainData;
                if (aborted) {
                    break;
                }
                if (data.isFixed(arc3)) {
                    NodeBox src1 = chainData.nodeBox(arc3);
                    NodeBox copy = src1.copy();
                    update: {
                        // A start arc gets the junction as its source and a right margin of its
                        // old left margin minus box2, floored at 0; if it is also the end arc it
                        // is then retargeted to the junction as well, with a left margin from its
                        // old right margin. Example: left 30 and box2 12 give 18 and the outbound
                        // slot; left 10 gives 0 and no slot.
                        if (chain.isStart(arc3)) {
                            graph.changeArc(arc3, mid2, arc3.getTarget());
                            // With no unfixed arcs every margin here is 0, so no outbound slot is
                            // set.
                            double v = unplaced.isEmpty() ? 0.0d : Math.max(0.0d, src1.getLeft() - box2);
                            copy.setRight(v);
                            if (v > 0.0d) {
                                chainData.setSlots(arc3, outbound, true);
                            }
                            if (!chain.isEnd(arc3)) {
                                break update;
                            }
                            graph.changeArc(arc3, arc3.getSource(), mid2);
                            double w = unplaced.isEmpty() ? 0.0d : Math.max(0.0d, src1.getRight() - box2);
                            copy.setLeft(w);
                            if (!(w > 0.0d)) {
                                break update;
                            }
                            chainData.setSlots(arc3, outbound, false);
                            if (!aborted) {
                                break update;
                            }
                        }
                        // Other fixed arcs are retargeted to the junction. One still assigned to
                        // this chain is detached by moveNode before its right margin is set; any
                        // other gets the value as its left margin.
                        graph.changeArc(arc3, arc3.getSource(), mid2);
                        double v2 = unplaced.isEmpty() ? 0.0d : Math.max(0.0d, src1.getRight() - box2);
                        if (chainData.chainOf(arc3) == chain) {
                            moveNode(arc3, chain, copy, chainData);
                            copy.setRight(v2);
                            if (!(v2 > 0.0d)) {
                                break update;
                            }
                            chainData.setSlots(arc3, outbound, true);
                            if (!aborted) {
                                break update;
                            }
                        }
                        copy.setLeft(v2);
                        if (v2 > 0.0d) {
                            chainData.setSlots(arc3, outbound, false);
                        }
                    }
                    // The copied box replaces the stored one for every fixed arc.
                    chainData.setNodeBox(arc3, copy);
                }
                out.advance();
                if (!aborted) {
                    continue;
                }
            }
            data = chainData;
            break;
        }
        // data is chainData on every path; the arc between the start and the junction is looked up
        // there.
        Arc out2 = data.arcBetween(node, mid2);
        mark: {
            // The start-to-junction arc is marked fixed only when every member was fixed;
            // otherwise it gets the remaining points as its distances.
            if (unplaced.isEmpty()) {
                chainData.markFixed(out2, true);
                if (!aborted) {
                    break mark;
                }
            }
            chainData.markFixed(out2, false);
            // The remaining points are followed by the junction's arc slots from createArcSlots.
            EdgeList points = new EdgeList(slots);
            points.add(graph.createArcSlots(mid2));
            graph.setArcDistances(out2, points);
        }
        // Fixed or not, the start-to-junction arc joins the chain and is mapped to it in
        // chainData.
        chain.addArc(out2);
        chainData.setChain(out2, chain);
        // For an all-fixed chain the start-to-junction arc takes a copy of the first member's
        // group box, with right margin min, a 10 by 5 size, and fixed only if the chain is
        // grouped.
        if (unplaced.isEmpty()) {
            NodeBox nodeBox = groupInfo.boxOf(chainNodes.getFirst()).copy();
            nodeBox.setRight(min);
            nodeBox.setFixed(chain.isGrouped());
            nodeBox.getSize().setWidth(10.0d);
            nodeBox.getSize().setHeight(5.0d);
            // With no points the box gets no slots and side code 3.
            if (slots.isEmpty()) {
                nodeBox.setSlots(null);
                nodeBox.setSide((byte) 3);
                if (aborted) {
                    nodeBox.setSlots(slots);
                }
            } else {
                nodeBox.setSlots(slots);
            }
            chainData.setNodeBox(out2, nodeBox);
            // For grouped chains the capacity markers move: the start-to-junction arc gets a
            // marker for the start node and the member arcs' markers are cleared.
            if (chain.isGrouped()) {
                capacityMap.set(out2, new Marker(node));
                ArcIterator chainArcs = chain.getArcs().arcs();
                do {
                    if (!chainArcs.hasNext()) {
                        return;
                    }
                    capacityMap.set(chainArcs.next(), null);
                    chainArcs.advance();
                } while (!aborted);
            }
        }
    }

    /**
     * Distance between the first two points; fewer than two give 0.
     */
    private static double spacingOf(List anchors) {
        if (anchors.size() < 2) {
            return 0.0d;
        }
        return Distance.gap((Distance) anchors.get(0), (Distance) anchors.get(1));
    }

    /**
     * Moves a point outside bounds onto the nearest edge, coordinate by coordinate; a point
     * inside, or null bounds, is returned as is. Example: bounds (0,0,10,10) clamp (15,-3) to
     * (10,0).
     */
    private static Distance clampToRect(Distance d, Rect bounds) {
        boolean aborted = LayoutStage.flag;
        if (bounds != null && !bounds.contains(d)) {
            double clampedX = d.getX();
            clampX: {
                if (clampedX < bounds.getX()) {
                    clampedX = bounds.getX();
                    if (!aborted) {
                        break clampX;
                    }
                }
                if (clampedX > bounds.getX() + bounds.getWidth()) {
                    clampedX = bounds.getX() + bounds.getWidth();
                }
            }
            double clampedY = d.getY();
            clampY: {
                if (clampedY < bounds.getY()) {
                    clampedY = bounds.getY();
                    if (!aborted) {
                        break clampY;
                    }
                }
                if (clampedY > bounds.getY() + bounds.getHeight()) {
                    clampedY = bounds.getY() + bounds.getHeight();
                }
            }
            return new Distance(clampedX, clampedY);
        }
        return d;
    }

    /**
     * Reads the node's inset value from the INSETS attribute, wrapping java.awt.Insets into
     * Margins and returning any other value cast to Margins; null when the graph has no such
     * attribute.
     */
    private static Margins getInsetsOf(Node node, LayoutGraph graph) {
        Attributes attrs = graph.getAttributes(InsetKeys.INSETS);
        if (attrs == null) {
            return null;
        }
        if (attrs.get(node) instanceof Insets) {
            return new Margins((Insets) attrs.get(node));
        }
        return (Margins) attrs.get(node);
    }

    /**
     * Shrinks the node bounds by its margins; without margins the bounds are returned unchanged.
     * Example: (0,0,100,50) with left 5, right 10, top 2 and bottom 3 gives (5,2,85,45).
     */
    private static Rect getInnerBounds(Node node, LayoutGraph graph) {
        Rect bounds = graph.getBounds(node);
        Margins margins = getInsetsOf(node, graph);
        if (margins == null) {
            return bounds;
        }
        return new Rect(bounds.x + margins.left, bounds.y + margins.top, (bounds.width - margins.left) - margins.right, (bounds.height - margins.top) - margins.bottom);
    }

    /**
     * For an ungrouped chain, intersects the inner bounds of the nodes named by the members'
     * markers: the largest left and top edges with the smallest right and bottom edges. Null for
     * grouped chains, a null attribute or when no member has a marker. Example: (0,0,100,100) and
     * (50,20,100,100) give (50,20,50,80); disjoint bounds give a negative width or height.
     */
    private static Rect boundsOf(Chain chain, LayoutGraph graph, Attributes markerAttr) {
        boolean aborted = LayoutStage.flag;
        if (!chain.isGrouped() && markerAttr != null) {
            // -Double.MAX_VALUE seeds the maxima; if maxX still holds it after the loop, no member
            // had a marker.
            double maxX = -1.7976931348623157E308d;
            double minX = Double.MAX_VALUE;
            double maxY = -1.7976931348623157E308d;
            double minY = Double.MAX_VALUE;
            ArcIterator it = chain.getArcs().arcs();
            while (it.hasNext()) {
                Arc arc = it.next();
                Marker marker = (Marker) markerAttr.get(arc);
                if (aborted) {
                    return null;
                }
                if (marker != null) {
                    Rect bounds = getInnerBounds(marker.getNode(), graph);
                    maxX = Math.max(maxX, bounds.getX());
                    maxY = Math.max(maxY, bounds.getY());
                    minX = Math.min(minX, bounds.getX() + bounds.getWidth());
                    minY = Math.min(minY, bounds.getY() + bounds.getHeight());
                }
                it.advance();
                if (aborted) {
                    break;
                }
            }
            if (maxX > -1.7976931348623157E308d) {
                return new Rect(maxX, maxY, minX - maxX, minY - maxY);
            }
            return null;
        }
        return null;
    }

    /**
     * For each fixed arc with stored slots, drops as many leading slots, after toDistanceArray's
     * reordering, as anchors holds and stores the rest in a copied node box; with no more slots
     * than anchors the copy gets an empty list. Arcs leaving the chain start keep the rest in
     * array order, others read it from the end. Example: with two anchors, a non-start arc whose
     * [a,b,c,d] was reversed to [d,c,b,a] keeps [a,b]; a start arc with [a,b,c,d] keeps [c,d].
     */
    private static void assignOffsets(ChainData chainData, Chain chain, List anchors) {
        boolean aborted = LayoutStage.flag;
        NodeList arcs = chain.getArcs();
        int i = 0;
        ArcIterator it = arcs.arcs();
        while (it.hasNext()) {
            Arc arc = it.next();
            update: {
                if (chainData.isFixed(arc)) {
                    NodeBox src = chainData.nodeBox(arc);
                    List slots = src.getSlots();
                    // Arcs without stored slots keep their box untouched.
                    if (slots != null && !slots.isEmpty()) {
                        Distance[] arraySlots = toDistanceArray(arc, chain, slots);
                        ArrayList toStartDirs = new ArrayList();
                        reorder: {
                            if (arc.getSource() == chain.getStart()) {
                                int i2 = anchors.size();
                                do {
                                    if (i2 >= arraySlots.length) {
                                        break reorder;
                                    }
                                    toStartDirs.add(arraySlots[i2]);
                                    i2++;
                                    if (aborted) {
                                        break update;
                                    }
                                } while (!aborted);
                            }
                            int i3 = arraySlots.length - 1;
                            // Walking from the last index down reverses the array order again for
                            // arcs not leaving the start.
                            while (i3 >= anchors.size()) {
                                toStartDirs.add(arraySlots[i3]);
                                i3--;
                                if (aborted) {
                                    break update;
                                }
                                if (aborted) {
                                    break;
                                }
                            }
                        }
                        NodeBox copy = src.copy();
                        copy.setSlots(toStartDirs);
                        chainData.setNodeBox(arc, copy);
                    }
                }
                it.advance();
                i++;
            }
            if (aborted) {
                break;
            }
        }
    }

    // keeps the common prefix of the bend points of all arcs that provide some
    private static List collectDistances(Chain chain, DistanceSource source) {
        // Arcs for which the source reports no distances are skipped; one that reports distances
        // but returns a null or empty list empties the result at once. The first list fills target
        // and each later list nulls target from its first mismatching index onward. Example:
        // [p,q,r] then [p,q,s] leave [p,q]; a mismatch at index 0 ends the scan with an empty
        // list.
        boolean aborted = LayoutStage.flag;
        ArrayList target = new ArrayList();
        ArcIterator it = chain.getArcs().arcs();
        boolean hasDirs;
        while (true) {
            stop: {
                if (it.hasNext()) {
                    Arc arc = it.next();
                    hasDirs = source.hasDistances(arc);
                    if (aborted) {
                        break;
                    }
                    visit: {
                        check: {
                            if (hasDirs) {
                                List newList = source.getDistances(arc);
                                reset: {
                                    if (newList != null && !newList.isEmpty()) {
                                        Distance[] newDirs = toDistanceArray(arc, chain, newList);
                                        Object first;
                                        compared: {
                                            filled: {
                                                if (target.isEmpty()) {
                                                    int i = 0;
                                                    do {
                                                        if (i >= newDirs.length) {
                                                            break filled;
                                                        }
                                                        target.add(newDirs[i]);
                                                        i++;
                                                        if (aborted) {
                                                            break visit;
                                                        }
                                                    } while (!aborted);
                                                }
                                                int i = 0;
                                                mismatch:
                                                while (i < target.size()) {
                                                    Distance trgDir = (Distance) target.get(i);
                                                    first = trgDir;
                                                    if (aborted) {
                                                        break compared;
                                                    }
                                                    // Already nulled entries are skipped, so the prefix
                                                    // only shrinks; a shorter new list counts as a
                                                    // mismatch past its end. Example: target [p,q,r]
                                                    // against [p] nulls q and r.
                                                    if (first != null && (i > newDirs.length - 1 || !isSameDistance(trgDir, newDirs[i]))) {
                                                        int i2 = i;
                                                        do {
                                                            if (i2 >= target.size()) {
                                                                break mismatch;
                                                            }
                                                            target.set(i2, null);
                                                            i2++;
                                                            if (aborted) {
                                                                break visit;
                                                            }
                                                        } while (!aborted);
                                                    }
                                                    i++;
                                                    if (aborted) {
                                                        break reset;
                                                    }
                                                }
                                            }
                                            if (target.isEmpty()) {
                                                break check;
                                            }
                                            first = target.get(0);
                                        }
                                        // A null first entry means no common prefix at all, so
                                        // scanning stops with nothing.
                                        if (first == null) {
                                            target.clear();
                                            if (!aborted) {
                                                break stop;
                                            }
                                        }
                                        break check;
                                    }
                                }
                                target.clear();
                                break stop;
                            }
                        }
                        it.advance();
                    }
                    if (!aborted) {
                        continue;
                    }
                }
            }
            hasDirs = target.isEmpty();
            break;
        }
        // Nulls left by mismatches are removed, leaving only the common prefix.
        if (!hasDirs) {
            Iterator iter = target.iterator();
            while (iter.hasNext()) {
                if (iter.next() == null) {
                    iter.remove();
                    if (aborted) {
                        return target;
                    }
                }
            }
            return target;
        }
        return target;
    }

    /**
     * Copies the points into an array in list order for arcs that chain.isStart accepts and in
     * reverse order for all others. Example: [a,b,c] for a non-start arc gives [c,b,a].
     */
    private static Distance[] toDistanceArray(Arc arc, Chain chain, List dirs) {
        boolean aborted = LayoutStage.flag;
        Distance[] result = new Distance[dirs.size()];
        boolean startDir = chain.isStart(arc);
        int dst = startDir ? 0 : dirs.size() - 1;
        Iterator it = dirs.iterator();
        while (it.hasNext()) {
            if (aborted) {
                return result;
            }
            result[dst] = (Distance) it.next();
            if (startDir) {
                dst++;
                if (!aborted) {
                    continue;
                }
            }
            dst--;
            if (aborted) {
                break;
            }
        }
        return result;
    }

    /**
     * Axis-wise test rather than Euclidean distance: (0,0) and (5e-7,5e-7) match.
     */
    private static boolean isSameDistance(Distance a, Distance b) {
        return Math.abs(a.getX() - b.getX()) < EPSILON && Math.abs(a.getY() - b.getY()) < EPSILON;
    }

    // moves the arcs of each chain's end node onto its start node and removes the end node
    static void normalizeChains(LayoutGraph graph, ChainData chainData) {
        // Invalid chains are skipped; for each valid one, the chain arc's own points are what gets
        // joined onto the other arcs of the end node.
        boolean aborted = LayoutStage.flag;
        if (!chainData.hasChains()) {
            return;
        }
        nextChain:
        for (Object item : chainData.chains()) {
            while (true) {
                Chain chain = (Chain) item;
                if (!chain.isValid()) {
                    break;
                }
                Node node = chain.getStart();
                Node join = chain.getEnd();
                Arc arc = chain.getArc();
                EdgeList dirs = graph.getArcDistances(arc);
                // The end node's arcs are copied first, so moving arcs off the node does not
                // disturb the iteration.
                NodeList outgoing = new NodeList(join.getArcs());
                ArcIterator it = outgoing.arcs();
                while (true) {
                    if (it.hasNext()) {
                        Arc link = it.next();
                        item = link;
                        if (aborted) {
                            break;
                        }
                        relink: {
                            if (item != arc) {
                                EdgeList nextDirs = graph.getArcDistances(link);
                                // An arc leaving the end node gets the chain arc's points followed
                                // by its own, and now starts at the start node.
                                if (link.getSource() == join) {
                                    EdgeList newDirs = new EdgeList(dirs);
                                    newDirs.splice(nextDirs);
                                    graph.changeArc(link, node, link.getTarget());
                                    graph.setArcDistances(link, newDirs);
                                    if (!aborted) {
                                        break relink;
                                    }
                                }
                                // An arc entering the end node keeps its own points followed by
                                // the chain arc's points in reverse, and now ends at the start
                                // node. Example: chain points [u,v] and own points [w] give
                                // [w,v,u].
                                ArrayList reversedDirs = new ArrayList();
                                Link dir = dirs.first();
                                while (true) {
                                    if (dir != null) {
                                        reversedDirs.add(0, dir.getArc());
                                        dir = dir.next();
                                        if (aborted) {
                                            break;
                                        }
                                        if (!aborted) {
                                            continue;
                                        }
                                    }
                                    nextDirs.addAll(reversedDirs);
                                    graph.changeArc(link, link.getSource(), node);
                                    break;
                                }
                                graph.setArcDistances(link, nextDirs);
                            }
                        }
                        it.advance();
                        if (!aborted) {
                            continue;
                        }
                    }
                    // The end node is removed only after all of its arcs have been moved.
                    graph.removeNode(join);
                    if (aborted) {
                        return;
                    }
                    continue nextChain;
                }
            }
        }
    }
}
