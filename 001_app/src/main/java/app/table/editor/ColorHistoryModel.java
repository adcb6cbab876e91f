package app.table.editor;

import java.awt.Color;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;

/**
 * A data model for holding a color history.
 * A color history is constrained by its maximum size.
 *
 */
class ColorHistoryModel extends DefaultComboBoxModel {

	/**
	 * Setting a lower limit trims nothing. Only addColor's check for exactly limit + 1 drops
	 * entries.
	 */
	private int limit;
	private int count;

	public ColorHistoryModel(final int limit ) {
		super();
		this.limit = limit;
	}

	public ColorHistoryModel(final int limit, final Collection data) {
		this(limit);
		for (Iterator iter = data.iterator(); iter.hasNext();) {
			addColor((Color)iter.next());
		}
	}

	/**
	 * Adds a color to the end of this model, and returns this position
	 * @param color the color to be added
	 * @return the position of the color in the model
	 */
	public int addColor( final Color color) {
		// Adding a colour that is already present moves it to the end instead of duplicating it.
		// When the count passes the limit, the oldest entry at index 0 is dropped. With limit 3
		// and A, B, C, adding D gives B, C, D.
		if (getIndexOf(color) >= 0) {
		    removeElement(color);
		    count--;
		}
		count++;
		if (count == limit + 1) {
		    removeElementAt(0);
		    count--;
		}
		if (count >= getSize()) {
			addElement(color);
		} else {
			setColorAt( count, color);
		}
		return count;
	}

	/**
	 * Replaces a color at a specific position in this color history
	 * @param position position of the color
	 * @param color the replacing color
	 */
	public void setColorAt(final int position, final Color color) {
		removeElementAt(position);
		insertElementAt(color, position);
	}

	/**
	 * Returns the color at a specific position
	 * @param pos the position of the color
	 * @return a color object, possible null
	 */
	public Color getColorAt( final int pos) {
		return (Color)getElementAt(pos);
	}

	/**
	 * Returns the maximum size of this color history
	 */
	public int getLimit() {
		return limit;
	}
	/**
	 * Sets the limit for the size of this color history
	 * @param limit maximum size of this model
	 */
	public void setLimit( final int limit) {
		this.limit = limit;
	}

}
