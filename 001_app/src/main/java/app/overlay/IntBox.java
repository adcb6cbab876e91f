/*
 * Wraps one int, fixed at construction, so it can be passed as an object.
 */
package app.overlay;

final class IntBox {
    final int value;

    IntBox(int value) {
        this.value = value;
    }
}
