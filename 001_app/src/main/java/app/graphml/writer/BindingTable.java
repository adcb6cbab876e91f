package app.graphml.writer;

import graphml.io.EventScope;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Maps bindings to their target scope.
 */
class BindingTable {
    private HashMap bindings;

    /**
     * Creates a new empty instance of this class.
     */
    public BindingTable() {
        // Every scope starts with an empty list, so getBindings never returns null for a known
        // scope.
        bindings = new HashMap();
        for (Iterator i = EventScope.all().iterator(); i.hasNext();) {
            EventScope scope = (EventScope) i.next();
            bindings.put(scope, new LinkedList());
        }
    }

    /**
     * Returns all bindings that target the specified scope.
     *
     * @param scope specifies the scope of interest.
     * @return all bindings that target the specified scope.
     */
    public Collection getBindings(EventScope scope) {
        return (Collection) bindings.get(scope);
    }

    /**
     * Adds a binding to the registry and mark it as target to the specified scope.
     *
     * @param scope   specifies the scope for the binding
     * @param binding specifies the binding
     */
    public void addBinding(EventScope scope, KeyBinding binding) {
        getBindings(scope).add(binding);
    }

    /**
     * Returns the live map; changes made by callers affect this table.
     */
    public Map getAllBindings() {
        return bindings;
    }
}
