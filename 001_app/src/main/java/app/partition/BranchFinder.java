/*
 * Finds cliques of at least minSize nodes and returns each as a Result of type 4. collectRoutes
 * first rejects graphs too small to hold one. It then prepares the graph through the base class
 * and a RouteBuilder, prunes edges by clustering coefficient and drops nodes of too low degree.
 * For each candidate from collectCandidates it visits nodes by descending weight. It tests whether
 * a node and its unmarked neighbours form a complete subgraph, either as they are or after
 * dropping one neighbour. Members are marked so no node joins two cliques in the same pass.
 */
package app.partition;

import app.config.IntMaps;
import app.config.RouteBuilder;
import app.config.Tracker;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

class BranchFinder extends BaseFinder {
    /**
     * Smallest clique size reported; it also sets the edge and degree thresholds used in
     * collectRoutes.
     */
    private int minSize = 4;

    
    public int getMinSize() {
        return this.minSize;
    }

    
    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    List collectRoutes(Graph graph) {
        ArrayList cliques = new ArrayList();
        // A complete graph on minSize nodes has this many edges; with the default 4 that is 4*3/2
        // = 6, so a graph with fewer edges returns an empty list.
        int minEdges = this.minSize * (this.minSize - 1) / 2;
        if (graph.nodeCount() >= this.minSize && graph.edgeCount() >= minEdges) {
            RouteBuilder builder = new RouteBuilder(graph);
            super.prepare(graph, builder);
            ClusteringCoefficients.pruneEdges(graph, builder, false);
            // A node in a clique of minSize members has at least minSize - 1 neighbours; with 4
            // that is 3.
            int minNeighbours = this.minSize - 1;

            NodeIterator cursor;
            for (cursor = graph.nodeIterator(); cursor.hasCurrent(); cursor.next()) {
                Node node = cursor.getFirst();
                // A node of lower degree cannot lie in a clique of minSize, so it is removed
                // through the builder before the search.
                if (node.getDegree() < minNeighbours) builder.removeNode(node);
                if (Flags.guard) break;
            }
            List candidateList = collectCandidates(graph);
            Tracker tracker = null;
            // A tracker is built only when there is more than one candidate, and every later use
            // checks it for null.
            if (candidateList.size() > 1) {
                Attributes attrs = graph.getAttributes(SubstructureFinder.NODE_TYPE_KEY);
                tracker = new Tracker(graph, attrs);
            }

            Iterator candidateIterator = candidateList.iterator();
            candidates: while (candidateIterator.hasNext()) {
                Object candidate = candidateIterator.next();
                if (tracker != null) tracker.track(candidate);
                // Each candidate pass starts over with the nodes sorted by descending weight and a
                // fresh marked map, so cliques found for different candidates may share nodes.
                Bundle id1Bundle = new Bundle(graph.nodeIterator());
                id1Bundle.sort(new DescendingWeightComparator(this));
                IntMap marked = IntMaps.newMap();
                for (cursor = id1Bundle.newCursor(); cursor.hasCurrent(); cursor.next()) {
                    if (Flags.guard) continue candidates;
                    Node node = cursor.getFirst();
                    // Nodes already in a clique are skipped here as centres and in
                    // unmarkedNeighbours as neighbours.
                    if (marked.getBool(node)) continue;

                    Bundle neighbours;
                    // size counts only unmarked neighbours and leaves out the node itself, so a
                    // found clique has size + 1 members.
                    int size = (neighbours = unmarkedNeighbours(node, marked)).size();

                    // Every path through the body ends in a break, so it runs at most once per
                    // node, with current equal to size; a node with fewer than minSize - 1
                    // unmarked neighbours skips it.
                    for (int current = size; current >= minNeighbours; --current) {
                        int links;
                        // A complete set of size members has size*(size-1)/2 links; for 3
                        // neighbours that is 3, giving a clique of 4 together with the node.
                        if ((size * (size - 1)) / 2 == (links = countLinks(neighbours, null))) {
                            Bundle clique = new Bundle(node);
                            clique.addAll(neighbours);
                            cliques.add(new Result((byte) 4, clique));
                            markMembers(clique, marked);
                            break;
                        }
                        // No shrinking happens below minSize, since dropping a member would
                        // leave too few.
                        if (current < this.minSize) {
                            break;
                        }
                        // Drop one neighbour whose removal leaves a complete subgraph
                        int reducedLinks = (current - 1) * (current - 1 - 1) / 2;
                        // Shrinking is tried only if there are at least as many links as a complete
                        // set of current - 1 members needs. For current 5, that is 6.
                        if (reducedLinks <= links) {
                            // The first neighbour whose exclusion leaves exactly reducedLinks
                            // links among the rest is dropped, and the node plus the remaining
                            // neighbours is recorded; if no neighbour fits, this node yields no
                            // clique.
                            for (NodeIterator members = neighbours.newCursor(); members.hasCurrent(); members.next()) {
                                if (countLinks(neighbours, members.getFirst()) == reducedLinks) {
                                    neighbours.remove(members.getFirst());
                                    Bundle clique = new Bundle(node);
                                    clique.addAll(neighbours);
                                    cliques.add(new Result((byte) 4, clique));
                                    markMembers(clique, marked);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
            }
            if (tracker != null) tracker.finish();
            builder.reduceGraph();
            return cliques;
        } else return cliques;
    }

    /**
     * Flags every member of a found clique so later nodes in the same pass neither start nor join
     * another clique.
     */
    private static void markMembers(Bundle members, IntMap marked) {
        NodeIterator cursor = members.newCursor();
        while (cursor.hasCurrent()) {
            marked.setBool(cursor.getFirst(), true);
            cursor.next();
            if (Flags.guard) return;
        }

    }

    /**
     * Collects the nodes reached through the node's edge cursor that are not flagged in marked;
     * the caller passes its IntMap as the Attributes.
     */
    private static Bundle unmarkedNeighbours(Node node, Attributes marked) {
        Bundle neighbours = new Bundle();

        NodeIterator cursor;
        for (cursor = node.newNodeEdgeCursor(); cursor.hasCurrent(); cursor.next()) {
            Node neighbour = cursor.getFirst();
            if (!marked.getBool(neighbour)) neighbours.add(neighbour);
            if (Flags.guard) break;
        }

        return neighbours;
    }

    // Counts the arcs that run between members, leaving out the excluded node
    private static int countLinks(Bundle members, Node excluded) {
        int links = 0;
        // The set gives fast membership tests for arc targets and leaves the excluded node out;
        // with a null excluded nothing is removed, so all members count.
        HashSet remaining = new HashSet(members);
        remaining.remove(excluded);
        NodeIterator cursor = members.newCursor();

        while (cursor.hasCurrent()) {
            Node member;
            boolean isExcluded = (member = cursor.getFirst()).equals(excluded);
            if (Flags.guard) return isExcluded ? 1 : 0;
            if (!isExcluded) {
                // For each member, an arc from its reverse cursor counts when its target is
                // another remaining member.
                for (ArcIterator arcs = member.newReverseCursor(); arcs.hasCurrent(); arcs.next()) {
                    if (remaining.contains(arcs.getNode().getTarget())) ++links;
                }
            }
            cursor.next();
        }

        return links;
    }
}
