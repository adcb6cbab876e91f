package app.layout.tree;

import app.config.AbstractFilter;
import app.graph.Node;

class TreeNodeMapper extends AbstractFilter {

    private final BaseTreeLayouter layouter;

    TreeNodeMapper(BaseTreeLayouter layouter) {
        this.layouter = layouter;
    }

    /**
     * Every lookup goes to layouter.createNodeShape; the key must be a Node.
     */
    public Object get(Object node) {
        return layouter.createNodeShape((Node)node);
    }
}
