/*
 * Groups one or two TreeNodeEntry items under a kind and a point. The point's coordinates are cast
 * to int, which truncates toward zero, so (3.7, -2.2) becomes (3, -2).
 */
package mirira;

import app.geom.Distance;
import app.graph.EdgeList;

class RouteBucket {
    final int x;
    final int y;
    final int kind;
    final EdgeList items;

    private RouteBucket(Distance point, int kind) {
        this.x = (int)point.x;
        this.y = (int)point.y;
        this.kind = kind;
        this.items = new EdgeList();
    }

    RouteBucket(Distance first, int kind, TreeNodeEntry entry) {
        this(first, kind);
        this.items.add(entry);
    }

    RouteBucket(Distance first, int kind, TreeNodeEntry entry, TreeNodeEntry other) {
        this(first, kind);
        this.items.add(entry);
        this.items.add(other);
    }
}
