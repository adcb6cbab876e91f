package app.graph.group;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

import org.junit.jupiter.api.Test;

import app.geom.DoubleInsets;
import app.graph.Node;
import app.overlay.ConnectionEnd;
import app.overlay.Coordinate;
import app.overlay.EditableValue;
import app.overlay.Mouse2DEvent;
import app.overlay.NodeRealizer;
import app.overlay.PairItem;
import app.overlay.SelectionActions;

/**
 * A click on a group node's state runs the view's collapse action, on a folder node its expand
 * action, with only that node selected; the view's own action map comes first.
 */
class GroupNodeClickTest {

    static void click(EditableValue graph, Node node, Coordinate view) {
        AbstractSelectionAction state = new AbstractSelectionAction(graph.getRealizer(node), view) {
            protected boolean hitTest(ConnectionEnd end, double x, double y) {
                return end.contains(x, y);
            }
        };
        ConnectionEnd r = graph.getRealizer(node);
        state.dispatch(new Mouse2DEvent(view, MouseEvent.MOUSE_CLICKED, 1, 0, r.getCenterX(), r.getCenterY(),
                MouseEvent.BUTTON1, 1, false));
    }

    @Test
    void aClickOnAGroupCollapsesItAndOnAFolderExpandsIt() {
        final EditableValue graph = new EditableValue();
        GraphContext context = new GraphContext(graph);
        Node a = graph.createNode(10, 10, 40, 30, "a");
        Node group = context.createGroup(graph), folder = context.createFolder(graph);
        graph.getRealizer(folder).setLocation(200, 10);
        Coordinate view = new Coordinate(graph);
        final List runs = new ArrayList();
        for (final Object key : new Object[] { SelectionActions.COLLAPSE, SelectionActions.EXPAND })
            view.getActionMap().put(key, new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    runs.add(key);
                    runs.add(graph.selectedNodes().getFirst());
                }
            });
        graph.setSelected(a, true);
        click(graph, group, view);
        click(graph, folder, view);
        assertEquals(List.of(SelectionActions.COLLAPSE, group, SelectionActions.EXPAND, folder), runs);
        assertTrue(!graph.isSelected(a));
    }

    /** A node realizer that keeps the state it is set to. */
    static class GroupItem extends NodeRealizer implements GroupNodeData {
        boolean expanded;
        public boolean isGroup() { return expanded; }
        public void setExpanded(boolean expanded) { this.expanded = expanded; }
        public void setInsets(DoubleInsets insets) {}
        public DoubleInsets getInsets() { return null; }
        public void setPadding(DoubleInsets padding) {}
        public DoubleInsets getPadding() { return null; }
    }

    @Test
    void aLabelChangeShowsAGroupExpandedAndAnOtherNodeNot() {
        EditableValue graph = new EditableValue();
        GraphContext context = new GraphContext(graph);
        Node group = context.createGroup(graph), other = graph.createNode(10, 10, 40, 30, "b");
        GroupItem groupItem = new GroupItem(), otherItem = new GroupItem();
        otherItem.expanded = true;
        PairItem groupPair = new PairItem(groupItem), otherPair = new PairItem(new GroupItem());
        otherPair.add(otherItem);
        graph.setRealizer(group, groupPair);
        graph.setRealizer(other, otherPair);
        GroupStateListener listener = new GroupStateListener();
        listener.onViewEvent(new ViewEvent(context, ViewEvent.TYPE_LABEL_CHANGED, graph, group));
        listener.onViewEvent(new ViewEvent(context, ViewEvent.TYPE_LABEL_CHANGED, graph, other));
        assertTrue(groupItem.expanded);
        assertFalse(otherItem.expanded);
    }
}
