package app.layout2;

/**
 * How an arc is drawn by a bundle layouter: whether it is bundled with others and whether its
 * route is a smooth curve. A new one has both off.
 */
public class LayoutMetrics {

    private boolean bundled;
    private boolean smooth;

    public LayoutMetrics() {
    }

    public LayoutMetrics(LayoutMetrics other) {
        this.bundled = other.bundled;
        this.smooth = other.smooth;
    }

    public boolean isBundled() {
        return bundled;
    }

    public boolean isSmooth() {
        return smooth;
    }
}
