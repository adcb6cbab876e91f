/*
 * Answers lookups from a supplied map first and falls back, for keys the map lacks, to the owning
 * RadialLayoutPass's lower-labels lookup.
 */
package app.layout.tree;

import java.util.HashMap;

import app.config.AbstractFilter;

class PortConstraintProvider extends AbstractFilter {

    private final HashMap anySideTargetPortConstraints;
    private final RadialLayoutPass owner;

    PortConstraintProvider(RadialLayoutPass owner, HashMap anySideTargetPortConstraints) {
        this.owner = owner;
        this.anySideTargetPortConstraints = anySideTargetPortConstraints;
    }

    /**
     * containsKey is used instead of a null check, so a key mapped to null yields null rather than
     * the fallback.
     */
    public Object get(Object key) {
        return this.anySideTargetPortConstraints.containsKey(key) ?
                this.anySideTargetPortConstraints.get(key) : RadialLayoutPass.getLowerLabels(this.owner).get(key);
    }
}
