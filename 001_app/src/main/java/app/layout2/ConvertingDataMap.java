/*
 * Wraps an attribute provider so that each looked-up value is read as insets and passed through
 * the orientation stage's convert method before being returned.
 */
package app.layout2;

import app.config.AbstractFilter;
import app.geom.DoubleInsets;
import app.graph.Attributes;

/**
 * <p>Converts insets values of the wrapped provider using the orientation stage.</p>
 */
class ConvertingDataMap extends AbstractFilter {
    Attributes valueProvider;
    private final Orientation outer;

    ConvertingDataMap(Orientation outer, Attributes valueProvider) {
        this.outer = outer;
        this.valueProvider = valueProvider;
    }

    public Object get(Object key) {
        Object val = this.valueProvider.get(key);
        DoubleInsets insets = DoubleInsets.fromObject(val);
        if (insets != null) {
            return outer.convert(insets);
        } else {
            // This branch is reached only when fromObject gave null, so the lookup yields null
            // rather than the raw stored value.
            return insets;
        }
    }
}
