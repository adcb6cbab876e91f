package app.layout.force;

import app.graph.Bundle;
import app.layout2.routing.GroupingTree;

/**
 * Model for force-directed layout, bundles distance constraints and applicable
 * forces into one convenient location.
 */
final class ForceModel
{
    /**
     * Layout settings.
     */
    GroupingTree settings;

    /**
     * Graph model to be laid out.
     */
    Bundle model;

    /**
     * Every field initializer here passes this model before the constructor body runs, so settings
     * and model are still null at that point.
     */
    Constraint stepA = new CompoundBoundsUpdater(this);

    Constraint stepB = new ClusterSizeAdjuster(this);

    Force policyA = new NeighborForceStep(this);

    Force policyB = new ParentSpringForce();

    /**
     * Creates a new ForceModel instance.
     */
    public ForceModel()
    {
    }

    public Constraint getStepA()
    {
        return stepA;
    }

    public Constraint getStepB()
    {
        return stepB;
    }

    public Force getPolicyB()
    {
        return policyB;
    }

    public Force getPolicyA()
    {
        return policyA;
    }

    /**
     * Returns a fresh StepC on each call, unlike the shared steps above.
     */
    public Constraint createStepC()
    {
        return new CacheReleaser(this);
    }
}
