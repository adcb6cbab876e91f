package app.layout.force;

/**
 * A layout criterion that adapts its thresholds based on a scale factor,
 * tightening or loosening convergence requirements.
 *
 */
public class AdaptiveCriterion extends ThresholdCriterion {
    /**
     * 1.0 gives the tightest thresholds and 0.0 the loosest.
     */
    private double scale;

    public AdaptiveCriterion() {
        setMaxBudget(Long.MAX_VALUE);
        setScale(1.0D);
    }

    public double getScale() {
        return this.scale;
    }

    public void setScale(double d) {
        this.scale = d;
        updateLimits(d);
    }

    /**
     * Interpolates linearly: d = 1 gives energy 0.02 and displacement 0.02, d = 0 gives 0.5 and
     * 0.2, and d = 0.5 gives 0.26 and 0.11.
     */
    private void updateLimits(double d) {
        double minEnergy = 0.02D;
        double maxEnergy = 0.5D;

        setEnergyThreshold(maxEnergy - (maxEnergy - minEnergy) * d);

        double minDisp = 0.02D;
        double maxDisp = 0.2D;

        setMinDisplacement(maxDisp - (maxDisp - minDisp) * d);
    }
}
