/*
 * Answers get by looking the key up in the wrapped AlgorithmWrapper's backing map on each call, so
 * results follow later changes to that map.
 */
package app.partition;

import app.config.AbstractFilter;

class InnerMapView extends AbstractFilter {
    private final AlgorithmWrapper outer;

    InnerMapView(AlgorithmWrapper outer) {
        this.outer = outer;
    }

    public Object get(Object key) {
        return AlgorithmWrapper.backingMap(this.outer).get(key);
    }
}
