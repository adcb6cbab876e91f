package app.partition;

import java.util.ArrayList;
import java.util.List;

import app.config.IntMaps;
import app.config.RouteBuilder;
import app.config.Tracker;
import app.graph.Arc;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;

/**
 * Finds directed chains: maximal paths whose inner nodes have one incoming and one outgoing arc,
 * all arcs pointing along the path, with at least minSize nodes; a closed one is a cycle.
 */
class DirectedSubstructureFinder extends BaseFinder {
    private int minSize = 3;

    void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    List collectRoutes(Graph graph) {
        List result = new ArrayList();
        RouteBuilder builder = new RouteBuilder(graph);
        prepare(graph, builder);
        NodeList reversed = new NodeList();
        markFixed(graph, graph.getAttribute(SubstructureFinder.EDGE_DIRECTEDNESS_KEY), reversed);
        List types = collectStarts(graph);
        Tracker tracker = types.size() > 1 ? new Tracker(graph, graph.getAttribute(SubstructureFinder.NODE_TYPE_KEY)) : null;
        for (Object type : types) {
            if (tracker != null)
                tracker.track(type);
            findChains(graph, result);
        }
        if (tracker != null)
            tracker.finish();
        clearNodes(graph, reversed);
        builder.restoreAll();
        return result;
    }

    private static boolean isInner(Node n) {
        return n.getInDegree() == 1 && n.getOutDegree() == 1 && n.getFirstIn().getSource() != n;
    }

    private void findChains(Graph graph, List result) {
        IntMap used = IntMaps.newMap();
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
            Node n = it.node();
            if (!isInner(n) || used.getBool(n))
                continue;
            // walk back to the first node of the chain (or round a cycle)
            Node first = n;
            while (isInner(first.getFirstIn().getSource()) && first.getFirstIn().getSource() != n)
                first = first.getFirstIn().getSource();
            boolean closed = isInner(first.getFirstIn().getSource());
            NodeList nodes = new NodeList();
            NodeList arcs = new NodeList();
            if (closed) {
                Node at = first;
                do {
                    nodes.add(at);
                    used.setBool(at, true);
                    Arc out = at.getFirstOut();
                    arcs.add(out);
                    at = out.getTarget();
                } while (at != first);
            } else {
                Arc in = first.getFirstIn();
                Node start = in.getSource();
                nodes.add(start);
                Node at = first;
                while (true) {
                    arcs.add(in);
                    if (at == start)
                        break;
                    nodes.add(at);
                    used.setBool(at, true);
                    if (!isInner(at))
                        break;
                    in = at.getFirstOut();
                    at = in.getTarget();
                }
            }
            if (nodes.size() < minSize)
                continue;
            Result chain = new Result(closed ? Result.CYCLE : Result.CHAIN, nodes, arcs);
            if (!closed) {
                chain.getEnds().add(chain.getStart());
                chain.getEnds().add(chain.getEnd());
            }
            result.add(chain);
        }
    }
}
