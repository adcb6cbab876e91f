/*
 * A list cell renderer that paints its default look first and then lets the ListRendererHost given
 * at construction draw over the same Graphics.
 */
package app.table.editor;

import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;

class GroupCellRenderer extends DefaultListCellRenderer
{
    GroupCellRenderer(ListRendererHost treeDlg)
    {
        tree = treeDlg;
    }

    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        tree.paintCell(this, g);
    }

    private final ListRendererHost tree;
}
