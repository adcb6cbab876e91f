package app.table.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Enables the editors of the selected options while a condition holds (or while it does not,
 * when enabledWhenMatched is false), and again whenever an editor the condition reads changes
 * its value.
 */
final class ItemBinder implements BindingListener {
    private final RowFilter condition;
    private final boolean enabledWhenMatched;
    private final OptionPredicate targets;
    private ComponentHost root;
    private Map editors;
    private final List attached = new ArrayList();

    ItemBinder(RowFilter condition, boolean enabledWhenMatched, OptionPredicate targets) {
        this.condition = condition;
        this.enabledWhenMatched = enabledWhenMatched;
        this.targets = targets;
    }

    public void apply(ComponentHost root, Map editorsByOption) {
        this.root = root;
        this.editors = editorsByOption;
    }

    public void attach(SettingEditor editor) {
        if (targets.test(editor.getFlags()))
            attached.add(editor);
    }

    public void bind() {
        if (root != null && !attached.isEmpty()) {
            Collection sources = new ArrayList();
            condition.inner.addTo(sources);
            for (Iterator t = attached.iterator(); t.hasNext();) {
                SettingEditor target = (SettingEditor) t.next();
                BoundPropertyListener l = new BoundPropertyListener(root, target, condition, !enabledWhenMatched);
                for (Iterator s = sources.iterator(); s.hasNext();) {
                    Object source = editors.get(s.next());
                    if (source instanceof ObservableSource)
                        ((ObservableSource) source).addListener(ItemEditor.VALUE, l);
                }
                l.update(root, target);
            }
        }
        root = null;
        editors = null;
        attached.clear();
    }
}
