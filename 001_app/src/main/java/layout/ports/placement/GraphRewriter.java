/*
 * Lays out a graph with nested groups one scope at a time, starting from the top scope. For each
 * scope, edges touching members of a child group are pointed at that group node, nodes of kind 0
 * or 2 and their arcs are gathered, the inner host lays out the scope, and the delegate runs after
 * those nodes are hidden. The moved edges then get their old end points back. Each group node
 * found in a row is then processed on its own, and the merging policy splices its rows in place of
 * that row. The forward and backward maps are instance state that every scope rebuilds.
 */
package layout.ports.placement;

import app.config.Tracker;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import app.layout2.routing.GroupingTree;
import layout.balanced.Flags;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GraphRewriter implements LayererHost {
    private final Config2 owner;
    /**
     * Created by the owner for this rewriter and run for every scope, while delegate runs only
     * when roots were collected.
     */
    private final LayererHost inner;
    private final LayererHost delegate;
    private final Attributes kinds;
    /**
     * Gets true for each root node that applyChanges hides.
     */
    private final IntMap store;
    private final boolean recursive;
    /**
     * Given to MergingPolicy; as 18, 66 or 34 it also picks which new row keeps a merged row's
     * non-group nodes.
     */
    private final byte mode;
    /**
     * Set anew at the start of each layer call and used to merge child group rows.
     */
    private LayoutVisitor builder;
    /**
     * Maps each arc to the target it had before mapDependencies pointed it at a group; emitMoves
     * reads it.
     */
    private Map forward;
    /**
     * Maps each arc to the source it had before mapDependencies made it start at a group.
     */
    private Map backward;

    GraphRewriter(Config2 owner, LayererHost delegate, Attributes kinds, IntMap store, boolean recursive, byte mode) {
        this.owner = owner;
        this.inner = owner.createHost();
        this.delegate = delegate;
        this.kinds = kinds;
        this.store = store;
        this.recursive = recursive;
        this.mode = mode;
    }

    /**
     * Builds the grouping tree, the merging policy and the tracker, and optionally adds arcs
     * between scope representatives. It then walks the scopes from the top and finally passes the
     * added arcs to addMove.
     */
    public void layer(LayoutGraph graph, Rows rows, NodeEdgeInfoProvider provider) {
        boolean flag = Config2.branchFlag;
        GroupingTree groups = new GroupingTree(graph);
        this.builder = new MergingPolicy(this.mode);
        BoxBuilder cachingNeighborProvider = new BoxBuilder(this, groups);
        Tracker orthogonalRouter = new Tracker(graph, cachingNeighborProvider);
        NodeList temp = new NodeList();
        // With recursive set, each arc not yet visited in a separate path tree gets a new arc
        // between representatives of its end points in their deepest shared scope.
        if(this.recursive) {
            GroupingTree pathTree = new GroupingTree(graph);

            try {
                List pathA = new ArrayList();
                List pathB = new ArrayList();
                ArcIterator arcs = new NodeList(graph.arcCursor()).listCursor();

                while(arcs.hasNext()) {
                    Arc edge = arcs.getNode();
                    if(flag) {
                        break;
                    }

                    if(!pathTree.visited(edge)) {
                        pathA.clear();
                        pathB.clear();
                        Node sourceNode = edge.getSource();
                        Node targetNode = edge.getTarget();

                        // ancestors of both end points, nearest first
                        Node nodeA = pathTree.parentOf(sourceNode);
                        while(nodeA != pathTree.sentinel()) {
                            pathA.add(nodeA);
                            nodeA = pathTree.parentOf(nodeA);
                        }

                        nodeA = pathTree.parentOf(targetNode);
                        while(nodeA != pathTree.sentinel()) {
                            pathB.add(nodeA);
                            nodeA = pathTree.parentOf(nodeA);
                        }

                        // compare from the outermost ancestor inward
                        Collections.reverse(pathA);
                        Collections.reverse(pathB);

                        // Length of the shared outer prefix: for a source under [g1, g2] and a
                        // target under [g1, g3], common is 1 and the scope is g1.
                        int common = 0;
                        while(common < pathA.size() && common < pathB.size() && pathA.get(common) == pathB.get(common)) {
                            ++common;
                        }

                        // With no shared ancestor, the scope is the sentinel that ends every
                        // parent chain.
                        Node scope = common > 0?(Node)pathA.get(common - 1):pathTree.sentinel();
                        // The new arc joins what edgeBetween returns for each end point and the
                        // scope; it is kept in temp until the scopes are laid out.
                        Arc newArc = graph.createArc(pathTree.edgeBetween(sourceNode, scope), pathTree.edgeBetween(targetNode, scope));
                        temp.add(newArc);
                    }

                    arcs.next();
                }
            } catch (Throwable e) {
                pathTree.close();
                throw e;
            }

            pathTree.close();
        }

        // The top scope has a null group.
        this.processNode(graph, null, rows, groups, orthogonalRouter, provider);
        ArcIterator cursor = temp.listCursor();

        while(cursor.hasNext()) {
            // The arcs added above become moves only after every scope has been laid out.
            graph.addMove(cursor.getNode());
            cursor.next();
            if(flag) {
                return;
            }
        }

        groups.close();
    }

    /**
     * Lays out one scope, then expands any child groups that appear in its rows. The order is
     * fixed: reroute the edges, lay out inside the tracker and the transaction, then restore the
     * edges.
     */
    private void processNode(LayoutGraph graph, Node group, Rows rows, GroupingTree tree, Tracker tracker, NodeEdgeInfoProvider provider) {
        boolean flag = Config2.branchFlag;
        Bundle children = tree.childrenOf(group);
        // Runs before the inner layering, so the edges of child group members are laid out as
        // edges of the group nodes.
        this.mapDependencies(graph, tree, children);
        tracker.begin(group);
        Transaction transaction = this.owner.beginTransaction(GridPlacer.fromGraph(graph), LabelMath.labelContext(graph));
        transaction.begin(graph);
        Collection2 roots = this.collectRoots(graph);
        this.inner.layer(graph, rows, provider);
        RowTrimmer.trim(graph, rows);
        this.applyChanges(graph, rows, provider, roots, tree, group);
        transaction.end(graph);
        tracker.end();
        // Must come before the row loop: the recursive calls below rebuild forward and backward,
        // so restoring later would read a child scope's maps.
        this.emitMoves(graph);

        int rowIndex = 0;

        rowLoop:
        while(rowIndex < rows.size()) {
            Row row = rows.get(rowIndex);
            Bundle rowNodes = row.getNodes();
            // Starts as a copy of rows and receives the merged rows of each child group found in
            // this row.
            Rows expanded = rows.copy();
            boolean merged = false;
            Bundle remaining = new Bundle();
            NodeIterator cursor = rowNodes.newCursor();

            while(cursor.hasNext()) {
                Node node = cursor.getFirst();
                handled:
                {
                    if(tree.isGroup(node)) {
                        // Each child group is laid out into its own copy of rows, one level
                        // deeper.
                        Rows groupRows = rows.copy();
                        this.processNode(graph, node, groupRows, tree, tracker, provider);
                        // A group that yields no rows stays in remaining and is placed like an
                        // ordinary node.
                        if(groupRows.size() > 0) {
                            this.builder.visit(graph, provider, groupRows, expanded);
                            merged = true;
                            if(!flag) {
                                break handled;
                            }
                        }

                        remaining.add(node);
                        if(flag) {
                            remaining.add(node);
                        }
                    } else {
                        remaining.add(node);
                    }
                }

                cursor.next();
            }

            if(merged) {
                int count = expanded.size();
                // Stays 0 for any mode other than 66 or 34.
                int target = 0;
                // the nodes that stay in place go to the first, middle or last of the new rows
                switch(this.mode) {
                    case 18:
                        target = 0;
                        if(!flag) {
                            break;
                        }
                    case 66:
                        target = count / 2;
                        if(!flag) {
                            break;
                        }
                    case 34:
                        target = count - 1;
                        break;
                }

                cursor = remaining.newCursor();
                while(cursor.hasNext()) {
                    Node node = cursor.getFirst();
                    Row targetRow = expanded.get(target);
                    targetRow.addNode(node);
                    cursor.next();
                    if(flag) {
                        continue rowLoop;
                    }
                }

                // replace the row by the expanded rows
                for(int offset = 0; offset < count; ++offset) {
                    Row source = expanded.get(offset);
                    // The expanded rows are inserted in front of the current row, each with the
                    // kind of the row it copies.
                    Row inserted = rows.insert(source.getKind(), rowIndex + offset);
                    cursor = source.getNodes().newCursor();

                    while(cursor.hasNext()) {
                        inserted.addNode(cursor.getFirst());
                        cursor.next();
                        if(flag) {
                            break;
                        }
                    }

                    if(flag) {
                        break;
                    }
                }

                // With the row at index 3 and two expanded rows, the copies land at 3 and 4 and
                // the old row moves to 5. Removing index 5 leaves rowIndex on the row that
                // followed.
                rowIndex += count;
                rows.removeAt(rowIndex);
                continue;
            }

            ++rowIndex;
            if(flag) {
                break;
            }
        }

    }

    /**
     * Hides this scope's root nodes and the gathered arcs whose two ends are both hidden, then
     * lets the delegate lay out. Afterwards it hides the deferred arcs whose ends are hidden.
     */
    private void applyChanges(LayoutGraph graph, Rows rows, NodeEdgeInfoProvider provider, Collection2 roots, GroupingTree tree, Node group) {
        boolean flag = Config2.branchFlag;
        for(Node node : (List<Node>)roots.nodes) {
            // Only roots whose direct parent is this group are hidden here; deeper roots wait for
            // their own scope.
            if(tree.parentOf(node) != group) {
                continue;
            }

            graph.hide(node);
            this.store.setBool(node, true);
            if(flag) {
                break;
            }
        }

        int index = 0;
        while(index < roots.arcs.size()) {
            Arc edge = (Arc)roots.arcs.get(index);
            // A null entry is kept. After a removal the index is not advanced, because the next
            // arc shifts into that slot.
            if(edge != null && graph.isHidden(edge.getSource()) && graph.isHidden(edge.getTarget())) {
                graph.hide(edge);
                roots.arcs.remove(index);
                continue;
            }

            ++index;
        }

        // Runs when any root was collected, even if none of them belonged to this group.
        if(roots.nodes.size() > 0) {
            this.delegate.layer(graph, rows, provider);
        }

        index = 0;
        while(index < roots.deferred.size()) {
            Arc edge = (Arc)roots.deferred.get(index);
            if(graph.isHidden(edge.getSource()) && graph.isHidden(edge.getTarget())) {
                graph.hide(edge);
                roots.deferred.remove(index);
                continue;
            }

            ++index;
        }
    }

    /**
     * For each child group, points the edges of all its descendants at the group node and records
     * their old ends in fresh forward and backward maps. This replaces the maps of any earlier
     * scope.
     */
    private void mapDependencies(LayoutGraph graph, GroupingTree tree, Bundle nodes) {
        boolean flag = Config2.branchFlag;
        this.forward = new HashMap();
        this.backward = new HashMap();
        NodeIterator cursor = nodes.newCursor();

        while(cursor.hasNext()) {
            Node group = cursor.getFirst();
            if(tree.isGroup(group)) {
                Bundle members = new Bundle();
                this.collectChain(tree, group, members);
                NodeList outgoing = new NodeList();
                NodeList incoming = new NodeList();
                NodeIterator memberCursor = members.newCursor();

                while(memberCursor.hasNext()) {
                    Node member = memberCursor.getFirst();
                    incoming.add(member.newEdgeCursor());
                    outgoing.add(member.newReverseCursor());
                    memberCursor.next();
                    if(flag) {
                        return;
                    }
                }

                // edges into the members now end at the group; the old target is kept
                ArcIterator edges = incoming.listCursor();
                while(edges.hasNext()) {
                    Arc edge = edges.getNode();
                    // An edge that already starts at the group itself keeps its target.
                    if(edge.getSource() != group) {
                        this.forward.put(edge, edge.getTarget());
                        graph.reconnect(edge, edge.getSource(), group);
                    }

                    edges.next();
                    if(flag) {
                        break;
                    }
                }

                // edges out of the members now start at the group; the old source is kept
                edges = outgoing.listCursor();
                while(edges.hasNext()) {
                    Arc edge = edges.getNode();
                    // An edge moved above now ends at the group, so the containsKey test still
                    // lets it start at the group. An edge in both lists therefore becomes a loop
                    // on the group, with both old ends recorded.
                    if(edge.getTarget() != group || this.forward.containsKey(edge)) {
                        this.backward.put(edge, edge.getSource());
                        graph.reconnect(edge, group, edge.getTarget());
                    }

                    edges.next();
                }
            }

            cursor.next();
            if(flag) {
                break;
            }
        }

    }

    /**
     * Adds every descendant of node to bundle, depth first. Nested group nodes are added along
     * with their members; node itself is not added.
     */
    private void collectChain(GroupingTree tree, Node node, Bundle bundle) {
        boolean flag = Config2.branchFlag;
        NodeIterator cursor = tree.childrenOf(node).newCursor();

        while(cursor.hasNext()) {
            Node child = cursor.getFirst();
            bundle.add(child);
            if(tree.isGroup(child)) {
                this.collectChain(tree, child, bundle);
            }

            cursor.next();
            if(flag) {
                return;
            }
        }

    }

    /**
     * Undoes mapDependencies for the arcs now in the graph. An arc found in both maps gets back
     * both of its old ends after the two passes.
     */
    private void emitMoves(LayoutGraph graph) {
        boolean flag = Config2.branchFlag;
        NodeList arcs = new NodeList(graph.arcCursor());

        // restore the original sources, then the original targets
        ArcIterator cursor = arcs.listCursor();
        while(cursor.hasNext()) {
            Arc edge = cursor.getNode();
            Node source = (Node)this.backward.get(edge);
            if(source != null) {
                graph.reconnect(edge, source, edge.getTarget());
            }

            cursor.next();
            if(flag) {
                break;
            }
        }

        cursor = arcs.listCursor();
        while(cursor.hasNext()) {
            Arc edge = cursor.getNode();
            Node target = (Node)this.forward.get(edge);
            if(target != null) {
                graph.reconnect(edge, edge.getSource(), target);
            }

            cursor.next();
            if(flag) {
                break;
            }
        }

    }

    /**
     * Gathers root nodes, meaning nodes of kind 0 or 2 with no group attribute, and marks each
     * root and every arc linked to it. It then adds and marks every arc whose kind is set and is
     * not 1.
     */
    private Collection2 collectRoots(LayoutGraph graph) {
        boolean flag = Config2.branchFlag;
        Collection2 roots = new Collection2();
        Attributes groupAttrs = graph.attributesFor(Flags.GROUP_KEY);
        ArcIterator arcs;
        cursor:
        {
            nodeScan:
            {
                // With both maps null, nothing is scanned and the result is empty.
                if(this.kinds != null || groupAttrs != null) {
                    NodeIterator nodes = graph.nodeCursor();

                    while(true) {
                        if(nodes.hasNext()) {
                            Node node = nodes.getFirst();
                            Attributes attrs = this.kinds;
                            if(flag) {
                                break nodeScan;
                            }

                            EdgeKind kind = (EdgeKind)(attrs != null?this.kinds.get(node):null);
                            // A node of kind 2 that has a group attribute value is not a root.
                            if(kind != null && (kind.kind == 0 || kind.kind == 2) && (groupAttrs == null || groupAttrs.get(node) == null)) {
                                roots.nodes.add(node);
                            }

                            nodes.next();
                            if(!flag) {
                                continue;
                            }
                        }

                        int index = 0;

                        while(index < roots.nodes.size()) {
                            Node root = (Node)roots.nodes.get(index);
                            arcs = root.newLinkedCursor();
                            if(flag) {
                                break cursor;
                            }

                            ArcIterator rootArcs = arcs;

                            while(rootArcs.hasNext()) {
                                Arc edge = rootArcs.getNode();
                                roots.arcs.add(edge);
                                graph.mark(edge);
                                rootArcs.next();
                                if(flag) {
                                    break;
                                }
                            }

                            graph.mark(root);
                            ++index;
                            if(flag) {
                                break;
                            }
                        }
                        break;
                    }
                }
            }

            // Without kinds no node can qualify, so the result is empty here.
            if(this.kinds == null) {
                return roots;
            }

            arcs = graph.arcCursor();
        }

        ArcIterator kindArcs = arcs;

        while(kindArcs.hasNext()) {
            Arc edge = kindArcs.getNode();
            EdgeKind kind = (EdgeKind)this.kinds.get(edge);
            // An arc linked to a root can be added here a second time if its own kind is not 1.
            if(kind != null && kind.kind != 1) {
                roots.arcs.add(edge);
                graph.mark(edge);
            }

            kindArcs.next();
            if(flag) {
                break;
            }
        }

        return roots;
    }
}
