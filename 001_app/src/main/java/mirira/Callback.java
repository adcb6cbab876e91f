package mirira;

import app.geom.Bounds;

/**
 * Single-method callback that is handed a size.
 */
interface Callback {
    void accept(Bounds views);
}
