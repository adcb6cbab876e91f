/*
 * Force applier that hands each node's displacement calculation unchanged to the LayoutCore held
 * by its ProgressiveForce.
 */
package app.layout.force;

class DelegatingStep extends ForceApplier {
    private final ProgressiveForce layouter;

    private DelegatingStep(ProgressiveForce layouter) {
        super(layouter, null);
        this.layouter = layouter;
    }

    protected void apply(LayoutNodeView p, LayoutContext h, Displacement displacement) {
        ProgressiveForce.readCore(this.layouter).applyForce(p, h, displacement);
    }

    /**
     * The tag is ignored.
     */
    DelegatingStep(ProgressiveForce layouter, AccessTag tag) {
        this(layouter);
    }
}
