/*
 * Declares an empty class with no fields or methods.
 */
package app.partition;

class EmptyPlaceholder {
}
