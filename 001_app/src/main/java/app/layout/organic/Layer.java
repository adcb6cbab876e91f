package app.layout.organic;

import app.geom.PairListener;

/**
 * Receives the pairs of overlapping boxes and marks the one whose centre lies further left.
 */
class Layer implements PairListener {
    private final ShuffleLayouter layouter;

    Layer(ShuffleLayouter layouter) {
        this.layouter = layouter;
    }

    public void accept(Object first, Object second) {
        Context c1 = (Context) first, c2 = (Context) second;
        ShuffleLayouter.markLeft(layouter, 2 * c1.box.x + c1.box.width <= 2 * c2.box.x + c2.box.width ? c1.box : c2.box);
    }
}
