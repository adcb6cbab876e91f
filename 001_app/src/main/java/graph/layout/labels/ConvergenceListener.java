package graph.layout.labels;

import app.layout.force.LayoutCriterion;
import app.layout.force.LayoutFeature;
import app.layout.force.LayoutRegistry;
import app.layout.force.ThresholdCriterion;

/**
 * Lets the registry's run stop once its energy falls below the tolerance of its step settings.
 */
class ConvergenceListener extends LayoutFeature {

    public void applySettings(LayoutRegistry registry) {
        LayoutCriterion criterion = registry.getSampler();
        if (criterion instanceof ThresholdCriterion)
            ((ThresholdCriterion) criterion).setEnergyThreshold(registry.getSettings().getTolerance());
    }
}
