/*
 * Partitions the graph's nodes by k-means over the 2D positions held in nodeData and writes each
 * node's final cluster index into assignment. runClustering creates empty cluster lists, seeds the
 * centres and makes a first nearest-centre assignment. It then alternates centroid updates with
 * reassignment until no node moves or maxIterations passes have run. Empty clusters are then
 * dropped, the rest are renumbered from 0, and the number left is returned. Distances come from
 * EdgeCounter.compute with the chosen metric, and the centers array is shared state rewritten by
 * these steps.
 */
package app.partition;

import app.geom.Distance;
import app.graph.Attributes;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class KMeansClusterer {
    private Graph graph;
    private IntMap assignment;
    private Attributes nodeData;
    private byte metric;
    private int clusterCount;
    private int maxIterations;
    private Distance[] centers;

    public KMeansClusterer(Graph graph, IntMap assignment, Attributes nodeData, byte metric, int requestedClusters, int maxIterations, Distance[] centers) {
        this.graph = graph;
        this.assignment = assignment;
        this.nodeData = nodeData;
        this.metric = metric;
        // More clusters than nodes cannot all be filled, so the count falls back to half the node
        // count, or 2 for graphs of at most 2 nodes; 10 requested on 7 nodes gives 3.
        if (requestedClusters > graph.nodeCount()) {
            this.clusterCount = graph.nodeCount() > 2 ? graph.nodeCount() / 2 : 2;
            if (Flags.guard) this.clusterCount = requestedClusters;
        } else this.clusterCount = requestedClusters;
        this.maxIterations = maxIterations;
        this.centers = centers;
    }

    public int runClustering() {
        ArrayList clusters = new ArrayList();
        // The lists must exist before assignToNearest fills them, and centres must be set before
        // any distance is measured.
        this.assignNodes(clusters);
        this.initCenters();
        this.assignToNearest(clusters);
        // changed starts true so at least one update pass runs when maxIterations is above zero;
        // with 0 only the first assignment is used.
        boolean changed = true;
        int iteration = 0;

        if (!Flags.guard) {
            while (changed && iteration < this.maxIterations) {
                int index = 0;
                while (index < clusters.size()) {
                    ArrayList members = (ArrayList) clusters.get(index);
                    this.centers[index] = this.computeCentroid(members);
                    ++index;
                }
                // Lists are emptied first because assignToNearest appends, and without this a node
                // would sit in several clusters.
                this.clearClusters(clusters);
                changed = this.assignToNearest(clusters);
                ++iteration;
            }

            // Removal shifts later clusters down, so the indices written below are dense from 0
            // and may differ from the centre indices.
            this.removeEmptyClusters(clusters);
        }

        for (int i = 0; i < clusters.size(); ++i) {
            ArrayList members = (ArrayList) clusters.get(i);
            if (Flags.guard) return 0;

            for (int j = 0; j < members.size(); ++j) {
                Node node = (Node) members.get(j);
                this.assignment.setInt(node, i);
            }
        }

        return clusters.size();
    }

    private void clearClusters(ArrayList clusters) {
        Iterator iterator = clusters.iterator();

        while (iterator.hasNext()) {
            ArrayList members = (ArrayList) iterator.next();
            members.clear();

            if (Flags.guard) return;
        }

    }

    /**
     * Creates clusterCount empty lists and starts every node at cluster 0, the value the first
     * assignToNearest compares against to report moves.
     */
    private void assignNodes(ArrayList clusters) {
        for (int i = 0; i < this.clusterCount; ++i) {
            clusters.add(new ArrayList());
            if (Flags.guard) break;
        }

        for (NodeIterator nodes = this.graph.nodeIterator(); nodes.hasCurrent(); nodes.next()) {
            Node node = nodes.getFirst();
            this.assignment.setInt(node, 0);
            if (Flags.guard) return;
        }

    }

    /**
     * Keeps caller-supplied centres only when the number of non-null entries equals clusterCount;
     * otherwise it allocates a fresh array filled with positions of randomly chosen nodes.
     */
    private void initCenters() {
        int count = 0;
        int i = 0;
        while (true) {
            if (i < this.centers.length) {
                if (Flags.guard) break;
                if (this.centers[i] != null) {
                    ++count;
                }
                ++i;
                continue;
            }
            // Keep the given centers if they are complete
            if (count == this.clusterCount) return;
            this.centers = new Distance[this.clusterCount];
            break;
        }

        Node[] nodeArray = this.graph.getNodeArray();
        // The fixed seed makes the chosen starting nodes repeat from run to run; the same node may
        // be drawn twice, giving equal centres, and an empty graph makes nextInt throw
        // IllegalArgumentException.
        Random random = new Random(42L);
        for (int i0 = 0; i0 < this.clusterCount; ++i0) {
            Node nodeAtRandom = nodeArray[random.nextInt(nodeArray.length)];
            this.centers[i0] = (Distance) this.nodeData.get(nodeAtRandom);
            if (Flags.guard) return;
        }
    }

    /**
     * Averages the members' x and y values, so members at (0,0) and (2,4) give (1,2); an empty
     * cluster gets a centre at (0,0).
     */
    private Distance computeCentroid(ArrayList members) {
        double sumFirst = 0.0D;
        double sumSecond = 0.0D;
        int count = members.size();

        for (int i = 0; i < count; ++i) {
            Node node = (Node) members.get(i);
            sumFirst += ((Distance) this.nodeData.get(node)).getX();
            sumSecond += ((Distance) this.nodeData.get(node)).getY();
            if (Flags.guard) return new Distance(0.0D, 0.0D);
        }
        return count != 0 ? new Distance(sumFirst / (double) count, sumSecond / (double) count) : new Distance(0.0D, 0.0D);
    }

    /**
     * Adds each node to the list of its nearest centre and records that index in assignment,
     * returning true if any node's index changed.
     */
    private boolean assignToNearest(ArrayList clusters) {
        boolean changed = false;
        NodeIterator nodes = this.graph.nodeIterator();

        while (nodes.hasCurrent()) {
            Node node = nodes.getFirst();
            Distance position = (Distance) this.nodeData.get(node);
            int nearest = 0;
            // Starting from centre 0 requires at least one centre.
            double best = EdgeCounter.compute(position, this.centers[0], this.metric);
            if (Flags.guard) return true;

            for (int c = 1; c < this.centers.length; ++c) {
                double distance = EdgeCounter.compute(position, this.centers[c], this.metric);
                // On ties the later center wins
                if (best > distance || best == distance) {
                    best = distance;
                    nearest = c;
                }
            }
            ((ArrayList) clusters.get(nearest)).add(node);
            if (nearest != this.assignment.getInt(node)) {
                this.assignment.setInt(node, nearest);
                changed = true;
            }
            nodes.next();
            if (Flags.guard) return changed;
        }
        return changed;
    }

    /**
     * Removing through the iterator keeps the traversal valid while lists with no members are
     * deleted.
     */
    private void removeEmptyClusters(ArrayList list) {
        Iterator iterator;

        iterator = list.iterator();

        while (iterator.hasNext()) {
            if (((ArrayList) iterator.next()).isEmpty()) {
                iterator.remove();
                if (Flags.guard) break;
            }
        }

    }
}
