/*
 * Declares four distance queries on a Rect, one per side.
 */
package app.graph.route;

import app.geom.Rect;

interface BoundsAccessor {

    double leftDistance(Rect rect);

    double topDistance(Rect rect);

    double rightDistance(Rect rect);

    double bottomDistance(Rect rect);
}
