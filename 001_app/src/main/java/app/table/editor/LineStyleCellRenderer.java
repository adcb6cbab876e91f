/*
 * Renders a list or table cell as a blank label and draws a small line pattern on it, chosen by
 * the style byte. Both getter methods first let the default Swing renderers prepare the label,
 * then clear its text, fix its preferred size at 30 by 20, and keep the cell value in clip when
 * that value is a ClipRegion. paintLines builds the lines for the current style, then either draws
 * them directly or passes them through that region. clip is a single field that each getter call
 * replaces, so paintLines uses whatever value the most recent getter call stored.
 */
package app.table.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import app.overlay.ClipRegion;
import app.overlay.Strokes;

public class LineStyleCellRenderer implements ListCellRenderer, TableCellRenderer {
    private final DefaultListCellRenderer listRenderer;
    private final DefaultTableCellRenderer tableRenderer;
    /**
     * The region built in the constructor lasts only until the first getter call replaces it with
     * a ClipRegion value or null.
     */
    private ClipRegion clip = null;
    /**
     * STYLE_DEFAULT (3) has no case of its own in computeLines, so it falls to the default branch,
     * as any unlisted value does.
     */
    public static final byte STYLE_DEFAULT = 3;
    public static final byte STYLE_SINGLE = 1;
    public static final byte STYLE_THIRDS = 2;
    public static final byte STYLE_TRIPLE = 4;
    private byte style;

    public LineStyleCellRenderer() {
        this((byte) 3);
    }

    public LineStyleCellRenderer(byte style) {
        this.style = style;
        clip = new ClipRegion();
        // Both delegates are built with this instance; the getters call them first, so the label
        // gets the default colors and border before its text is blanked.
        listRenderer = new ListRendererDelegate(this);
        tableRenderer = new TableRendererDelegate(this);
    }

    public byte getStyle() {
        return style;
    }

    public void setStyle(byte style) {
        this.style = style;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        JLabel renderer = (JLabel) listRenderer
                .getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        renderer.setPreferredSize(new Dimension(30, 20));
        renderer.setText("");
        // At debug level zero, a ClipRegion value is kept for paintLines; any other value sets
        // clip to null, so the lines are drawn without a region.
        if (value instanceof ClipRegion) {
            clip = (ClipRegion) value;
            if (Flags.debugLevel == 0) {
                return renderer;
            }
        }
        clip = null;

        return renderer;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // Follows the same steps as the list getter, so list cells and table cells look alike.
        JLabel renderer = (JLabel) tableRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                row, column);
        renderer.setPreferredSize(new Dimension(30, 20));
        renderer.setText("");
        if (value instanceof ClipRegion) {
            clip = (ClipRegion) value;
            if (Flags.debugLevel == 0) {
                return renderer;
            }
        }
        clip = null;

        return renderer;
    }

    void paintLines(JComponent comp, Graphics g) {
        int debug = Flags.debugLevel;
        Graphics2D g2 = (Graphics2D) g;
        Dimension size = comp.getSize();
        // Color, stroke and antialiasing hint are saved here and restored in finally, so the
        // Graphics is left as it was even after an early return.
        Color oldColor = g2.getColor();
        Stroke oldStroke = g2.getStroke();
        Object oldAnti = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

        try {
            g2.setColor(comp.getForeground());
            g2.setStroke(Strokes.SOLID);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Insets insets = comp.getInsets();
            // Null insets are treated as zero on every side.
            if (insets == null) {
                insets = new Insets(0, 0, 0, 0);
            }

            Line2D.Double[] lines = computeLines(insets, size);
            GeneralPath path = new GeneralPath();
            if (clip != null) {
                // The region's bounds cover the whole component and ignore insets.
                clip.setBounds(0.0D, 0.0D, size.getWidth(), size.getHeight());
                clip.begin();
                // state 0: the lines go through the region's path transform without being clipped first
                if (clip.getState() == 0) {
                    int line = 0;
                    // At debug level zero, this loop draws every line through the region's
                    // transform and then returns.
                    do {
                        if (line >= lines.length) {
                            return;
                        }
                        this.appendPath(lines[line], path, g2);
                        ++line;
                    } while (debug == 0);
                }

                // Each segment first goes to clipLine; i is then reset to 0 so that the loop below
                // draws every line through the region's transform.
                int i = 0;
                while (true) {
                    if (i < lines.length) {
                        Line2D.Double segment = lines[i];
                        clip.clipLine(segment.x1, segment.y1, segment.x2, segment.y2);
                        ++i;
                        if (debug != 0) {
                            break;
                        }
                        continue;
                    }
                    i = 0;
                    break;
                }

                do {
                    if (i >= lines.length) {
                        return;
                    }
                    this.appendPath(lines[i], path, g2);
                    ++i;
                } while (debug == 0);
            }

            // With no region, the lines are drawn as they are.
            int line = 0;
            do {
                if (line >= lines.length) {
                    return;
                }
                g2.draw(lines[line]);
                ++line;
            } while (debug == 0);
        } finally {
            g2.setColor(oldColor);
            g2.setStroke(oldStroke);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAnti);
        }

    }


    private Line2D.Double[] computeLines(Insets insets, Dimension size) {
        Line2D.Double[] lines;
        // y is the vertical middle of the area inside the insets, truncated to an int; for
        // example, height 20 with top 2 and bottom 2 gives 2 + 8 = 10.
        int y = insets.top + (int) (((double) size.getHeight() - insets.top - insets.bottom) / 2.0D);
        Line2D.Double line2;
        Line2D.Double line;
        switch (style) {
            case 1:
                // Every style is built on a horizontal line inset 5 pixels from each side, with
                // its right end truncated to an int.
                line = new Line2D.Double((double) (insets.left + 5), (double) y,
                        (int) (size.getWidth() - 5.0D - insets.right), (double) y);
                // Style 1 adds one stroke through the middle that slants from 2 pixels right at
                // the top to 2 pixels left at the bottom; with ends at 5 and 25, the middle is 15
                // and the stroke runs from x 17 to x 13.
                line2 = new Line2D.Double(line.x1 * 0.5D + line.x2 * 0.5D + 2.0D, (double) (insets.top + 1),
                        line.x1 * 0.5D + line.x2 * 0.5D - 2.0D, (double) size.height - insets.bottom - 1.0D);
                lines = new Line2D.Double[]{line2, line};
                break;
            case 2:
                line = new Line2D.Double((double) (insets.left + 5), (double) y,
                        (int) (size.getWidth() - 5.0D - insets.right), (double) y);
                // Style 2 adds two vertical strokes at weighted points near two thirds and one
                // third of the way along; ends at 5 and 25 place them at 18.4 and 11.6.
                line2 = new Line2D.Double(line.x1 * 0.33D + line.x2 * 0.67D, (double) (insets.top + 1),
                        line.x1 * 0.33D + line.x2 * 0.67D, (double) size.height - insets.bottom - 1.0D);
                Line2D.Double line3 = new Line2D.Double(line.x1 * 0.67D + line.x2 * 0.33D, (double) (insets.top + 1),
                        line.x1 * 0.67D + line.x2 * 0.33D, (double) size.height - insets.bottom - 1.0D);
                lines = new Line2D.Double[]{line2, line, line3};
                break;
            case 4:
                line = new Line2D.Double((double) (insets.left + 5), (double) y,
                        (int) (size.getWidth() - 5.0D - insets.right), (double) y);
                // Style 4 shifts the style 1 stroke 3 pixels left and, as secondSlash, 3 pixels
                // right, which gives two parallel strokes 6 pixels apart.
                line2 = new Line2D.Double(line.x1 * 0.5D + line.x2 * 0.5D + 2.0D - 3.0D, (double) (insets.top + 1),
                        line.x1 * 0.5D + line.x2 * 0.5D - 2.0D - 3.0D, (double) size.height - insets.bottom - 1.0D);
                Line2D.Double secondSlash = new Line2D.Double(line.x1 * 0.5D + line.x2 * 0.5D + 2.0D + 3.0D, (double) (insets.top + 1),
                        line.x1 * 0.5D + line.x2 * 0.5D - 2.0D + 3.0D, (double) size.height - insets.bottom - 1.0D);
                lines = new Line2D.Double[]{line2, secondSlash, line};
                break;
            default:
                line = new Line2D.Double((double) (insets.left + 5), (double) y,
                        (int) (size.getWidth() - 5.0D - insets.right), (double) y);
                // Other styles, 3 included, start a stroke a quarter of the way along that leans 4
                // pixels left at the bottom, then copy it 20, 25 and 40 pixels to the right; with
                // ends at 5 and 25, the copies start at 10, 30, 35 and 50.
                line2 = new Line2D.Double(line.x1 * 0.75D + line.x2 * 0.25D, (double) (insets.top + 1),
                        line.x1 * 0.75D + line.x2 * 0.25D - 4.0D, (double) size.height - insets.bottom - 1.0D);
                lines = new Line2D.Double[]{line2,
                        new Line2D.Double(line2.x1 + 20.0D, line2.y1, line2.x2 + 20.0D, line2.y2),
                        new Line2D.Double(line2.x1 + 25.0D, line2.y1, line2.x2 + 25.0D, line2.y2), line,
                        new Line2D.Double(line2.x1 + 40.0D, line2.y1, line2.x2 + 40.0D, line2.y2)};
        }

        return lines;
    }

    private void appendPath(Shape shape, GeneralPath path, Graphics2D g2) {
        // The shape is flattened into straight segments with flatness 1.0 before the region
        // transforms it.
        PathIterator pathIter = shape.getPathIterator(null, 1.0D);
        PathIterator pathIter1 = clip.transform(pathIter);
        // The same path object is reused for every line, so it is reset before each append.
        path.reset();
        path.append(pathIter1, false);
        g2.draw(path);
    }
}
