package app.layout2.balanced.placement;

/**
 * A layer of the balanced placement: ordered among the layers, and a dummy layer (added by the
 * layouter) or a real one.
 */
public interface Layer extends Comparable {
    boolean isDummy();
}
