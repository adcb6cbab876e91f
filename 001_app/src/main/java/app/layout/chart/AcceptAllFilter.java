package app.layout.chart;

import app.config.AbstractFilter;

/**
 * A filter that accepts every object.
 */
class AcceptAllFilter extends AbstractFilter {

    private final LabelMath owner;

    AcceptAllFilter(final LabelMath owner) {
        this.owner = owner;
    }

    public boolean getBool(final Object obj) {
        return true; // accept all
    }

}
