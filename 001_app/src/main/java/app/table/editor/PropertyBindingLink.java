package app.table.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Runs an action on the editor tree each time a condition starts to hold, that is when an editor
 * the condition reads changes its value so that it holds.
 */
final class PropertyBindingLink implements BindingListener {
    private final AppContext handler;
    private final ListenerFactory action;
    private final RowFilter condition;
    private ConditionalBindingListener listener;

    PropertyBindingLink(AppContext handler, ListenerFactory action, RowFilter condition) {
        this.handler = handler;
        this.action = action;
        this.condition = condition;
    }

    public void apply(ComponentHost root, Map editorsByOption) {
        listener = new ConditionalBindingListener(handler, root, condition, action, editorsByOption);
    }

    public void attach(SettingEditor editor) {
        Collection sources = new ArrayList();
        condition.inner.addTo(sources);
        if (sources.contains(editor.getFlags()) && editor instanceof ObservableSource)
            ((ObservableSource) editor).addListener(ItemEditor.VALUE, listener);
    }

    public void bind() {
        listener = null;
    }
}
