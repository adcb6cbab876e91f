package app.graph.route;

import app.geom.Distance;
import app.geom.SweepInput;

/**
 * A SweepInput that carries an index.
 */
class IndexedSweepInput extends SweepInput {

    /**
     * The index of this input.
     */
    final int index;

    /**
     * Takes the container's start and range points. Both constructors are private, so only this
     * class creates instances.
     */
    private IndexedSweepInput(final SweepInput container, final int index) {
        this(container.getStart(), container.getEnd(), index);
    }

    private IndexedSweepInput(final Distance source, final Distance target, final int index) {
        super(source, target);
        this.index = index;
    }
}
