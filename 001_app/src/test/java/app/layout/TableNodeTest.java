package app.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import app.overlay.CanvasLabel;
import app.overlay.Coordinate;
import app.overlay.EditableValue;

/** The table node: columns and rows lie side by side inside the node, which fits around them. */
class TableNodeTest {

    /** Each column lies inside the area, right after the one before it. */
    static void assertLaidOut(List columns, Rectangle2D area) {
        double x = area.getX();
        for (Object o : columns) {
            NodeGeometryModel column = (NodeGeometryModel) o;
            Rectangle2D box = column.getBounds();
            assertEquals(x, box.getX(), 1e-9);
            assertTrue(area.contains(box.getCenterX(), box.getCenterY()) && box.getMaxX() <= area.getMaxX() + 1e-9, box + " in " + area);
            x = box.getMaxX();
            assertLaidOut(column.getLines(), ClusterShape.inside(box, column.getInsets()));
        }
    }

    @Test
    void columnsAndRowsLayOutInsideTheNodeAndFollowItsChanges() {
        ClusterShape shape = TableExample.table(new EditableValue());
        HierarchyModel table = shape.getHierarchy();
        assertLaidOut(table.getLines(), shape.getBounds());
        assertEquals(shape.getMaxX(), table.getLineAt(1).getBounds().getMaxX(), 1e-9, "the node is as wide as its columns");
        assertEquals(shape.getMaxY(), table.getTailAt(1).getBounds().getMaxY(), 1e-9, "and as high as its rows");

        NodeGeometryModel b1 = table.getLineAt(1).getLineAt(0);
        new LayoutEngine().resizeNode(b1, 150, false);
        assertEquals(350, shape.getWidth(), 1e-9, "a wider nested column widens its parent and the node");
        assertLaidOut(table.getLines(), shape.getBounds());
        assertEquals(b1, table.findNodeAt(b1.getBounds().getCenterX(), b1.getBounds().getCenterY()));

        CanvasLabel label = (CanvasLabel) VerticalLabelModel.findLabels(b1).iterator().next();
        assertEquals("B1", label.getText());
        assertTrue(b1.getBounds().contains(label.getBounds().toRect().getCenterX(), label.getBounds().toRect().getCenterY()), "its label sits in the column");

        ClusterShape copy = (ClusterShape) shape.copy();
        NodeGeometryModel copied = LayoutEngine.findCounterpart(b1, copy);
        assertNotSame(b1, copied);
        assertEquals(b1.getBounds(), copied.getBounds(), "the copy holds the same columns");

        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.fillRect(0, 0, 400, 300);
        shape.paint(g);
        g.dispose();
        int border = (int) b1.getBounds().getMaxX();
        assertEquals(0, image.getRGB(border, 150) & 0xffffff, "the border between B1 and B2 is drawn");
        assertEquals(0xffffff, image.getRGB(border - 20, 150) & 0xffffff, "the columns are filled with the node's colour");
    }

    @Test
    void aPressInAColumnHeaderEditsItsLabelInPlace() {
        EditableValue graph = new EditableValue();
        ClusterShape shape = TableExample.table(graph);
        Coordinate view = TableExample.view(graph);
        NodeGeometryModel b2 = shape.getHierarchy().getLineAt(1).getLineAt(1);
        Rectangle2D box = b2.getBounds();
        assertNull(TableExample.select(view, shape, box.getCenterX(), box.getCenterY()), "the body of a column is not its handle");

        JTextArea editor = TableExample.select(view, shape, box.getMaxX() - 3, box.getY() + 3);
        assertEquals("B2", editor.getText());
        int width = editor.getWidth();
        editor.setText("Beta, the second column");
        editor.setCaretPosition(editor.getText().length());
        assertTrue(editor.getWidth() > width, "the editor widens with its text");
        editor.setText("Beta");
        for (KeyListener l : editor.getKeyListeners()) {
            l.keyPressed(new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        }
        assertEquals("Beta", ((CanvasLabel) VerticalLabelModel.findLabels(b2).iterator().next()).getText());
        assertNull(view.getCanvas().getEditor());
    }
}
