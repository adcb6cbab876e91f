package app.table.editor;

import java.awt.Component;

// implementation class which computes width of components.
final class WidthMeasurer  implements app.table.editor.ComponentMeasurer {
	/**
	 * Uses the preferred width, not the current laid-out width.
	 */
	public int measure(Component component) {
		return component.getPreferredSize().width;
	}

	private WidthMeasurer() {
	}
}
