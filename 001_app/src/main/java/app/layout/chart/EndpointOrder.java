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
        return from.layer == to.layer;
    }
    boolean isAheadOfSameLayer() {
        return isSameLayer() && from.position > to.position;
    }
    boolean isBehindSameLayer() {
        return isSameLayer() && from.position < to.position;
    }
    boolean isBeforeOtherLayer() {
        return !isSameLayer() && from.layer < to.layer;
    }

    boolean isAfterOtherLayer() {
        return !isSameLayer() && from.layer > to.layer;
    }

    /**
     * Returns 0 or 1 for same-layer pairs ordered by position, and 2 when from is in a later
     * layer. Anything else gives 3, including an earlier layer or equal positions on one layer.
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
