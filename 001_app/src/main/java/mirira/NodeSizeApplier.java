/*
 * Callback that copies bounds onto flags. Example: 30x50 sets max size 50 and width 30.
 */
package mirira;

import app.geom.Bounds;
import layout.balanced.Flags;

class NodeSizeApplier implements Callback {
    private final Flags target;

    NodeSizeApplier(Flags target) {
        this.target = target;
    }

    public void accept(Bounds views) {
        target.setMaxSize(Math.max(views.getWidth(), views.getHeight()));
        target.setWidth(views.getWidth());
    }
}
