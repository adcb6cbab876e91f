package app.layout.chart;

import app.layout2.Router;

/**
 * What {@link LabelPlacer} found at an edge's end: whether a compatible port candidate was
 * found, and the candidate (none where the end has no candidates at all).
 */
class PlacementResult {
    private final boolean success;
    private final Router slot;

    PlacementResult(boolean success, Router slot) {
        this.success = success;
        this.slot = slot;
    }

    boolean isSuccess() {
        return success;
    }

    boolean hasSlot() {
        return slot != null;
    }

    static boolean isValid(PlacementResult result) {
        return result != null;
    }
}
