/*
 * Base stage for nodes that each connect to a sourceNode and a targetNode. The constructor keys
 * each node's edge to each of the two nodes by a looked-up value and keeps one GroupEdgeRecord per
 * key. When a keyed group repeats, one side is chosen, and each of its records becomes a NodeBag
 * of the opposite nodes appended to nodeList. Loops check LinearLayouter.stopFlag and stop early
 * once it is nonzero.
 */
package app.layout.group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout.organic.OrganicGraph;

abstract class GroupEdgeStage extends TreeLayoutStage {
  
  /**
   * Spacing handed to the Interval used by GroupLayoutStage to place the shared bend of each edge
   * group.
   */
  static final double defaultSpacing = 0.33;

  protected final OrganicGraph layoutContext;

  protected final Node sourceNode;

  protected final Node targetNode;

  /**
   * Holds one GroupEdgeRecord per distinct key, in first-seen node order. Both lists are null when
   * value maps are missing or no keyed group repeats.
   */
  ArrayList sourceGroupEdges;

  ArrayList targetGroupEdges;

  GroupEdgeStage(Node sourceNode, Node targetNode, Bundle nodes, LayoutGraph graphInfo,
      OrganicGraph layoutContext) {
    super(nodes, graphInfo);
    this.sourceNode = sourceNode;
    this.targetNode = targetNode;
    this.layoutContext = layoutContext;
    buildEdgeGroups();
    // A constructor that found no repeating group leaves both lists null, so reversed is false.
    reversed = targetGroupEdges != null || sourceGroupEdges != null;
  }

    private void buildEdgeGroups() {
        if (!hasValueMaps()) {
            return;
        }
        // The non-short-circuit | ensures both sides are always collected, even when the target
        // side already reports a repeat.
        if (!(collectGroups(true) | collectGroups(false))) {
            sourceGroupEdges = targetGroupEdges = null;
            return;
        }
        ArrayList edgeGroups = chooseGroups();
        if (edgeGroups != null) {
            for (int i = 0; i < edgeGroups.size() && LinearLayouter.stopFlag == 0; i++) {
                GroupEdgeRecord group = (GroupEdgeRecord) edgeGroups.get(i);
                NodeBag nodeGroup = new NodeBag(group.getOwner());
                nodeList.add(nodeGroup);
                for (ArcIterator arcs = group.getEdges(); LinearLayouter.stopFlag == 0 && arcs.hasNext(); arcs.advance()) {
                    nodeGroup.addNode(arcs.current().opposite(group.getRefNode()));
                }
            }
        }
    }

    /**
     * A side is eligible only with more than one group. When both sides qualify, the one with more
     * keyed groups wins and ties go to source. Example: target with 2 keyed groups against source
     * with 2 keyed groups picks source.
     */
    private ArrayList chooseGroups() {
        if (targetGroupEdges.size() > 1 && sourceGroupEdges.size() > 1) {
            return countUnequal(targetGroupEdges) > countUnequal(sourceGroupEdges) ? targetGroupEdges
                    : sourceGroupEdges;
        }
        if (targetGroupEdges.size() > 1) {
            return targetGroupEdges;
        }
        if (sourceGroupEdges.size() > 1) {
            return sourceGroupEdges;
        }
        return null;
    }

    private int countUnequal(ArrayList edges) {
        int count = 0;
        for (Iterator it = edges.iterator(); LinearLayouter.stopFlag == 0 && it.hasNext();) {
            // Records keyed by NO_VALUE are not counted.
            if (NO_VALUE.equals(((GroupEdgeRecord) it.next()).getOwner()) || LinearLayouter.stopFlag != 0) {
                continue;
            }
            count++;
            if (LinearLayouter.stopFlag != 0) {
                break;
            }
        }
        return count;
    }

    /**
     * Each node must have an edge to the helper, because that edge is added to the node's group.
     * Returns true only when a key other than NO_VALUE is met a second time. Example: keys A, B, A
     * give two records and true; keys A, B, C give three records and false.
     */
    private boolean collectGroups(boolean target) {
        boolean used = false;
        HashMap groups = new HashMap();
        ArrayList edges = target ? (targetGroupEdges = new ArrayList())
                : (sourceGroupEdges = new ArrayList());
        for (NodeIterator nodes = this.nodes.newCursor(); nodes.hasNext() && LinearLayouter.stopFlag == 0; nodes
                .advance()) {
            Node node = nodes.node();
            Node helper = target ? targetNode : sourceNode;
            Arc edge = node.findEdge(helper);
            Object key = groupKey(node, target);
            if (!groups.containsKey(key)) {
                GroupEdgeRecord group = new GroupEdgeRecord(key, helper);
                group.addEdge(edge);
                groups.put(key, group);
                edges.add(group);
            } else {
                ((GroupEdgeRecord) groups.get(key)).addEdge(edge);
                if (key != NO_VALUE) {
                    used = true;
                }
            }
        }
        return used;
    }

    private Object groupKey(Node node, boolean target) {
        Node helper = target ? targetNode : sourceNode;
        Arc edge = node.findEdge(helper);
        // The second argument tells lookupValue whether the helper is the edge's source.
        return lookupValue(edge, edge.source() == helper);
    }
}
