package app.layout.chart;

import app.config.AbstractFilter;
import app.graph.Attributes;

/**
 * The binding a {@link ValueBinding} puts in place of the graph's own while it is attached: an
 * object's value from the given map, else from the binding it replaced.
 */
class LayoutPlan extends AbstractFilter {
    private final ValueBinding owner;
    private final Attributes values;

    LayoutPlan(ValueBinding owner, Attributes values) {
        this.owner = owner;
        this.values = values;
    }

    public Object get(Object key) {
        Object value = values.get(key);
        return value != null ? value : owner.binding.get(key);
    }
}
