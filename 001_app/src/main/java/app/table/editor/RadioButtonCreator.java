package app.table.editor;

import javax.swing.JRadioButton;

/**
 * Generates a new JRadioButton each time createRadioButton is called.
 */
interface RadioButtonCreator {
	/**
	 * Called once per constraint value; each call yields a separate button.
	 */
	JRadioButton createRadioButton(Object constraintValue);
}
