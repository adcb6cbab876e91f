package app.layout.force;

class ViewportUpdater implements Constraint {
    private final NodeGridFeature outer;

    ViewportUpdater(NodeGridFeature feature) {
        this.outer = feature;
    }

    @Override
    public void applyLayout(LayoutContext context, GraphModel model) {
        // Copies the grid index to the layout graph before its temporary node grid data is
        // removed.
        model.getLayoutGraph().setNodeGridIndex(NodeGridFeature.getGridIndex(this.outer));
        model.getLayoutGraph().removeData(NodeGridFeature.DP_KEY_NODE_GRID);
    }
}
