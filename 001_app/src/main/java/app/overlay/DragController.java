package app.overlay;

/**
 * The drag-and-drop controller's state: the node end and the edge being dragged, each cleared by
 * the listener of its drag when the drop ends.
 */
class DragController
{
 private ConnectionEnd dragged;
 private ConnectorBase current;

 static ConnectionEnd getDragged(DragController controller) { return controller.dragged; }

 static void setDragged(DragController controller, ConnectionEnd end) { controller.dragged = end; }

 static ConnectorBase getCurrent(DragController controller) { return controller.current; }

 static void setCurrent(DragController controller, ConnectorBase edge) { controller.current = edge; }
}
