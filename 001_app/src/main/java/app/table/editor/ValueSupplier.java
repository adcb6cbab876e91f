/*
 * Single-method contract for anything that can supply a current value.
 */
package app.table.editor;

public interface ValueSupplier {
    Object getValue();
}
