/*
 * Attribute lookup with a fallback: get asks the delegate, treats a null delegate like a missing
 * entry, and returns defaultValue whenever the result is null, so a stored null looks the same as
 * an absent entry.
 */
package layout.balanced;

import app.config.AbstractFilter;
import app.graph.Attributes;

final class DefaultedLookup extends AbstractFilter {

    private final Attributes delegate;
    private final Object     defaultValue;

    public DefaultedLookup(final Attributes delegate, final Object defaultValue) {
        super();
        this.delegate = delegate;
        this.defaultValue = defaultValue;
    }

    @Override
    public Object get(final Object object) {
        Object value = delegate == null ? null : delegate.get(object);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }
}
