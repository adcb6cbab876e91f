/*
 * Drag-and-drop listener that previews a dragged node on a model and places it when dropped.
 * dragEnter resolves the dragged item and records the entry point in model coordinates. When
 * preview or snapping is enabled, it also adds a temporary node through the editable value.
 * dragOver moves that node, and the candidate overlay, by the pointer's offset from the entry
 * point. drop and dragExit both run cleanup, which takes down what dragEnter set up. Changes are
 * announced through a Listener holding the drag forwarder, the overlay and the editor's listener.
 */
package app.overlay;

import app.config.ConstraintWrapper;
import app.geom.Distance;
import app.graph.Node;
import java.awt.Point;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;

class PreviewDropHandler implements DropTargetListener {

    private final Coordinate model;
    private final DragController controller;
    private final DropCanvas canvas;
    /**
     * Set on each dragEnter from isAttachable when the controller is enabled. When true, drop
     * passes the raw pointer as the anchor, and dragOver moves the overlay with the unsnapped
     * pointer.
     */
    private boolean attached;
    private Paintable overlay;
    private ConnectionEnd currentNode;
    /**
     * Model-space pointer position at dragEnter. Reused across drags rather than reallocated.
     */
    private Point2D.Double startPoint;
    /**
     * Center of the preview node at dragEnter, or the entry point when neither preview nor
     * snapping is on. Later pointer offsets are added to it.
     */
    private Point2D.Double dropPoint;
    private Listener dispatcher;
    private DragForwarder handler;

    public PreviewDropHandler(DragController controller, Coordinate model) {
        this.controller = controller;
        this.model = model;
        this.startPoint = new Point2D.Double();
        this.dispatcher = new Listener(model);
        this.handler = new DragForwarder(this);
        this.canvas = controller.getCanvas();
        this.overlay = this.canvas.getOverlay();
        this.dispatcher.add(this.handler);
        this.dispatcher.add(this.overlay);
        this.dispatcher.add(DragController.getEditor(controller).getListener());
        this.dropPoint = new Point2D.Double();
    }

    public void dragEnter(DropTargetDragEvent event) {
        // Cleared first, so a value from an earlier drag never carries into this one.
        this.attached = false;
        ConnectionEnd node = (ConnectionEnd)
                DragController.getTargetTool(this.controller).resolve(event);
        // An item the target tool cannot resolve is ignored, and nothing is set up for it.
        if (node != null) {
            this.acceptOrReject(event);
            Point location = event.getLocation();
            try {
                this.startPoint.x = this.model.toModelX(location.x);
                this.startPoint.y = this.model.toModelY(location.y);
                if (this.controller.previewEnabled || this.controller.snapEnabled) {
                    EditableValue manager = this.handler.editable;
                    // Opens an edit on the editable value, adds a node built from a copy placed at
                    // the entry point, and keeps the returned end as the preview node.
                    manager.begin();
                    node = node.copy();
                    node.moveTo(this.startPoint.x, this.startPoint.y);
                    Node item = manager.createNode(node);
                    this.currentNode = manager.attachTo(item);
                    // The attached node's center may differ from the entry point. Drag offsets are
                    // applied to this center, not to the pointer.
                    this.dropPoint.x = this.currentNode.getCenterX();
                    this.dropPoint.y = this.currentNode.getCenterY();
                } else {
                    this.dropPoint.x = this.startPoint.x;
                    this.dropPoint.y = this.startPoint.y;
                }
                if (this.controller.previewEnabled) {
                    this.model.addHandler(this.handler);
                }
                if (this.controller.isEnabled()) {
                    this.attached = DragController.isAttachable(this.model);
                    if (this.isActive()) {
                        // The overlay is placed at the entry point, then removed and added back on
                        // the model.
                        this.canvas.moveCandidate(this.model, this.startPoint.x,
                                this.startPoint.y, this.overlay);
                        this.model.remove(this.overlay);
                        this.model.add(this.overlay);
                    }
                }
                // Hands the preview node and its bounds, as a constraint, to the editor, which
                // prepares on the model. cleanup later ends this with endDrag.
                if (this.controller.snapEnabled) {
                    ArrayList nodes = new ArrayList(1);
                    nodes.add(this.currentNode.getItem());
                    DragController.getEditor(this.controller).prepare(this.model);
                    DragController.getEditor(this.controller).commit(new Distance(
                            this.startPoint.x, this.startPoint.y),
                            nodes, Collections.EMPTY_LIST, Collections.EMPTY_SET,
                            ConstraintWrapper.wrap(new Rectangle2D.Double(
                                    this.currentNode.getX(), this.currentNode.getY(),
                                    this.currentNode.getWidth(), this.currentNode.getHeight())));
                    this.dispatcher.fire();
                }
            } catch (RuntimeException e) {
                throw e;
            }
        }
    }

    private void acceptOrReject(DropTargetDragEvent event) {
        try {
            if (!DragController.getTargetTool(this.controller).isAcceptable(event)) {
                event.rejectDrag();
            }
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * The snapped drop point is taken before cleanup, which calls endDrag on the editor when
     * snapping is on.
     */
    public void drop(DropTargetDropEvent event) {
        Point location = event.getLocation();
        double newX = this.model.toModelX(location.x);
        double newY = this.model.toModelY(location.y);
        Distance snapped;
        if (this.controller.snapEnabled) {
            snapped = DragController.getEditor(this.controller).snap(new Distance(newX,
                    newY));
        } else {
            snapped = new Distance(newX, newY);
        }
        try {
            this.cleanup();
            // cleanup has already run when a drop is rejected, so the preview is removed whether
            // or not the drop is accepted.
            if (!DragController.getTargetTool(this.controller).accepts(event)) {
                event.rejectDrop();
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        }
        try {
            event.acceptDrop(event.getDropAction());
            ConnectionEnd node = (ConnectionEnd)
                    DragController.getTargetTool(this.controller)
                            .resolve(event);
            if (node != null) {
                double dropX;
                double dropY;
                if (this.controller.previewEnabled ||
                        this.controller.snapEnabled) {
                    // Example: enter at (100, 100) with the preview centered at (110, 105), then
                    // drop with a snapped point of (130, 140). The node is placed at (140, 145).
                    dropX = this.dropPoint.x + snapped.x -
                            this.startPoint.x;
                    dropY = this.dropPoint.y + snapped.y -
                            this.startPoint.y;
                } else {
                    dropX = newX;
                    dropY = newY;
                }
                // The anchor is the raw, unsnapped pointer only when attached; otherwise it is
                // null.
                DragController.applyAnchor(this.model, (this.attached ?
                        new Distance(newX, newY) : null));
                // Success is reported only when dropInto returns true. Every other path, including
                // a thrown exception, reports false.
                if (this.controller.dropInto(this.model,
                        node, dropX, dropY)) {
                    event.dropComplete(true);
                    this.controller.finish(this.model);
                    return;
                }
            }
            event.dropComplete(false);
        } catch (RuntimeException e) {
            event.dropComplete(false);
            throw e;
        }
    }

    /**
     * Undoes dragEnter's setup: it removes the overlay and the forwarder, and resets the model's
     * tools. It also ends the editor's drag and notifies when snapping is on.
     */
    private void cleanup() {
        try {
            this.model.remove(this.overlay);
            this.model.removeHandler(this.handler);
            this.model.getTools().reset();
            if (this.controller.snapEnabled) {
                DragController.getEditor(this.controller).endDrag();
                this.dispatcher.fire();
            }
        } catch (RuntimeException e) {
            throw e;
        }
    }

    public void dragExit(DropTargetEvent event) {
        this.cleanup();
    }

    public void dropActionChanged(DropTargetDragEvent event) {
        this.acceptOrReject(event);
    }

    public void dragOver(DropTargetDragEvent event) {
        ConnectionEnd node = this.currentNode;
        try {
            // Moving the preview needs both preview enabled and a preview node from dragEnter.
            // Moving the overlay only needs the canvas snap flag.
            boolean moveable = this.controller.previewEnabled && node != null;
            boolean active = this.isActive();
            if (moveable || active) {
                Point location = event.getLocation();
                double newX = this.model.toModelX(location.x);
                double newY = this.model.toModelY(location.y);
                Distance snapped;
                if (moveable) {
                    if (this.controller.snapEnabled) {
                        snapped = DragController.getEditor(this.controller).snap(new Distance(newX,
                                newY));
                    } else {
                        snapped = new Distance(newX, newY);
                    }
                    // When not attached, the overlay also follows the snapped point. When
                    // attached, it follows the raw pointer.
                    if (!this.attached) {
                        newX = snapped.x;
                        newY = snapped.y;
                    }
                    node.moveTo(this.dropPoint.x + snapped.x - this.startPoint.x,
                            this.dropPoint.y + snapped.y - this.startPoint.y);
                }
                if (active) {
                    this.canvas.moveCandidate(this.model, newX, newY, this.overlay);
                }
                this.dispatcher.fire();
            }
        } catch (RuntimeException e) {
            throw e;
        }
        // Acceptance is checked again on every move, so a drag can become rejected while the
        // pointer is over the target.
        this.acceptOrReject(event);
    }

    /**
     * Reads the canvas's own snap flag, which is separate from the controller's snapEnabled.
     */
    private boolean isActive() {
        return this.canvas.isSnap();
    }

}
