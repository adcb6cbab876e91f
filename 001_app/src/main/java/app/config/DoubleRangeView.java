/*
 * Exposes the max and min fields of a Distance as upper and lower bounds, reading them at each
 * call instead of caching them.
 */
package app.config;

import app.metrics.Distance;

final class DoubleRangeView implements Config2 {
    
    private final Distance source;
    
    DoubleRangeView(Distance source) {
        this.source = source;
    }
    
    public double getUpperBound() {
        return source.max;
    }
    
    public double getLowerBound() {
        return source.min;
    }
}
