/*
 * A filter whose getBool answers true for any object, so nothing passed through it is rejected.
 */
package app.layout.chart;

import app.layout2.CoreLayouter;
import app.config.AbstractFilter;

class AcceptAllFilter extends AbstractFilter {

    private final CoreLayouter owner;

    AcceptAllFilter(final CoreLayouter owner) {
        this.owner = owner;
    }

    public boolean getBool(final Object obj) {
        return true; // accept all
    }

}
