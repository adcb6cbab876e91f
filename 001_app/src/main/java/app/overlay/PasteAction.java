/*
 * Swing action that pastes the content held by a GraphViewManager into its editor and then selects
 * what was added. It is enabled only while the manager is not empty, and it keeps that state
 * current through the manager's property events. Each paste picks a location and, by a byte
 * policy, optionally a target group node. It then calls the manager's pasteInto and commits.
 * Finally it selects the new entries and stores the manager's locate result back into
 * PASTE_LOCATION for the next paste. Both PASTE_LOCATION and PASTE_TARGET_GROUP_POLICY are read
 * through getValue.
 */
package app.overlay;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;

import app.geom.Distance;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.PathIterator;
import app.graph.group.GraphContext;

final class PasteAction extends AbstractAction implements PropertyChangeListener {

    private final GraphViewManager manager;

    PasteAction(GraphViewManager manager) {
        super("Paste");
        this.manager = manager;
        this.setEnabled(!this.manager.isEmpty());
        this.manager.addListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        boolean ___WARNING_DO_NOT_USE_OBJECT_EQUALITY = false;
        EditableValue editor = this.manager.getEditor();
        Distance destination = (Distance) this.getValue("PASTE_LOCATION");
        if (destination == null) {
            destination = new Distance();
        }
        LayoutHost op = GraphViewManager.viewHolderOf(
                this.manager).getView();
        // When the view is a Coordinate and the location lies outside its view bounds, the
        // location is replaced by the view position; other view types keep the location as is.
        if ((op instanceof Coordinate)
                && !((Coordinate) op).getViewBounds().contains(
                        destination.x, destination.y)) {
            Coordinate comp = (Coordinate) op;
            destination = new Distance(comp.getViewPosition()
                    .getX(), comp.getViewPosition().getY());
        }
        // The editor size before pasting tells the selection step below how many entries the paste
        // added.
        int before = editor.size();
        Node target = null;
        byte policy;
        // Only a Byte value is honored; a missing value or any other type, such as an Integer,
        // falls back to the manager's default policy. Policies other than 1 and 2 paste with no
        // target group.
        Object policyValue = this.getValue("PASTE_TARGET_GROUP_POLICY");
        if (policyValue instanceof Byte) {
            policy = ((Byte) policyValue).byteValue();
            if (___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                policy = this.manager
                        .defaultPolicy();
            }
        } else {
            policy = this.manager.defaultPolicy();
        }
        pasting: {
            switch (policy) {
                case 1 : {
                    // Paste into the first group found at the paste location, if any
                    Envelope envelope;
                    LayoutHost viewObj = GraphViewManager.viewHolderOf(
                            this.manager).getView();
                    // With a Coordinate view the candidates come from the view's pick at the
                    // location; otherwise an Envelope is built from a reverse edge-direction
                    // iteration over the editor at the same point.
                    if ((viewObj instanceof Coordinate)) {
                        envelope = ((Coordinate) viewObj)
                                .pick(destination
                                        .getX(), destination
                                        .getY(),
                                        1,
                                        false);
                        if (___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                            envelope = new Envelope(
                                    editor,
                                    new EdgeDirection()
                                            .iterateReverse(
                                                    editor,
                                                    1),
                                    destination
                                            .getX(),
                                    destination
                                            .getY(),
                                    false);
                        }
                    } else {
                        envelope = new Envelope(
                                editor,
                                new EdgeDirection()
                                        .iterateReverse(
                                                editor,
                                                1),
                                destination.getX(),
                                destination.getY(),
                                false);
                    }
                    GraphContext context = editor.getContext();
                    // Without a context or candidates, target stays null; otherwise the first
                    // candidate in the envelope's order that the context reports as a group wins
                    // and the scan stops.
                    if (context != null && envelope.hasNodes()) {
                        PathIterator path = envelope
                                .iterator();
                        while (path.hasCurrent()) {
                            Node curr = (Node) path
                                    .getCurrent();
                            if (context
                                    .isGroupNode(curr)) {
                                target = curr;
                                break;
                            }
                            path.next();
                            if (___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                                continue;
                            }
                        }
                    }
                    break;
                }
                // Policy 2 scans every node. A group containing the paste location beats any group
                // that does not, whatever the distances. Among groups of the same kind, the one
                // whose center is nearest wins. If the editor has no context, target stays
                // null.
                case 2 : {
                    // Nearest group, preferring groups that contain the paste location
                    double dist = Double.POSITIVE_INFINITY;
                    boolean stop = false;
                    GraphContext context = editor.getContext();
                    NodeIterator it = editor.nodes();
                    while (it.hasCurrent()) {
                        Node curr = it.getFirst();
                        if (___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                            break pasting;
                        }
                        check: {
                            if (context != null && context.isGroupNode(curr)) {
                                ConnectionEnd endPoint = editor.endOf(curr);
                                // Once a containing group has been found, a group is taken only if
                                // it also contains the location and its center is strictly nearer;
                                // ties keep the earlier group.
                                if (stop) {
                                    if (!endPoint.contains(destination.getX(),
                                            destination.getY())) {
                                        break check;
                                    }
                                    double candidate = destination.distanceTo(
                                            endPoint.getCenterX(),
                                            endPoint.getCenterY());
                                    if (!(dist > candidate)) {
                                        break check;
                                    }
                                    dist = candidate;
                                    target = curr;
                                    if (!___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                                        break check;
                                    }
                                }
                                // The first containing group resets dist to its own distance even
                                // if a non-containing group was nearer. Example: A outside at 5,
                                // then B containing at 30, then C containing at 10. A sets dist 5,
                                // B takes over with 30, and C wins with 10.
                                if (endPoint.contains(destination.getX(),
                                        destination.getY())) {
                                    dist = destination.distanceTo(
                                            endPoint.getCenterX(),
                                            endPoint.getCenterY());
                                    target = curr;
                                    stop = true;
                                    if (!___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                                        break check;
                                    }
                                }
                                // Reached only while no containing group has been found; the
                                // strict comparison keeps the earlier of two equally near groups.
                                double distance = destination.distanceTo(
                                        endPoint.getCenterX(),
                                        endPoint.getCenterY());
                                if (dist > distance) {
                                    dist = distance;
                                    target = curr;
                                }
                            }
                        }
                        it.next();
                        if (___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                            break;
                        }
                    }
                    break;
                }
                default :
                    break;
            }
            // pasteInto runs for every policy, with a null target when no group was chosen, and
            // commit follows it.
            this.manager.pasteInto(editor, target, destination
                    .getX(), destination.getY());
            editor.commit();
        }
        after: {
            // Walks the selected-node sequence backward from its last entry, once per entry the
            // paste added. If the size grew from 10 to 13, three nodes are marked selected along
            // with their reverse cursors.
            NodeIterator it = editor.selectedNodes();
            it.seekLast();
            while (editor.size() > before) {
                editor.setSelected(it.getFirst(), true);
                editor.selectCursor(it.getFirst()
                        .newReverseCursor(), true);
                before++;
                it.previous();
                if (___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                    return;
                }
                if (___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                    break after;
                }
            }
        }
        // The value stored here is what the next call reads as PASTE_LOCATION, so each paste
        // starts from the manager's locate result for the previous one.
        this.putValue("PASTE_LOCATION", this.manager
                .locate(destination.x, destination.y));
        editor.refresh();
    }

    public void propertyChange(PropertyChangeEvent e) {
        // Only the empty property changes the enabled state; other manager events are ignored.
        if (e.getPropertyName().equals("empty")) {
            this.setEnabled(!this.manager.isEmpty());
        }
    }
}
