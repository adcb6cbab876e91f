package app.layout.tree;

import java.util.ArrayList;

import app.geom.Distance;

/**
 * The points of a way, in a strategy's frame, that a connector may be led along.
 */
class PointPath extends ArrayList {
    Distance getPoint(int i) {
        return (Distance) get(i);
    }
}
