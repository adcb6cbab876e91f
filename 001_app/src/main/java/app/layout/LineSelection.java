/*
 * Adapts one line to NodeInfoProvider: selection is read from the line but written through the
 * Decoration, and the shape is found by climbing containers.
 */
package app.layout;

final class LineSelection implements NodeInfoProvider {
    private final NodeGeometryModel line;
    private final Decoration decoration;

    LineSelection(Decoration decoration, NodeGeometryModel line) {
        this.decoration = decoration;
        this.line = line;
    }

    public boolean isSelected() {
        return line.isSelected();
    }

    public void setSelected(boolean selected) {
        decoration.setSelected(line, selected);
    }

    public boolean contains(HierarchyModel group) {
        return group.getGroupNodes().isEmpty();
    }

    public ClusterShape getShape() {
        ClusterShape owner = null;

        // walk up past the enclosing lines to the outermost container
        LineContainer group;
        // The loop body is empty; the header alone climbs while the container is itself a line.
        for (group = line.getContainer(); group instanceof NodeGeometryModel; group = ((NodeGeometryModel) group).getContainer()) {
            ;
        }
        // When the outermost container is not a HierarchyModel, null is returned.
        if (group instanceof HierarchyModel) {
            owner = ((HierarchyModel) group).getGraph();
        }

        return owner;
    }

    public long getStateBit() {
        // Bit 32, the value 4294967296.
        return 1L << 32;
    }
}
