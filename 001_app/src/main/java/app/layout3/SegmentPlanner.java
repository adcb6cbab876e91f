/*
 * Finds two paths of high weight sum between the first and last node of an ordered bundle, using
 * per-arc best-path lists built position by position. computePaths runs the same pass twice and
 * hides the first path's edges before the second pass. Every edge left visible after that is
 * collected into result and stays hidden, while both paths' edges are restored. The arrays of
 * per-arc and per-node lists are allocated once in the constructor and cleared for reuse on each
 * pass.
 */
package app.layout3;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import app.config.ArraySorter;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.partition.Flags;

/**
 * Computes two heaviest paths over a node ordering, using the given edge weights,
 * and collects the remaining edges.
 * Storage complexity is O(n^2) in the number of nodes --> becomes too big for large graphs
 */
public class SegmentPlanner {

    // ***  private classes for comparing  *** //    
    private RankComparator tracker;
    private PositionComparator positionOrder;
    private IndexOrderComparator indexOrder;

    private Graph graph;
    /**
     * These arrays are indexed by arc index. The Forward pair holds, for an arc, the best path
     * recorded through it and that path's weight sum. The Backward pair holds candidates built
     * within a single accumulate call.
     */
    private ArrayList[] pathsForward;
    private double[] lengthForward;
    private ArrayList[] pathsBackward;
    private double[] lengthBackward;
    /**
     * Maps positions in the source bundle to nodes, filled from 1 upward, so a bundle of 4 nodes
     * uses slots 1 to 4.
     */
    private Node[] nodesByIndex;
    // per node: edges to neighbors that are not ranked higher
    private ArrayList[] allEdges;
    // per node: edges to higher-ranked neighbors
    private ArrayList[] upwardEdges;

    private ArrayList firstPath;
    private ArrayList secondPath;
    private NodeList result;

    /**
     * Gives each arc an integer weight, which is added to path sums in accumulate.
     */
    private CapacityMap weights;

    public SegmentPlanner(Graph graph, CapacityMap weights) {
        this.graph = graph;
        this.weights = weights;

        // Arc arrays use the largest arc index plus one, so getIndex addresses them directly.
        // Every list reserves nodeCount entries, so memory grows with arcs times nodes.
        int size = graph.nodeCount();
        int arcSize = graph.maxArcIndex() + 1;

        pathsForward = new ArrayList[arcSize];
        lengthForward = new double[arcSize];
        pathsBackward = new ArrayList[arcSize];
        lengthBackward = new double[arcSize];

        for (int i = 0; i < arcSize; i++)
		{
            pathsForward[i] = new ArrayList(size);
            pathsBackward[i] = new ArrayList(size);
        }

        upwardEdges = new ArrayList[size];
        allEdges = new ArrayList[size];
        for (int i = 0; i < graph.nodeCount(); i++)
		{
            upwardEdges[i] = new ArrayList(size);
            allEdges[i] = new ArrayList(size);
        }

        result = new NodeList();
        nodesByIndex = new Node[graph.maxNodeIndex() + 1];

        tracker = new RankComparator();
        positionOrder = new PositionComparator();
        indexOrder = new IndexOrderComparator();
    }

    public ArrayList getFirstPath() {
        return firstPath;
    }

    public ArrayList getSecondPath() {
        return secondPath;
    }

    public NodeList getResult() {
        return result;
    }

    /**
     * accumulate indexes nodesByIndex with values read from order, so order must give each node
     * its 1-based position in source.
     */
    public void computePaths(Bundle source, int[] order) {
        int countN = source.size();

        NodeList removed = new NodeList();

        Arc doubleEdge = null;
        int index = 1;
        for (NodeIterator iterator = source.newCursor(); iterator.ok();
             iterator.next())
        {
            nodesByIndex[index++] = iterator.getFirst();
        }

        result.clear();

        Node a = source.getFirst();
        Node b = source.getLast();

        // use an edge between the first and the last node, creating a temporary one if there is none
        boolean isDoubleEdge = false;
        doubleEdge = a.findInEdge(b);
        if (doubleEdge == null)
        {
            doubleEdge = b.findInEdge(a);
        }

        if (doubleEdge == null)
        {
            isDoubleEdge = true;
            doubleEdge = graph.createEdge(a, b);
        }

        int i;
        boolean onTree;
        for (i = 0; i < graph.maxArcIndex(); i++)
        {
            pathsForward[i].clear();
            lengthForward[i] = 0D;
        }
        Flags onTreeFlags = Flags.create(graph);

        // Splits each node's edges by the given ranks. This is rerun after the first path is
        // hidden, so the lists are rebuilt from the graph as it then stands.
        refreshOrdering(order); 
        // Walks positions from countN-1 down to 1, so each accumulate call can read forward paths
        // stored while higher positions were handled. Nodes with no higher-ranked neighbour are
        // skipped.
        for (i = countN - 1;; i--)
        {
            if (i <= 0) break;
            onTreeFlags.tick();
            Node current = nodesByIndex[i];

            onTree = upwardEdges[current.getIndex()].isEmpty();
            if (onTree) continue;

            accumulate(current, nodesByIndex, pathsForward, lengthForward, order);
        }
        // The first path is the list stored for the end-to-end arc, with that arc itself removed.
        firstPath = new ArrayList(pathsForward[doubleEdge.getIndex()]);
        int idx = firstPath.indexOf(doubleEdge);
        if (idx >= 0) firstPath.remove(idx);

        for (Iterator iter = firstPath.iterator(); iter.hasNext();)
        {
            Arc item = (Arc) iter.next();

            // Hidden so the second pass cannot use these edges, and recorded in removed so they
            // can be restored at the end.
            removed.add(item);
            graph.hideEdge(item);
        }

        for (i = 0; i < graph.maxArcIndex(); i++)
        {
            pathsForward[i].clear();
            lengthForward[i] = 0D;
        }

        refreshOrdering(order);

        for (i = (countN - 1);; i--)
        {
            if (i <= 0) break;

            onTreeFlags.tick();
            Node current = nodesByIndex[i];

            onTree = upwardEdges[current.getIndex()].isEmpty();
            if (onTree) continue;

            accumulate(current, nodesByIndex, pathsForward, lengthForward, order);
        }

        secondPath = new ArrayList(pathsForward[doubleEdge.getIndex()]);
        // The end-to-end arc is dropped from the second path only when it was created here, so an
        // arc that existed before stays in secondPath.
        if (isDoubleEdge)
        {
            idx = secondPath.indexOf(doubleEdge);
            if (idx >= 0) secondPath.remove(idx);
        }

        for (Iterator iter = secondPath.iterator(); iter.hasNext();)
        {
            Arc item = (Arc) iter.next();

            removed.add(item);
            graph.hideEdge(item);
        }
        // Deleting the temporary arc before collection keeps it out of result.
        if (isDoubleEdge) graph.deleteEdge(doubleEdge);

        // collect and hide the remaining edges
        for (ArcIterator xIter = graph.arcs();; xIter.next())
        {
            if (!xIter.ok()) break;

            Arc e = xIter.edge();
            // Each arc still visible belongs to neither path. It is added to result and stays
            // hidden after the method returns.
            result.add(e);
            graph.hideEdge(e);
        }

        // restore the edges of both paths
        for (ArcIterator xIter = removed.listCursor();; xIter.next())
        {
            if (!xIter.ok()) break;
            Arc e = xIter.edge();
            graph.restoreEdge(e);
        }
    }

    /**
     * Stores in pathsForward and lengthForward the best paths that end with an edge down to node.
     * It looks at nodes ranked from node's rank up to that of its highest upward neighbour. Each
     * such node, taken in rank order, picks its best backward candidate and extends it with any
     * edge to node. It then seeds backward candidates for its own upward edges.
     */
    private void accumulate(Node node, Node[] nodesByIndex, ArrayList[] pathsForward, double[] lengthForward, int[] order) {
        int index = node.getIndex();
        ArrayList xEdges = upwardEdges[index];

        // Upward lists are sorted by ascending rank, so the last entry gives the highest rank,
        // lastID. Callers only pass nodes whose upward list is non-empty.
        Node last = ((Arc) xEdges.get(xEdges.size() - 1)).opposite(node);
        int lastID = order[last.getIndex()];

        int firstID = order[index];
        ArrayList currentPat;
        ArrayList maxPatBackward = new ArrayList();
        double maxLenBackward = 0D;
        Bundle levelNodes = new Bundle();

        for (ArcIterator xIter = graph.arcs();; xIter.next())
        {
            if (!xIter.ok()) break;
            Arc e = xIter.edge();
            index = e.getIndex();
            pathsBackward[index].clear();
            lengthBackward[index] = 0D;
        }
        // Gathers, once each, the neighbours of the nodes ranked firstID to lastID whose own rank
        // lies in that range. For firstID 3 and lastID 6, only neighbours ranked 3 to 6 are kept.
        HashSet nodeRevisit = new HashSet();
        for (int i = firstID; i <= lastID; i++)
		{
            Node currentNd = nodesByIndex[i];

            for (ArcIterator xIter = currentNd.newLinkedCursor();; xIter.next())
            {
                if (!xIter.ok()) break;
                Node nxtNd = xIter.edge().opposite(currentNd);

                int order_cur = order[nxtNd.getIndex()];
                if (order_cur < firstID || order_cur > lastID) continue;

                if (nodeRevisit.add(nxtNd)) levelNodes.add(nxtNd);
            }
        }

        // Ascending rank means candidates seeded by lower-ranked nodes already exist when
        // higher-ranked nodes read them.
        indexOrder.setPositions(order);
        levelNodes.sort(indexOrder);
        // process nodes in the order of their positions
        NodeIterator ndIter = levelNodes.newCursor();

        for (;; ndIter.next())
        {
            if (!ndIter.ok()) break;

            Node currentNd = ndIter.getFirst();
            currentPat = null;
            // Stays 0 with a null path when no candidate beats 0.
            double pathLength = 0D;	// Storing current accumulate value

            ArrayList downEdges = allEdges[currentNd.getIndex()];
            Arc currentEdge;
            int i = 0;
            int countE = downEdges.size();
            while(true)
            {
                if (i >= countE) break;
                currentEdge = (Arc) downEdges.get(i);
                int nxtID = order[currentEdge.opposite(currentNd).getIndex()];

                // This relies on allEdges listing edges to ranks above firstID first. It stops at
                // the first edge whose other end is at or below firstID.
                if (nxtID > firstID)
                {
                    index = currentEdge.getIndex();
                    if (pathLength < lengthBackward[index])
                    {
                        currentPat = pathsBackward[index];
                        pathLength = lengthBackward[index];
                    }
                }
                else break;
                i++;
            }

            // maxPatBackward carries over from node to node and is replaced only by a strictly
            // longer candidate.
            if (pathLength > maxLenBackward)
            {
                maxPatBackward = currentPat;
                maxLenBackward = pathLength;
            }

            currentEdge = i < downEdges.size() ? (Arc) downEdges.get(i) : null;
            // An edge reaching node itself closes a path. The edge is appended to the running best
            // path, copied into its forward slot, and its weight added: a best length of 7 plus
            // weight 2 stores 9.
            if (i < downEdges.size() && order[currentEdge.opposite(currentNd).getIndex()] == firstID)
            {
                index = currentEdge.getIndex();
                maxPatBackward.add(currentEdge);
                ArrayList currentCol = pathsForward[index];
                currentCol.clear();
                currentCol.addAll(maxPatBackward);

                maxLenBackward += (double) weights.getInt(currentEdge);
                lengthForward[index] = maxLenBackward;
            }

            ArrayList xUpward = upwardEdges[currentNd.getIndex()];
            currentEdge = null;
            for (int j = 0, s = xUpward.size();; j++)
			{
                // The upward list is in rank order, so the loop stops at the first edge leading
                // above lastID.
                if (j >= s || order[((Arc) xUpward.get(j)).opposite(currentNd).getIndex()] > lastID) break;

                // the first node of the level does not extend paths
                if (currentNd == levelNodes.getFirst()) continue;

                index = ((Arc) xUpward.get(j)).getIndex();
                currentEdge = (Arc) xUpward.get(j);

                // A candidate is the running best path followed by the forward path stored for the
                // upward edge, and the sums add up: 9 plus 4 gives 13.
                ArrayList xPat = new ArrayList(maxPatBackward);
                xPat.addAll(pathsForward[currentEdge.getIndex()]);

                pathsBackward[index] = xPat;
                lengthBackward[index] = (maxLenBackward + lengthForward[currentEdge.getIndex()]);
            }
        }
    }

    /**
     * An edge goes to upwardEdges when its other end ranks higher. Otherwise, equal ranks
     * included, it goes to allEdges. Both comparators take order before the lists are sorted.
     */
    private void refreshOrdering(int[] order) {
        tracker.setRanks(order);
        positionOrder.setRanks(order);        

        for (NodeIterator nIter = graph.nodes();nIter.ok();nIter.next())
	{
            Node v = nIter.getFirst();

            int index = v.getIndex();
            ArrayList downList = allEdges[index];
            downList.clear();
            ArrayList upList = upwardEdges[index];
            upList.clear();

            for (ArcIterator eIter = v.newLinkedCursor();
                   eIter.ok();
                 eIter.next())
	{
                Arc e = eIter.edge();

                int vIdx = order[v.getIndex()];
                int wIdx = order[e.opposite(v).getIndex()];

                if (vIdx < wIdx)
		{
                    upList.add(e);
                }
                else
                {
                    downList.add(e);
                }
            }

            // sort the other edges with the rank comparator
            tracker.setLookup(v);
            ArraySorter.sort(downList, tracker);
            // sort the upward edges by the rank of their opposite node
            positionOrder.setNode(v);
            // accumulate depends on this ascending order to find lastID and to stop early.
            ArraySorter.sort(upList, positionOrder);
        }
    }

    public void reset() {
        //nothing to do here
    }
}
