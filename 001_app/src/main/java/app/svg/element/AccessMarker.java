package app.svg.element;

/**
 * Empty marker type, used only as a parameter type.
 */
class AccessMarker {
}
