/*
 * Holds per-node layer data for grouped nodes. lookup supplies the given layers, output collects
 * the assigned ones, and groups maps each parent node to a bundle of its children. rebuildGroups
 * must run first, because getGroup and propagate read the bundles it creates. propagate then
 * pushes a layer down through flagged nodes, and writeGroups disposes of the group map.
 */
package layout.ports.placement;

import app.config.IntMaps;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import java.util.HashMap;
import java.util.Map;

final class ScopeState {
    private final Attributes lookup;
    private final IntMap output;
    private final Attributes flags;
    private final Bundle pending;
    private final IntMap groups;

    private ScopeState(LayoutGraph graph, Attributes lookup, Attributes flags) {
        this.lookup = lookup;
        this.output = IntMaps.newMap();
        this.flags = flags;
        this.pending = new Bundle();
        this.groups = graph.createNodeMap();
    }

    Layer getValue(Node node) {
        return (Layer)this.lookup.get(node);
    }

    void putValue(Node node, Layer layer) {
        this.output.set(node, layer);
    }

    NodeIterator getPending() {
        return this.pending.newCursor();
    }

    /**
     * Needs a bundle for node. rebuildGroups creates one for each node that has a child and for
     * each flagged node, possibly empty.
     */
    NodeIterator getGroup(Node node) {
        return ((Bundle)this.groups.get(node)).newCursor();
    }

    boolean isFlagged(Node node) {
        return this.flags.getBool(node);
    }

    /**
     * First indexes nodes by id, where a later duplicate id overwrites an earlier one. It then
     * files each node under the node whose id equals its parent id. A flagged node with no known
     * parent goes to pending. For example, with A flagged and B naming A's id as parent, B joins
     * A's bundle and A joins pending. Unflagged nodes copy their lookup layer to output, and
     * flagged nodes get a bundle even when they have no children.
     */
    void rebuildGroups(LayoutGraph graph, Attributes ids, Attributes parentIds) {
        boolean flag = Config2.branchFlag;
        Map map = new HashMap();
        NodeIterator cursor = graph.nodeCursor();

        // index the nodes by their id
        do {
            if(!cursor.hasNext()) {
                cursor = graph.nodeCursor();
                break;
            }

            map.put(ids.get(cursor.getFirst()), cursor.getFirst());
            cursor.next();
        } while(!flag);

        while(cursor.hasNext()) {
            Node parent = (Node)map.get(parentIds.get(cursor.getFirst()));

            Bundle bundle;
            parentKnown:
            {
                if(parent != null) {
                    bundle = (Bundle)this.groups.get(parent);
                    if(bundle == null) {
                        bundle = new Bundle();
                        this.groups.set(parent, bundle);
                    }

                    bundle.add(cursor.getFirst());
                    if(!flag) {
                        break parentKnown;
                    }
                }

                if(this.isFlagged(cursor.getFirst())) {
                    this.pending.add(cursor.getFirst());
                }
            }

            Node current;
            groupKnown:
            {
                current = cursor.getFirst();
                if(!this.isFlagged(cursor.getFirst())) {
                    this.output.set(current, this.lookup.get(cursor.getFirst()));
                    if(!flag) {
                        break groupKnown;
                    }
                }

                current = cursor.getFirst();
                if(this.groups.get(current) == null) {
                    this.groups.set(current, new Bundle());
                }
            }

            cursor.next();
            if(flag) {
                return;
            }
        }

    }

    /**
     * Releases the group map to the graph; getGroup and propagate fail to find bundles after this.
     */
    void writeGroups(LayoutGraph graph) {
        graph.disposeNodeMap(this.groups);
    }

    /**
     * A node with no children takes layer itself. Otherwise each child gets its own lookup layer,
     * or layer when it has none, and flagged children pass that layer on to their own children.
     * For example, passing L to A with children B (no lookup) and C (lookup M) gives B layer L and
     * C layer M.
     */
    void propagate(Node node, Layer layer) {
        boolean flag = Config2.branchFlag;
        NodeIterator cursor = this.getGroup(node);
        if(cursor.size() == 0) {
            this.putValue(node, layer);
            if(!flag) {
                return;
            }
        }

        while(cursor.hasNext()) {
            Node child = cursor.getFirst();
            Layer childLayer = this.getValue(child);
            if(childLayer == null) {
                childLayer = layer;
            }

            if(this.isFlagged(child)) {
                this.propagate(child, childLayer);
                if(flag) {
                    this.putValue(child, childLayer);
                }
            } else {
                this.putValue(child, childLayer);
            }

            cursor.next();
            if(flag) {
                break;
            }
        }

    }

    ScopeState(LayoutGraph graph, Attributes lookup, Attributes flags, SidComparator comparator) {
        this(graph, lookup, flags);
    }

    /**
     * Gives the map filled by rebuildGroups and propagate.
     */
    static IntMap outputOf(ScopeState state) {
        return state.output;
    }
}
