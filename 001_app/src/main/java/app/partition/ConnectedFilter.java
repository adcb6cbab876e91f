/*
 * Wraps another ClusterAlgorithm and refines its result. After the wrapped algorithm succeeds, and
 * only if the graph has the NodeLookup.KEY attribute and the status is 2, each cluster's members
 * are grouped by the attribute value of their origin node. When a cluster holds two or more
 * values, each group gets its own new label under the cluster's label. The clustering is changed
 * in place, and false from the wrapped algorithm is returned before any regrouping.
 */
package app.partition;

import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import java.util.HashMap;
import java.util.Iterator;

class ConnectedFilter implements ClusterAlgorithm {

    private final ClusterAlgorithm core;

    public ConnectedFilter(ClusterAlgorithm core) {
        this.core = core;
    }

    public boolean isApplicable(Candidate context) {
        return core.isApplicable(context);
    }

    public boolean apply(Graph graph, IntMap clustering, Candidate context) {
        // May be null; then the wrapped result is returned as is.
        final Attributes nodes = graph.getAttribute(NodeLookup.KEY);

        // ohne Typ-Attribut oder bei anderem Status nur den Kern anwenden
        if ((nodes == null) || (context.getStatus() != 2))
            return core.apply(graph, clustering, context);
        
        // zuerst den Kern anwenden
        if (!core.apply(graph, clustering, context))
            return false;
                
        // danach für jeden Cluster die Knoten nach dem Typ ihres Elternknotens bündeln
            NodeMapper index = new NodeMapper(null, graph, clustering, (byte) 0);
            // Each node of the index graph stands for one cluster of the clustering.
            NodeIterator nIt = index.getGraph().nodes();
            while (nIt.hasCurrent()) {
                Node cluster = nIt.getFirst();
                // A cluster node without outgoing edges is skipped.
                if (cluster.getOutDegree() == 0 ) {
                    nIt.next();
                    continue;
                }
                NodeLabel parent = null;
                NodeLabel child = index.entryOf(cluster);
                Bundle list = index.nodesOf(cluster);
                HashMap map = new HashMap();
                NodeIterator inIt = list.newCursor();
                while (inIt.hasCurrent()) {

                    Node grandSon = inIt.getFirst();
                    parent = index.entryOf(grandSon);
                    // Members with no entry, or whose entry is marked, stay out of every group.
                    if ((parent == null) || parent.marked) {
                      inIt.next();
                      continue;
                    }
                    Node son = index.getOriginOf(grandSon);
                    // Members with no origin node or a null attribute value are not grouped; equal
                    // values, by equals and hashCode, share one bundle.
                    Object key = (son == null) ? null : nodes.get(son);
                    if (key != null) {
                        if (map.get(key) == null) {
                            map.put(key, new Bundle());
                        }
                        ((Bundle)map.get(key)).add(grandSon);
                    }
                    inIt.next();
                }
                // With values {A} only the cluster is left as it is; with {A, B} two new labels
                // are made, one per group.
                if (map.keySet().size() < 2) {
                    nIt.next();
                    continue;
                }
                Iterator it = map.keySet().iterator();
                while (it.hasNext()) {
                    Bundle branch = (Bundle)map.get(it.next());
                    // One new label per group, built from the cluster's own entry, so groups in
                    // the same cluster get distinct labels.
                    NodeLabel link = new NodeLabel(child, true);
                    inIt = branch.newCursor();
                    while (inIt.hasCurrent()) {
                        Node parentNode = index.getOriginOf(inIt.getFirst());
                        // The clustering value of each origin node is cast to NodeLabel, so the
                        // clustering must hold NodeLabel values for these nodes.
                        if (parentNode != null) {
                            ((NodeLabel)clustering.get(parentNode)).setParent(link);
                        }
                        inIt.next();
                    }
                }
                nIt.next();
            }
            // Reached only after a successful regrouping; the early returns above never call
            // reset.
            index.reset();
            return true;
    }

    public String toString() {
        return "PartlySeparateTypeAggregation{" +
                "core=" + core +
                '}';
    }

}
