package app.layout.chart;

/**
 * An edge's label placement in a {@link LabelSolver}: whether the edge takes part, the length
 * its labels take up along it, whether it has other placements, and whether it is fixed.
 */
class LabelPlacement {
    private final boolean candidate;
    private final double length;
    private final boolean alternatives;
    private boolean fixed;

    LabelPlacement(boolean candidate, double length, boolean alternatives) {
        this.candidate = candidate;
        this.length = length;
        this.alternatives = alternatives;
    }

    boolean isCandidate() {
        return candidate;
    }

    double getLength() {
        return length;
    }

    boolean hasAlternatives() {
        return alternatives;
    }

    void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    boolean isFixed() {
        return fixed;
    }
}
