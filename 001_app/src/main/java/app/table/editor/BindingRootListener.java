package app.table.editor;

/**
 * Lays the constraints of a builder onto each editor tree made for its option handler.
 */
final class BindingRootListener {
    private final ConstraintBuilder builder;

    BindingRootListener(ConstraintBuilder builder) {
        this.builder = builder;
    }

    void rootAdded(ComponentHost root) {
        builder.dispatch(root);
    }
}
