/*
 * Groups option objects and keeps a two-way link: the group holds its options in a set, and each
 * option lists its groups in a collection under Flags.OPTION_GROUPS_KEY. addChild and removeChild
 * update both sides together, and matches answers membership for OptionMatcher use. The group's
 * own keyed options and property listeners are handed to a ChangeSupport.
 */
package app.table.editor;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

public class OptionGroup implements OptionNode, ObservableSource, OptionMatcher {
    public static final String GROUP_TITLE_KEY = "OptionGroup.title";
    /**
     * Created on the first addChild; null means no children. As a HashSet it ignores duplicates
     * and keeps no order.
     */
    private Collection children = null;
    private final ChangeSupport propertySupport = new ChangeSupport(this);

    public Flags addChild(Flags option) {
        if (children == null) {
            children = new HashSet();
        }
        children.add(option);
        // each option keeps the set of groups it belongs to as an attribute
        Object oldValue = option.getAttribute(Flags.OPTION_GROUPS_KEY);
        // An existing collection is extended in place; when the attribute is absent or not a
        // Collection, it is replaced by a new set holding only this group.
        if (oldValue instanceof Collection) {
            ((Collection)oldValue).add(this);
            if (Flags.debugLevel == 0) {
                return option;
            }
        }
        Collection value = new HashSet();
        value.add(this);
        option.setAttribute(Flags.OPTION_GROUPS_KEY, value);
        return option;
    }

    public void removeChild(Flags option) {
        if (option == null) {
            return;
        }
        if (children == null) {
            return;
        }
        children.remove(option);
        Object oldValue = option.getAttribute(Flags.OPTION_GROUPS_KEY);
        if (oldValue instanceof Collection) {
            ((Collection)oldValue).remove(this);
            // The attribute is cleared once the option belongs to no group.
            if (((Collection)oldValue).isEmpty()) {
                option.clearOption(Flags.OPTION_GROUPS_KEY);
            }
        }
    }

    /**
     * Whether the option is in this group.
     */
    public boolean matches(Flags option) {
        return containsChild(option);
    }

    public boolean containsChild(Flags option) {
        return this.children != null && this.children.contains(option);
    }

    public Iterator childIterator() {
        if (children == null) {
            return Collections.EMPTY_LIST.iterator();
        }
        // The iterator is read-only and fails with ConcurrentModificationException if children
        // change while it is in use.
        return Collections.unmodifiableCollection(children).iterator();
    }

    public Object getOption(String key) {
        return propertySupport.getOption(key);
    }

    public void clearOption(String key) {
        propertySupport.clearOption(key);
    }

    public void setOption(String key, Object value) {
        propertySupport.setOption(key, value);
    }

    public void addListener(PropertyChangeListener listener) {
        propertySupport.addListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        propertySupport.removeListener(listener);
    }

    public void addListener(String key, PropertyChangeListener listener) {
        propertySupport.addListener(key, listener);
    }

    public void removeListener(String key, PropertyChangeListener listener) {
        propertySupport.removeListener(key, listener);
    }

    /**
     * Returns the live set, or null before the first addChild.
     */
    static Collection childrenOf(OptionGroup optionGroup) {
        return optionGroup.children;
    }
}
