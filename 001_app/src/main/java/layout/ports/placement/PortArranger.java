package layout.ports.placement;

import app.layout2.LayoutGraph;

/**
 * The step that arranges ports by the position of the arcs' targets in its layout
 * ({@link ReferenceComparator}).
 */
class PortArranger {
    private final LayoutGraph layout;

    PortArranger(LayoutGraph layout) {
        this.layout = layout;
    }

    static LayoutGraph layoutOf(PortArranger arranger) {
        return arranger.layout;
    }
}
