package app.layout.graph;

/**
 * The grids of nested groups: a column or row of a group's own grid is bound to the column or row
 * of the parent grid it lies in, whose position, size and minimum it takes.
 */
public class GroupLayout {

    private GroupLayout() {
    }

    static void bindToParent(GridColumn child, GridColumn parent) {
        child.setPosition(parent.getPosition());
        child.setSize(parent.getSize());
        child.setMinimum(parent.getMinimum());
    }
}
