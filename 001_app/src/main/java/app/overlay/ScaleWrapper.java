/*
 * Scale source that returns the wrapped source's x and y scale, each divided by 1, so the values
 * pass through unchanged.
 */
package app.overlay;

import z.config.ScaleSource;

class ScaleWrapper implements ScaleSource {
    private final ScaleSource scale;
    private final ScaleOwner owner;

    ScaleWrapper(ScaleOwner owner, ScaleSource scale) {
        this.owner=owner;
        this.scale=scale;
    }

    public double getScaleX() {
        return scale.getScaleX()/1d;
    }

    public double getScaleY() {
        return scale.getScaleY()/1d;
    }
}
