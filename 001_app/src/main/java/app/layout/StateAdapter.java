/*
 * Exposes a table shape's active flag. Reads go to the shape itself, while writes go through the
 * Decoration controller. getFlags always returns 1.
 */
package app.layout;

/**
 * Exposes the active state of a table node.
 */
final class StateAdapter implements ActiveState {

    private final ClusterShape tn;
    private final Decoration controller;

    StateAdapter(Decoration controller, ClusterShape tn) {
        this.controller = controller;
        this.tn = tn;
    }

    public boolean isActive() {
        return tn.isActive();
    }

    public void setActive(boolean b) {
        controller.setActive(tn, b);
    }

    public long getFlags() {
        return 1L;
    }

}
