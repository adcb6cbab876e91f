package app.table.editor;

/**
 * A list of values an editor chooses from, found by index.
 */
interface IndexedValues {
   Object[] getValues();

   int indexOf(Object value);
}
