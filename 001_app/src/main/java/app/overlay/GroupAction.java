/*
 * Editor action that puts the groupable nodes into a new group node inside one undo edit, labels
 * the group, and restores the earlier selection. actionPerformed resolves the panel and repaints
 * afterward. group collects nodes through isGroupable, createGroupNode chooses between an empty
 * group and one built from the selection, and onGroupCreated sets the labels. The protected
 * methods with empty bodies or fixed labels are hooks for subclasses.
 */
package app.overlay;

import java.awt.event.ActionEvent;

import app.graph.group.GraphContext;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.Bundle;

public class GroupAction extends EditorAction {
    private boolean groupingEnabled = false;

    public GroupAction() {
        this(null);
    }

    public GroupAction(Coordinate canvas) {
        super(ActionNames.GROUP.toString(), canvas);
    }

    public void actionPerformed(ActionEvent event) {
        Coordinate c = getPanel(event);
        if (c != null) {
            group(c);
            c.getEditableValue().repaint();
        }
    }

    public void group(Coordinate c) {
        EditableValue ev = c.getEditableValue();
        GraphContext context = getContext(ev);
        if (context != null) {
            NodeIterator cursor;
            Bundle selection = new Bundle();
            for (cursor = ev.getNodeIterator(); cursor.ok(); cursor.next()) {
                Node n = cursor.getFirst();
                // By default a node is groupable when the editable value reports it as selectable.
                if (isGroupable(ev, n)) {
                    selection.add(n);
                }
            }
            // The selection is copied before grouping so the same nodes can be selected again
            // afterward.
            Bundle selectedBackup = new Bundle(ev.getSelectedNodes());
            createGroupNode(selection, c);
            for (cursor = selectedBackup.newCursor(); cursor.ok(); cursor.next()) {
                Node n2 = cursor.getFirst();
                if (isSelecting()) {
                    ev.setSelected(n2, true);
                }
            }
        }
    }

    /**
     * The finally block pairs beginUndoEdit with endUndoEdit even if creation throws. With an
     * empty selection a group is made only when grouping is enabled; otherwise null is returned
     * and no labels are set.
     */
    protected Node createGroupNode(Bundle selection, Coordinate c) {
        EditableValue ev = c.getEditableValue();
        ev.beginUndoEdit();
        Node group = null;
        try {
            if (selection.isEmpty()) {
                if (getGroupingEnabled()) {
                    group = createEmptyGroup(c);
                }
            } else {
                group = createGroupFromSelection(selection, c);
            }
            if (group != null) {
                onGroupCreated(group, c);
            }
            return group;
        } finally {
            ev.endUndoEdit();
        }
    }

    protected void onGroupCreated(Node group, Coordinate c) {
        EditableValue ev = c.getEditableValue();
        ConnectionEnd realizer = ev.getRealizer(group);
        // A PairItem realizer gets the group label on item 0 and the folder label on item 1; any
        // other realizer gets only the group label.
        if (realizer instanceof PairItem) {
            PairItem folder = (PairItem) realizer;
            folder.getItem(0).setLabel(getGroupLabel(group, c));
            folder.getItem(1).setLabel(getFolderLabel(group, c));
            return;
        }
        realizer.setLabel(getGroupLabel(group, c));
    }

    protected String getFolderLabel(Node newGroup, Coordinate c) {
        return "Folder";
    }

    protected String getGroupLabel(Node newGroup, Coordinate c) {
        return "Group";
    }

    protected Node createEmptyGroup(Coordinate c) {
        EditableValue ev = c.getEditableValue();
        Node group = getContext(ev).createGroup(ev);
        // An empty group is placed at the coordinate's location.
        ev.setNodeLocation(group, c.getLocation().getX(), c.getLocation().getY());
        return group;
    }

    protected Node createGroupFromSelection(Bundle selection, Coordinate c) {
        EditableValue ev = c.getEditableValue();
        // Returns the folder, not the node built for the selection; the selection is moved into
        // the folder between the two hooks.
        Node group = getContext(ev).createNodeFor(selection);
        Node folder = getContext(ev).createFolder(group);
        prepareGroupNode(folder, ev);
        getContext(ev).setGroup(selection, folder);
        onGroupConfigured(folder, ev);
        return folder;
    }

    protected boolean isGroupable(EditableValue ev, Node n) {
        return ev.isSelectableNode(n);
    }

    protected void prepareGroupNode(Node folder, EditableValue ev) {
    }

    protected void onGroupConfigured(Node folder, EditableValue ev) {
    }

    public boolean getGroupingEnabled() {
        return this.groupingEnabled;
    }

    public void setGroupingEnabled(boolean groupingEnabled) {
        this.groupingEnabled = groupingEnabled;
    }
}
