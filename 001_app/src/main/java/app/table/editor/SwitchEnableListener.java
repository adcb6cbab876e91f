package app.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Переключение включения
 *
 */
final class SwitchEnableListener implements ActionListener {
	
	/**
	 * Флаг включения
	 */
	boolean enabled;
	
	/**
	 * Label
	 */
	private final JLabel label;
	
	/**
	 * JCheckBox
	 */
	private final JCheckBox checkBox;
	
	/**
	 * SettingEditor
	 */
	private final SettingEditor editor;
	
	/**
	 * Панель с настройками
	 */
	private final SettingsPanel settingsPanel;

	/**
	 * Конструктор
	 * 
	 * @param settingsPanel
	 *            settingsPanel
	 * @param label
	 *            label
	 * @param checkBox
	 *            checkBox
	 * @param editor
	 *            editor
	 */
	SwitchEnableListener(SettingsPanel settingsPanel, JLabel label, JCheckBox checkBox, SettingEditor editor) {
		this.settingsPanel = settingsPanel;
		this.label = label;
		this.checkBox = checkBox;
		this.editor = editor;
		// Starts enabled; setting enabled to false lets code change the check box without pushing
		// the change back to the editor.
		this.enabled = true;
	}

	/**
	 * Реакция на изменение
	 * 
	 * @param e
	 *            e
	 */
	public void actionPerformed(ActionEvent e) {
		if (enabled) {
			// The label follows the check box, and the editor gets the same boolean.
			label.setEnabled(checkBox.isSelected());
			editor.setValue(checkBox.isSelected());
		} // if
	}

}
