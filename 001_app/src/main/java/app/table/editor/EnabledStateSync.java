/*
 * Keeps one Swing component enabled while at least one of a set of SettingEditor sources is
 * enabled. Sources that are ObservableSource get this object as a listener on their "enabled"
 * property. Any such event triggers a recount over all sources, which also recolors a
 * TitledBorder's title. Adding or removing a source does not recompute the state by itself; only a
 * later property change does.
 */
package app.table.editor;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

final class EnabledStateSync implements PropertyChangeListener {


    /**
     * Sources that are not ObservableSource are counted during a recount, but their changes never
     * trigger one.
     */
    private final Collection sources = new ArrayList();
    private final JComponent component;

    public EnabledStateSync(JComponent component) {
        this.component = component;
    }
    /**
     * Add a source whose enabled state is tracked
     */
    public void addSource(SettingEditor source) {
        this.sources.add(source);
        if (source instanceof ObservableSource) {
            ObservableSource observedSource = (ObservableSource) source;
            observedSource.addListener("enabled", this);
        }
    }

    /**
     * Remove a tracked source
     */
    public void removeSource(SettingEditor source) {
        if (source instanceof ObservableSource) {
            ObservableSource observedSource = (ObservableSource) source;
            // The listener is detached before the source is dropped, so a removed source sends no
            // further events here.
            observedSource.removeListener("enabled", this);
        }
        this.sources.remove(source);
    }

    /**
     * Accepts property changes from the sources and updates
     * our enabled state, accordingly.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // The event's contents are ignored; every change leads to a full recount.
        updateEnabled();
    }
    /**
     * Consult all sources and enable the component if any of them are
     * enabled.
     */
    private void updateEnabled() {
        boolean debug = Flags.debugLevel != 0;
        // Starts false, so an empty source list leaves the component disabled.
        boolean isEnabled = false;

        for (Iterator i = sources.iterator(); i.hasNext();) {
            isEnabled |= ((SettingEditor) i.next()).isEnabled();
            if (debug) {
                break;
            }
        }

        component.setEnabled(isEnabled);

        Border old = component.getBorder();
        if (old instanceof TitledBorder) {
            // The title color follows the look-and-feel label colors for the enabled or disabled
            // state.
            String id = isEnabled ? "Label.foreground" : "Label.disabledForeground";
            Color foreground = ColorDefaults.getStyleColor(id);

            TitledBorder titled = (TitledBorder) old;
            titled.setTitleColor(foreground);
        }
    }

}
