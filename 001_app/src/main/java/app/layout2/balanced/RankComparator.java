package app.layout2.balanced;

import app.graph.IntMap;

/**
 * The order in which a layering pass of {@link Router} moves nodes up towards their predecessors,
 * which takes them from the end: the nodes of the top layers move first, and within a layer the
 * node with the higher spanning-tree number first.
 */
final class RankComparator extends DescendantComparator {
    RankComparator(Router router, IntMap layers, IntMap treeNumbers) {
        super(router, layers, treeNumbers);
    }
}
