package app.table.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Listener collecting {@link SettingEditor setting editors} added to a host.
 * <p>
 * This class identifies the editor of the selected item and additional
 * editors accepted by the {@link #filter}. On {@link #reset()} every
 * collected editor is registered as value listener on the selected editor.
 */
final class EditorCollector implements BindingListener {

    //
    // Implementation.
    //

    /**
     * Object passed to the created listeners.
     */
    private final Object target;

    /**
     * Item context that identifies the currently selected value.
     */
    private final Flags context;

    /**
     * Predicate used to identify additional bindings that turn into listeners on
     * the selected object.
     */
    private final OptionPredicate filter;

    /**
     * Option passed on to the created listeners.
     */
    private final boolean bindWritable;

    /**
     * Editor of the currently selected item.
     */
    private SettingEditor selected;

    /**
     * Collection tracking all editors accepted by the filter.
     */
    private final List listeners;

    /**
     * Creates a new binding listener.
     *
     * @param target  the object passed to the created listeners.
     * @param context the item context identifying the currently selected value.
     * @param filter  predicate used to identify bindings for the selected
     *                object.
     */
    EditorCollector(
            Object target,
            Flags context,
            OptionPredicate filter,
            boolean bindWritable
    ) {
        this.target = target;
        this.context = context;
        this.filter = filter;
        this.bindWritable = bindWritable;

        // No editor is selected until addBinding sees one whose context equals the item context.
        // If several match, the last one added wins.
        this.selected = null;
        this.listeners = new ArrayList();
    }

    //
    // BindingListener implementation.
    //

    /**
     * Does nothing.
     */
    @Override
    public void apply(
            ComponentHost host,
            Map args
    ) {
        // Nothing to do.
    }

    /**
     * Registers the specified binding editor.
     *
     * @param editor the binding editor to register such that it is tracked
     *               (again).
     */
    @Override
    public void attach(SettingEditor editor) {

        // Identify editor for the selected object.
        if (context.equals(editor.getFlags())) {

            // Merely remember the editor.
            selected = editor;
        }

        // Queue editor as listener if the predicate is satisfied.
        if (filter.test(editor.getFlags())) {

            // The filter runs independently of the selection test, so the selected editor can also
            // queue itself. An editor added twice is queued twice and later gets two listeners.
            listeners.add(editor);
        }

    }

    /**
     * Registers the collected listeners, then discards the recorded selection
     * and all added listeners.
     */
    @Override
    public void bind() {

        // Cause all listeners to track the currently selected object.
        notifyListeners();

        // Clear collections: The selection is not stable any longer.
        selected = null;
        // Cleared after notifying, so each collected editor is registered once per reset. Editors
        // added afterwards need another reset to be bound.
        listeners.clear();
    }

    //
    // Private implementation.
    //

    /**
     * Registers a {@link WeakEnableListener} for every collected editor on
     * the selected editor and synchronizes it with the current value.
     */
    private void notifyListeners() {
        int dbg = Flags.debugLevel;

        // Obtain a proper source instance.
        if (selected instanceof ObservableSource
                && !listeners.isEmpty()) {

            // Create generic event for the selected value.
            ObservableSource source = (ObservableSource) selected;
            // Reached only when the selected editor is an ObservableSource and at least one editor
            // was collected. Otherwise reset drops the collection and registers nothing. The old
            // value is null, so the event carries only the current value, and one event is shared
            // by all listeners.
            PropertyChangeEvent e = new PropertyChangeEvent(
                    selected,
                    "value",
                    null,
                    selected.getValue()
            );

            // Transmit all bindings to the selected component.
            for (Iterator i = listeners.iterator(); i.hasNext(); ) {

                // Each collected editor is wrapped together with the shared target and the
                // bindWritable option.
                PropertyChangeListener pcl = new WeakEnableListener(
                        (SettingEditor) i.next(),
                        target, bindWritable
                );
                // Registered before the initial push, so the listener is already attached when it
                // first receives the current value.
                source.addListener("value", pcl);

                // Synchronize this notifier with the current item value.
                pcl.propertyChange(e);
                if( dbg != 0 ){
                    continue;
                }
            }    // END for
        }

    }

}
