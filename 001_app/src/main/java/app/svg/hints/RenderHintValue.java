/*
 * A hint value compared by identity, since equals is not overridden; toString returns its label.
 */
package app.svg.hints;

final class RenderHintValue {
    private final String value;

    private RenderHintValue (String value) {
        this.value = value;
    }

    public String toString () {
        return value;
    }

    RenderHintValue (String value, KeyToken marker) {
        this (value);
    }
}
