/*
 * Moves the sweep items stored for each arc in map onto the arcs that arc is now drawn with. The
 * first initialize gathers every arc's items into collected. The second takes a list of arcs and,
 * for each one with items, reads its points-to list from PointsToState, drops queued arcs from
 * that list when the arc is marked, and splits the items over what remains via splitList. Both
 * overloads point the graph's key at a fresh scratch map, take the label model of the first
 * item-carrying arc that has an edge array, and register this object with the embedding.
 */
package alias.unify;

import java.util.ArrayList;
import java.util.Iterator;

import alias.sort.LayerSorter;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.Arc;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import app.layout2.Vertex;
import app.layout2.SweepItem;
import app.layout3.OrthogonalEmbedding;

/**
 * Distributes the items stored for each arc among the arcs it is split into.
 */
public class Propagator extends LayerSorter {

    /**
     * Maps each arc to an ArrayList of SweepItem; both initialize methods read it and splitList
     * rewrites it.
     */
    public Propagator(CapacityMap capacitymap) {
        map = capacitymap;
    }

    /**
     * Walks every arc of the graph; getResult runs only after addSorter has registered this
     * object.
     */
    public void initialize(OrthogonalEmbedding embedding, Attributes a, int i) {
        boolean flag = PointsToState.toggle;
        this.embedding = embedding;
        layerIndex = i;
        graph = (LayoutGraph) embedding.getGraph();
        scratch = graph.newIntMap();
        labelModel = null;
        graph.set(key, scratch);
        ArcIterator arciterator = graph.newArcCursor();
        while (arciterator.hasCurrent()) {
            Arc arc = arciterator.getNode();
            ArrayList arraylist = (ArrayList) map.get(arc);
            if (flag) {
                return;
            }
            if (arraylist != null && arraylist.size() > 0) {
                collected.addAll(arraylist);
                // Only the first arc found with both items and a non-empty edge array sets
                // labelModel; later arcs leave it.
                if (labelModel == null) {
                    Vertex avertex[] = graph.edgeArrayOf(arc);
                    if (avertex != null && avertex.length > 0) {
                        labelModel = avertex[0].getLabelModel();
                    }
                }
            }
            arciterator.next();
            if (flag) {
                break;
            }
        }
        embedding.addSorter(this);
        result = getResult();
    }

    public void initialize(PointsToState aliassolver,
                           OrthogonalEmbedding embedding,
                           Attributes a1,
                           NodeList nodelist) {
        boolean flag = PointsToState.toggle;
        this.embedding = embedding;
        graph = (LayoutGraph) embedding.getGraph();
        // An earlier scratch map is disposed before a new one takes its place under key.
        if (scratch != null) {
            graph.disposeIntMap(scratch);
        }
        scratch = graph.newIntMap();
        labelModel = null;
        graph.set(key, scratch);
        ArcIterator arciterator = nodelist.listCursor();
        while (arciterator.hasCurrent()) {
            Arc arc = arciterator.getNode();
            ArrayList arraylist = (ArrayList) map.get(arc);
            if (flag) {
                return;
            }
            if (arraylist != null && !arraylist.isEmpty()) {
                // getPointsTo returns the list PointsToState keeps, so removeDeadNodes edits that
                // list in place. An arc without a value keeps its items where they are.
                NodeList nodelist1 = aliassolver.getPointsTo(arc);
                if (nodelist1 != null) {
                    if (aliassolver.isMarked(arc)) {
                        removeDeadNodes(nodelist1, aliassolver);
                    }
                    splitList(arc, nodelist1.toElementArray());
                }
                if (labelModel == null) {
                    Vertex avertex[] = graph.edgeArrayOf(arc);
                    if (avertex != null && avertex.length > 0) {
                        labelModel = avertex[0].getLabelModel();
                    }
                }
            }
            arciterator.next();
            if (flag) {
                break;
            }
        }
        embedding.addSorter(this);
    }

    /**
     * Removes each arc flagged queued from the list, in place.
     */
    private void removeDeadNodes(NodeList nodelist, PointsToState aliassolver) {
        boolean flag = PointsToState.toggle;
        for (ArcIterator arciterator = nodelist.listCursor();
                                arciterator.hasCurrent();
                                arciterator.next()) {
            if (aliassolver.isQueued(arciterator.getNode())) {
                nodelist.removeAt(arciterator);
            }
            if (flag) {
                break;
            }
        }
    }

    private void splitList(Arc arc, Arc aarc[]) {
        boolean flag = PointsToState.toggle;
        ArrayList arraylist = (ArrayList) map.get(arc);
        // Nothing changes when the arc has no items or is drawn with no arcs.
        if (arraylist == null || arraylist.isEmpty() || aarc.length == 0) {
            return;
        }
        // A single arc takes the very same ArrayList object, so the two map entries share it.
        if (aarc.length == 1) {
            map.set(aarc[0], arraylist);
            if (!flag) {
                return;
            }
        }
        // Items of kind 1 go to the first arc, kind 2 to the last one, the rest to the middle one.
        ArrayList arraylist1 = new ArrayList();
        ArrayList arraylist2 = new ArrayList();
        ArrayList arraylist3 = new ArrayList();
        for (Iterator iterator = arraylist.iterator(); iterator.hasNext();) {
            SweepItem lsitem = (SweepItem) iterator.next();
            byte byte0 = lsitem.getSide().kind();
            if (byte0 == 1) {
                arraylist1.add(lsitem);
                continue;
            }
            if (byte0 == 2) {
                arraylist3.add(lsitem);
                continue;
            }
            arraylist2.add(lsitem);
        }
        // With two arcs, the first gets the kind 1 items and the second gets the other items,
        // followed by kind 2.
        if (aarc.length == 2) {
            map.set(aarc[0], arraylist1);
            arraylist2.addAll(arraylist3);
            map.set(aarc[1], arraylist2);
            return;
        }
        Arc arc1 = aarc[0];
        Arc arc2 = aarc[aarc.length - 1];
        // Middle index (n + 1) / 2 - 1 is 1 for n = 3 or 4 and 2 for n = 5. Arcs other than the
        // first, last and middle, and the original arc unless it is among them, keep their earlier
        // entries.
        Arc arc3 = aarc[(aarc.length + 1) / 2 - 1];
        map.set(arc1, arraylist1);
        map.set(arc2, arraylist3);
        map.set(arc3, arraylist2);
    }
}
