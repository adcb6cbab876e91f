/*
 * Collects routes that share one bounds interval, and mergeRoutes builds a single RouteEdgeGroup
 * whose X and Y ranges cover all members. The merged route takes order and side from the first
 * route, takes its kind only when every member has the same kind, and links back to this group.
 * hashCode returns a value stored when mergeRoutes runs, so it is zero before that call.
 */
package app.graph.route;

import app.layout2.Side;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A set of routes sharing one bounds interval. mergeRoutes builds one RouteEdgeGroup that stands for all of
 * them.
 */
public class Group {

    private List routes;
    private Interval bounds;
    private RouteEdgeGroup merged;
    /**
     * Identity hash captured at the end of mergeRoutes; it keeps its default of zero until then.
     */
    private int hash;

    public Group(Interval bounds, List routes) {
        this.bounds = bounds;
        this.routes = routes;
    }

    public Interval getBounds() {
        return this.bounds;
    }

    void setBounds(Interval bounds) {
        this.bounds = bounds;
    }

    public List getRoutes() {
        return this.routes;
    }

    public RouteEdgeGroup getMerged() {
        return this.merged;
    }

    /**
     * Needs a non-empty list of RouteEdgeGroups, because get(0) throws on an empty list.
     */
    void mergeRoutes() {
        boolean flagSet = LayoutStage.flag;
        RouteEdgeGroup first = (RouteEdgeGroup) this.routes.get(0);
        int order = first.getOrder();
        Side side = first.getSide();
        byte type = first.getKind();
        // Stays 1 only while every route has the same kind as the first; e.g. kinds 2, 2, 3 leave
        // it at 0, so the merged route gets no kind.
        int sameType = 1;
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        boolean hasChild = false;
        Iterator node = this.routes.iterator();
        int uniqueType;
        while (true) {
            if (node.hasNext()) {
                RouteEdgeGroup n = (RouteEdgeGroup) node.next();
                // ORed in, so the merged route has the child flag when any member has it.
                hasChild |= n.hasChildFlag;
                uniqueType = sameType;
                if (flagSet) {
                    break;
                }
                sameType = uniqueType & (type == n.getKind() ? 1 : 0);
                Interval ix = n.getRangeX();
                // A null X range is skipped; if no route has one, minX stays above maxX and the
                // merged X range becomes null.
                if (ix != null && minX > ix.getMin()) {
                    minX = ix.getMin();
                }
                if (ix != null && maxX < ix.getMax()) {
                    maxX = ix.getMax();
                }
                Interval iy = n.getRangeY();
                // Y ranges are read without null checks, so each route needs one.
                if (minY > iy.getMin()) {
                    minY = iy.getMin();
                }
                if (!(maxY < iy.getMax())) {
                    continue;
                }
                maxY = iy.getMax();
                if (!flagSet) {
                    continue;
                }
            }
            // the merged route spans the ranges of all routes of the group
            this.merged = new RouteEdgeGroup(null,
                    order,
                    side,
                    this.bounds,
                    minX < maxX ? new Interval(minX, maxX) : null,
                    new Interval(minY, maxY),
                    Collections.EMPTY_LIST);
            this.merged.setGroup(this);
            this.merged.hasChildFlag = hasChild;
            uniqueType = sameType;
            break;
        }
        if (uniqueType != 0) {
            this.merged.setKind(type);
        }
        // Stores the identity hash only after merging, which makes hashCode stable from this point
        // on.
        this.hash = super.hashCode();
    }

    public int hashCode() {
        return this.hash;
    }
}
