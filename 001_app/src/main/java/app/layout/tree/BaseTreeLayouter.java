package app.layout.tree;

/**
 * The generic tree layouter: each subtree is placed by the layout strategy registered for its
 * root, bottom up.
 */
public class BaseTreeLayouter {
    /**
     * Key of the node flags that mark the root of a tree.
     */
    public static final Object ROOT_KEY = "app.layout.tree.BaseTreeLayouter.ROOT_KEY";
}
