/*
 * Paints an 18 by 18 icon: a 10-pixel square outline at offset 4,4 in the default foreground
 * color, with a short horizontal bar across its middle. The caller's graphics color is restored
 * afterwards.
 */
package app.table.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

final class CheckBoxIcon implements Icon {

	CheckBoxIcon() {
		super();
	}

	public int getIconHeight() {
		return 18;
	}

	public int getIconWidth() {
		return 18;
	}

	public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
		final Color _c = g.getColor();
		g.setColor(ColorDefaults.getDefaultForeground());
		final int wx = x + 4, wy = y + 4, wd = 10;
		g.drawRect(wx, wy, wd, wd);
		g.drawLine(wx + 3, wy + 5, wx + 7, wy + 5);
		g.setColor(_c);
	}

}
