package app.util;

/**
 * Decides whether a value may be applied, e.g. to an option edited in a table cell (the option's
 * attribute "TableEditor.valueFilter").
 */
public interface ValueFilter {
   boolean accepts(Object value);
}
