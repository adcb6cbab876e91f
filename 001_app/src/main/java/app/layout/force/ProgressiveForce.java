/*
 * Switches among three force appliers as the layout advances: the node applier below lowThreshold
 * progress, the grid step below highThreshold, and otherwise the step that delegates to the core.
 * The appliers are built with a reference to this object and read the current time step, iteration
 * count and core back through the static accessors.
 */
package app.layout.force;

class ProgressiveForce implements Force {
    private ForceApplier activeStep;
    private NodeForceApplier nodeApplier;
    private GridStep gridStep;
    private DelegatingStep delegatingStep;
    private int iterations;
    private double timeStep;
    private LayoutCore core;
    private double lowThreshold;
    private double highThreshold;

    public ProgressiveForce() {
        this(new LayoutCore());
    }

    public ProgressiveForce(LayoutCore core) {
        this.nodeApplier = new NodeForceApplier(this, null);
        this.gridStep = new GridStep(this, null);
        this.delegatingStep = new DelegatingStep(this, null);

        this.iterations = 2;

        this.lowThreshold = 0.5;
        this.highThreshold = 0.8;

        this.core = core;
    }

    public ReadablePosition applyForce(LayoutNodeView p, LayoutContext h, Displacement displacement) {
        selectStep(h);
        // Stored before apply runs, so an applier calling readTimeStep sees this call's value.
        this.timeStep = h.getTimeStep();
        this.activeStep.apply(p, h, displacement);
        return displacement;
    }

    private void selectStep(LayoutContext h) {
        // Both comparisons are strict: with the defaults, progress 0.6 selects the grid step and
        // exactly 0.8 the delegating step. The setters do not check order, and if lowThreshold is
        // at or above highThreshold the grid step is never chosen.
        if (h.getProgress() < this.lowThreshold) {
            this.activeStep = this.nodeApplier;
        } else if (h.getProgress() < this.highThreshold) {
            this.activeStep = this.gridStep;
        } else {
            this.activeStep = this.delegatingStep;
        }
    }

    public int getIterations() {
        return this.iterations;
    }

    public void setIterations(int iterations) {
        this.iterations = iterations;
    }

    public double getHighThreshold() {
        return this.highThreshold;
    }

    public void setHighThreshold(double threshold) {
        this.highThreshold = threshold;
    }

    public double getLowThreshold() {
        return this.lowThreshold;
    }

    public void setLowThreshold(double threshold) {
        this.lowThreshold = threshold;
    }

    static double readTimeStep(ProgressiveForce g) {
        return g.timeStep;
    }

    static int readIterations(ProgressiveForce g) {
        return g.iterations;
    }

    static LayoutCore readCore(ProgressiveForce g) {
        return g.core;
    }
}
