/*
 * Holds an ordered list of child editors and joins their change events through one
 * ChangeDispatcher. addChild registers that dispatcher on a child through each listener interface
 * the child implements, and removeAllChildren reverses those registrations. The group's own
 * property and vetoable listeners are stored in the same dispatcher. refresh, reset and apply
 * forward to the children in list order. Static helpers walk nested collections to switch enabled
 * state or auto-adopt on ItemEditors.
 */
package app.table.editor;

import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ItemGroup implements ItemCollection, ObservableItem
{
    /**
     * This is the raw list of ComponentHost children. getChildList hands out this same list
     * object.
     */
    private final List children;
    /**
     * This dispatcher is created with this group, added as a listener to children, and holds the
     * listeners registered on the group.
     */
    private final ChangeDispatcher changeDispatcher;

    protected ItemGroup()
    {
        this(10);
    }

    protected ItemGroup(int initialCapacity)
    {
        children = new ArrayList(initialCapacity);
        changeDispatcher = new ChangeDispatcher(this);
    }

    public int size()
    {
        return children.size();
    }

    int countChildren()
    {
        return children.size();
    }

    /**
     * Listeners are registered for every interface the child implements; an ObservableItem gets
     * both a property and a vetoable listener. Adding the same child twice stores it twice.
     */
    protected void addChild(ComponentHost child)
    {
        if(child instanceof ObservableSource) {
            ((ObservableSource)child).addListener(changeDispatcher);
        }
        if(child instanceof VetoNotifier) {
            ((VetoNotifier)child).addVetoableChangeListener(changeDispatcher);
        }
        if(child instanceof ObservableItem) {
            ObservableItem c = (ObservableItem)child;
            c.addPropertyChangeListener(changeDispatcher);
            c.addVetoableChangeListener(changeDispatcher);
        }
        children.add(child);
    }

    /**
     * Each child is detached with the mirror calls of addChild and then removed, leaving the list
     * empty. With a nonzero Flags.debugLevel only the first child is detached and removed.
     */
    protected void removeAllChildren()
    {
        Iterator it = children.iterator();
        boolean debugPredicate = Flags.debugLevel != 0;
        while(it.hasNext()) {
            Object child = it.next();
            if(child instanceof ObservableSource) {
                ((ObservableSource)child).removeListener(changeDispatcher);
            }
            if(child instanceof VetoNotifier) {
                ((VetoNotifier)child).removeVetoableChangeListener(changeDispatcher);
            }
            if(child instanceof ObservableItem) {
                ObservableItem c = (ObservableItem)child;
                c.removePropertyChangeListener(changeDispatcher);
                c.removeVetoableChangeListener(changeDispatcher);
            }
            // The element is removed through the iterator so that the ongoing iteration stays
            // valid.
            it.remove();
            if(debugPredicate) {
                break;
            }
        }
    }

    public ComponentHost get(int index)
    {
        return (ComponentHost)children.get(index);
    }

    /**
     * This returns a ChildIterator built on the group, not the list's own iterator.
     */
    public Iterator iterator()
    {
        return new ChildIterator(this);
    }

    /**
     * Calls go to children in list order; with a nonzero Flags.debugLevel only the first child is
     * reached.
     */
    public void refresh()
    {
        Iterator it = children.iterator();
        boolean debugPredicate = Flags.debugLevel != 0;
        while(it.hasNext()) {
            ((ComponentHost)it.next()).refresh();
            if(debugPredicate) {
                break;
            }
        }
    }

    /**
     * This is the same walk as refresh, calling reset on each child.
     */
    public void reset()
    {
        Iterator it = children.iterator();
        boolean debugPredicate = Flags.debugLevel != 0;
        while(it.hasNext()) {
            ((ComponentHost)it.next()).reset();
            if(debugPredicate) {
                break;
            }
        }
    }

    /**
     * This is the same walk as refresh, calling apply on each child.
     */
    public void apply()
    {
        Iterator it = children.iterator();
        boolean debugPredicate = Flags.debugLevel != 0;
        while(it.hasNext()) {
            ((ComponentHost)it.next()).apply();
            if(debugPredicate) {
                break;
            }
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        changeDispatcher.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l)
    {
        changeDispatcher.removePropertyChangeListener(l);
    }

    public void addPropertyChangeListener(String n, PropertyChangeListener l)
    {
        changeDispatcher.addPropertyChangeListener(n, l);
    }

    public void removePropertyChangeListener(String n, PropertyChangeListener l)
    {
        changeDispatcher.removePropertyChangeListener(n, l);
    }

    public void addVetoableChangeListener(VetoableChangeListener l)
    {
        changeDispatcher.addVetoableChangeListener(l);
    }

    public void removeVetoableChangeListener(VetoableChangeListener l)
    {
        changeDispatcher.removeVetoableChangeListener(l);
    }

    public void addVetoableChangeListener(String n, VetoableChangeListener l)
    {
        changeDispatcher.addVetoableChangeListener(n, l);
    }

    public void removeVetoableChangeListener(String n, VetoableChangeListener l)
    {
        changeDispatcher.removeVetoableChangeListener(n, l);
    }

    /**
     * Depth-first walk. With Flags.debugLevel zero, an ItemEditor is switched and the walk stops
     * there, even if it is also an ItemCollection. Other collections are descended into child by
     * child, and hosts that are neither are left untouched. With a nonzero level, only the first
     * child of each collection is visited.
     */
    static void setEnabledRecursively(boolean enable, ComponentHost host)
    {
        boolean debugPredicate = Flags.debugLevel != 0;
        if(host instanceof ItemEditor) {
            ((ItemEditor)host).setEnabled(enable);
            if(!debugPredicate) {
                return;
            }
        }
        if(host instanceof ItemCollection) {
            ItemCollection bank = (ItemCollection)host;
            for(Iterator it = bank.iterator(); it.hasNext();) {
                setEnabledRecursively(enable, (ComponentHost)it.next());
                if(debugPredicate) {
                    break;
                }
            }
        }
    }

    /**
     * Enables or disables every editor below this group.
     */
    void setEnabledRecursively(boolean enable)
    {
        setEnabledRecursively(enable, this);
    }

    /**
     * Turns auto-adopt on or off for every editor below this group.
     */
    void setFocus(boolean enable)
    {
        setEditableRecursively(enable, this);
    }

    /**
     * This is the same walk as setEnabledRecursively, but it calls setAutoAdopt instead of
     * setEnabled.
     */
    static void setEditableRecursively(boolean enable, ComponentHost host)
    {
        boolean debugPredicate = Flags.debugLevel != 0;
        if(host instanceof ItemEditor) {
            ((ItemEditor)host).setAutoAdopt(enable);
            if(!debugPredicate) {
                return;
            }
        }
        if(host instanceof ItemCollection) {
            ItemCollection bank = (ItemCollection)host;
            for(Iterator it = bank.iterator(); it.hasNext();) {
                setEditableRecursively(enable, (ComponentHost)it.next());
                if(debugPredicate) {
                    break;
                }
            }
        }
    }

    /**
     * This returns the live list, so children added through it skip the listener registration done
     * by addChild.
     */
    static List getChildList(ItemGroup group)
    {
        return group.children;
    }
}
