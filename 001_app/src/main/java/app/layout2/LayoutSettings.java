package app.layout2;

/**
 * The settings of a bundle layouter: the spacing of its bundles and the {@link LayoutMetrics} of
 * arcs that have none of their own under {@link #BUNDLE_KEY}.
 */
public class LayoutSettings {

    /** Graph attributes giving each arc its {@link LayoutMetrics}. */
    public static final Object BUNDLE_KEY = "app.layout2.LayoutSettings.BUNDLE_KEY";

    private final LayoutMetrics defaultMetrics = new LayoutMetrics();
    private double spacing = 30;

    public double getSpacing() {
        return spacing;
    }

    public LayoutMetrics getDefaultMetrics() {
        return defaultMetrics;
    }
}
