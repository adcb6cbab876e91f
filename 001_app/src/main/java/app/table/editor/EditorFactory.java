package app.table.editor;

import java.util.Map;

/**
 * Makes the editor of all options of a handler: one panel per section.
 */
public interface EditorFactory {
   ComponentHost createComponentEditor(AppContext provider);

   ComponentHost createComponentEditorWithOptions(AppContext provider, Map options);
}
