/*
 * When deactivated, applies a zoom value fixed at construction to the edit controller's zoom
 * controller.
 */
package app.overlay;

class SetZoomTask extends NoOpListener {

    private final double newZoom;
    private final EdgeEditController editController;

    SetZoomTask(final EdgeEditController editController, final double newZoom) {
        this.editController = editController;
        this.newZoom = newZoom;
    }

    public void deactivate() {
        editController.zoomController.setZoom(newZoom);
    }
}
