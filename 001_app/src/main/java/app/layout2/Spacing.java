package app.layout2;

import app.geom.DoubleInsets;
import app.graph.Attributes;
import app.graph.Graph;
import app.graph.Node;

/**
 * The free space a node keeps around its box, per side: the node's halo. Layouters read it from the
 * graph attribute {@link #KEY}; a node without an entry has none.
 */
public final class Spacing extends DoubleInsets {
    public static final Object KEY = "app.layout2.Spacing.KEY";

    public static final Spacing NONE = new Spacing(0, 0, 0, 0);
    public static final Spacing EMPTY = NONE;
    public static final Spacing ZERO = NONE;
    public static final Spacing DEFAULT = NONE;

    private Spacing(double top, double left, double bottom, double right) {
        super(top, left, bottom, right);
    }

    /**
     * Negative values are not allowed.
     */
    public static Spacing create(double top, double left, double bottom, double right) {
        if (top < 0 || left < 0 || bottom < 0 || right < 0)
            throw new IllegalArgumentException("Negative spacing");
        return new Spacing(top, left, bottom, right);
    }

    /**
     * The halo of the node, or {@link #NONE}.
     */
    public static Spacing of(Graph graph, Node node) {
        Attributes halos = graph.getAttribute(KEY);
        Spacing s = halos == null ? null : (Spacing) halos.get(node);
        return s == null ? NONE : s;
    }

    /**
     * Same as {@link #of(Graph, Node)}.
     */
    public static Spacing spacingOf(Graph graph, Node node) {
        return of(graph, node);
    }

    /**
     * Whether the graph gives any node a halo.
     */
    public static boolean hasSpacing(Graph graph) {
        return graph.getAttribute(KEY) != null;
    }

    /**
     * The box of the node grown by its halo.
     */
    public static app.geom.Rect baseBoundsOf(LayoutGraph graph, Node node) {
        app.geom.Rect r = graph.getNodeBounds(node);
        Spacing s = of(graph, node);
        return new app.geom.Rect(r.x - s.left, r.y - s.top, r.width + s.left + s.right, r.height + s.top + s.bottom);
    }
}
