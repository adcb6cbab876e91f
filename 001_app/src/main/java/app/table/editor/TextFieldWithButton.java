package app.table.editor;

import java.awt.BorderLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Класс для отображения элемента JTextField и JButton Кнопка для вызова диалогового окна.
 *
 */
class TextFieldWithButton extends JPanel implements FieldHost {

	private final JTextField textField;
	private final AbstractButton button;

	/**
	 * конструктор создает элемент JTextField и JButton
	 * 
	 */
	TextFieldWithButton() {
		super(new BorderLayout());
		textField = ComponentFactory.createTextField();
		add(textField, BorderLayout.CENTER);
		// The button is sized to the text field height so both sit on one line.
		button = ComponentFactory.createButton(textField.getPreferredSize().height);
		// Not focusable, so Tab moves past it and focus stays in the text field.
		button.setFocusable(false);
		add(button, BorderLayout.EAST);
		setOpaque(false);
	}

	/**
	 * возвращает объект JTextField
	 * 
	 * @return JTextField
	 */
	public JTextField getTextField() {
		return textField;
	}

	/**
	 * возвращает объект кнопку JButton
	 * 
	 * @return AbstractButton
	 */
	public AbstractButton getButton() {
		return button;
	}

	/**
	 * если кнопка или текстовый элемент получили фокус то передаем фокус родительскому компоненту.
	 * При удалении в начале выключаем у кнопки фокус. после чего включаем для 
	 * последующего включения когда JButton посадят обратно на свое место
	 */
	@Override
	public void removeNotify() {
		// Moves focus to the parent before removal so it is not lost when this panel leaves the
		// hierarchy.
		if (button.hasFocus() || textField.hasFocus() || hasFocus()) {
			getParent().requestFocusInWindow();
		} // if
		// Focusability is turned off during removal and back on afterwards, so the button is
		// focusable again when the panel is re-added.
		button.setFocusable(false);
		super.removeNotify();
		button.setFocusable(true);
	}

	/**
	 * Оброботка нажаия кнопок. если события идут не для текстового поля и кнопки. то
	 * пересоздаем событие для текстового поля.
	 * 
	 * @param ks
	 *            ks
	 * @param e
	 *            e
	 * @param condition
	 *            condition
	 * @param pressed
	 *            pressed
	 * @return boolean
	 */
	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		// Keys aimed at the panel, for example from a table starting an edit, are re-sent to the
		// text field so typing goes there.
		if (!((e.getSource() == textField) || (e.getSource() == button))) {
			KeyEvent ke = new KeyEvent(textField, e.getID(), e.getWhen(), e.getModifiers(), e.getKeyCode(), e.getKeyChar(), e.getKeyLocation());
			KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			kfm.redispatchEvent(textField, ke);
			// Returning true marks the key as consumed, so the panel's own bindings do not also
			// act on it.
			return true;
		} else {
			return super.processKeyBinding(ks, e, condition, pressed);
		} // if
	}

	/**
	 * Задание фокуса для текста
	 */
	public void requestFocus() {
		// Focus requests to the panel are passed to the text field, so the caret lands there.
		textField.requestFocus();
	}

	/**
	 * Задание фокуса для текста
	 * 
	 * @return boolean
	 */
	public boolean requestFocusInWindow() {
		return textField.requestFocusInWindow();
	}

	/**
	 * Задание границ для текста
	 * 
	 * @param start
	 *            start
	 * @param end
	 *            end
	 */
	public void selectRange(int start, int end) {
		textField.select(start, end);
	}

	/**
	 * Задание границ для текста
	 */
	public void selectAllText() {
		textField.selectAll();
	}
}
