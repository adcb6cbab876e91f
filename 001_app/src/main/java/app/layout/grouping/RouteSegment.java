package app.layout.grouping;

import java.awt.geom.Rectangle2D;

import app.geom.DoubleInsets;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;
import app.layout2.routing.LayoutKeys;

/**
 * The bounds of a group node: the boxes of its members grown by the group's insets (under
 * LayoutKeys.INSETS_KEY, 15 on each side without), and never smaller than the group's minimum
 * size (under MINIMUM_SIZE_KEY, a Rectangle2D whose size counts).
 */
public class RouteSegment {
    public static final Object MINIMUM_SIZE_KEY = "app.layout.grouping.RouteSegment.MINIMUM_SIZE_KEY";

    public Rectangle2D calculateBounds(LayoutGraph graph, Node group, Bundle members) {
        Rectangle2D r = null;
        for (NodeIterator it = members.newCursor(); it.hasCurrent(); it.next()) {
            NodeLayout box = graph.getNodeBox(it.node());
            Rectangle2D b = new Rectangle2D.Double(box.getX(), box.getY(), box.getWidth(), box.getHeight());
            if (r == null)
                r = b;
            else
                r.add(b);
        }
        if (r == null) {
            NodeLayout box = graph.getNodeBox(group);
            return new Rectangle2D.Double(box.getX(), box.getY(), box.getWidth(), box.getHeight());
        }
        Attributes insets = graph.getAttribute(LayoutKeys.INSETS_KEY);
        DoubleInsets in = insets == null ? null : DoubleInsets.from(insets.get(group));
        if (in == null)
            in = new DoubleInsets(15, 15, 15, 15);
        r.setFrame(r.getX() - in.left, r.getY() - in.top, r.getWidth() + in.left + in.right, r.getHeight() + in.top + in.bottom);
        return adjustBounds(graph, group, members, r);
    }

    public Rectangle2D adjustBounds(LayoutGraph graph, Node group, Bundle members, Rectangle2D bounds) {
        Attributes minimum = graph.getAttribute(MINIMUM_SIZE_KEY);
        Object size = minimum == null ? null : minimum.get(group);
        if (size instanceof Rectangle2D) {
            Rectangle2D m = (Rectangle2D) size;
            double w = Math.max(bounds.getWidth(), m.getWidth()), h = Math.max(bounds.getHeight(), m.getHeight());
            bounds.setFrame(bounds.getCenterX() - w / 2, bounds.getCenterY() - h / 2, w, h);
        }
        return bounds;
    }
}
