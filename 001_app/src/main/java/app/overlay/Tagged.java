/*
 * Pairs any value with a byte tag, both fixed at construction.
 */
package app.overlay;

final class Tagged {

    final Object value;
    final byte kind;

    Tagged(Object value, byte kind) {
        this.value = value;
        this.kind = kind;
    }

}
