/*
 * Collects boxes registered against payloads, hands them to a label graph to be arranged inside
 * padded graph bounds, and relays item events to its listeners. runLayout stores the context, then
 * attaches the strategy to the source and to each EdgeDirection listener, which may register more
 * boxes through register. It then computes the bounds and arranges the list. clearLayout undoes
 * these steps and empties the registry. Queries about edges, nodes and areas go to the label
 * graph.
 */
package app.graph.route;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;
import app.layout2.Spacing;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import app.geom.Rect;

/**
 * Keeps track of the items registered for a layout, hands them
 * to the label graph for arrangement and forwards item events
 * to the attached listeners.
 */
public class LabelStrategy implements ScanItem, CellListenerHolder, CellListener {

    private final LabelGraph source;
    private final List listeners;
    /**
     * Maps each payload to its most recent entry. itemList keeps every entry in registration
     * order, so registering one payload twice leaves both boxes in the list but only the second in
     * this map.
     */
    private final HashMap nodeItems;

    private final ArrayList itemList;
    /**
     * Set by runLayout and cleared by clearLayout. computeBounds, computePadding, computeMaxSize
     * and onNodeRemove all read it, so they need a layout to be running.
     */
    private LayoutContext currentGraph;

    private double maxNodeSize;

    // extra padding added around the computed bounds
    private static final double PADDING = 100.00;

    public LabelStrategy(LabelGraph source) {
        this.source = source;
        itemList = new ArrayList();
        listeners = new ArrayList();
        nodeItems = new HashMap();
    }

    public LabelGraph getSource() {
        return source;
    }

    public void onInsert(CellListener node) {
        listeners.add(node);
    }

    public void onRemove(CellListener node) {
        listeners.remove(node);
    }


    /**
     * Attaches this strategy to the given context, registers it with
     * the source and the listeners, and arranges the registered items
     * within the computed bounds.
     */
    public void runLayout(LayoutContext context) {
        currentGraph = context;
        // Reads currentGraph, so it has to follow the assignment above.
        maxNodeSize = computeMaxSize();

        // register with the source before the listeners are attached
        if (source instanceof CellListenerHolder) {
            ((CellListenerHolder)source).onInsert(this);
        }

        // now initialize our own listeners
        for (int i = 0; i < listeners.size(); ++i) {
            // Attaching lets a placer add its boxes via register before the bounds below are
            // computed from itemList.
            if (listeners.get(i) instanceof EdgeDirection) {
                ((EdgeDirection)listeners.get(i)).attach(context, this);
            }
        }

        // compute the layout bounds and arrange the items
        Rect bounds = computeBounds(context.getGraph(), itemList);
        source.arrange(itemList, bounds);
    }

    /**
     * Unions the bounds LayoutUtil reports for the nodes and for the edges the search engine
     * excludes with each waypoint's box, then grows the result by computePadding on every side. A
     * union of (0, 0, 100, 50) with padding 130 gives (-130, -130, 360, 310).
     */
    Rect computeBounds(LayoutGraph graph, List waypoints) {

        // compose a list of unrouted edges
        NodeList unroutedEdges = new NodeList();
        AbstractLabeling arrangeModel = currentGraph.getOptions();
        ChainData routeInfo =  currentGraph.getSearchEngine();
        ArcIterator edgeIt = graph.arcs();
        while (edgeIt.hasCurrent()) {
            Arc edge = edgeIt.getNode();
            if (routeInfo.isExcluded(edge))
                unroutedEdges.add(edge);
            edgeIt.next();
        }

        // construct bounds for the entire graph
        Rectangle2D totalBounds = LayoutUtil.boundsOf(graph,
                graph.nodes(), unroutedEdges.listCursor(), false, false, false);
        for (Iterator i=waypoints.iterator(); i.hasNext(); ) {
            Rect waypoint = ((WeightedEntry)i.next()).getBounds();
            Rectangle2D.union(totalBounds, new Rectangle2D.Double(waypoint.getX(),
                    waypoint.getY(), waypoint.getWidth(), waypoint.getHeight()), totalBounds);
        }

        // create a padding area for the initial region
        double pad = computePadding();
        return new Rect(totalBounds.getX() - pad, totalBounds.getY() - pad,
                totalBounds.getWidth() + 2 * pad, totalBounds.getHeight() + 2 * pad);

    }

    /**
     * Takes the largest of three things: the minimal node-to-edge distance, the minimal first and
     * last segment lengths of each arc the search engine does not exclude, and every side of each
     * node's spacing. It then adds PADDING, so distance 10, segment lengths up to 20 and a left
     * spacing of 30 give 130.
     */
    double computePadding() {

        // start from the base extent and widen it by the boxes of the
        // accepted arcs
        LayoutGraph graph = currentGraph.getGraph();
        AbstractLabeling arrangeModel = currentGraph.getOptions();
        double padding = arrangeModel.getMinimalNodeToEdgeDistance();
        ChainData routeInfo =  currentGraph.getSearchEngine();
        ArcIterator edgeIt = graph.arcs();
        while (edgeIt.hasCurrent()) {
            Arc edge = edgeIt.getNode();
            if (!routeInfo.isExcluded(edge)) {
                NodeBox arrangement = arrangeModel.descriptorOf(graph, edge);
                padding = Math.max(padding, Math.max(arrangement.getMinimalFirstSegmentLength(),
                        arrangement.getMinimalLastSegmentLength()));
            }
            edgeIt.next();
        }

        // widen the padding by any node spacing
        Attributes spacing = graph.getAttributes(Spacing.KEY);
        // Spacing is optional; without that attribute only the arc values count.
        if (spacing != null) {
            NodeIterator nodeIt = graph.nodes();
            while (nodeIt.hasCurrent()) {
                Spacing space = (Spacing)spacing.get(nodeIt.getFirst());
                if (space != null) {
                    padding = Math.max(Math.max(Math.max(Math.max(padding,
                            space.left), space.right), space.top), space.bottom);
                }
                nodeIt.next();
            }
        }

        // return the computed padding
        return (padding + PADDING);
    }

    public List getEdges(EdgeData item) {
        return source.edgesOf(item);
    }

    public List getEdgeNodes(EdgeData item) {
        List items = source.nodesOf(item), nodes = new ArrayList();
        // Returns an empty list, not null, when the label graph reports no items, and skips
        // payloads that are not nodes.
        if (items != null && !items.isEmpty()) {
            for (Iterator i=items.iterator(); i.hasNext(); ) {
                Object object = ((WeightedEntry)i.next()).getPayload();
                if (object instanceof Node)
                    nodes.add(object);
            }
        }
        return nodes;
    }

    public List getNodes(EdgeData item) {
        return source.nodesOf(item);
    }

    /**
     * Unlike entryOf, which returns null, an unregistered node throws here.
     */
    public List itemsFor(Node node) {
        WeightedEntry item = (WeightedEntry)nodeItems.get(node);
        if (item != null)
            return source.itemsOf(item);
        throw new IllegalArgumentException("Unknown node");
    }

    public List itemsIn(Rect box) {
        return source.itemsIn(box);
    }

    public Rect getBounds() {
        return source.getBounds();
    }

    /**
     * Undoes runLayout in reverse order: listeners detach before the strategy leaves the source,
     * and the search engine is cleared while currentGraph still refers to it.
     */
    public void clearLayout() {
        for (int i=0; i < listeners.size(); ++i) {
            if (listeners.get(i) instanceof EdgeDirection)
                ((EdgeDirection)listeners.get(i)).detach();
        }
        if (source instanceof CellListenerHolder)
            ((CellListenerHolder)source).onRemove(this);
        currentGraph.getSearchEngine().clear();
        currentGraph = null;
        nodeItems.clear();
        itemList.clear();
        source.reset();
    }

    public void onNodeChange(EdgeData item, List segments) {
        // Listeners are called from the last added to the first.
        for (int i=listeners.size()-1; i >= 0; --i) {
            ((CellListener)listeners.get(i)).onNodeChange(item, segments);
        }
    }

    public void onNodeInsert(EdgeData item) {
        for (int i=listeners.size()-1; i >= 0; --i) {
            ((CellListener)listeners.get(i)).onNodeInsert(item);
        }
    }

    public void onNodeUpdate(EdgeData item) {
        for (int i=listeners.size()-1; i >= 0; --i) {
            ((CellListener)listeners.get(i)).onNodeUpdate(item);
        }
    }

    public void onNodeRemove(EdgeData item) {
        // Before any listener sees the removal, the item gets a new search shape, sized by the
        // largest minimal edge-to-edge distance found when the layout started.
        item.setShape(new SegmentSearch(item, maxNodeSize,
                currentGraph.getOptions().getGrid()));
        for (int i=listeners.size()-1; i >= 0; --i) {
            ((CellListener)listeners.get(i)).onNodeRemove(item);
        }
    }

    /**
     * Walks the graph's node iterable and keeps the largest minimal edge-to-edge distance from the
     * descriptors, or 0 when there is nothing to visit.
     */
    private double computeMaxSize() {
        double maxSize = 0;
        AbstractLabeling arrangeModel = currentGraph.getOptions();
        ArcIterator nodeIt = currentGraph.getGraph().getNodeIterable().newCursor();
        while (nodeIt.hasCurrent()) {
            maxSize = Math.max(maxSize, arrangeModel.descriptorOf(currentGraph.getGraph(), nodeIt.getNode()).getMinimalEdgeToEdgeDistance());
            nodeIt.next();
        }
        return maxSize;
    }

    /**
     * Records the new entry in both the map and the list; the list is what runLayout arranges.
     */
    public WeightedEntry register(Rect box, Object payload) {
        WeightedEntry item = new WeightedEntry(box, payload);
        nodeItems.put(payload, item);
        itemList.add(item);
        return item;
    }

    public WeightedEntry entryOf(Object payload) {
        return (WeightedEntry)nodeItems.get(payload);
    }
}
