/*
 * setValue replaces a value below 0 with 0 and a value above 1 with 1. NaN fails both comparisons
 * and is stored as given.
 */
package app.graph.group;

public final class UnitFloat {
    private float value;

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        boolean assertionsDisabled = GraphContext.assertionsDisabled;
        if (value < 0.0F) {
            this.value = 0.0F;
            if (!assertionsDisabled) return;
        }

        if (value > 1.0F) {
            this.value = 1.0F;
            if (!assertionsDisabled) return;
        }

        this.value = value;
    }
}
