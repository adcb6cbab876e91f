/*
 * Classifies from relative to to: the same layer when y is equal, then left or right on that
 * layer, or a smaller or larger y. quadrant maps these cases to 0 through 3.
 */
package app.layout.chart;

import app.geom.Distance;

class EndpointOrder {
    private Distance from, to;
    EndpointOrder(Distance from, Distance to)
    {
        this.from = from;
        this.to = to;
    }
    private boolean isSameLayer() {
        return from.y == to.y;
    }
    boolean isAheadOfSameLayer() {
        return isSameLayer() && from.x > to.x;
    }
    boolean isBehindSameLayer() {
        return isSameLayer() && from.x < to.x;
    }
    boolean isBeforeOtherLayer() {
        return !isSameLayer() && from.y < to.y;
    }

    boolean isAfterOtherLayer() {
        return !isSameLayer() && from.y > to.y;
    }

    /**
     * from (5, 2) to (3, 2) gives 0, and from (1, 7) to (1, 3) gives 2; identical points fall
     * through to 3, as does any from.y < to.y.
     */
    int quadrant() {
        if (isAheadOfSameLayer())
            return 0;

        if (isBehindSameLayer())
            return 1;

        if (isAfterOtherLayer())
            return 2;

        return 3;
    }
    static boolean isSameLayerOf(EndpointOrder v)
    {
        return v.isSameLayer();
    }

}
