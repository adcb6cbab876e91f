package app.table.editor;

import java.util.Map;

/**
 * A constraint between options, laid onto the editors made for them. For each editor tree the
 * constraint builder calls apply with the root and its editors by option, then attach for every
 * editor in the tree, then bind once all are attached.
 */
interface BindingListener {
    void apply(ComponentHost root, Map editorsByOption);

    void attach(SettingEditor editor);

    void bind();
}
