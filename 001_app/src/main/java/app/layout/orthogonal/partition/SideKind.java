package app.layout.orthogonal.partition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout3.RankStage;

/**
 * The ranking stage of the {@link GraphLayoutEngine}: numbers the nodes 1, 2, ... so that every
 * arc the attributes give state 1 runs from a lower to a higher rank and every arc of state 2
 * from a higher to a lower one (arcs of state 0 are free). Nodes whose directed predecessors
 * are all numbered are taken in the tie order, arcs the sorter flags first: a node reached by a
 * flagged arc from the last numbered node goes before the others. A directed cycle is broken at
 * the waiting node with the fewest unnumbered predecessors.
 */
class SideKind implements RankStage {
    private Graph graph;
    private Attributes states;
    private Attributes sorter;
    private Comparator order;

    public void setGraph(Graph graph) {
        this.graph = graph;
    }

    public void setAttributes(Attributes states) {
        this.states = states;
    }

    public void setSorter(Attributes sorter) {
        this.sorter = sorter;
    }

    public void setOrder(Comparator order) {
        this.order = order;
    }

    private int state(Arc a) {
        return states == null ? 0 : states.getInt(a);
    }

    /**
     * True when the arc forces its source below its target.
     */
    private boolean upward(Arc a) {
        return state(a) == 1;
    }

    private boolean downward(Arc a) {
        return state(a) == 2;
    }

    public Bundle assignRanks(int[] rank) {
        List nodes = new ArrayList();
        for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next())
            nodes.add(c.getFirst());
        if (order != null)
            Collections.sort(nodes, order);
        int max = 0;
        for (int i = 0; i < nodes.size(); i++)
            max = Math.max(max, ((Node) nodes.get(i)).getIndex() + 1);
        int[] waiting = new int[max];
        for (int i = 0; i < nodes.size(); i++) {
            Node v = (Node) nodes.get(i);
            for (Arc a = v.getFirstIn(); a != null; a = a.getNextIn())
                if (upward(a) && a.getSource() != v)
                    waiting[v.getIndex()]++;
            for (Arc a = v.getFirstOut(); a != null; a = a.getNextOut())
                if (downward(a) && a.getTarget() != v)
                    waiting[v.getIndex()]++;
        }
        boolean[] done = new boolean[max];
        Bundle result = new Bundle();
        Node last = null;
        for (int k = 1; k <= nodes.size(); k++) {
            Node next = null;
            // a node reached from the last one by a flagged arc goes first
            if (last != null && sorter != null)
                for (Arc a = last.getFirstOut(); a != null && next == null; a = a.getNextOut())
                    if (sorter.getBool(a) && !done[a.getTarget().getIndex()] && waiting[a.getTarget().getIndex()] == 0)
                        next = a.getTarget();
            for (int i = 0; i < nodes.size() && next == null; i++) {
                Node v = (Node) nodes.get(i);
                if (!done[v.getIndex()] && waiting[v.getIndex()] == 0)
                    next = v;
            }
            // a directed cycle: the waiting node with the fewest unnumbered predecessors
            for (int i = 0; i < nodes.size() && next == null; i++) {
                Node v = (Node) nodes.get(i);
                if (!done[v.getIndex()] && (next == null || waiting[v.getIndex()] < waiting[next.getIndex()]))
                    next = v;
            }
            if (next == null)
                break;
            done[next.getIndex()] = true;
            rank[next.getIndex()] = k;
            result.add(next);
            for (Arc a = next.getFirstOut(); a != null; a = a.getNextOut())
                if (upward(a) && !done[a.getTarget().getIndex()])
                    waiting[a.getTarget().getIndex()]--;
            for (Arc a = next.getFirstIn(); a != null; a = a.getNextIn())
                if (downward(a) && !done[a.getSource().getIndex()])
                    waiting[a.getSource().getIndex()]--;
            last = next;
        }
        return result;
    }
}
