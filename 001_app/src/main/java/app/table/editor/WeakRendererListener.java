/*
 * Listens for renderer changes on an option while holding its Clip only weakly, so this
 * registration does not keep the Clip alive. After the Clip is collected, the next event
 * unregisters the listener from an ObservableSource source. Until then, a new TableCellRenderer is
 * passed to the Clip's renderer holder, but only while the Clip's editor exists and is active.
 */
package app.table.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import javax.swing.table.TableCellRenderer;

final class WeakRendererListener implements PropertyChangeListener {

    private final WeakReference target;

    public WeakRendererListener(final Flags target, final Clip listener) {
        this.target = new WeakReference(listener);
        target.addPropertyChangeListener(ChoiceParameter.RENDERER_PROPERTY, this);
    }

    public void propertyChange(final PropertyChangeEvent evt) {
        final Clip listener = (Clip)target.get();
        if (listener == null) {
            final Object source = evt.getSource();
            if (source instanceof ObservableSource) {
                ((ObservableSource)source).removeListener(ChoiceParameter.RENDERER_PROPERTY, this);
                if (Flags.debugLevel != 0) return;
                return;
            } else {
                return;
            }
        }
        applyRenderer(listener, evt);
    }

    private void applyRenderer(Clip listener, PropertyChangeEvent evt) {
        final SettingEditor editor = listener.getEditor();
        if (editor != null && editor.isActive()) {
            final Object proposed = evt.getNewValue();
            if (proposed instanceof TableCellRenderer) {
                // Values of other types, including null, leave the current renderer in place.
                Clip.rendererHolder(listener).setRenderer((TableCellRenderer)proposed);
            }
        }
    }
}
