package app.table.editor;

import java.awt.Color;

import javax.swing.colorchooser.DefaultColorSelectionModel;

/**
 * Обработка альфа канала хаправляет в DefaultColorSelectionModel
 *
 */
class AlphaColorSelectionModel extends DefaultColorSelectionModel {

	/**
	 * Конструктор
	 */
	public AlphaColorSelectionModel() {

	}

	/**
	 * Конструктор
	 * 
	 * @param color
	 *            color
	 */
	public AlphaColorSelectionModel(Color color) {
		super(color);
	}
	
	/**
	 * Задание цвета с сохранением текущей прозрачности
	 * 
	 * @param newColor
	 *            newColor
	 */
	public void setSelectedColor(Color newColor) {
		// Keeps the current alpha, because the colour chooser panels pass colours whose alpha
		// would otherwise replace it.
		int alpha = getSelectedColor().getAlpha();
		super.setSelectedColor(new Color(newColor.getRed(), newColor.getGreen(), newColor.getBlue(), alpha));
	}

	/**
	 * Задание уровня прозрачности
	 * 
	 * @param value
	 *            value
	 */
	void setAlpha(int value) {
		Color selectedColor = getSelectedColor();
		// Only the alpha changes; value must be in 0..255 or the Color constructor throws.
		super.setSelectedColor(new Color(selectedColor.getRed(), selectedColor.getGreen(), selectedColor.getBlue(), value));
	}

	/**
	 * Задание цвета вместе с прозрачностью
	 * 
	 * @param value
	 *            value
	 */
	void setColorDirect(Color value) {
		// Bypasses the alpha-preserving override so that both colour and alpha come from value.
		super.setSelectedColor(value);
	}
}
