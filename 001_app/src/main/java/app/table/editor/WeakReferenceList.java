/*
 * Holds ComponentHost targets through weak references, so being listed does not keep them alive,
 * and tells ItemObserver listeners about each explicit add and remove with a GraphViews event
 * carrying the source and the target. Targets are compared by identity and held at most once.
 * References whose target has been collected are pruned while getTargets or forEachTarget walks
 * the list, and that pruning fires no event.
 */
package app.table.editor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class WeakReferenceList {
    private List references;
    private List listeners;
    /**
     * Passed as the event source in every GraphViews event.
     */
    private Object source;

    public WeakReferenceList(Object source) {
        this(source, 0);
    }

    public WeakReferenceList(Object source, int initialCapacity) {
        this.references = new ArrayList(initialCapacity);
        this.listeners = new ArrayList();
        this.source = source;
    }

    /**
     * Returns the given target; null is ignored, and a target already present is neither added
     * again nor reported. Example: adding A twice leaves one reference and sends one itemAdded.
     */
    public ComponentHost addTarget(ComponentHost target) {
        int dl = Flags.debugLevel;
        if (target == null) {
            return target;
        }
        Iterator iter = references.iterator();
        while (true) {
            while (iter.hasNext()) {
                WeakReference ref = (WeakReference) iter.next();
                if (target != ref.get()) {
                    continue;
                }
                if (dl != 0) {
                    break;
                }
                return target;

            }

            this.references.add(new WeakReference(target));
            this.fireAdded(target);
            return target;
        }
    }

    /**
     * Removes only the first reference to the target and fires itemRemoved; an absent or null
     * target causes no event.
     */
    public void removeTarget(ComponentHost target) {
        if (target == null) {
            return;
        }
        Iterator iter = references.iterator();
        while (iter.hasNext()) {
            WeakReference ref = (WeakReference) iter.next();
            if (target == ref.get()) {
                iter.remove();
                this.fireRemoved(target);
                break;
            }
        }
    }

    /**
     * Returns a new list of the live targets in insertion order; changing that list does not
     * affect this object.
     */
    public List getTargets() {
        int dl = Flags.debugLevel;
        List targetList = new ArrayList(this.references.size());
        Iterator iter = references.iterator();
        while (iter.hasNext()) {
            WeakReference ref = (WeakReference) iter.next();
            Object target = ref.get();
            // references whose target was collected are dropped
            if (target == null) {
                iter.remove();
                if (dl == 0) {
                    continue;
                }
            }

            targetList.add(target);
            if (dl != 0) {
                break;
            }
        }

        return targetList;
    }

    public void addListener(ItemObserver listener) {
        this.listeners.add(listener);
    }

    public void removeListener(ItemObserver listener) {
        this.listeners.remove(listener);
    }

    /**
     * Gathers strong references to all live targets before calling back, so none is collected
     * mid-loop and a callback can add or remove targets without disturbing the iterator over
     * references.
     */
    void forEachTarget(ValueCallback callback) {
        int dl = Flags.debugLevel;
        List targetList = new ArrayList(this.references.size());
        Iterator iter = references.iterator();

        WeakReference ref;
        ComponentHost target;
        while (true) {
            while (iter.hasNext()) {
                ref = (WeakReference) iter.next();
                target = (ComponentHost) ref.get();
                if (target != null) {
                    targetList.add(target);
                    if (dl != 0) {
                        break;
                    }

                    continue;
                }

                iter.remove();
                if (dl == 0) {
                    continue;
                }
            }

            int index = 0;

            while (index < targetList.size()) {
                callback.accept((ComponentHost) targetList.get(index));
                ++index;
                if (dl != 0) {
                    break;
                }
            }

            return;
        }
    }

    /**
     * Listeners are copied to an array first so one may add or remove listeners while being
     * notified; no event object is built when there are no listeners.
     */
    private void fireAdded(ComponentHost target) {
        int dl = Flags.debugLevel;
        if (this.listeners.isEmpty()) {
            return;
        }
        ItemObserver[] array = new ItemObserver[this.listeners.size()];
        this.listeners.toArray(array);
        GraphViews e = new GraphViews(this.source, target);

        int index = 0;
        while (index < array.length) {
            array[index].itemAdded(e);
            ++index;
            if (dl != 0) {
                break;
            }
        }

    }

    /**
     * Mirrors fireAdded, calling itemRemoved instead.
     */
    private void fireRemoved(ComponentHost target) {
        int dl = Flags.debugLevel;
        if (this.listeners.isEmpty()) {
            return;
        }
        ItemObserver[] array = new ItemObserver[this.listeners.size()];
        this.listeners.toArray(array);
        GraphViews e = new GraphViews(this.source, target);

        int index = 0;
        while (index < array.length) {
            array[index].itemRemoved(e);
            ++index;
            if (dl != 0) {
                break;
            }
        }

    }
}
