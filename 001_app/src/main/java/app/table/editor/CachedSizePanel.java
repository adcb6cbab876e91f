package app.table.editor;

import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Панель размеров
 *
 */
final class CachedSizePanel extends JPanel {
	/**
	 * Кэш минимального размера
	 */
	private Dimension minimumSizeCache;
	/**
	 * Кэш предпочтительного размера
	 */
	private Dimension preferredSizeCache;

	/**
	 * Конструктор панели с Layout по умолчанию
	 */
	public CachedSizePanel() {
	}

	/**
	 * Конструктор панели с двойной буферизацией
	 * 
	 * @param isDoubleBuffered
	 *            isDoubleBuffered
	 */
	public CachedSizePanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}

	/**
	 * Конструктор панели с указанием своего Layout
	 * 
	 * @param layout
	 *            layout
	 */
	public CachedSizePanel(LayoutManager layout) {
		super(layout);
	}

	/**
	 * Конструктор панели с указанием своего Layout и двойной буферизацией
	 * 
	 * @param layout
	 *            layout
	 * @param isDoubleBuffered
	 *            isDoubleBuffered
	 */
	public CachedSizePanel(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
	}

	
	/**
	 * Всегда true
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isValidateRoot() {
		return true;
	}

	/**
	 * Минимальный размер с кэш
	 * 
	 * @return Dimension
	 */
	@Override
	public Dimension getMinimumSize() {
		// Computed once and then reused; nothing here clears it, so later content changes do not
		// change the minimum size.
		if (minimumSizeCache == null) {
			minimumSizeCache = super.getMinimumSize();
		}
		return minimumSizeCache;
	}

	/**
	 * Максимальный размер
	 * 
	 * @return Dimension
	 */
	@Override
	public Dimension getMaximumSize() {
		return super.getMaximumSize();
	}

	/**
	 * Возвращает предпочтительный размер
	 * 
	 * @return Dimension
	 */
	@Override
	public Dimension getPreferredSize() {
		// Computed once and reused until setPreferredSize clears it.
		if (preferredSizeCache == null) {
			preferredSizeCache = super.getPreferredSize();
		}
		return preferredSizeCache;
	}

	/**
	 * Задание предпочтительного размера
	 * 
	 * @param prefSize
	 *            prefSize
	 */
	@Override
	public void setPreferredSize(Dimension prefSize) {
		// Clears the cache first so the next getPreferredSize reads the new value.
		preferredSizeCache = null;

		super.setPreferredSize(prefSize);
	}

}
