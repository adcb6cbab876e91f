/*
 * Stops a layout when the graph has fewer than two nodes, the used budget exceeds maxBudget, the
 * step count reaches maxSteps, or energy and temperature are both below their thresholds. evaluate
 * reports progress as the largest of the energy, step and budget fractions.
 */
package app.layout.force;

/**
 * A layout criterion that checks thresholds for energy, displacement, steps and budget.
 *
 */
public class ThresholdCriterion implements LayoutCriterion {
    protected double energyThreshold;
    protected double minDisplacement;
    protected int maxSteps = Integer.MAX_VALUE;
    protected long maxBudget = Long.MAX_VALUE;

    public ThresholdCriterion() {
        this(0.05, 0.03);
    }

    public ThresholdCriterion(double energyThreshold, double minDisplacement) {
        this.energyThreshold = energyThreshold;
        this.minDisplacement = minDisplacement;
    }

    public double getEnergyThreshold() {
        return energyThreshold;
    }

    public void setEnergyThreshold(double energyThreshold) {
        this.energyThreshold = energyThreshold;
    }

    public double getMinDisplacement() {
        return minDisplacement;
    }

    public void setMinDisplacement(double minDisplacement) {
        this.minDisplacement = minDisplacement;
    }

    public int getMaxSteps() {
        return maxSteps;
    }

    public void setMaxSteps(int steps) {
        // 0 means no limit
        if (steps == 0) {
            maxSteps = Integer.MAX_VALUE;
            return;
        }
        maxSteps = steps;
    }

    public long getMaxBudget() {
        return maxBudget;
    }

    public void setMaxBudget(long budget) {
        // 0 means no limit
        if (budget == 0L) {
            maxBudget = Long.MAX_VALUE;
            return;
        }
        maxBudget = budget;
    }

    public double evaluate(LayoutContext h) {
        if (shouldStop(h))
            return 1.0;
        // Energy progress: with threshold 0.05 and energy 0.525, v1 = 1 - 0.475/0.95 = 0.5; energy
        // at or below the threshold gives 1 or more.
        double denom = 1.0 - energyThreshold;
        double v1 = 1.0 - (h.getGraphContext().getEnergy() - energyThreshold) / denom;
        double v2 = 0.0;
        // Step and budget fractions count only when a finite limit is set; e.g. 30 of 100 steps
        // gives 0.3.
        if ((maxSteps > 0) && (maxSteps < Integer.MAX_VALUE))
            v2 = (double)h.getStepCount() / (double)maxSteps;
        double max = Math.max(v1, v2);

        double v3 = 0.0;
        if ((maxBudget > 0L) && (maxBudget < Long.MAX_VALUE))
            v3 = (double)((LayoutMetrics)h.getMetrics()).getBudgetUsed() / (double)maxBudget;
        max = Math.max(max, v3);
        if (max < 0.0)
            max = 0.0;
        // Values above 1 are capped at 0.9999999, below the 1.0 returned when shouldStop holds; a
        // value of exactly 1 passes through.
        if (max > 1.0)
            max = 0.9999999D;
        return max;
    }

    public boolean shouldStop(LayoutContext h) {
        return (
                (h.getGraphContext().getLayoutGraph().getNodeCount() < 2) ||
                        (((LayoutMetrics)h.getMetrics()).getBudgetUsed() > maxBudget) ||
                        (h.getStepCount() >= maxSteps) ||
                        ((h.getGraphContext().getEnergy() < energyThreshold) &&
                                (h.getGraphContext().getTemperature() < minDisplacement))
        );
    }
}
