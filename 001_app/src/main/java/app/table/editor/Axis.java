package app.table.editor;

/**
 * The direction radio buttons are laid out in: a row or a column.
 */
final class Axis {
   Axis(Object unused) {
   }
}
