/*
 * An empty class with no fields or methods.
 */
package app.layout.tree;

class LayoutPlaceholder
{
}
