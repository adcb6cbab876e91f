package app.table.editor;

/**
 * An option that offers a fixed list of values to choose from.
 */
public interface ValuesSource {
   Object[] getValues();
}
