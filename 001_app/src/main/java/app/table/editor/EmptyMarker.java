/*
 * A class with no members beyond its implicit default constructor.
 */
package app.table.editor;

class EmptyMarker {
}
