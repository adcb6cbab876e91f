package app.table.editor;

import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.text.JTextComponent;

/**
 * Listener passing font changes on to a text component.
 * <p>
 * On each property change the new value is handed to
 * {@link ColorDefaults#applyFont} together with the {@link #textComponent}
 * and the font initially assigned.
 */
final class FontUpdateListener  implements PropertyChangeListener {

	/**
	 * Local text component to update.
	 */
	final JTextComponent textComponent;

	/**
	 * Font initially assigned to the {@link #textComponent}.
	 */
	final Font font;

	/**
	 * Creates a new font update listener.
	 *
	 * @param tc the text component to update.
	 * @param font the initial <code>tc</code>font.
	 */
	FontUpdateListener(
		JTextComponent tc,
		Font font
	) {
		this.textComponent = tc;
		// The initial font is kept for every later update, not only the first.
		this.font = font;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This implementation applies the new value of the event to the
	 * {@link #textComponent}, taking the {@link #font initially assigned}
	 * font into account.
	 */
	public void propertyChange(PropertyChangeEvent evt) {

		// Every event is applied, whatever its property name. How the raw new value combines with
		// the initial font is left to applyFont.
		ColorDefaults.applyFont(
			textComponent, evt.getNewValue(), font
		);

	}    // END propertyChange()

}	// END class FontUpdateListener
