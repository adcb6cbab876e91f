package app.overlay;

import java.awt.event.ActionEvent;

import app.graph.group.GraphContext;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import z.graph.UndoState;

public class SelectAction extends EditorAction {
    public SelectAction() {
        this(null);
    }

    public SelectAction(Coordinate canvas) {
        super(ActionNames.SELECT.toString(), canvas);
    }

    public void actionPerformed(ActionEvent event) {
        Coordinate c = toCoordinate(event);
        if (c != null) {
            select(c);
            c.getEditableValue().repaint();
        }
    }

    public void select(Coordinate c) {
        EditableValue ev = c.getEditableValue();
        GraphContext context = getGraphContext(ev);
        if (context != null) {
            NodeIterator cursor;
            NodeList selection = new NodeList();
            // All candidates are collected first, so applySelection gets the full list in one
            // call.
            for (cursor = ev.getNodeIterator(); cursor.ok(); cursor.next()) {
                Node n = cursor.current();
                if (isSelectable(ev, n)) {
                    selection.add(n);
                }
            }
            // The copy is taken before applySelection, so the earlier selection survives changes
            // the context makes.
            NodeList selectedBackup = new NodeList(ev.getSelectedNodes());
            // With no candidates, no undo edit is opened and the context is left untouched.
            if (!selection.isEmpty()) {
                ev.beginUndoEdit();
                try {
                    UndoState undoEdit = createUndoEdit(selection, ev);
                    context.applySelection(selection);
                    finishUndoEdit(undoEdit, ev);
                } finally {
                    ev.endUndoEdit();
                }
            }
            // Nodes selected beforehand are selected again, but only while selection is enabled.
            for (cursor = selectedBackup.newCursor(); cursor.ok(); cursor.next()) {
                Node n2 = cursor.current();
                if (isSelectionEnabled()) {
                    ev.setSelected(n2, true);
                }
            }
        }
    }

    protected boolean isSelectable(EditableValue ev, Node n) {
        return ev.isSelectableNode(n);
    }

    /**
     * Hook point: by default it returns a fresh UndoState and finishUndoEdit does nothing.
     */
    protected UndoState createUndoEdit(NodeList newSelection, EditableValue ev) {
        return new UndoState();
    }

    protected void finishUndoEdit(UndoState undoEdit, EditableValue ev) {
    }
}
