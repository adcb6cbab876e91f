package app.table.editor;

/**
 * A cell editor that opens its item's editor in a dialog.
 */
interface EditorOpener {
   /** Opens the editor, unless editing was cancelled since the request counted cancelCount. */
   void openEditor(int cancelCount);
}
