package solver.pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout3.OrthogonalEmbedding;
import app.layout.orthogonal.partition.EdgeChainLayout;

/**
 * The preparation and the finishing touches of the {@link MixedLayouter} on the graph it lays
 * out: the edge groups at the nodes (edges of one node whose source, or target, group ids are
 * equal leave, or enter, the node together), the grid sizes of the nodes, the edge types of the
 * edge chain (every edge directed: its arc points up, type 1, its twin down, type 2), the planar
 * information, and, when the layout is done, the grouped edges joined at a common end point.
 */
public class SolverConstants {
    /**
     * Graph attribute: node to a non-null value for the nodes whose grouped edges are bundled.
     */
    public static final Object ATTRIBUTE_KEY = "solver.pair.SolverConstants.ATTRIBUTE_KEY";

    /**
     * Set (non-zero) to make the loops of the propagators stop early.
     */
    public static int FLAG = 0;

    private LayoutGraph graph;
    private OrthogonalEmbedding planarInfo;
    private FlowPropagator propagator;
    private boolean direct;
    private final List groups = new ArrayList();
    private final Map groupNodes = new HashMap();
    private CapacityMap groupMarks;

    public void setPropagator(FlowPropagator propagator) {
        this.propagator = propagator;
    }

    public FlowPropagator getPropagator() {
        return propagator;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public boolean isDirect() {
        return direct;
    }

    /**
     * The grid size of every node (the larger of its width and height, at least 1) and the edge
     * groups at the nodes: per node the edges sharing a source group id (the node is their
     * source) or a target group id (the node is their target); a group of one edge is none.
     */
    public void initializeNodes(LayoutGraph graph, IntMap sizes, Attributes sourceGroups, Attributes targetGroups,
            IntMap borderValues) {
        this.graph = graph;
        groups.clear();
        groupNodes.clear();
        for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next()) {
            Node v = c.getFirst();
            int size = (int) Math.ceil(Math.max(graph.getNodeWidth(v), graph.getNodeHeight(v)));
            sizes.setInt(v, Math.max(1, size));
            Map bySource = new HashMap(), byTarget = new HashMap();
            if (sourceGroups != null)
                for (Arc a = v.getFirstOut(); a != null; a = a.getNextOut())
                    add(bySource, sourceGroups.get(a), a);
            if (targetGroups != null)
                for (Arc a = v.getFirstIn(); a != null; a = a.getNextIn())
                    add(byTarget, targetGroups.get(a), a);
            Group group = addGroups(bySource, v, null, true);
            group = addGroups(byTarget, v, group, false);
            if (group != null) {
                groups.add(group);
                groupNodes.put(v, group);
            }
        }
    }

    /**
     * Adds the edges of every group of two or more in {@code byId} to the group at {@code v} (made
     * on first need), as its sources or its targets.
     */
    private Group addGroups(Map byId, Node v, Group group, boolean sources) {
        for (java.util.Iterator i = byId.values().iterator(); i.hasNext(); ) {
            List arcs = (List) i.next();
            if (arcs.size() < 2)
                continue;
            if (group == null)
                group = new Group(this, v, new GroupInfo(GroupInfo.FIRST, GroupInfo.DOWN, GroupInfo.NONE, true,
                        GroupInfo.NONE));
            for (int k = 0; k < arcs.size(); k++)
                if (sources)
                    group.addSource((Arc) arcs.get(k));
                else
                    group.addTarget((Arc) arcs.get(k));
        }
        return group;
    }

    private static void add(Map groups, Object id, Arc arc) {
        if (id == null)
            return;
        List list = (List) groups.get(id);
        if (list == null) {
            list = new ArrayList();
            groups.put(id, list);
        }
        list.add(arc);
    }

    /**
     * The edge types of the chain (every edge directed upwards) and the marks of the grouped
     * edges.
     */
    public void initializeEdges(LayoutGraph graph, EdgeChainLayout chain, CapacityMap edgeMarks, IntMap sizes,
            CapacityMap faceMarks) {
        this.graph = graph;
        for (ArcIterator c = graph.arcs(); c.hasCurrent(); c.next())
            if (chain != null)
                chain.setEdgeType(c.getNode(), EdgeChainLayout.LEFT);
        groupMarks = edgeMarks;
        for (int i = 0; i < groups.size(); i++) {
            Group group = (Group) groups.get(i);
            for (ArcIterator c = group.newAllCursor(); c.hasCurrent(); c.next())
                if (edgeMarks != null)
                    edgeMarks.set(c.getNode(), true);
        }
        Attributes bundled = new app.config.AbstractFilter() {
            public Object get(Object key) {
                return groupNodes.get(key);
            }
        };
        graph.setAttribute(ATTRIBUTE_KEY, bundled);
    }

    /**
     * The planar information of the graph (an embedding over it, made on first use).
     */
    public OrthogonalEmbedding getPlanarInfo() {
        if (planarInfo == null && graph != null)
            planarInfo = new OrthogonalEmbedding(graph);
        return planarInfo;
    }

    /**
     * The groups found at the nodes.
     */
    public List getGroups() {
        return Collections.unmodifiableList(groups);
    }

    /**
     * Joins the grouped edges of every node at one end point: the edges of a source group leave
     * the node at the end point of the first of them (sorted by the vertical position of their
     * far ends), those of a target group enter it at the end point of the first.
     */
    public void applyResults(LayoutGraph graph, IntMap sizes) {
        for (int i = 0; i < groups.size(); i++) {
            Group group = (Group) groups.get(i);
            joinAtFirst(graph, group.sources, new TargetOrderComparator(this, graph), true);
            joinAtFirst(graph, group.targets, new SourceOrderComparator(this, graph), false);
        }
    }

    private static void joinAtFirst(LayoutGraph graph, java.util.Collection arcs, java.util.Comparator order,
            boolean atSource) {
        List sorted = new ArrayList(arcs);
        Collections.sort(sorted, order);
        if (sorted.size() < 2)
            return;
        Arc first = (Arc) sorted.get(0);
        Distance p = atSource ? graph.getSourcePointAbs(first) : graph.getTargetPointAbs(first);
        for (int k = 1; k < sorted.size(); k++)
            if (atSource)
                graph.setSourcePointAbs((Arc) sorted.get(k), p);
            else
                graph.setTargetPointAbs((Arc) sorted.get(k), p);
    }

    /**
     * Forgets the groups and the planar information; the attribute goes.
     */
    public void cleanup(LayoutGraph graph) {
        graph.removeAttribute(ATTRIBUTE_KEY);
        groups.clear();
        groupNodes.clear();
        if (planarInfo != null) {
            planarInfo.dispose();
            planarInfo = null;
        }
        groupMarks = null;
    }
}
