/*
 * Constraint that rebuilds the feature's node grid from the current graph by emptying it and
 * re-adding the graph's nodes, and that does nothing when the feature has no grid.
 */
package app.layout.force;

class ModelUpdater implements Constraint
{
    private final NodeGridFeature feature;

    //
    //  Construction
    //

    ModelUpdater(NodeGridFeature feature)
    {
        this.feature = feature;
    }

    //
    //  Constraint Implementation
    //

    public void apply(
        LayoutContext context,
        GraphModel model)
    {
        if (NodeGridFeature.getGrid(feature) == null) return;

        NodeGridFeature.getGrid(feature).clear();

        NodeGridFeature.getGrid(feature).addGraphNodes(model.getGraph());
    }
}
