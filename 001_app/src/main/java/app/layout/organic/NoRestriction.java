package app.layout.organic;

import app.layout.force.LayoutRegistry;

/**
 * Skips applying output restrictions.
 */

class NoRestriction extends MathUtil
{
    /**
     * Creates a new instance.
     */
    NoRestriction() {
        super();
    }
    
    void applyRestriction(LayoutRegistry rgi) {
        // Delegates to lookup(rgi).apply() without further restriction.
        lookup(rgi).apply();
    }
    
    /**
     * String repr of object.
     */
    public String toString() {
        return "OutputRestriction.NONE";
    }

}
