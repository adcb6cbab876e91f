/*
 * Assigns GraphML ids to graphs, nodes, edges and ports, and caches each id so repeated calls for
 * the same object return the same string. Top-level nodes and edges are counted under the key "G"
 * and get ids n0, n1 or e0, e1. Items inside a group node are prefixed with that node's id plus a
 * colon. The group is found through a TypeResolver fetched from the scope by a class loaded by
 * name; without one, every node and edge is treated as top-level. Port ids are counted per owning
 * node.
 */
package app.graphml.writer;

import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;
import graphml.io.ConfigNode;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Generates unique identifiers for graphs, nodes, edges and ports.
 */
public class IdGenerator implements NameResolver {
    private final Map nodeIds = new HashMap();
    private final Map counters = new HashMap();
    private final Map edgeIds = new HashMap();
    private final Map suffixCounters = new HashMap();
    private final Map portIds = new HashMap();
    private final Map portCounters = new HashMap();
    static Class nodeHelperClass;

    
    /**
     * With more than two children, the graph is named after the second child, cast to Node: a
     * child with id n0 gives "n0:". Otherwise the name is "G".
     */
    public String resolveName(Graph obj, WriteScope context) {
        if (context.getChildren().size() > 2) {
            final Iterator it = context.getChildren().iterator();
            it.next();
            return resolveName((Node) it.next(), context) + ":";
        } else {
            return "G";
        }
    }

    
    public String resolveName(Node node, WriteScope context) {
        String id = (String) nodeIds.get(node);
        if (null == id) {
            final TypeResolver resolver = (TypeResolver) context.getByClass(
                    nodeHelperClass == null ? (nodeHelperClass = loadClass("z.w.g.w.c")) : nodeHelperClass);
            if (resolver != null) {
                final Node parent = resolver.parentOf(context, node);
                // A node is top-level when its parent is the resolver's root, compared by
                // identity.
                final boolean isTopLevel = resolver.rootOf(context) == parent;
                if (isTopLevel) {
                    final Integer value = (Integer) this.counters.get("G");
                    int nodescount = value == null ? 0 : value.intValue();
                    id = "n" + nodescount;
                    this.counters.put("G", new Integer(nodescount + 1));
                } else {
                    // Resolving the parent first gives it an id if it had none. Example: parent n0
                    // gives the group key "n0:" and, for its first child, the id "n0::n0"; the
                    // counter under "n0:" then becomes 1.
                    final String groupId = resolveName(parent, context) + ":";
                    final Integer value = (Integer) this.counters.get(groupId);
                    int childrencount = value == null ? 0 : value.intValue();
                    final String childId = ":n" + childrencount;
                    this.counters.put(groupId, new Integer(childrencount + 1));
                    id = groupId + childId;
                }
            } else {
                // Same numbering as a top-level node, sharing the "G" counter.
                final Object o = this.counters.get("G");
                int nodescount = o == null ? 0 : ((Integer) o).intValue();
                id = "n" + nodescount;
                this.counters.put("G", new Integer(nodescount + 1));
            }
            this.nodeIds.put(node, id);
        }
        return id;
    }

    
    public String resolveName(Arc edge, WriteScope context) {
        String id = (String) edgeIds.get(edge);
        if (null == id) {
            final TypeResolver resolver = (TypeResolver) context.getByClass(
                    nodeHelperClass == null ? (nodeHelperClass = loadClass("z.w.g.w.c")) : nodeHelperClass);
            String groupId = "G";
            if (resolver != null) {
                // The edge is placed in the group the resolver returns for its source and target.
                final Node group = resolver.resolveChild(context, edge.getSource(), edge.getTarget());
                boolean isTopLevel = group == resolver.rootOf(context);
                if (!isTopLevel) {
                    groupId = resolveName(group, context) + ":";
                }
            }
            final Object o = suffixCounters.get(groupId);
            int edgecount = o == null ? 0 : ((Integer) o).intValue();
            // groupId is still the literal "G" only when no non-root group was found. A group n2
            // yields n2::e0, n2::e1, while top-level edges get e0, e1.
            if (groupId != "G") {
                id = groupId + ":e" + edgecount;
            } else {
                id = "e" + edgecount;
            }
            suffixCounters.put(groupId, new Integer(edgecount + 1));
            edgeIds.put(edge, id);
        }
        return id;
    }

    
    public String resolveName(ConfigNode entry, Node logicalEntity, WriteScope context) {
        String id = (String) portIds.get(entry);
        if (null == id) {
            // Counters are kept per owning node, so two nodes can each have a p0. The cache is
            // keyed by entry, so a later call with another node returns the first id.
            final Integer count = (Integer) portCounters.get(logicalEntity);
            final int c = count == null ? 0 : count.intValue();
            id = "p" + c;
            portCounters.put(logicalEntity, new Integer(c + 1));
            portIds.put(entry, id);
        }
        return id;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
