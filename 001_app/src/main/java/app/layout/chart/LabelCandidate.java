package app.layout.chart;

/**
 * A label candidate at an edge's end; selected where the end's port candidates don't fit.
 */
class LabelCandidate {
    private boolean selected;

    void select() {
        selected = true;
    }

    boolean isSelected() {
        return selected;
    }
}
