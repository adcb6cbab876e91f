/*
 * Keeps an enabled flag and an active flag for a geometry object, and tells registered
 * ChangeListeners when the active flag actually flips. Repeated activate or deactivate calls are
 * silent, and changing the enabled flag never notifies.
 */
package app.overlay;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class ChangeNotifier implements Geometry {
    private boolean enabled = true;
    private boolean active;
    /**
     * Raw list of ChangeListener objects. A listener added twice is notified twice, and
     * removeChangeListener drops only one occurrence.
     */
    private ArrayList listeners = new ArrayList();

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabledFlag() {
        return this.enabled;
    }

    public boolean isActive() {
        return this.active;
    }

    public void activate() {
        if (!this.active) {
            this.active = true;
            this.fireStateChanged();
        }

    }

    public void deactivate() {
        if (this.active) {
            this.active = false;
            this.fireStateChanged();
        }

    }

    /**
     * Walks a copied array in reverse, so the most recently added listener hears first. Listeners
     * may add or remove listeners during the callback without changing this round, and no event is
     * built when the list is empty.
     */
    protected void fireStateChanged() {
        boolean debug = ConnectionEnd.DEBUG;
        if (!this.listeners.isEmpty()) {
            ChangeEvent event = new ChangeEvent(this);
            ChangeListener[] snapshot = new ChangeListener[this.listeners.size()];
            this.listeners.toArray(snapshot);

            int index = snapshot.length - 1;
            do {

                if (index < 0) {

                    return;
                }

                snapshot[index].stateChanged(event);
                --index;
            } while (!debug);

        }
    }

    public void addChangeListener(ChangeListener listener) {
        this.listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        this.listeners.remove(listener);
    }

}
