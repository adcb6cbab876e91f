package app.layout2;

/**
 * Base class for layout stages that delegate to a pluggable core layouter.
 */
public abstract class DelegatingLayouter implements CoreLayouterHolder {

    /**
     * May be null; layoutCore and canLayoutCore both treat null as having no delegate.
     */
    private CoreLayouter coreLayouter;

    /**
     * Creates a new instance with no coreLayouter.
     */
    public DelegatingLayouter() {
        this(null);
    }

    /**
     * Creates a new instance with the specified coreLayouter.
     */
    public DelegatingLayouter(CoreLayouter coreLayouter) {
        this.coreLayouter = coreLayouter;
    }

    /**
     * Accepts null, which makes layoutCore a no-op and makes canLayoutCore return true.
     */
    public void setCoreLayouter(CoreLayouter coreLayouter) {
        this.coreLayouter = coreLayouter;
    }

    public CoreLayouter getCoreLayouter() {
        return coreLayouter;
    }

    /**
     * This method is provided for subclasses so they can easily call <code>doLayout()</code> on
     * the delegate coreLayouter.
     * <p>
     * Note: this does nothing if no coreLayouter has been set previously.
     * </p>
     */
    protected void layoutCore(LayoutGraph graph) {
        if (coreLayouter != null) {
            coreLayouter.doLayout(graph);
        }
    }

    /**
     * This method is provided for subclasses so they can easily delegate calls to <code>canLayout()</code>
     * to the held <code>coreLayouter</code>.
     *
     * @return if no <code>coreLayouter</code> has been set this returns
     * <code>true</code>. In any other case this returns
     * <code>coreLayouter.canLayout(graph)</code>.
     */
    protected boolean canLayoutCore(LayoutGraph graph) {
        if (coreLayouter != null) {
            return coreLayouter.canLayout(graph);
        } else {
            // Without a delegate there is nothing that could refuse the graph, so every graph is
            // accepted.
            return true;
        }
    }
}
