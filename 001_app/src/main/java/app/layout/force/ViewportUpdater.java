package app.layout.force;

class ViewportUpdater implements Constraint {
    private final NodeGridFeature outer;

    ViewportUpdater(NodeGridFeature feature) {
        this.outer = feature;
    }

    @Override
    public void apply(LayoutContext context, GraphModel model) {
        // Hands the grid index to the layout graph, which keeps the grid in step from now on,
        // before its temporary node grid data is removed.
        model.getLayoutGraph().addGraphListener(NodeGridFeature.getGridIndex(this.outer));
        model.getLayoutGraph().removeAttribute(NodeGridFeature.DP_KEY_NODE_GRID);
    }
}
