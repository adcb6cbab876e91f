/*
 * Rendering-hint key that accepts only null or SloppyRectMode values; RenderingHints.Key lets only
 * one instance exist for this subclass and key 0.
 */
package app.overlay;

import java.awt.RenderingHints;

final class SloppyRectPaintingKey extends RenderingHints.Key {

    SloppyRectPaintingKey() {
        super(0);
    }

    public boolean isCompatibleValue(Object value) {
        return value == null || value instanceof SloppyRectMode;
    }

    public String toString() {
        return "Sloppy rect painting enable key";
    }
}
