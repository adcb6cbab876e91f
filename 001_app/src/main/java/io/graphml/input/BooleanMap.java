package io.graphml.input;

import java.util.HashMap;

/**
 * Convenience map subclass supporting simple boolean semantics.
 * 
 */
public final class BooleanMap extends HashMap {
    /**
     * Convenience method for handling simple boolean semantics.
     * 
     * @param o map key
     * @return the associated value if this value is not <code>null</code> and of type <code>
     * Boolean</code>, <code>false</code> otherwise.
     */
    public boolean isTrue(Object o) {
        Object b = get(o);
        // A missing key, a null value or a value of any type other than Boolean all read as false.
        return b != null && b instanceof Boolean ? ((Boolean) b).booleanValue() : false;
    }
}
