package app.layout.chart;

/**
 * An element's label in a {@link LabelSource}: the value it stands for.
 */
class LabelEntry {
    private final Object value;

    LabelEntry(Object value) {
        this.value = value;
    }

    Object getValue() {
        return value;
    }
}
