/*
 * Adapts a y delegate to IconCellRenderer, which answers list-cell, table-cell and icon calls.
 * Each call goes to the delegate method of the same name. Only the cell value passes through
 * unwrap, and returned components and sizes are not wrapped.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.IconCellRenderer;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JList;
import javax.swing.JTable;

import z.k.y;

public class IconCellRendererImpl extends GraphBase implements IconCellRenderer
{
    private final y _delegee;

    public IconCellRendererImpl(final y delegee)
    {
        super(delegee);
        _delegee = delegee;
    }


    /**
     * The list, index and selection and focus flags are forwarded unchanged; only value is
     * unwrapped.
     */
    public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus)
    {
        return _delegee.getListCellRendererComponent(list, GraphBase.unwrap(value, Object.class), index, isSelected, cellHasFocus);
    }
    

    public void paintIcon(final Component component, final Graphics graphics, final int x, final int y)
    {
        _delegee.paintIcon(component, graphics, x, y);
    }
    

    public int getIconWidth()
    {
        return _delegee.getIconWidth();
    }
    

    public int getIconHeight()
    {
        return _delegee.getIconHeight();
    }
    

    /**
     * Same as the list form, with row and column passed in the delegate's parameter order.
     */
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
    {
        return _delegee.getTableCellRendererComponent(table, GraphBase.unwrap(value, Object.class), isSelected, hasFocus, row, column);
    }
    


}
