package layout.ports.placement;

import app.layout2.PortConstraint;

/**
 * The level a port constraint gives an edge end ({@link BlockGroup}).
 */
class LayoutResult {

    private LayoutResult() {
    }

    /**
     * The constraint's side (1, 2, 4 or 8), 0 for any side or no constraint.
     */
    static int levelOf(PortConstraint constraint) {
        return constraint == null ? 0 : constraint.getSide();
    }
}
