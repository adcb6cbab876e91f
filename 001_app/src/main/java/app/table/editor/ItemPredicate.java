/*
 * Test applied to a component host together with its setting editor.
 */
package app.table.editor;

public interface ItemPredicate {
    boolean matches(ComponentHost host, SettingEditor editor);
}
