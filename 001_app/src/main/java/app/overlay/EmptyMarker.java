/*
 * Has no fields or behavior; it serves only as a distinct type.
 */
package app.overlay;

class EmptyMarker {
    EmptyMarker() {
    }
}
