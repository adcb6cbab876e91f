package app.partition;

import java.util.ArrayList;
import java.util.List;

import app.config.RouteBuilder;
import app.config.Tracker;
import app.graph.Arc;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.config.IntMaps;

/**
 * Finds trees: the parts of the graph that hang off the rest at one node (the leaves are pruned
 * until none is left; each group of pruned nodes with the node it hangs at is a tree), and the
 * components that are trees themselves.
 */
class UndirectedSubstructureFinder extends BaseFinder {
    private int minSize = 3;

    void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    List collectRoutes(Graph graph) {
        List result = new ArrayList();
        RouteBuilder builder = new RouteBuilder(graph);
        prepare(graph, builder);
        List types = collectStarts(graph);
        Tracker tracker = types.size() > 1 ? new Tracker(graph, graph.getAttribute(SubstructureFinder.NODE_TYPE_KEY)) : null;
        for (Object type : types) {
            if (tracker != null)
                tracker.track(type);
            findTrees(graph, result);
        }
        if (tracker != null)
            tracker.finish();
        builder.restoreAll();
        return result;
    }

    private void findTrees(Graph graph, List result) {
        IntMap degree = IntMaps.newMap();
        IntMap pruned = IntMaps.newMap();
        java.util.ArrayDeque leaves = new java.util.ArrayDeque();
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
            Node n = it.node();
            int d = neighbours(n).size();
            degree.setInt(n, d);
            if (d <= 1)
                leaves.add(n);
        }
        while (!leaves.isEmpty()) {
            Node n = (Node) leaves.poll();
            pruned.setBool(n, true);
            for (Object o : neighbours(n)) {
                Node m = (Node) o;
                if (pruned.getBool(m))
                    continue;
                degree.setInt(m, degree.getInt(m) - 1);
                if (degree.getInt(m) == 1)
                    leaves.add(m);
                else if (degree.getInt(m) == 0)
                    leaves.add(m);
            }
        }
        IntMap seen = IntMaps.newMap();
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
            Node start = it.node();
            if (!pruned.getBool(start) || seen.getBool(start))
                continue;
            Bundle tree = new Bundle();
            Node root = null;
            java.util.ArrayDeque queue = new java.util.ArrayDeque();
            queue.add(start);
            seen.setBool(start, true);
            while (!queue.isEmpty()) {
                Node n = (Node) queue.poll();
                tree.add(n);
                for (Object o : neighbours(n)) {
                    Node m = (Node) o;
                    if (seen.getBool(m))
                        continue;
                    if (pruned.getBool(m)) {
                        seen.setBool(m, true);
                        queue.add(m);
                    } else if (root == null) {
                        root = m;
                    }
                }
            }
            if (root != null)
                tree.addFirst(root);
            if (tree.size() >= minSize)
                result.add(new Result(Result.TREE, tree));
        }
    }

    private static java.util.Set neighbours(Node n) {
        java.util.Set set = new java.util.LinkedHashSet();
        for (Arc a = n.getFirstOut(); a != null; a = a.getNextSource())
            if (a.getTarget() != n)
                set.add(a.getTarget());
        for (Arc a = n.getFirstIn(); a != null; a = a.getNextTarget())
            if (a.getSource() != n)
                set.add(a.getSource());
        return set;
    }
}
