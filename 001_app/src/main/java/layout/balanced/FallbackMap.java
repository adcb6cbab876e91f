package layout.balanced;

import app.config.AbstractFilter;
import app.graph.Attributes;

// Maps each key through an optional mapping, falling back to the key itself
// when no mapping or no value exists.
class FallbackMap extends AbstractFilter {

    private Attributes mapping;

    private FallbackMap(Attributes mapping) {
        super();

        this.mapping = mapping;
    }

    /**
     * A null mapping or a missing value returns the key itself.
     */
    public Object get(Object key) {
        Object o = mapping == null ? null : mapping.get(key);
        return o == null ? key : o;
    }

}
