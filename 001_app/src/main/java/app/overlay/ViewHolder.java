/*
 * Exposes a layout view, a setter taking a view listener, and a view mode controller.
 */
package app.overlay;

public interface ViewHolder {

    LayoutHost getView();

    void setView(ViewListener view);

    ViewModeController getController();
}
