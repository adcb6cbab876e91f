/*
 * Builds a LevelStructure of nested levels for one root of a diagram, and records in a node map
 * under Mapping.SUBTREE_KEY which level each node joined. prepare reuses a registered map or
 * creates and registers one, and stops early if the root is already recorded. buildTree then walks
 * down from the root and only goes below nodes whose placer is a Mapping with the same key.
 * dispose removes the map only when prepare created it, and the spacing must be set before the
 * build to reach the structure.
 */
package app.layout.tree;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.MutableAttributes;
import app.graph.Node;
import app.graph.NodeData;
import app.layout2.LayoutGraph;

class TreeLayoutNode implements LayoutStage {
    private TreeLayouter layouter;
    private final LayoutGraph uiDiagram;
    private final Node root;
    private double spacing;
    private IntMap createdMap;
    private final Mapping p;

    TreeLayoutNode(Mapping r,
            TreeLayouter nodeToL,
            LayoutGraph diagram,
            Node computedRoot) {
        this.p = r;
        layouter = nodeToL;
        uiDiagram = diagram;
        root = computedRoot;
    }

    public void prepare(NodeData treeRoot,
            NodeData layoutNodeMap,
            NodeData edgeMap) {
        final Attributes subtreesAttr =
                uiDiagram.getAttributes(Mapping.SUBTREE_KEY);
        // A root that is already recorded means its tree was built, so nothing is redone.
        if (subtreesAttr != null && subtreesAttr.get(root) != null) {
            return;
        }
        final Attributes subtrees;
        // Keeping the created map lets dispose free it later; a map supplied elsewhere stays in
        // place.
        if (subtreesAttr == null) {
            createdMap = uiDiagram.createNodeMap();
            subtrees = createdMap;
            uiDiagram.setAttributes(Mapping.SUBTREE_KEY,
                    subtrees);
        } else {
            subtrees = subtreesAttr;
        }
        buildTree(subtrees, treeRoot);
    }
    
    /**
     * Builds the nested level structure below the root.
     *
     * @param subtreesAttr map from node to the level it was added to
     * @param treeRoot map from node to its placer
     * @return the level structure
     */
    LevelStructure buildTree(Attributes subtreesAttr, NodeData treeRoot) {
        final LevelStructure result = new LevelStructure(p, uiDiagram);
        result.setSpacing(spacing);
        final Bundle queue = new Bundle();
        queue.add(root);
        while (queue.size() > 0) {
            final Node u = queue.popNode();
            final Level parentTree;
            // The root and parentless nodes start at level 0. Any other node goes one level below
            // its first parent's, which is already recorded because a node's children are queued
            // only after the node is stored in the map.
            if (u == root || u.firstInEdge() == null) {
                parentTree = result.level(0);
            } else {
                parentTree = ((Level) subtreesAttr.get(u.firstInEdge().source())).next();
            }
            final LayoutEntry ge = layouter.getEntry(u);
            parentTree.add(u, new NodeEntry(p.placement, ge), p.placement);
            ((MutableAttributes) subtreesAttr).set(u, parentTree);
            final NodePlacer layout = lookupLayout(treeRoot, u);
            // Only children of nodes placed by a Mapping with this key are queued, so the walk
            // stops at subtrees placed by other placers; those nodes are still added themselves.
            if (layout instanceof Mapping &&
                    p.getKey().equals(((Mapping) layout).getKey())) {
                for (Arc it = u.firstOutEdge(); it != null; it = it.nextOut()) {
                    queue.add(it.target());
                }
            }
        }
        return result;
    }
    
    /**
     * A missing value, or one that is not a NodePlacer, falls back to the layouter's default
     * placer.
     */
    private NodePlacer lookupLayout(Attributes arr, Node u) {
        Object attr = arr.get(u);
        return (attr instanceof NodePlacer) ? (NodePlacer) attr : layouter.getDefaultPlacer();
    }

    /**
     * Clearing createdMap makes a second call do nothing.
     */
    public void dispose() {
        if (createdMap != null) {
            uiDiagram.disposeNodeMap(createdMap);
            uiDiagram.removeAttributes(Mapping.SUBTREE_KEY);
            createdMap = null;
        }
    }

    public double getSpacing() {
        return spacing;
    }

    public void setSpacing(double v) {
        spacing = v;
    }
}
