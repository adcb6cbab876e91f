/*
 * Reads boolean flags, preferring newMovableElementsMap. A non-null entry there decides the
 * result; otherwise the value comes from subDataProvider, so only overridden keys change.
 */
package app.layout.group;

import app.config.AbstractFilter;
import app.graph.Attributes;
import app.graph.IntMap;

class MovableElementMapper extends AbstractFilter {

    private final IntMap newMovableElementsMap;

    private final Attributes subDataProvider;

    private final GroupingContext owner;

    MovableElementMapper(GroupingContext owner, IntMap newMovableElementsMap,
            Attributes subDataProvider) {
        this.owner = owner;
        this.newMovableElementsMap = newMovableElementsMap;
        this.subDataProvider = subDataProvider;
    }

    public boolean getBool(Object arg0) {
        if (newMovableElementsMap.get(arg0) != null) {
            return newMovableElementsMap.getBool(arg0);
        } else {
            return subDataProvider.getBool(arg0);
        }
    }
}
