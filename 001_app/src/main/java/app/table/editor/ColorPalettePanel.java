/*
 * Paints the colors of a ColorHistoryModel as a grid of swatch cells and maps mouse positions back
 * to the color under them. One hidden JButton carrying a ColorIcon serves as a stamp: paintSwatch
 * sets the icon's color and paints that button into each cell, and the button's minimum size fixes
 * the cell size. paintComponent and colorAt walk the same row-by-row layout, so what is drawn and
 * what is hit-tested agree. The selected color lives on the panel and package code reads or writes
 * it through the static accessors.
 */
package app.table.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class ColorPalettePanel extends JPanel {
    private int cellHeight = 16;
    private int cellWidth = 16;
    private int gap = 2;
    /**
     * Swatches per row; it must be positive, since painting and hit testing both take the index
     * modulo this value.
     */
    private int columns;
    private JButton button;
    private ColorIcon cellRenderer;
    private ColorHistoryModel model;
    private Color selectedColor;
    private Collection actionListeners;
    private final boolean showIcon;
    private final boolean selectable;

    /**
     * Uses the model's limit as the column count, so a model holding that many colors lays out in
     * a single row.
     */
    public ColorPalettePanel(ColorHistoryModel model) {
        this(model, model.getLimit(), true, true);
    }

    public ColorPalettePanel(ColorHistoryModel model, int columnCount, boolean selectable, boolean showIcon) {
        this.selectable = selectable;
        this.actionListeners = new ArrayList();
        this.showIcon = showIcon;
        this.button = this.createButton();
        this.model = model;
        this.columns = columnCount;
        // One handler object is registered for both mouse motion and mouse button events.
        LaneAssignment handler = new LaneAssignment(this);
        this.addMouseMotionListener(handler);
        this.addMouseListener(handler);
    }

    // the button is only used as a stamp to paint every swatch; its size defines the cell size
    private JButton createButton() {
        this.cellRenderer = new ColorIcon(null);
        JButton button = new JButton(this.cellRenderer);
        button.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        button.setText(null);
        button.setFocusPainted(false);
        Dimension size = button.getMinimumSize();
        this.cellHeight = size.height;
        this.cellWidth = size.width;
        return button;
    }

    public int getColumnCount() {
        return this.columns;
    }

    public void setColumnCount(int columnCount) {
        int oldValue = this.columns;
        this.columns = columnCount;
        // JComponent fires the int property change only when the old and new counts differ.
        this.firePropertyChange("columnCount", oldValue, columnCount);
    }

    protected void paintComponent(Graphics g) {
        int dl = Flags.debugLevel;
        // Opaque panels clear only the clip rectangle with the background before the swatches are
        // drawn.
        if (this.isOpaque()) {
            Rectangle dirtyRect = g.getClipBounds();
            g.setColor(this.getBackground());
            g.fillRect(dirtyRect.x, dirtyRect.y, dirtyRect.width, dirtyRect.height);
        }

        super.paintComponent(g);
        Insets area = this.getInsets();
        Rectangle modifiedRect = new Rectangle(area.top, area.left, this.cellWidth, this.cellHeight);
        modifiedRect.x = area.left;
        // y starts one row above the top inset because index 0, being a multiple of columns,
        // advances it by a row before painting. Example with no insets, 16-pixel cells, gap 2 and
        // 4 columns: index 5 lands in row 1, column 1, at x 18 and y 18.
        modifiedRect.y = area.top - this.cellHeight - this.gap;
        int size = this.getModel().getSize();

        int idx = 0;
        while (idx < size) {
            if (idx % this.columns == 0) {
                modifiedRect.x = area.left;
                modifiedRect.y += this.cellHeight + this.gap;
                if (dl != 0) {
                    modifiedRect.x += this.cellWidth + this.gap;
                }
            } else {
                modifiedRect.x += this.cellWidth + this.gap;
            }

            Color color = (Color) this.getModel().getElementAt(idx);
            // Highlighting compares with selectedColor by identity, not equals, and this call
            // passes false for isSelected, so no outline is drawn here.
            this.paintSwatch(g, modifiedRect, color, false, color == this.selectedColor);
            ++idx;
            if (dl != 0) {
                break;
            }
        }

    }

    /**
     * Draws one cell: a highlighted cell gets a fill two steps brighter than the background, a
     * selected cell gets a foreground outline, and then the stamp button is painted 2 pixels
     * inside the bounds with its icon set to the given color.
     */
    protected void paintSwatch(Graphics g, Rectangle bounds, Color color, boolean isSelected, boolean isHighlighted) {
        if (isHighlighted) {
            Color textColor = this.getBackground();
            textColor = textColor.brighter().brighter();
            g.setColor(textColor);
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
            // The same button is reused for every cell, so its background must be set each time:
            // matching the fill here, and back to the panel background for plain cells.
            this.button.setBackground(textColor);
            if (Flags.debugLevel != 0) {
                this.button.setBackground(this.getBackground());
            }
        } else {
            this.button.setBackground(this.getBackground());
        }

        if (isSelected) {
            g.setColor(this.getForeground());
            g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        this.cellRenderer.setColor(color);
        SwingUtilities.paintComponent(g, this.button, this, bounds.x + 2, bounds.y + 2, bounds.width - 3, bounds.height - 3);
    }

    public Dimension getMinimumSize() {
        Insets insets = this.getInsets();
        Dimension dim = new Dimension(insets.left + insets.right,
                insets.top + insets.bottom);
        // Example with 10 colors, 4 columns, 16-pixel cells and gap 2: rows is ceil(2.5) = 3,
        // height 3*16 + 2*2 = 52 and width 4*16 + 3*2 = 70, plus insets. An empty model gives zero
        // rows but keeps the column width.
        int rows = (int) Math.ceil((double) this.getModel().getSize() / this.columns);
        dim.height += rows * this.cellHeight;
        dim.width += this.columns * this.cellWidth;
        if (rows > 1) {
            dim.height += (rows - 1) * this.gap;
        }

        if (this.columns > 0) {
            dim.width += (this.columns - 1) * this.gap;
        }

        return dim;
    }

    public Dimension getPreferredSize() {
        return this.getMinimumSize();
    }

    public ComboBoxModel getModel() {
        return this.model;
    }

    /**
     * Returns the color whose cell contains the point, or null for points in gaps, insets or
     * beyond the last color.
     */
    Color colorAt(int x, int y) {
        int dl = Flags.debugLevel;
        Insets insets = this.getInsets();
        Rectangle modifiedRect = new Rectangle(insets.top, insets.left, this.cellWidth, this.cellHeight);
        modifiedRect.x = insets.left;
        modifiedRect.y = insets.top - this.cellHeight - this.gap;

        for (int count = 0; count < this.model.getSize(); ++count) {
            if (count % this.columns == 0) {
                modifiedRect.x = insets.left;
                modifiedRect.y += this.cellHeight + this.gap;
                if (dl != 0) {
                    modifiedRect.x += this.cellWidth + this.gap;
                }
            } else {
                modifiedRect.x += this.cellWidth + this.gap;
            }

            if (modifiedRect.contains(x, y)) {
                return (Color) this.getModel().getElementAt(count);
            }

            if (dl != 0) {
                break;
            }
        }

        return null;
    }

    public void addActionListener(ActionListener l) {
        this.actionListeners.add(l);
    }

    /**
     * All listeners get one shared ActionEvent with id 42 and an empty command; the list is copied
     * to an array first so a listener added during dispatch does not disturb the iteration.
     */
    protected void fireActionPerformed() {
        int dl = Flags.debugLevel;
        if (!this.actionListeners.isEmpty()) {
            ActionEvent ev = new ActionEvent(this, 42, "");
            ActionListener[] listeners = new ActionListener[this.actionListeners.size()];
            this.actionListeners.toArray(listeners);

            int i = 0;
            while (i < listeners.length) {
                ActionListener l = listeners[i];
                l.actionPerformed(ev);
                ++i;
                if (dl != 0) {
                    break;
                }
            }

        }
    }

    /**
     * Static accessors give other package classes access to private state; the setter returns the
     * color it stores.
     */
    static Color setSelectedColor(ColorPalettePanel panel, Color color) {
        return panel.selectedColor = color;
    }

    static Color getSelectedColor(ColorPalettePanel panel) {
        return panel.selectedColor;
    }

    static ColorIcon getCellRenderer(ColorPalettePanel panel) {
        return panel.cellRenderer;
    }

    static boolean isSelectable(ColorPalettePanel panel) {
        return panel.selectable;
    }

    static boolean isShowIcon(ColorPalettePanel panel) {
        return panel.showIcon;
    }
}
