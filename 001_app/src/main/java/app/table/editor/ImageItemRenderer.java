/*
 * Shows image values as scaled thumbnails in Swing lists and tables by acting as its own Icon.
 * Each render call sets up a shared default renderer and stores the source icon and its fitted
 * size in fields, then installs this object as that renderer's icon. paintIcon later reads the
 * same fields, so painting reflects the cell set up most recently and must follow the render call.
 * Null values, and empty ImageValue objects in tables, show text instead.
 */
package app.table.editor;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.net.URL;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Цест рендера для ImageOption для отображения в таблице для списка
 *
 *
 */
public class ImageItemRenderer implements Icon, ListCellRenderer, TableCellRenderer {

	/**
	 * Source icon and fitted size of the cell set up last; getIconWidth and getIconHeight report
	 * the fitted size to the delegate's layout.
	 */
	private Icon icon;
	private int iconWidth;
	private int iconHeight;
	private DefaultListCellRenderer listRenderer = new DefaultListCellRenderer();
	private DefaultTableCellRenderer tableRenderer = new DefaultTableCellRenderer();
	double scale;
	int cellWidth = 48;
	int cellHeight = 48;

	private String noImageText;

	/**
	 * Конструктор.указывается раземры ячеии
	 * 
	 * @param translator
	 *            переводчик
	 * @param cellWidth
	 *            ширина ячейки
	 * @param cellHeight
	 *            высота ячейки
	 */
	public ImageItemRenderer(Translator translator, int cellWidth, int cellHeight) {
		// A null translator falls back to the application-wide one; the translated text is what
		// tables show for a null or empty image.
		noImageText = (translator == null ? AppContext.getTranslator() : translator).translate("IMAGE_OPTION_ITEM.NO_IMAGE");
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
	}

	/**
	 * загрузка параметров image для списка опций
	 * 
	 * @param list
	 *            list
	 * @param value
	 *            value
	 * @param index
	 *            index
	 * @param isSelected
	 *            isSelected
	 * @param cellHasFocus
	 *            cellHasFocus
	 * @return Component
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The delegate is set up with empty text so that selection colors and focus are still
		// applied; the value appears only through the icon.
		listRenderer.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
		if (value == null) {
			listRenderer.setIcon(null);
			listRenderer.setText(" "); // ? что б не проваливало
			icon = null;
			return listRenderer;
		}

		icon = null;
		if (value instanceof ImageValue) {
			icon = ((ImageValue) value).getIcon();
		} else if (value instanceof Icon) {
			icon = (Icon) value;
		} else if (value instanceof URL) {
			// URLs are rejected with an exception; other unrecognised types leave icon null and
			// render blank.
			throw new IllegalArgumentException("value cannot be of type URL");
		}

		if (icon == null) {
			listRenderer.setIcon(null);
			listRenderer.setText("");
		} else {
			iconWidth = icon.getIconWidth();
			iconHeight = icon.getIconHeight();
			// The longer side is fitted to the cell and the other side is scaled by the same
			// ratio; a square icon takes the height branch. For a 48x48 cell, a 96x64 icon gives
			// scale 2 and a size of 48x32.
			if (iconWidth > iconHeight) {
				scale = ((double) iconWidth) / ((double) cellWidth);
				iconWidth = cellWidth;
				iconHeight = (int) (((double) iconHeight) / scale);
			} else {
				scale = ((double) iconHeight) / ((double) cellHeight);
				iconWidth = (int) (((double) iconWidth) / scale);
				iconHeight = cellHeight;
			} // if
			listRenderer.setIcon(this);
		} // if

		return listRenderer;
	}

	/**
	 * Выроверка размеров
	 * 
	 * @param c
	 *            c
	 * @param g
	 *            g
	 * @param x
	 *            x
	 * @param y
	 *            y
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (icon != null) {
			Graphics2D g2d = (Graphics2D) g;
			AffineTransform tran = g2d.getTransform();
			double iconHeight = icon.getIconHeight();
			double iconWidth = icon.getIconWidth();
			// The drawing factor is fitted width over source width, 48/96 = 0.5 in the example. A
			// component shorter than the fitted height shrinks it further: a height of 24 against
			// 32 gives 0.5 * 0.75 = 0.375.
			double scale = ((double) this.iconWidth / iconWidth);
			if (c.getHeight() < this.iconHeight) {
				scale = scale * (((double) c.getHeight()) / ((double) this.iconHeight));
			}
			g2d.scale(scale, scale);
			if (c.getHeight() < this.iconHeight) {
				// The image is shifted down by (1 - factor) / 2 of the fitted height, 0.625 * 0.5
				// * 32 = 10 in the example; this runs after scale(), so the offset is in scaled
				// units.
				g2d.translate(0, (1 - scale) * 0.5 * ((double) this.iconHeight));
			}
			icon.paintIcon(c, g2d, x, y);
			// Restoring the saved transform keeps the scaling out of the rest of the cell
			// painting.
			g2d.setTransform(tran);
		}
	}

	public int getIconWidth() {
		return iconWidth;
	}

	public int getIconHeight() {
		return iconHeight;
	}

	/**
	 * параметры для Table
	 * 
	 * @param table
	 *            table
	 * @param value
	 *            value
	 * @param isSelected
	 *            isSelected
	 * @param hasFocus
	 *            hasFocus
	 * @param row
	 *            row
	 * @param column
	 *            column
	 * @return Component
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (value == null) {
			tableRenderer.setIcon(null);
			JComponent c = (JComponent) tableRenderer.getTableCellRendererComponent(table, noImageText, isSelected, hasFocus, row, column);
			c.setToolTipText(null);
			return c;
		}
		icon = null;
		// The tooltip is the value's string form; for an ImageValue it is the URL text, or no
		// tooltip when the URL is null.
		String tooltipText = value.toString();
		if (value instanceof ImageValue) {
			ImageValue imageValue = (ImageValue) value;
			if (imageValue.isEmpty()) {
				tableRenderer.setIcon(null);
				JComponent c = (JComponent) tableRenderer.getTableCellRendererComponent(table, noImageText, isSelected, hasFocus, row, column);
				c.setToolTipText(null);
				return c;
			}
			icon = imageValue.getIcon();
			URL url = imageValue.getUrl();
			tooltipText = url == null ? null : url.toString();
		} else if (value instanceof Icon) {
			icon = (Icon) value;
		} else if (value instanceof URL) {
			throw new IllegalArgumentException("value cannot be of type URL");
		}
		JComponent c = (JComponent) tableRenderer.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		if (icon == null) {
			tableRenderer.setIcon(null);
		} else {
			iconWidth = icon.getIconWidth();
			iconHeight = icon.getIconHeight();
			// Unlike the list path, tables fit the icon into a fixed 48-pixel box and ignore
			// cellWidth and cellHeight.
			if (iconWidth > iconHeight) {
				double scale = ((double) iconWidth) / 48.0;
				iconWidth = 48;
				iconHeight = (int) (((double) iconHeight) / scale);
			} else {
				double scale = ((double) iconHeight) / 48.0;
				iconWidth = (int) (((double) iconWidth) / scale);
				iconHeight = 48;
			}
			tableRenderer.setIcon(this);
			tableRenderer.setText("");
		}
		c.setToolTipText(tooltipText);
		return c;
	}
}
