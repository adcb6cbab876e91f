/*
 * Drives the node-splitting phase of orthogonal layout through the SplitterCallback calls. The
 * constructor registers per-arc insets, halo and border info maps on the base graph. reset splits
 * each inner hierarchy node into a ring, builds an OrthogonalEmbedding over the result and
 * attaches a processor for each map. finish removes those maps and processors and passes the
 * geometry to NodeSplitter. Call applySide before reset, or its listener is never attached; finish
 * needs the layout that reset builds.
 */
package layout.orthogonal.nodesplit;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout.HaloInsets;
import app.layout3.LayoutStep;
import app.layout3.OrthogonalEmbedding;
import app.layout.grouping.GroupKeys;
import app.layout.orthogonal.nodesplit.sweep.LeftLayoutMetrics;
import alias.unify.PointsToState;
import app.graph.model.BaseNode;
import app.graph.model.TreeBuilder;
import app.graph.model.Traversal;
import app.graph.model.KeyedNode;
import app.sweep.LayoutListener;
import app.sweep.SplitterCallback;
import app.config.IntMaps;

public class NodeSplitLayouter implements SplitterCallback {
    public static final String INSETS_KEY = "y.layout.orthogonal.cluster.NodeSplitter.INSETS_KEY";
    public static final String HALO_KEY = "y.layout.orthogonal.cluster.NodeSplitter.HALO_KEY";
    public static final String BORDER_INFO_KEY = "y.layout.orthogonal.cluster.NodeSplitter.BORDER_INFO_KEY";
    private PointsToState graph;
    private Graph baseGraph;
    private TreeBuilder flags;
    private NodeList nodeList;
    private OrthogonalEmbedding layout;
    private Attributes insetsMap;
    private Attributes haloMap;
    private CapacityMap insetsNodeMap;
    private CapacityMap haloNodeMap;
    private CapacityMap borderInfoMap;
    private LayoutStep insetsProcessor;
    private LayoutStep haloProcessor;
    private LayoutStep borderInfoProcessor;
    private LayoutListener postProcessor;
    /**
     * Static flag shared by every class in this package; reset may invert it.
     */
    public static boolean debug;

    public NodeSplitLayouter(PointsToState sweepLine, NodeList nodeObjects) {
        graph = sweepLine;
        nodeList = nodeObjects;
        baseGraph = sweepLine.getGraph();
        insetsMap = baseGraph.getAttribute(GroupKeys.GROUP_INSETS_KEY);
        // The insets and halo maps are created only when the base graph already has group insets
        // or halo attributes; the border info map is always created.
        if(insetsMap != null) {
            insetsNodeMap = baseGraph.newCapacityMap();
            baseGraph.setAttribute(INSETS_KEY, insetsNodeMap);
        }
        haloMap = baseGraph.getAttribute(HaloInsets.KEY);
        if(haloMap != null) {
            // This map comes from IntMaps rather than from baseGraph, so finish only drops it and
            // does not pass it to disposeMap.
            haloNodeMap = IntMaps.newMapView();
            baseGraph.setAttribute(HALO_KEY, haloNodeMap);
        }
        borderInfoMap = baseGraph.newCapacityMap();
        baseGraph.setAttribute(BORDER_INFO_KEY, borderInfoMap);
        flags = sweepLine.getPartition();
    }

    public void applySide(LayoutListener postProcessor) {
        this.postProcessor = postProcessor;
    }

    public void connectPoint(OrthogonalEmbedding layout) {
    }

    public void setLayer(int k) {
    }

    public void reset() {
        boolean dbg = debug;
        LeftLayoutMetrics.prepare(graph, nodeList);
        graph.prepare();
        // Post-order walking splits child groups before their parents.
        Traversal.walkPostOrder(new EdgeSplitter(this, null), flags);

        graph.complete();
        layout = new OrthogonalEmbedding(graph.getGraph());
        layout.setEntries(graph.getGraph2().getEntries());
        ArcIterator arcs = graph.getGraph().arcs();
        while(arcs.hasNext()) {
            Arc key = arcs.current();
            // Each arc is paired with its source arc, and split arcs are then taken out of the
            // outgoing lists.
            Arc value = graph.sourceOf(key);
            layout.set(key, value);
            if(dbg) break;
            if(graph.isSplit(key)) {
                layout.removeOut(key);
            }
            arcs.next();
            if(dbg) break;
        }
        NodeIterator nodes = baseGraph.nodes();
        Object start;
        while(true) {
            if(nodes.hasNext()) {
                Node node = nodes.node();
                start = graph;
                if(dbg) break;
                // Group nodes and split nodes are removed from the embedding, so that only
                // ordinary nodes remain in it.
                if(((PointsToState) start).isGroupNode(node) || graph.isSplit(node)) {
                    layout.removeNode(node);
                }
                nodes.next();
                if(!dbg) continue;
            }
            // Processors are added after init, and finish removes them again.
            layout.init();
            if(postProcessor != null) {
                layout.addProcessor(postProcessor);
            }
            if(insetsNodeMap != null) {
                insetsProcessor = new EdgeMergeListener(insetsNodeMap);
                layout.addProcessor(insetsProcessor);
            }
            if(haloNodeMap != null) {
                haloProcessor = new EdgeMergeListener(haloNodeMap);
                layout.addProcessor(haloProcessor);
            }
            borderInfoProcessor = new EdgeMergeListener(borderInfoMap);
            layout.addProcessor(borderInfoProcessor);
            // The start node is the first child of the root's first child, so the hierarchy needs
            // at least two levels; the first arc of that node's group gives the start entry.
            start = ((BaseNode) flags.getRoot()).getFirstChild().getFirstChild();
            break;
        }
        KeyedNode first = (KeyedNode) start;
        Arc sink = graph.groupOf(first.getKey()).newCursor().current();
        layout.setStart(layout.entryFor(sink));
        // When Graph.debugFlag is set, debug becomes the opposite of the value it had on entry.
        if(Graph.debugFlag) debug = !dbg;
    }

    public OrthogonalEmbedding getCurrentPoint() {
        return layout;
    }

    /**
     * Processors and map attributes are removed before the embedding is cleared and reset; only
     * after that does NodeSplitter rewrite the arc geometry.
     */
    public void finish() {
        if(insetsNodeMap != null) {
            baseGraph.removeAttribute(INSETS_KEY);
            baseGraph.disposeMap(insetsNodeMap);
        }
        if(insetsProcessor != null) {
            layout.removeProcessor(insetsProcessor);
        }
        if(postProcessor != null) {
            layout.removeProcessor(postProcessor);
        }
        if(haloNodeMap != null) {
            baseGraph.removeAttribute(HALO_KEY);
            haloNodeMap = null;
        }
        if(haloProcessor != null) {
            layout.removeProcessor(haloProcessor);
        }
        if(borderInfoProcessor != null) {
            layout.removeProcessor(borderInfoProcessor);
        }
        baseGraph.removeAttribute(BORDER_INFO_KEY);
        baseGraph.disposeMap(borderInfoMap);
        layout.clearLists();
        layout.reset();
        NodeSplitter.split(graph, nodeList);
    }

    static PointsToState getGraph(NodeSplitLayouter target) {
        return target.graph;
    }

    static Graph getGraphManager(NodeSplitLayouter target) {
        return target.baseGraph;
    }

    static Attributes getInsetsMap(NodeSplitLayouter layouter) {
        return layouter.insetsMap;
    }

    static Attributes getHaloMap(NodeSplitLayouter layouter) {
        return layouter.haloMap;
    }

    static CapacityMap getInsetsNodeMap(NodeSplitLayouter layouter) {
        return layouter.insetsNodeMap;
    }

    static CapacityMap getHaloNodeMap(NodeSplitLayouter layouter) {
        return layouter.haloNodeMap;
    }

    static CapacityMap getBorderInfoMap(NodeSplitLayouter layouter) {
        return layouter.borderInfoMap;
    }
}
