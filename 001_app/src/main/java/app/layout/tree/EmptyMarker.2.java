package app.layout.tree;

/**
 * Has no fields or methods, so only its type and identity can be used.
 */
class EmptyMarker {
}
