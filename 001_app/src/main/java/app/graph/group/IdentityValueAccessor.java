/*
 * Filter whose get returns the instance passed in, unchanged.
 */
package app.graph.group;

import app.config.AbstractFilter;

class IdentityValueAccessor extends AbstractFilter {
    IdentityValueAccessor() {
    }

    public Object get(Object instance) {
        return instance;
    }
}
