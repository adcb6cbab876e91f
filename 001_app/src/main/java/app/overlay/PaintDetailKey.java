/*
 * Rendering-hint key with id 6001 whose only compatible values are Double instances.
 */
package app.overlay;

import java.awt.RenderingHints;

class PaintDetailKey extends RenderingHints.Key {

    PaintDetailKey() {
        super(6001);
    }

    public boolean isCompatibleValue(Object val) {
        return val instanceof Double;
    }

    public String toString() {
        return "Paint detail threshold key";
    }
}
