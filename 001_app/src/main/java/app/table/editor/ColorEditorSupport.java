/*
 * Callback that takes an int index from a color editor.
 */
package app.table.editor;

interface ColorEditorSupport {
    void onIndex(int index);
}
