/*
 * Renders images in list and table cells by serving as its own Icon. Each render call loads an
 * image from an ImageSource, Image or URL, keeps it in shared fields along with scaled icon
 * dimensions, and sets this object as the icon of a default renderer. paintIcon then draws from
 * those fields, so one instance holds the state of only the last cell rendered. Lists scale to
 * targetWidth and targetHeight, while tables scale to a fixed 48-pixel box.
 */
package app.table.editor;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Mutating cell renderer scales image to icon and passes it to wrapped renderer.
 */
public class ScaledImageRenderer implements Icon, ListCellRenderer, TableCellRenderer {
	int targetWidth;
	int targetHeight;
	private Image image;
	private int iconWidth;
	private int iconHeight;
	private DefaultListCellRenderer listRenderer = new DefaultListCellRenderer();
	private DefaultTableCellRenderer tableRenderer = new DefaultTableCellRenderer();
	private Translator options;
	private String noImageText;

	public ScaledImageRenderer(Translator options, int width, int height) {
		this.options = options;
		// With no translator, the application context supplies the text. The text is looked up
		// once here and kept for the life of the renderer.
		this.noImageText = options == null ? AppContext.getInstance().translate("IMAGE_OPTION_ITEM.NO_IMAGE") : options.translate("IMAGE_OPTION_ITEM.NO_IMAGE"); //$NON-NLS-1$ //$NON-NLS-2$
		this.targetWidth = width;
		this.targetHeight = height;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// Passes empty text so the default renderer applies selection colours and borders without
		// showing the value's own text.
		listRenderer.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus); //$NON-NLS-1$

		if (value == null) {
			listRenderer.setIcon(null);
			// A single space rather than empty text, so a null entry keeps the height of a line of
			// text.
			listRenderer.setText(" "); //$NON-NLS-1$
			image = null;
		}
		else {

			// Load image.
			image = null;
			if (value instanceof ImageSource) {
				image = ((ImageSource) value).getImage();
			}
			else if (value instanceof Image) {
				image = (Image) value;
			}
			else if (value instanceof URL) {
				try {
					// A failed read leaves the cell without an icon instead of failing the render.
					image = ImageIO.read((URL) value);
				}
				catch (IOException ex) {
					image = null;
				}
			}

			// Resize icon.
			if (image == null) {
				listRenderer.setIcon(null);
				listRenderer.setText(""); //$NON-NLS-1$
			}
			else {
				iconWidth = image.getWidth(listRenderer);
				iconHeight = image.getHeight(listRenderer);
				// Scales the longer side to its target. A 200x100 image with a 50x50 target gives
				// ratio 4 and an icon of 50x25; a 100x200 image gives 25x50.
				if (iconWidth > iconHeight) {
					double ratio = (double) iconWidth / targetWidth;
					iconWidth = targetWidth;
					iconHeight = (int) (iconHeight / ratio);
				}
				else {
					double ratio = (double) iconHeight / targetHeight;
					iconWidth = (int) (iconWidth / ratio);
					iconHeight = targetHeight;
				}
				// The renderer reads the icon size from this object, so the fields set just above
				// decide the cell's layout.
				listRenderer.setIcon(this);
			}
		}
		return listRenderer;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (image != null) {
			// Example: iconHeight 48 in a 24-pixel-high component gives ratio 0.5, so the image is
			// drawn half size and shifted down by 48*0.5*0.5 = 12 pixels.
			if (c.getHeight() < iconHeight) {
				// Icon taller than the component: scale down and centre vertically.
				float ratio = c.getHeight() / (float) iconHeight;
				g.drawImage(image, x, (int) (y + iconHeight * 0.5f * (1 - ratio)), (int) (iconWidth * ratio), (int) (iconHeight * ratio), c);
			}
			else {
				g.drawImage(image, x, y, iconWidth, iconHeight, c);
			}
		}
	}

	public int getIconWidth() {
		return iconWidth;
	}

	public int getIconHeight() {
		return iconHeight;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (value != null) {
			image = null;
			// The tool-tip starts as the value's text. For a non-empty ImageSource it becomes the
			// URL, or no tip when there is no URL.
			String tip = value.toString();

			// Load image.
			if (value instanceof ImageSource) {
				ImageSource imageSource = (ImageSource) value;
				if (imageSource.isEmpty()) {
					tableRenderer.setIcon(null);
					// This cast depends on default renderer implementation internals.
					JComponent component = (JComponent) tableRenderer.getTableCellRendererComponent(table, noImageText, isSelected, hasFocus, row, column);
					// No tool-tip for an empty image.
					component.setToolTipText(null);
					return component;
				}
				else {
					image = imageSource.getImage();
					URL uri = imageSource.getUrl();
					tip = uri == null ? null : uri.toString();
				}
			}
			else if (value instanceof Image) {
				image = (Image) value;
			}
			else if (value instanceof URL) {
				try {
					image = ImageIO.read((URL) value);
				}
				catch (IOException ex) {
					image = null;
				}
			}
			// Renders empty text first, so the component picks up the table's selection and focus
			// styling before the icon is set.
			JComponent component = (JComponent) tableRenderer.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column); //$NON-NLS-1$

			// Resize icon.
			if (image == null) {
				tableRenderer.setIcon(null);
			}
			else {
				iconWidth = image.getWidth(listRenderer);
				iconHeight = image.getHeight(listRenderer);
				if (iconWidth > iconHeight) {
					// Same longer-side rule as for lists, but always toward 48 pixels; targetWidth
					// and targetHeight are not used for tables.
					double ratio = (double) iconWidth / 48;
					iconWidth = 48;
					iconHeight = (int) (iconHeight / ratio);
				}
				else {
					double ratio = (double) iconHeight / 48;
					iconWidth = (int) (iconWidth / ratio);
					iconHeight = 48;
				}
				tableRenderer.setIcon(this);
				tableRenderer.setText(""); //$NON-NLS-1$
			}
			component.setToolTipText(tip);
			return component;
		}
		else {
			// A null cell shows the no-image text with no tool-tip, the same as an empty
			// ImageSource.
			tableRenderer.setIcon(null);
			JComponent component = (JComponent) tableRenderer.getTableCellRendererComponent(table, noImageText, isSelected, hasFocus, row, column);
			component.setToolTipText(null);
			return component;
		}
	}
}
