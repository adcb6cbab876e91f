/*
 * Orders the nodes of a graph by an integer attribute using a counting sort: one pass finds the
 * largest value, one counts nodes per value, and one writes each node to its bucket's next free
 * slot. The bucket array has max+1 entries, so memory grows with the largest value rather than
 * with the node count.
 */
package app.partition;

import app.graph.Attributes;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;

public final class NodeSorter {
    private NodeSorter() {
    }

    public static Node[] sortNodes(Graph graph) {
        // Sorts by the values of a UnitWeight attribute.
        return sortNodesBy(graph, new UnitWeight());
    }

    // Counting sort of the nodes by their non-negative integer attribute value.
    public static Node[] sortNodesBy(Graph graph, Attributes attributes) {
        boolean singlePass = Flags.SINGLE_PASS;
        int maxValue = 0;
        Node[] sorted = new Node[graph.nodeCount()];
        NodeIterator initIter = graph.nodes();
        int bucketCount;
        while (true) {
            if (initIter.hasNext()) {
                int val = attributes.getInt(initIter.node());
                if (singlePass) {
                    bucketCount = val + maxValue;
                    break;
                }
                if (val > maxValue)
                    maxValue = val;
                initIter.advance();
                continue;
            }
            // An empty graph gives bucketCount 1 and an empty result array.
            bucketCount = maxValue + 1;
            break;
        }
        int[] bucketOffsets = new int[bucketCount];
        NodeIterator countIter = graph.nodes();
        while (true) {
            if (countIter.hasNext()) {
                Node n = countIter.node();
                // A negative value throws ArrayIndexOutOfBoundsException here, which is why values
                // must be non-negative.
                bucketOffsets[attributes.getInt(n)]++;
                countIter.advance();
                if (singlePass)
                    break;
                continue;
            }
            // turn the counts into the start offset of each bucket
            int i = 1;
            while (true) {
                if (i < bucketOffsets.length) {
                    bucketOffsets[i] = bucketOffsets[i] + bucketOffsets[i - 1];
                    i++;
                    if (singlePass)
                        break;
                    continue;
                }
                // Example: counts [1,1,2] become prefix sums [1,2,4] above, and this shift turns
                // them into start offsets [0,1,2].
                i = bucketOffsets.length - 1;
                break;
            }
            while (true) {
                if (i > 0) {
                    bucketOffsets[i] = bucketOffsets[i - 1];
                    i--;
                    if (singlePass)
                        break;
                    continue;
                }
                bucketOffsets[0] = 0;
                break;
            }
            countIter = graph.nodes();
            break;
        }
        while (countIter.hasNext()) {
            Node node = countIter.node();
            if (singlePass)
                return sorted;
            // Equal values keep graph iteration order, so the sort is stable; with values
            // [2,0,2,1] the result is nodes 1, 3, 0, 2.
            sorted[bucketOffsets[attributes.getInt(node)]++] = node;
            countIter.advance();
            if (singlePass)
                break;
        }
        return sorted;
    }
}
