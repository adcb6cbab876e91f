package app.geom;

/**
 * Receives pairs of objects found together, such as overlapping boxes.
 */
public interface PairListener {
    public void accept(Object first, Object second);
}
