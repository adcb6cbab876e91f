package app.table.editor;

import java.util.Collection;

/**
 * The condition that the editor of an option in the tree passes a test.
 */
final class FilteredBinding implements CollectionFilter {
    private final ConstraintBuilder builder;
    private final Flags source;
    private final ItemPredicate predicate;

    FilteredBinding(ConstraintBuilder builder, Flags source, ItemPredicate predicate) {
        this.builder = builder;
        this.source = source;
        this.predicate = predicate;
    }

    public boolean matches(ComponentHost host) {
        if (host instanceof ItemCollection) {
            ItemCollection collection = (ItemCollection) host;
            for (int i = 0; i < collection.size(); i++)
                if (matches(collection.get(i)))
                    return true;
            return false;
        }
        return host instanceof SettingEditor && ((SettingEditor) host).getFlags() == source
                && predicate.matches(host, (SettingEditor) host);
    }

    public void addTo(Collection collection) {
        collection.add(source);
    }
}
