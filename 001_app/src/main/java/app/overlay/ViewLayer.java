package app.overlay;

import app.config.DoubleCallback;
import app.config.ElementFilter;

/**
 * Combines the ElementFilter and DoubleCallback interfaces to a single
 * ViewLayer interface.
 */
interface ViewLayer extends ElementFilter, DoubleCallback {
}
