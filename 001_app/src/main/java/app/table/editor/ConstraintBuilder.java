/*
 * Collects binding listeners that tie editor state to flags, filters and option groups, and
 * applies them to the editor trees held by an AppContext root. Most bind and add methods wrap
 * their arguments in a binder object and pass it to register, which stores it and applies it at
 * once to the root items that exist now. The bind, bindCollection, bindArray and bindFiltered
 * methods only build and return a RowFilter. dispatch reapplies the stored binders to a given
 * component and then calls bind on each one. Applying a binder builds a map from each
 * SettingEditor's flags to that editor across the tree, passes the map to apply, and then attaches
 * the binder to the editors.
 */
package app.table.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <tt>ConstraintBuilder</tt> allows component dependencies and interrelationships to be
 * declared outside the objects that are 'constrained'. Each registered binder is
 * applied to the current root items and again whenever items are dispatched.
 */
public class ConstraintBuilder {

    /**
     * Binders in registration order; register only appends, and nothing in this class removes one.
     */
    final List binders;

    final AppContext root;

    public ConstraintBuilder(AppContext root) {
        this.root = root;
        this.root.addRootListener(new BindingRootListener(this));
        binders = new ArrayList();
    }

    public AppContext getRoot() {
        return root;
    }

    /**
     * Binds two properties looked up by key in the root.
     */
    public void bindProperty(String keyBoss, Object bossReaction, String key) {
        bindProperty(keyBoss, bossReaction, key, false);
    }

    /**
     * Binds two properties looked up by key in the root.
     */
    public void bindProperty(String keyBoss, Object bossReaction, String key, boolean inverse) {
        // Both keys are resolved through root.flagsFor; if the target resolves to null, bindChange
        // returns without registering anything.
        bindChange(root.flagsFor(keyBoss), bossReaction, root.flagsFor(key), inverse);
    }

    /**
     * Bind a filter and a flag.
     */
    public void addBinding(RowFilter dynamicFilter, Flags staticFlag) {
        // Null arguments are ignored without error, and nothing is registered.
        if (dynamicFilter == null || staticFlag == null) {
            return;
        }
        // The binder selects editors whose flags match staticFlag by equality.
        EqualityMatcher matches = new EqualityMatcher(staticFlag);
        register(new ItemBinder(dynamicFilter, true, matches));
    }

    /**
     * Bind a filter and a group.
     */
    public void addBinding(RowFilter dynamicFilter, OptionGroup group) {
        if (dynamicFilter == null || group == null) {
            return;
        }
        register(new ItemBinder(dynamicFilter, true, new DelegatingPredicate(group)));
    }

    public RowFilter bind(String key, Object defaultChoice) {
        return bind(getRoot().flagsFor(key), defaultChoice, false);
    }

    public RowFilter bind(Flags key, Object defaultChoice) {
        return bind(key, defaultChoice, false);
    }

    public RowFilter bind(Flags key, Object defaultChoice, boolean inverse) {
        // This method registers no binder itself; the returned filter only receives a reference to
        // this builder.
        ValueFilter choice = new ValueFilter(this, inverse, key, defaultChoice);
        return new RowFilter(choice);
    }

    public RowFilter bindCollection(String key, Collection defaultChoices) {
        return bindCollection(getRoot().flagsFor(key), defaultChoices, false);
    }

    public RowFilter bindCollection(Flags key, Collection defaultChoices) {
        return bindCollection(key, defaultChoices, false);
    }

    public RowFilter bindArray(String key, Object[] defaultChoices) {
        return bindArray(getRoot().flagsFor(key), defaultChoices);
    }

    public RowFilter bindArray(Flags key, Object[] defaultChoices) {
        // The array is copied into a HashSet, so duplicates collapse and order is lost; a null
        // array throws NullPointerException in Arrays.asList.
        return bindCollection(key, new HashSet(Arrays.asList(defaultChoices)), false);
    }

    public RowFilter bindCollection(Flags key, Collection defaultChoices, boolean inverse) {
        return new RowFilter(new ValueSetFilter(this, inverse, key, defaultChoices));
    }

    public RowFilter bindFiltered(Flags key, ItemPredicate itemPredicate) {
        return new RowFilter(new FilteredBinding(this, key, itemPredicate));
    }

    public void bindAction(String key, Object defaultChoice, OptionGroup group) {
        bindAction(key, defaultChoice, group, false);
    }

    public void bindAction(String key, Object defaultChoice, OptionGroup group, boolean inverse) {
        bindAction(root.flagsFor(key), defaultChoice, group, inverse);
    }

    public void bindAction(Flags key, Object defaultChoice, OptionGroup group) {
        bindAction(key, defaultChoice, group, false);
    }

    public void bindAction(Flags key, Object defaultChoice, OptionGroup group, boolean inverse) {
        // Unlike bindChange, a null key is rejected here as well as a null target.
        if (key == null || group == null) {
            return;
        }
        EditorCollector change = new EditorCollector(defaultChoice, key, new DelegatingPredicate(group), inverse);
        register(change);
    }

    public void bindChange(Flags key, Object defaultChoice, Flags targetKey) {
        bindChange(key, defaultChoice, targetKey, false);
    }

    public void bindChange(Flags key, Object defaultChoice, Flags targetKey, boolean inverse) {
        // Only a null target is rejected; a null key is passed on to EditorCollector.
        if (targetKey == null) {
            return;
        }

        EditorCollector change = new EditorCollector(defaultChoice, key, new EqualityMatcher(targetKey), inverse);
        register(change);
    }

    public void bindPropertyConstant(ListenerFactory targetLocation, Flags key) {
        if (targetLocation == null || key == null) {
            return;
        }

        FilterBinder change = new FilterBinder(getRoot(), targetLocation, key);
        register(change);
    }

    public void bindPropertyBinding(ListenerFactory targetLocation, RowFilter key) {
        if (targetLocation == null || key == null) {
            return;
        }

        PropertyBindingLink change = new PropertyBindingLink(getRoot(), targetLocation, key);
        register(change);
    }

    protected void dispatch(ComponentHost comp) {
        // Each binder is first applied to comp's tree, then told to bind, in registration order.
        boolean debug = Flags.debugLevel != 0;
        for (Iterator i = binders.iterator(); i.hasNext();) {
            BindingListener binder = (BindingListener) i.next();
            applyBinder(binder, comp);
            binder.bind();
            if (debug) {
                break;
            }
        }
    }

    private void register(BindingListener binder) {
        boolean debug = Flags.debugLevel != 0;
        // The binder is stored before the roots are checked, so later dispatch calls reach it even
        // when no root item exists yet.
        binders.add(binder);
        List roots = root.rootItems();
        // With no root items, the binder waits in the list until dispatch is called.
        if (roots.isEmpty()) {
            return;
        }
        for (Iterator i = roots.iterator(); i.hasNext();) {
            ComponentHost item = (ComponentHost) i.next();
            applyBinder(binder, item);
            if (debug) {
                break;
            }
        }
    }

    private static void applyBinder(BindingListener binder, ComponentHost comp) {
        // A new map is built for each application, so it reflects the tree as it is now; the
        // unmodifiable wrapper stops the binder from altering it.
        Map keyManager = new HashMap();
        collectBindables(comp, keyManager);
        binder.apply(comp, Collections.unmodifiableMap(keyManager));
        // Attaching comes after apply, so the binder has seen the full key map before it is
        // attached to individual editors.
        attachTo(binder, comp);
    }

    private static void attachTo(BindingListener binder, ComponentHost comp) {
        boolean debug = Flags.debugLevel != 0;
        // A SettingEditor is treated as a leaf: its children are not visited, even if it is also
        // an ItemCollection.
        if (comp instanceof SettingEditor) {
            binder.attach((SettingEditor) comp);
            if (!debug) {
                return;
            }
        }
        if (comp instanceof ItemCollection) {
            ItemCollection cont = (ItemCollection) comp;
            for (Iterator i = cont.iterator(); i.hasNext();) {
                attachTo(binder, (ComponentHost) i.next());
                if (debug) {
                    break;
                }
            }
        }
    }

    private static void collectBindables(ComponentHost comp, Map keyManager) {
        boolean debug = Flags.debugLevel != 0;
        if (comp instanceof SettingEditor) {
            SettingEditor bindable = (SettingEditor) comp;
            // If two editors have equal flags, the one visited later replaces the earlier one in
            // the map.
            keyManager.put(bindable.getFlags(), comp);
            if (!debug) {
                return;
            }
        }
        if (comp instanceof ItemCollection) {
            ItemCollection cont = (ItemCollection) comp;
            for (Iterator i = cont.iterator(); i.hasNext();) {
                collectBindables((ComponentHost) i.next(), keyManager);
                if (debug) {
                    return;
                }
            }
        }
    }
}
