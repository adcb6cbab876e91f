package app.example;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;
import java.util.Iterator;
import java.util.List;

import app.algorithm.TreeLayoutsExample;
import app.geom.Distance;
import app.geometry.ExactPredicates;
import app.geometry.Point2;
import app.geometry.triangulation.DelaunayTriangulator;
import app.geom.RouteQuery;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout.random.RandomLayout;
import app.layout.BetweennessPartitionFinder;
import app.layout.TableExample;
import app.layout.TableLayoutExample;
import app.layout.organic.OrganicExample;
import app.layout.tree.HvTreeLayouter;
import app.layout.tree.TreeExample;
import app.partition.AnalysisExample;
import familytree.FamilyTreeExample;
import graph.layout.labels.CircleExample;
import app.geom.DoubleRect;
import app.geom.DoubleInsets;
import app.graph.EdgeList;
import app.layout2.BitmaskModel;
import app.layout2.DynamicModel;
import app.layout2.DefaultGraph;
import app.layout2.EdgeLabel;
import app.layout2.GraphSource;
import app.layout2.Keys;
import app.layout2.LayoutKeys;
import app.layout2.MiriRaLayouter;
import app.layout2.NodeLabel;
import app.layout2.PortConstraint;
import app.layout2.RotatedSliderModel;
import app.layout2.SimpleLabelLayout;
import app.layout2.SweepItem;
import app.layout2.Vertex;
import app.graph.route.AbstractLabeling;
import app.graph.route.NodeBox;
import app.layout.bend.EdgeBender;
import app.layout.chart.CurveEdgeRouter;
import app.layout.chart.RoutingFlags;
import app.layout2.CoreLayouter;
import app.layout2.PointList;
import mirira.Delegate;
import mirira.RoutedChartLayouter;
import layout.balanced.BalancedBlockLayout;
import layout.balanced.ConstraintExample;
import layout.balanced.HierarchicLayerer;
import app.config.IntMaps;
import app.layout2.balanced.Router;
import app.layout2.routing.GroupingTree;
import layout.balanced.MinimumDistanceAlignmentLayouter;
import layout.balanced.TimedSearch;
import layout.ports.placement.MergingLayerer;
import layout.ports.placement.MergingPolicy;
import mirira.LayerList;
import layout.orthogonal.flow.FlipLayoutAlgorithm;
import solver.pair.MixedLayouter;
import app.layout2.Orientation;
import route.planner.TraversalOrder;
import app.layout2.LayoutGraph;
import app.layout2.LayeredLayout;
import app.layout2.LayoutUtil;
import app.layout.group.GroupingContext;
import app.layout.organic.OrganicGraph;
import app.layout.organic.OrganicLayout;
import app.layout2.LabelLayouter;
import app.layout2.PartitionedLayout;
import app.layout2.OrderingLayout;
import app.layout2.OrderedItem;
import app.layout2.PostProcessor;
import app.layout2.MultiStageLayouter;
import app.layout2.NodeLayout;
import app.spatial.grid.GridCell;
import app.spatial.grid.QueryGrid;
import collections.priority.BucketQueue;
import collections.priority.DoubleKeyIndex;

/**
 * Runs the graph library's jobs on small graphs made here and prints what they give:
 * <code>java app.example.LibraryExamples [graph|layoutgraph|pipeline|random|queues|sweep|grid|labels|layered|rows|routers|channels|backbone|curves|partial|orthogonal|analysis|trees|organic|partition|ordering|grouping|branches|circle|circular|groupedring|organiccyclic|familytree|table|tablelayout|ports|graphml|radial|bundling|cleararea|organicrouter|groupedplanar|selectedlabels|groupcopies|feedbackarc|options|formats]</code>,
 * all of them without an argument.
 */
public class LibraryExamples {
    public static void main(String[] args) {
        List jobs = args.length == 0
            ? Arrays.asList("graph", "layoutgraph", "pipeline", "random", "queues", "sweep", "grid", "labels", "analysis", "trees", "layered", "rows", "routers", "channels", "backbone", "curves", "partial", "orthogonal", "organic", "partition", "ordering", "grouping", "branches", "circle", "circular", "groupedring", "organiccyclic", "familytree", "table", "tablelayout", "ports", "graphml", "formats", "radial", "bundling", "cleararea", "organicrouter", "groupedplanar", "selectedlabels", "groupcopies", "feedbackarc")
            : Arrays.asList(args);
        for (Iterator it = jobs.iterator(); it.hasNext(); ) {
            String job = (String) it.next();
            System.out.println("== " + job);
            if (job.equals("graph"))
                graph();
            else if (job.equals("layoutgraph"))
                layoutGraph();
            else if (job.equals("pipeline"))
                pipeline();
            else if (job.equals("random"))
                random();
            else if (job.equals("queues"))
                queues();
            else if (job.equals("sweep"))
                sweep();
            else if (job.equals("grid"))
                grid();
            else if (job.equals("labels"))
                labels();
            else if (job.equals("layered"))
                layered();
            else if (job.equals("rows"))
                rows();
            else if (job.equals("routers"))
                routers();
            else if (job.equals("channels"))
                channels();
            else if (job.equals("backbone"))
                app.layout.chart.BackboneExample.run();
            else if (job.equals("curves"))
                curves();
            else if (job.equals("partial"))
                partial();
            else if (job.equals("orthogonal"))
                orthogonal();
            else if (job.equals("analysis"))
                AnalysisExample.run();
            else if (job.equals("trees"))
                trees();
            else if (job.equals("organic"))
                OrganicExample.run();
            else if (job.equals("partition"))
                partition();
            else if (job.equals("ordering"))
                ordering();
            else if (job.equals("grouping"))
                grouping();
            else if (job.equals("branches"))
                branches();
            else if (job.equals("circle"))
                CircleExample.run();
            else if (job.equals("circular"))
                CircleExample.circular();
            else if (job.equals("groupedring"))
                CircleExample.groupedRing();
            else if (job.equals("organiccyclic"))
                CircleExample.organicCyclic();
            else if (job.equals("familytree"))
                FamilyTreeExample.run();
            else if (job.equals("table"))
                TableExample.run();
            else if (job.equals("tablelayout"))
                TableLayoutExample.run();
            else if (job.equals("ports"))
                app.layout2.PortsExample.run();
            else if (job.equals("graphml"))
                graphml.io.GraphmlExample.run();
            else if (job.equals("radial"))
                RadialExample.run();
            else if (job.equals("bundling"))
                BundlingExample.run();
            else if (job.equals("cleararea"))
                ClearAreaExample.run();
            else if (job.equals("organicrouter"))
                OrganicRouterExample.run();
            else if (job.equals("groupedplanar"))
                GroupedPlanarizationExample.run();
            else if (job.equals("selectedlabels"))
                app.algorithm.SelectedLabelsExample.run();
            else if (job.equals("groupcopies"))
                app.graph.route2.GroupCopiesExample.run();
            else if (job.equals("feedbackarc"))
                app.graph.route2.FeedbackArcExample.run();
            else if (job.equals("options"))
                OptionsExample.run();
            else if (job.equals("formats"))
                try {
                    FormatsExample.run();
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            else
                System.out.println("unknown job " + job);
        }
    }

    /** The graph model: nodes, arcs, removal, reversal, cursors and maps. */
    static void graph() {
        Graph g = new Graph();
        Node a = g.createNode(), b = g.createNode(), c = g.createNode(), d = g.createNode();
        g.createEdge(a, b);
        g.createEdge(b, c);
        Arc ac = g.createEdge(a, c);
        g.createEdge(c, d);
        System.out.println("made: " + g);
        g.removeNode(d);
        System.out.println("removed node 3: " + g);
        g.reverseArc(ac);
        System.out.println("reversed arc: " + ac);
        StringBuilder s = new StringBuilder("nodes:");
        for (NodeIterator n = g.nodes(); n.hasCurrent(); n.next())
            s.append(' ').append(n.node().getIndex()).append("(in ").append(n.node().getInDegree())
             .append(", out ").append(n.node().getOutDegree()).append(')');
        System.out.println(s);
        s = new StringBuilder("arcs:");
        for (ArcIterator e = g.edges(); e.hasCurrent(); e.next())
            s.append(' ').append(e.edge().getSource().getIndex()).append("->").append(e.edge().getTarget().getIndex());
        System.out.println(s);
        s = new StringBuilder("out-arcs of node 2:");
        for (ArcIterator e = c.newReverseCursor(); e.hasCurrent(); e.next())
            s.append(' ').append(e.edge());
        s.append("; in-arcs of node 2:");
        for (ArcIterator e = c.newEdgeCursor(); e.hasCurrent(); e.next())
            s.append(' ').append(e.edge());
        System.out.println(s);
        IntMap depth = g.newIntMap();
        depth.setInt(a, 0);
        depth.setInt(b, 1);
        depth.setInt(c, 2);
        CapacityMap weight = g.newCapacityMap();
        for (ArcIterator e = g.edges(); e.hasCurrent(); e.next())
            weight.setDouble(e.edge(), depth.getInt(e.edge().getSource()) + 0.5);
        s = new StringBuilder("node map depth:");
        for (NodeIterator n = g.nodes(); n.hasCurrent(); n.next())
            s.append(' ').append(depth.getInt(n.node()));
        s.append("; arc map weight:");
        for (ArcIterator e = g.edges(); e.hasCurrent(); e.next())
            s.append(' ').append(weight.getDouble(e.edge()));
        System.out.println(s);
    }

    /** Node boxes and arc paths on a layout graph. */
    static void layoutGraph() {
        DefaultGraph g = new DefaultGraph();
        Node a = g.createNode(), b = g.createNode();
        g.getNodeBox(a).setSize(40, 20);
        g.getNodeBox(b).setSize(30, 30);
        g.setNodeCenter(a, new Distance(20, 10));
        g.setNodeCenter(b, new Distance(200, 100));
        Arc e = g.createEdge(a, b);
        List route = new ArrayList();
        route.add(new Distance(40, 10));
        route.add(new Distance(200, 10));
        route.add(new Distance(200, 85));
        g.setEdgePath(e, new RouteQuery(route));
        System.out.println("node 0 box: " + box(g, a) + ", node 1 box: " + box(g, b));
        System.out.println("arc bends: " + g.getEdgePath(e) + ", full route: " + g.getEdgeRoute(e));
        g.moveNode(b, 10, 0);
        System.out.println("after moving node 1 by (10, 0), its end: " + g.computeTargetAnchor(e));
        System.out.println("bounds: " + g.computeBounds());
    }

    /** The multi-stage pipeline around a core layouter that puts the nodes in a row. */
    static void pipeline() {
        DefaultGraph g = new DefaultGraph();
        Node a = g.createNode(), b = g.createNode(), c = g.createNode();
        g.createEdge(a, b);
        g.createEdge(b, c);
        MultiStageLayouter row = new RowLayouter(50);
        row.doLayout(g);
        System.out.println("in a row: " + box(g, a) + " " + box(g, b) + " " + box(g, c));
        row.setLayoutOrientation((byte) 1);
        row.doLayout(g);
        System.out.println("orientation 1 (turned): " + box(g, a) + " " + box(g, b) + " " + box(g, c));
        g.getNodeBox(c).setSize(0, 10);
        System.out.println("with a node of width 0, canLayout: " + row.canLayout(g));
    }

    /** The random layout: each node lands inside the bounds. */
    static void random() {
        DefaultGraph g = new DefaultGraph();
        for (int i = 0; i < 6; i++)
            g.getNodeBox(g.createNode()).setSize(20 + 10 * i, 20);
        RandomLayout layout = new RandomLayout();
        layout.setBounds(new Rectangle(0, 0, 400, 300));
        layout.setSeed(42);
        layout.doLayout(g);
        for (NodeIterator n = g.nodes(); n.hasCurrent(); n.next())
            System.out.println("node " + n.node().getIndex() + ": " + box(g, n.node()));
        System.out.println("bounds of the result: " + g.computeBounds());
    }

    /** Priority queues of nodes: integer buckets and a double-keyed heap. */
    static void queues() {
        Graph g = new Graph();
        Node[] v = new Node[5];
        for (int i = 0; i < v.length; i++)
            v[i] = g.createNode();
        int[] level = {3, 1, 4, 1, 5};
        BucketQueue buckets = new BucketQueue(g);
        for (int i = 0; i < v.length; i++)
            buckets.add(v[i], level[i]);
        buckets.changeLevel(v[4], 0);
        StringBuilder s = new StringBuilder("bucket queue, node 4 moved to level 0, polled:");
        while (buckets.size() > 0) {
            Node n = buckets.poll();
            s.append(' ').append(n.getIndex());
        }
        System.out.println(s);
        DoubleKeyIndex heap = new DoubleKeyIndex(g);
        double[] key = {2.5, 0.5, 9.0, 1.5, 4.0};
        for (int i = 0; i < v.length; i++)
            heap.add(v[i], key[i]);
        heap.decreaseKey(v[2], 0.25);
        s = new StringBuilder("double heap, node 2 decreased to 0.25, polled:");
        while (!heap.isEmpty())
            s.append(' ').append(heap.poll().getIndex());
        System.out.println(s);
    }

    /**
     * The plane sweep of the triangulator: segments in, the planar graph of their pieces out, with
     * a node at every end point and crossing.
     */
    static void sweep() {
        ExactPredicates kernel = ExactPredicates.getInstance();
        List segments = new ArrayList();
        segments.add(kernel.newSegment(kernel.pointAt(0, 0), kernel.pointAt(10, 10)));
        segments.add(kernel.newSegment(kernel.pointAt(0, 10), kernel.pointAt(10, 0)));
        segments.add(kernel.newSegment(kernel.pointAt(0, 5), kernel.pointAt(10, 5)));
        segments.add(kernel.newSegment(kernel.pointAt(20, 0), kernel.pointAt(20, 10)));
        Graph g = new Graph();
        IntMap points = g.newIntMap();
        CapacityMap segmentOf = g.newCapacityMap();
        new DelaunayTriangulator().triangulateExisting(kernel, segments, g, points, segmentOf);
        StringBuilder s = new StringBuilder(g + ", nodes at:");
        for (NodeIterator n = g.nodes(); n.hasCurrent(); n.next()) {
            Point2 p = (Point2) points.get(n.node());
            s.append(" (").append(kernel.xOf(p)).append(", ").append(kernel.yOf(p)).append(')');
        }
        System.out.println(s);
        s = new StringBuilder("pieces:");
        for (ArcIterator e = g.edges(); e.hasCurrent(); e.next()) {
            Point2 a = (Point2) points.get(e.edge().getSource()), b = (Point2) points.get(e.edge().getTarget());
            s.append(" (").append(kernel.xOf(a)).append(',').append(kernel.yOf(a)).append(")-(")
             .append(kernel.xOf(b)).append(',').append(kernel.yOf(b)).append(")");
        }
        System.out.println(s);
    }

    /** The spatial grid: which nodes lie in the cells a rectangle covers. */
    static void grid() {
        DefaultGraph g = new DefaultGraph();
        for (int i = 0; i < 4; i++) {
            Node n = g.createNode();
            g.getNodeBox(n).setSize(10, 10);
            g.getNodeBox(n).setLocation(i * 30, i * 30);
        }
        QueryGrid grid = new QueryGrid(25, 25);
        grid.addGraphNodes(g);
        List cells = grid.queryCells(0, 0, 40, 40);
        StringBuilder s = new StringBuilder("nodes in the cells covering (0,0)-(40,40):");
        for (Iterator it = cells.iterator(); it.hasNext(); ) {
            GridCell cell = (GridCell) it.next();
            for (NodeIterator n = cell.getNodes().newCursor(); n.hasCurrent(); n.next())
                s.append(' ').append(n.node().getIndex());
        }
        System.out.println(s + " (" + cells.size() + " cells of " + grid.getCellCount() + ")");
    }

    /**
     * Ports and labels: the port-constraint stage keeps a constrained edge end where it was while
     * the core layouter moves the nodes; the label placer puts edge labels (slider model) and node
     * labels (bit-mask model) where they cover no node, no edge and no other label; a node label of
     * the dynamic model goes to the side away from the node's neighbours.
     */
    static void labels() {
        DefaultGraph g = new DefaultGraph();
        Node a = g.createNode(), b = g.createNode(), c = g.createNode();
        Node[] nodes = {a, b, c};
        for (int i = 0; i < nodes.length; i++)
            g.getNodeBox(nodes[i]).setSize(40, 30);
        g.getNodeBox(b).setLocation(200, 0);
        g.getNodeBox(c).setLocation(100, 150);
        Arc ab = g.createEdge(a, b), bc = g.createEdge(b, c), ac = g.createEdge(a, c);
        Arc[] arcs = {ab, bc, ac};

        g.setEdgeSourcePoint(ab, new Distance(20, 0));
        CapacityMap sourcePorts = g.newCapacityMap();
        sourcePorts.set(ab, PortConstraint.create((byte) 8, true));
        g.setAttribute(LayoutKeys.SOURCE_KEY, sourcePorts);
        RandomLayout random = new RandomLayout();
        random.setBounds(new Rectangle(0, 0, 300, 200));
        random.setSeed(7);
        new SimpleLabelLayout(random).doLayout(g);
        g.removeAttribute(LayoutKeys.SOURCE_KEY);
        System.out.println("after the core layout, the constrained source end of edge 0 is still at offset "
            + g.getEdgeSourcePoint(ab) + ", the free target end at " + g.getEdgeTargetPoint(ab));
        g.getNodeBox(a).setLocation(0, 0);
        g.getNodeBox(b).setLocation(200, 0);
        g.getNodeBox(c).setLocation(100, 150);
        for (int i = 0; i < arcs.length; i++) {
            g.setEdgeSourcePoint(arcs[i], Distance.ZERO);
            g.setEdgeTargetPoint(arcs[i], Distance.ZERO);
        }

        CapacityMap labelData = g.newCapacityMap();
        for (int i = 0; i < arcs.length; i++) {
            EdgeLabel label = new EdgeLabel();
            label.setLabelModel(new DoubleRect(0, 10, 50, 10));
            label.setLabelStrategy(new RotatedSliderModel(RotatedSliderModel.SIDE_SLIDER));
            g.setMembers(arcs[i], new Vertex[] {label});
            labelData.set(arcs[i], new SweepItem[] {new SweepItem(50, 10)});
        }
        g.setAttribute(Keys.LABEL_LAYOUT_DATA, labelData);
        MiriRaLayouter placer = new MiriRaLayouter();
        placer.getRouter().setDebugOutput(false);
        placer.getRouter().setDebugTrace(false);
        placer.doLayout(g);
        for (int i = 0; i < arcs.length; i++)
            System.out.println("edge " + i + " (" + arcs[i].getSource().getIndex() + "->" + arcs[i].getTarget().getIndex()
                + ") label: " + ((SweepItem[]) labelData.get(arcs[i]))[0]);

        NodeLabel nodeLabel = new NodeLabel();
        nodeLabel.setStrategy(new BitmaskModel(BitmaskModel.POS_MASK_ALL | BitmaskModel.POS_SOUTH_OUTSIDE
            | BitmaskModel.POS_NORTH_OUTSIDE));
        nodeLabel.setLabelModel(new DoubleRect(0, 10, 30, 10));
        g.setElements(c, new GraphSource[] {nodeLabel});
        EdgeList toPlace = new EdgeList();
        toPlace.add(nodeLabel);
        new TraversalOrder().route(g, toPlace, new EdgeList());
        System.out.println("label of node 2 (box " + box(g, c) + "): position " + nodeLabel.getUserData() + ", "
            + nodeLabel.getLabelBounds());
        // a node label of the dynamic model: placed away from the node's neighbours
        NodeLabel dynamic = new NodeLabel();
        dynamic.setStrategy(new DynamicModel(g, c));
        dynamic.setLabelModel(new DoubleRect(0, 10, 30, 10));
        g.setElements(c, new GraphSource[] {dynamic});
        toPlace = new EdgeList();
        toPlace.add(dynamic);
        new TraversalOrder().route(g, toPlace, new EdgeList());
        System.out.println("dynamic label of node 2 (neighbours above it): " + dynamic.getLabelBounds());
    }

    /**
     * Tree layout: the horizontal-vertical tree layouter puts each node's children below it in a
     * row (or, for a node marked vertical, in a column to its right) and routes the arcs
     * orthogonally; an arc that points towards the root is laid out as if turned around.
     */
    static void trees() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[7];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30, 20);
        }
        int[][] arcs = {{0, 1}, {0, 2}, {1, 3}, {1, 4}, {2, 5}, {6, 2}};
        for (int i = 0; i < arcs.length; i++)
            g.createEdge(n[arcs[i][0]], n[arcs[i][1]]);
        new HvTreeLayouter().doLayout(g);
        StringBuilder s = new StringBuilder("horizontal-vertical tree:");
        for (int i = 0; i < n.length; i++)
            s.append(' ').append(i).append(box(g, n[i]));
        System.out.println(s);
        for (ArcIterator e = g.edges(); e.hasCurrent(); e.next())
            System.out.println("  arc " + e.edge().getSource().getIndex() + "->" + e.edge().getTarget().getIndex()
                + ": " + g.getEdgeRoute(e.edge()));
        TreeExample.run();
        TreeLayoutsExample.run();
    }

    /**
     * The layered layout of a graph with a cycle (1 -> 3 -> 4 -> 1), a self-loop at node 5 and
     * arcs that span several layers: nodes in layers, arcs as vertical and horizontal segments.
     */
    static void layered() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[6];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(40 + 10 * (i % 2), 30);
        }
        int[][] ends = {{0, 1}, {0, 2}, {1, 3}, {2, 3}, {3, 4}, {4, 1}, {0, 4}, {2, 5}, {5, 5}, {3, 5}};
        for (int i = 0; i < ends.length; i++)
            g.createEdge(n[ends[i][0]], n[ends[i][1]]);
        new HierarchicLayerer().doLayout(g);
        for (int i = 0; i < n.length; i++)
            System.out.println("node " + i + ": " + box(g, n[i]));
        for (ArcIterator e = g.arcs(); e.hasCurrent(); e.next())
            System.out.println("arc " + e.arc().getSource().getIndex() + "->" + e.arc().getTarget().getIndex() + ": "
                + g.getEdgeRoute(e.arc()));
        HierarchicLayerer balanced = new HierarchicLayerer();
        balanced.setPlacer(new MinimumDistanceAlignmentLayouter(new BalancedBlockLayout()));
        balanced.doLayout(g);
        StringBuilder s = new StringBuilder("balanced node placement (BalancedBlockLayout): nodes");
        for (int i = 0; i < n.length; i++)
            s.append(' ').append(i).append(box(g, n[i]));
        System.out.println(s);
        System.out.println("layers with node 4 constrained to the top, node 1 to the bottom and node 2 two layers below node 0"
            + " (ConstraintLayerer): " + Arrays.toString(ConstraintExample.layOut(g, n[4], n[1], n[0], n[2], 2)));
        // cycle removal by layout.balanced.TimedSearch on a doubled arc 1->0 and an arc 0->1: the
        // depth-first mode (from node 0) turns both copies of the doubled arc, the repeating mode
        // (cycles broken at their cheapest arcs, parallel arcs counted together) the single arc
        for (int repeating = 0; repeating < 2; repeating++) {
            DefaultGraph c = new DefaultGraph();
            Node p = c.createNode(), q = c.createNode();
            c.getNodeBox(p).setSize(40, 30);
            c.getNodeBox(q).setSize(40, 30);
            c.createEdge(q, p);
            c.createEdge(q, p);
            c.createEdge(p, q);
            TimedSearch layerer = new TimedSearch();
            layerer.setRepeating(repeating == 1);
            HierarchicLayerer layout = new HierarchicLayerer();
            layout.setLayerer(layerer);
            layout.doLayout(c);
            int up = 0;
            for (ArcIterator e = c.arcs(); e.hasCurrent(); e.next())
                if (c.getCenterY(e.arc().getSource()) > c.getCenterY(e.arc().getTarget()))
                    up++;
            System.out.println("TimedSearch" + (repeating == 1 ? " repeating" : "") + ": nodes 0" + box(c, p) + " 1" + box(c, q)
                + ", arcs turned: " + up);
        }
        // the layering of app.layout2.balanced.Router on an acyclic graph: the nodes numbered in a
        // topological order, then moved up towards their predecessors until a layer is crowded (a
        // layer holding two nodes and passing arcs stops a node that hangs below a single arc)
        for (int crowding = 2; crowding <= 100; crowding += 98)
            System.out.println("Router layers, crowded at " + crowding + ": " + Arrays.toString(routerLayers(crowding)));
        byte[] policies = {MergingPolicy.LEFT, MergingPolicy.LEFT_SHIFTED, MergingPolicy.ZERO, MergingPolicy.CENTER};
        String[] names = {"top-aligned", "bottom-aligned", "one after the other", "bottom-aligned, prepended"};
        for (int i = 0; i < policies.length; i++)
            System.out.println("MergingLayerer, components 0->1->2 and 3->4 layered apart and merged " + names[i] + ": "
                + mergedLayers(policies[i]));
    }

    /**
     * The layers of a graph of two components (0 -> 1 -> 2 and 3 -> 4) that {@link MergingLayerer}
     * layers one component at a time (the other hidden) with {@link TimedSearch} and merges by the
     * given {@link MergingPolicy}: the nodes of each layer, from the first layer to the last.
     */
    static String mergedLayers(byte policy) {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[5];
        for (int i = 0; i < n.length; i++)
            n[i] = g.createNode();
        g.createEdge(n[0], n[1]);
        g.createEdge(n[1], n[2]);
        g.createEdge(n[3], n[4]);
        // no port data is needed by these layerers and the merger
        LayerList rows = new LayerList(null);
        new MergingLayerer(new TimedSearch(), new MergingPolicy(policy), null).layer(g, rows, null);
        List layers = new ArrayList();
        for (int i = 0; i < rows.size(); i++) {
            List layer = new ArrayList();
            for (NodeIterator c = rows.get(i).getNodes().nodes(); c.hasCurrent(); c.next())
                layer.add(Integer.valueOf(Arrays.asList(n).indexOf(c.node())));
            layers.add(layer);
        }
        return layers.toString() + ", nodes shown: " + g.nodeCount();
    }

    /**
     * The layer of each node of an acyclic graph (0 -> 1, 2, 4, 6; 1, 2 -> 3; 3 -> 4, 5; 2 -> 5;
     * 6 -> 7 -> 4) in the layered layout with {@link Router} as its layerer. The router reads the
     * grouping of the nodes from the graph, under "groupingSupport", so its caller hands it in.
     */
    static int[] routerLayers(int crowding) {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[8];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(40, 30);
        }
        int[][] ends = {{0, 1}, {0, 2}, {1, 3}, {2, 3}, {3, 4}, {0, 4}, {2, 5}, {3, 5}, {0, 6}, {6, 7}, {7, 4}};
        for (int i = 0; i < ends.length; i++)
            g.createEdge(n[ends[i][0]], n[ends[i][1]]);
        g.setAttribute("groupingSupport", IntMaps.wrapMapView(Collections.singletonMap(g, new GroupingTree(g))));
        Router router = new Router();
        router.setSpacing(crowding);
        HierarchicLayerer layout = new HierarchicLayerer();
        layout.setLayerer(router);
        layout.doLayout(g);
        TreeSet tops = new TreeSet();
        for (int i = 0; i < n.length; i++)
            tops.add(Double.valueOf(g.getNodeY(n[i])));
        int[] layers = new int[n.length];
        for (int i = 0; i < n.length; i++)
            layers[i] = tops.headSet(Double.valueOf(g.getNodeY(n[i]))).size();
        return layers;
    }

    /**
     * Row wrapping: the layered layout of a node with twelve children is far wider than high;
     * {@link LayeredLayout} cuts it into rows, stacked to come near the aspect ratio 1, every
     * other row turned round, and routes the arcs between rows around the rows' ends.
     */
    static void rows() {
        DefaultGraph g = new DefaultGraph();
        Node root = g.createNode();
        g.getNodeBox(root).setSize(40, 30);
        Node[] n = new Node[12];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(40, 30);
            g.createEdge(root, n[i]);
        }
        new HierarchicLayerer().doLayout(g);
        System.out.println("layered: " + g.computeBounds());
        LayeredLayout rows = new LayeredLayout();
        rows.setCoreLayouter(new HierarchicLayerer());
        rows.setAspectRatio(1);
        rows.doLayout(g);
        System.out.println("in rows: " + g.computeBounds());
        for (NodeIterator c = g.nodes(); c.hasCurrent(); c.next())
            System.out.println("node " + c.getFirst().getIndex() + ": " + box(g, c.getFirst()));
        for (ArcIterator e = g.arcs(); e.hasCurrent(); e.next())
            System.out.println("arc " + e.arc().getSource().getIndex() + "->" + e.arc().getTarget().getIndex() + ": "
                + g.getEdgeRoute(e.arc()));
    }

    /**
     * Partitioned layout: the edge-betweenness partition finder splits two groups of four nodes
     * joined by one arc; the core layouter (random placement with its component stage) lays out
     * the graph with the arcs between partitions hidden, so each partition is placed on its own.
     */
    static void partition() {
        final DefaultGraph g = new DefaultGraph();
        final Node[] n = new Node[8];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(20, 20);
        }
        int[][] arcs = {{0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3}, {3, 4}, {4, 5}, {4, 6}, {4, 7}, {5, 6}, {5, 7}, {6, 7}};
        for (int i = 0; i < arcs.length; i++)
            g.createEdge(n[arcs[i][0]], n[arcs[i][1]]);
        PartitionedLayout layout = new PartitionedLayout();
        layout.setPartitionFinder(new BetweennessPartitionFinder());
        RandomLayout core = new RandomLayout();
        core.setHasComponentStage(true);
        core.setSeed(1);
        layout.setCoreLayouter(core);
        layout.setPostProcessor(new PostProcessor() {
            public void process(LayoutGraph graph, IntMap partitionOf, CapacityMap betweenPartitions) {
                StringBuilder s = new StringBuilder("partitions:");
                for (int i = 0; i < n.length; i++)
                    s.append(' ').append(partitionOf.getInt(n[i]));
                s.append("; arcs between partitions:");
                for (ArcIterator e = graph.edges(); e.hasCurrent(); e.next())
                    if (betweenPartitions.getBool(e.edge()))
                        s.append(' ').append(e.edge().getSource().getIndex()).append("->").append(e.edge().getTarget().getIndex());
                System.out.println(s);
            }
        });
        layout.doLayout(g);
        StringBuilder s = new StringBuilder("boxes:");
        for (int i = 0; i < n.length; i++)
            s.append(' ').append(i).append(box(g, n[i]));
        System.out.println(s + ", arcs " + g.edgeCount());
    }

    /**
     * Five nodes of 40 x 30 placed by hand: the corners of a square of 200 and its middle.
     */
    public static Node[] placedNodes(DefaultGraph g) {
        double[][] at = {{0, 0}, {200, 0}, {100, 100}, {0, 200}, {200, 200}};
        Node[] n = new Node[at.length];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(40, 30);
            g.getNodeBox(n[i]).setLocation(at[i][0], at[i][1]);
        }
        return n;
    }

    static void grouping() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = layOutGroups(g);
        for (int i = 0; i < n.length; i++)
            System.out.println((i == 0 || i == 4 ? "group " : "node ") + i + ": " + box(g, n[i]));
    }

    /**
     * Grouped layout: the layered layout with its grouping stage on two groups (node 0 holding
     * 1, 2, 3 and node 4 holding 5, 6, insets 10) and an arc between them; each group's content is
     * laid out on its own and the group fitted around it. Gives the nodes.
     */
    public static Node[] layOutGroups(DefaultGraph g) {
        Node[] n = new Node[7];
        int[] parent = {-1, 0, 0, 0, -1, 4, 4};
        CapacityMap ids = g.newCapacityMap(), parents = g.newCapacityMap(), isGroup = g.newCapacityMap(), insets = g.newCapacityMap();
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30, 20);
            ids.set(n[i], n[i]);
            isGroup.setBool(n[i], parent[i] < 0);
            insets.set(n[i], new DoubleInsets(10, 10, 10, 10));
        }
        for (int i = 0; i < n.length; i++)
            if (parent[i] >= 0)
                parents.set(n[i], n[parent[i]]);
        g.setAttribute(app.layout2.routing.LayoutKeys.NODE_ID, ids);
        g.setAttribute(app.layout2.routing.LayoutKeys.PARENT_ID, parents);
        g.setAttribute(app.layout2.routing.LayoutKeys.GROUP_NODE_KEY, isGroup);
        g.setAttribute(app.layout2.routing.LayoutKeys.INSETS, insets);
        int[][] arcs = {{1, 2}, {2, 3}, {1, 3}, {5, 6}, {3, 5}};
        for (int i = 0; i < arcs.length; i++)
            g.createEdge(n[arcs[i][0]], n[arcs[i][1]]);
        HierarchicLayerer layout = new HierarchicLayerer();
        layout.setHasGroupStage(true);
        layout.doLayout(g);
        return n;
    }

    static void branches() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = layOutBranches(g);
        for (int i = 0; i < n.length; i++)
            System.out.println((i == 0 ? "hub " : i <= 4 ? "leaf " : "ring ") + i + ": " + box(g, n[i]));
    }

    /**
     * Collapsed branches and rings: a hub (node 0) with four leaves (1 to 4) and a triangle (5, 6,
     * 7) hung at it. The grouping context in branch and ring mode lays the hub and its leaves out as
     * one set and the triangle as another (each on one circle, by the single-cycle layouter
     * graph.layout.labels.Flags) and lets a proxy node stand for each set while the organic layout
     * places the proxies, then puts each set back where its proxy ended. Gives the nodes.
     */
    public static Node[] layOutBranches(DefaultGraph g) {
        Node[] n = new Node[8];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30, 20);
            g.getNodeBox(n[i]).setLocation(i * 50, (i % 3) * 40);
        }
        int[][] arcs = {{0, 1}, {0, 2}, {0, 3}, {0, 4}, {0, 5}, {5, 6}, {6, 7}, {7, 5}};
        for (int i = 0; i < arcs.length; i++)
            g.createEdge(n[arcs[i][0]], n[arcs[i][1]]);
        OrganicGraph settings = new OrganicGraph();
        settings.setBranchMode(1);
        settings.setRingMode(1);
        GroupingContext grouping = new GroupingContext(settings);
        grouping.apply(g);
        new OrganicLayout().doLayout(g);
        grouping.restore();
        grouping.finishAll();
        grouping.cleanupState(g);
        return n;
    }

    static void ordering() {
        OrderedItem[] groups = orderGroups();
        StringBuilder s = new StringBuilder("positions of groups 0..3:");
        for (int i = 0; i < groups.length; i++)
            s.append(' ').append(groups[i].getPosition());
        System.out.println(s);
    }

    /**
     * Ordering of groups along a line: eight nodes in four groups (two each), whose arcs join
     * group 0 to 2, 2 to 1 and 1 to 3; the ordering layout puts each joined pair of groups side by
     * side. Gives the groups with their positions.
     */
    public static OrderedItem[] orderGroups() {
        Graph g = new Graph();
        CapacityMap groupOf = g.newCapacityMap();
        OrderedItem[] groups = new OrderedItem[4];
        Node[] n = new Node[8];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            if (groups[i / 2] == null)
                groups[i / 2] = new OrderedItem(i / 2, true);
            groupOf.set(n[i], groups[i / 2]);
        }
        g.createEdge(n[0], n[4]);
        g.createEdge(n[5], n[2]);
        g.createEdge(n[3], n[6]);
        OrderingLayout.layout(g, groupOf);
        return groups;
    }

    /**
     * The edge router on nodes placed by hand: orthogonal routes around the nodes, then the same
     * edges octilinear; and the bending transform that moves the nodes away from a center. Last,
     * with rerouting, the orthogonal routes once more: only those the reroute finder marks (a
     * route meeting itself, here at its bends) are routed again with the others in place.
     */
    static void routers() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = placedNodes(g);
        int[][] ends = {{0, 4}, {1, 3}, {0, 1}, {3, 4}, {2, 4}};
        for (int i = 0; i < ends.length; i++)
            g.createEdge(n[ends[i][0]], n[ends[i][1]]);
        AbstractLabeling router = new AbstractLabeling();
        router.doLayout(g);
        for (ArcIterator e = g.arcs(); e.hasCurrent(); e.next())
            System.out.println("orthogonal " + e.arc().getSource().getIndex() + "->" + e.arc().getTarget().getIndex() + ": "
                + g.getEdgeRoute(e.arc()));
        router.getDefaultEdgeDescriptor().setRoutingStyle(NodeBox.OCTILINEAR);
        router.getDefaultEdgeDescriptor().setPreferredPolylineSegmentLength(20);
        router.doLayout(g);
        for (ArcIterator e = g.arcs(); e.hasCurrent(); e.next())
            System.out.println("octilinear " + e.arc().getSource().getIndex() + "->" + e.arc().getTarget().getIndex() + ": "
                + g.getEdgeRoute(e.arc()));
        EdgeBender bender = new EdgeBender();
        bender.addSimpleBend(new Distance(120, 115), 50, 150, 1.5);
        bender.doLayout(g);
        StringBuilder s = new StringBuilder("bent around (120, 115):");
        for (int i = 0; i < n.length; i++)
            s.append(' ').append(box(g, n[i]));
        System.out.println(s);
        DefaultGraph r = new DefaultGraph();
        Node[] m = placedNodes(r);
        for (int i = 0; i < ends.length; i++)
            r.createEdge(m[ends[i][0]], m[ends[i][1]]);
        AbstractLabeling rerouter = new AbstractLabeling();
        rerouter.setReroutingEnabled(true);
        rerouter.doLayout(r);
        for (ArcIterator e = r.arcs(); e.hasCurrent(); e.next())
            System.out.println("rerouted " + e.arc().getSource().getIndex() + "->" + e.arc().getTarget().getIndex() + ": "
                + r.getEdgeRoute(e.arc()));
    }

    /**
     * Channel routing on nodes placed by hand: every edge an orthogonal route through the channels
     * between the nodes (0->4 and 1->3 go round node 2 in the middle); then, in mode 1, only the
     * edge marked under the router's key (3->4) is routed again after node 4 moved. Last, the same
     * graph through the partitioned layout, whose finalizer LabelLayouter routes the arcs between partitions.
     */
    static void channels() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = placedNodes(g);
        int[][] ends = {{0, 4}, {1, 3}, {0, 1}, {3, 4}, {2, 4}, {0, 2}};
        for (int i = 0; i < ends.length; i++)
            g.createEdge(n[ends[i][0]], n[ends[i][1]]);
        RoutingFlags router = new RoutingFlags();
        router.doLayout(g);
        for (ArcIterator e = g.arcs(); e.hasCurrent(); e.next())
            System.out.println("channel " + e.arc().getSource().getIndex() + "->" + e.arc().getTarget().getIndex() + ": "
                + g.getEdgeRoute(e.arc()));
        CapacityMap marked = g.newCapacityMap();
        for (ArcIterator e = g.arcs(); e.hasCurrent(); e.next())
            marked.setBool(e.arc(), e.arc().getSource() == n[3] && e.arc().getTarget() == n[4]);
        g.setAttribute(router.getKey(), marked);
        g.moveNode(n[4], 0, 60);
        router.setMode((byte) 1);
        router.doLayout(g);
        for (ArcIterator e = g.arcs(); e.hasCurrent(); e.next())
            if (marked.getBool(e.arc()))
                System.out.println("node 4 moved down by 60, mode 1, the marked 3->4 again: " + g.getEdgeRoute(e.arc()));
        // as the partitioned layout's finalizer, LabelLayouter routes the arcs between partitions
        DefaultGraph p = new DefaultGraph();
        Node[] m = placedNodes(p);
        for (int i = 0; i < ends.length; i++)
            p.createEdge(m[ends[i][0]], m[ends[i][1]]);
        IntMap partitions = p.newNodeMap();
        new BetweennessPartitionFinder().find(p, partitions);
        PartitionedLayout partitioned = new PartitionedLayout();
        partitioned.setPartitionFinder(new BetweennessPartitionFinder());
        partitioned.setFinalizer(new LabelLayouter());
        partitioned.doLayout(p);
        for (ArcIterator e = p.arcs(); e.hasCurrent(); e.next())
            System.out.println("partitioned, " + e.arc().getSource().getIndex() + "->" + e.arc().getTarget().getIndex()
                + " (partitions " + partitions.getInt(e.arc().getSource()) + ", " + partitions.getInt(e.arc().getTarget())
                + "): " + p.getEdgeRoute(e.arc()));
    }

    /**
     * The curve routing stage on nodes placed by hand: the edges get routes around the nodes with
     * rounded corners, an edge label keeps its place on its edge; then only the edge marked selected
     * is routed again, with its own descriptor (bent towards the point (300, 100)).
     */
    static void curves() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = placedNodes(g);
        Arc ae = g.createEdge(n[0], n[4]), db = g.createEdge(n[3], n[1]);
        EdgeLabel label = new EdgeLabel();
        label.setLabelModel(new DoubleRect(0, 10, 30, 10));
        label.setLabelStrategy(new RotatedSliderModel(RotatedSliderModel.SIDE_SLIDER));
        g.setMembers(ae, new Vertex[] {label});
        CurveEdgeRouter router = new CurveEdgeRouter(null);
        router.doLayout(g);
        System.out.println("curved 0->4: " + g.getEdgeRoute(ae) + ", label " + label.getLabelBounds());
        System.out.println("curved 3->1: " + g.getEdgeRoute(db));
        CapacityMap selected = g.newCapacityMap();
        selected.setBool(db, true);
        g.setAttribute(CoreLayouter.SELECTED_EDGES_KEY, selected);
        CapacityMap descriptors = g.newCapacityMap();
        NodeBox via = new NodeBox();
        PointList point = new PointList();
        point.addPoint(300, 100);
        via.setIntermediatePoints(point);
        descriptors.set(db, via);
        g.setAttribute(CurveEdgeRouter.curveLayoutDescriptorKey, descriptors);
        router.setScope(CurveEdgeRouter.SCOPE_EDGES);
        router.doLayout(g);
        System.out.println("selected edge 3->1 only: " + g.getEdgeRoute(db));
    }

    /**
     * The partial layout: two new nodes (partial, both at (0, 0)) join a drawing of five nodes with
     * orthogonal edges; the five keep their places, the new ones go near their neighbours, apart
     * from every node, and their edges are routed orthogonally like the rest.
     */
    static void partial() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = placedNodes(g);
        g.createEdge(n[0], n[1]);
        g.createEdge(n[3], n[4]);
        g.createEdge(n[2], n[4]);
        new AbstractLabeling().doLayout(g);
        Node x = g.createNode(), y = g.createNode();
        g.getNodeBox(x).setSize(40, 30);
        g.getNodeBox(y).setSize(60, 30);
        g.createEdge(n[1], x);
        g.createEdge(x, n[4]);
        g.createEdge(n[0], y);
        g.createEdge(y, n[3]);
        IntMap partial = g.newIntMap();
        partial.setBool(x, true);
        partial.setBool(y, true);
        g.setAttribute(Delegate.NODE_PARTIAL_KEY, partial);
        new Delegate().doLayout(g);
        for (NodeIterator it = g.nodes(); it.hasCurrent(); it.next())
            System.out.println((partial.getBool(it.node()) ? "new node " : "node ") + it.node().getIndex() + ": " + box(g, it.node()));
        for (ArcIterator e = g.arcs(); e.hasCurrent(); e.next())
            System.out.println(e.arc().getSource().getIndex() + "->" + e.arc().getTarget().getIndex() + ": " + g.getEdgeRoute(e.arc()));
        // the routed chart layouter routes only the arcs marked under its key, every arc of a
        // graph without marks
        LayoutUtil.clearBends(g);
        Arc[] arcs = g.getArcArray();
        IntMap marked = g.newIntMap();
        marked.setBool(arcs[0], true);
        g.setAttribute(CoreLayouter.SELECTED_EDGES_KEY, marked);
        new RoutedChartLayouter().doLayout(g);
        System.out.println("routed chart layouter, arc 0->1 marked: 0->1: " + g.getEdgeRoute(arcs[0]) + ", 3->4: " + g.getEdgeRoute(arcs[1]));
        g.removeAttribute(CoreLayouter.SELECTED_EDGES_KEY);
        new RoutedChartLayouter().doLayout(g);
        System.out.println("routed chart layouter, no marks: 3->4: " + g.getEdgeRoute(arcs[1]));
    }

    /**
     * The orthogonal layout of a non-planar graph: K5 (one crossing needed), a node joined to
     * three of its nodes, a self-loop that gives node 3 six ends (it becomes a box) and a node
     * of its own; then a cycle hanging at one node drawn as a rectangle (cycle style 1); then K5
     * and a node joined to two of its nodes by the mixed layouter (upward planarization).
     */
    static void orthogonal() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[7];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(40 + 10 * (i % 2), 30);
        }
        for (int i = 0; i < 5; i++)
            for (int j = i + 1; j < 5; j++)
                g.createEdge(n[i], n[j]);
        g.createEdge(n[5], n[0]);
        g.createEdge(n[5], n[1]);
        g.createEdge(n[5], n[2]);
        g.createEdge(n[3], n[3]);
        new FlipLayoutAlgorithm().doLayout(g);
        StringBuilder s = new StringBuilder("nodes:");
        for (int i = 0; i < n.length; i++)
            s.append(' ').append(box(g, n[i]));
        System.out.println(s);
        for (ArcIterator e = g.arcs(); e.hasCurrent(); e.next())
            System.out.println(e.arc().getSource().getIndex() + "->" + e.arc().getTarget().getIndex() + ": "
                + g.getEdgeRoute(e.arc()));
        // a cycle hanging at node 0 (which has one more edge) drawn as a rectangle
        DefaultGraph c = new DefaultGraph();
        Node[] m = new Node[6];
        for (int i = 0; i < m.length; i++) {
            m[i] = c.createNode();
            c.getNodeBox(m[i]).setSize(30, 20);
        }
        c.createEdge(m[5], m[0]);
        for (int i = 0; i < 5; i++)
            c.createEdge(m[i], m[(i + 1) % 5]);
        FlipLayoutAlgorithm cycles = new FlipLayoutAlgorithm();
        cycles.setCycleStyle((byte) 1);
        cycles.doLayout(c);
        s = new StringBuilder("cycle as a rectangle, nodes:");
        for (int i = 0; i < m.length; i++)
            s.append(' ').append(box(c, m[i]));
        System.out.println(s);
        // the same non-planar graph by the mixed layouter: its default mode, the upward
        // planarization (the edges directed without cycles, the shape turned so most of them
        // leave their source upwards)
        DefaultGraph d = new DefaultGraph();
        Node[] k = new Node[6];
        for (int i = 0; i < k.length; i++) {
            k[i] = d.createNode();
            d.getNodeBox(k[i]).setSize(40 + 10 * (i % 2), 30);
        }
        for (int i = 0; i < 5; i++)
            for (int j = i + 1; j < 5; j++)
                d.createEdge(k[i], k[j]);
        d.createEdge(k[5], k[0]);
        d.createEdge(k[5], k[1]);
        MixedLayouter mixed = new MixedLayouter(new Orientation());
        mixed.doLayout(d);
        s = new StringBuilder("mixed layouter, nodes:");
        for (int i = 0; i < k.length; i++)
            s.append(' ').append(box(d, k[i]));
        System.out.println(s);
        for (ArcIterator e = d.arcs(); e.hasCurrent(); e.next())
            System.out.println(e.arc().getSource().getIndex() + "->" + e.arc().getTarget().getIndex() + ": "
                + d.getEdgeRoute(e.arc()));
        DefaultGraph grid = scaledGrid();
        s = new StringBuilder("scaled grid, nodes:");
        for (NodeIterator v = grid.nodes(); v.hasCurrent(); v.next())
            s.append(' ').append(box(grid, v.node()));
        System.out.println(s);
        for (ArcIterator e = grid.arcs(); e.hasCurrent(); e.next())
            System.out.println(e.arc().getSource().getIndex() + "->" + e.arc().getTarget().getIndex() + ": "
                + grid.getEdgeRoute(e.arc()));
    }

    /**
     * K5 on the orthogonal layer with the scaling compactor: each node at the grid point of its
     * orthogonal representation times 100, then the edges routed orthogonally around the nodes.
     */
    static DefaultGraph scaledGrid() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[5];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(40, 30);
        }
        for (int i = 0; i < 5; i++)
            for (int j = i + 1; j < 5; j++)
                g.createEdge(n[i], n[j]);
        app.layout3.PlanarEmbedder plan = new app.layout3.PlanarEmbedder();
        plan.setUseAlternate(true);
        plan.setReduced(true);
        layout.orthogonal.flow.SweepLine shapes = new layout.orthogonal.flow.SweepLine();
        shapes.setSupport(new layout.orthogonal.flow.GraphmlSupport());
        app.layout.orthogonal.scale.OrthogonalScaler scaler = new app.layout.orthogonal.scale.OrthogonalScaler();
        scaler.setLevel(100);
        app.sweep.SweepLayer layer = new app.sweep.SweepLayer();
        layer.setPlan(plan);
        layer.setStep(shapes);
        layer.setCompactor(scaler);
        layer.doLayout(g);
        new AbstractLabeling().doLayout(g);
        return g;
    }

    static String box(LayoutGraph g, Node n) {
        NodeLayout b = g.getNodeBox(n);
        return "[" + b.getX() + ", " + b.getY() + ", " + b.getWidth() + " x " + b.getHeight() + "]";
    }

    /**
     * A core layout step: puts the nodes in a row, their tops at 0, the gap between them apart.
     */
    static class RowLayouter extends MultiStageLayouter {
        private final double gap;

        RowLayouter(double gap) {
            this.gap = gap;
        }

        protected boolean needsPreparation(LayoutGraph graph) {
            return true;
        }

        protected void prepareGraph(LayoutGraph graph) {
            double x = 0;
            for (NodeIterator n = graph.nodes(); n.hasCurrent(); n.next()) {
                NodeLayout b = graph.getNodeBox(n.node());
                b.setLocation(x, 0);
                x += b.getWidth() + gap;
            }
        }
    }
}
