package app.table.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyVetoException;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * Editor for colour options that shows the colour on a button.
 */
class ColorItemEditor extends ItemEditor implements PopupOwner {
	/**
	 * The button shows value while blank is false; the fields below record the option's state.
	 */
	private ColorButton button;
	private Color value;
	private Color defaultBackground;
	private boolean blank;

	public ColorItemEditor(ColorTests option, Translator translator) {
		super(option);
		setup(option, translator);
	}

	private void setup(ColorTests option, Translator translator) {
		// The button starts from the context's value, the same one value is read from further down.
		button = new ColorButton(ColorUtil.toColor(context.getValue()), ColorTests.showRgbOf(option), ColorTests.showAlphaOf(option));
		button.setMinimumSize(new Dimension(20, 16));
		button.setPreferredSize(new Dimension(20, 16));
		button.setHorizontalAlignment(SwingConstants.LEADING);
		// Captured before any blank styling, so that clearing blank can restore the original
		// background.
		defaultBackground = button.getBackground();
		// Any one of the three popup features selects the popup menu; without any of them a click
		// goes to Props.
		if (option.usesPopupMenu() || option.showsRecentColors() || option.showsDefaultSwatches()) {
			ColorPopupMenu popup = new ColorPopupMenu(option, button, translator);
			popup.addListener(this);
			button.addActionListener(new PopupOpenListener(this, popup));
		}
		else {
			button.addActionListener(new Props(this, option, translator));
		}
		value = (Color) context.getValue();
		// setSelectedState acts only on a change, so blank starts false to make setSelectedState(true) style the
		// button and fire.
		blank = false;
		setSelectedState(context.isValueUndefined());
		setEnabled(context.isEnabled());
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object newValue) {
		setColor(ColorUtil.toColor(newValue));
	}

	/**
	 * Whether the button is enabled.
	 */
	public boolean isEnabled() {
		return button.isEnabled();
	}

	public void setEnabled(boolean state) {
		// The event fires only on an actual change; setting the same state again is silent.
		boolean old = button.isEnabled();
		if (old != state) {
			button.setEnabled(state);
			fireEnabledChanged(old, state);
		}
	}

	/**
	 * Whether value is unspecified in this context, and button is blank.
	 */
	public boolean isSelectedState() {
		return blank;
	}

	public void setSelectedState(boolean state) {
		if (blank != state) {
			boolean old = blank;
			if ((blank = state) == true) {
				button.setText(""); //$NON-NLS-1$
				button.setIcon(null);
				button.setBackground(ColorTests.DEFAULT_BACKGROUND);
				// With a nonzero debug level a blank button keeps its default background.
				if (Flags.debugLevel != 0) {
					button.setBackground(defaultBackground);
				}
			}
			else {
				button.setBackground(defaultBackground);
				button.setColor(value);
			}
			fireValueUndefinedChanged(old, state);
		}
	}

	public JComponent getComponent() {
		return button;
	}

	/**
	 * Change colour. New value fails if listener vetoes.
	 */
	void setColor(Color newValue) {
		Color old = value;
		// Equal colours, as judged by ColorUtil.differs, cause no veto check, no update and no
		// event.
		if (ColorUtil.differs(old, newValue)) {
			try {
				// Listeners may veto before the value is stored; on a veto the button goes back to
				// the old colour and nothing fires.
				fireVetoableChange(VALUE, old, newValue);
			}
			catch (PropertyVetoException ex) {
				button.setColor(old);
				return;
			}
			value = newValue;
			button.setColor(newValue);
			fireValueChanged(old, newValue);
		}
	}

	void selectColor(JPopupMenu owner, Color color) {
		setColor(color);
		// A chosen colour always clears blank, and the menu closes afterwards.
		setSelectedState(false);
		owner.setVisible(false);
	}

	/**
	 * Callback when a colour is chosen in the popup menu.
	 */
	public void showPopup(JPopupMenu popup, Object component) {
		selectColor(popup, (Color) component);
	}

	/**
	 * Callback after cancelled popup menu.
	 */
	public void cancelSelection() {
		button.setSelected(false);
	}

	static ColorButton buttonOf(ColorItemEditor editor) {
		return editor.button;
	}
}
