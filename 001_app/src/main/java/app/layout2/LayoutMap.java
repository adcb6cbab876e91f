package app.layout2;

import java.util.HashMap;
import java.util.Map;

/**
 * A layout kept apart from the graph: the bounds of each node and the bend points of each arc.
 */
public class LayoutMap {
    private final Map layouts = new HashMap();

    public void set(Object item, Object layout) {
        layouts.put(item, layout);
    }

    public Object get(Object item) {
        return layouts.get(item);
    }
}
