/*
 * A rectangle spanning a route segment's start and end that links back to the segment; width or
 * height is negative when end precedes start.
 */
package app.layout.chart;

import app.geom.Rect;

class ShapeNode extends Rect {

    RouteSegment source;

    ShapeNode(RouteSegment source) {
        super(source.start.x,source.start.y,source.end.x - source.start.x,source.end.y - source.start.y);
        this.source = source;
    }

    public Rect getBounds() {
        return this;
    }

    RouteSegment getSegment() {
        return source;
    }
}
