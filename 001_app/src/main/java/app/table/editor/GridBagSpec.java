/*
 * Holds the eleven GridBagConstraints settings as plain mutable public fields and builds a
 * GridBagConstraints from them through toConstraints. The no-argument constructor sets the same
 * defaults GridBagConstraints uses: relative cell, one-by-one span, zero weights, centre anchor,
 * no fill, zero insets and no padding. The constants re-export the standard position, fill and
 * anchor values, so callers need not import GridBagConstraints.
 */
package app.table.editor;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Grid bag layout constraints value class.
 */
class GridBagSpec {
	/**
	 * Position in GridBag.
	 */
	public static final int RELATIVE = GridBagConstraints.RELATIVE;
	/**
	 * Position in GridBag.
	 */
	public static final int REMAINDER = GridBagConstraints.REMAINDER;

	/**
	 * Fill direction.
	 */
	public static final int FILL_NONE = GridBagConstraints.NONE;
	/**
	 * Fill direction for resizable component.
	 */
	public static final int FILL_BOTH = GridBagConstraints.BOTH;
	/**
	 * Fill direction for resizable component.
	 */
	public static final int FILL_HORIZONTAL = GridBagConstraints.HORIZONTAL;
	/**
	 * Fill direction for resizable component.
	 */
	public static final int FILL_VERTICAL = GridBagConstraints.VERTICAL;

	/**
	 * Alignment.
	 */
	public static final int ANCHOR_CENTER = GridBagConstraints.CENTER;
	/**
	 * Alignment.
	 */
	public static final int ANCHOR_NORTH = GridBagConstraints.NORTH;
	/**
	 * Alignment.
	 */
	public static final int ANCHOR_NORTHEAST = GridBagConstraints.NORTHEAST;
	/**
	 * Alignment.
	 */
	public static final int ANCHOR_EAST = GridBagConstraints.EAST;
	/**
	 * Alignment.
	 */
	public static final int ANCHOR_SOUTHEAST = GridBagConstraints.SOUTHEAST;
	/**
	 * Alignment.
	 */
	public static final int ANCHOR_SOUTH = GridBagConstraints.SOUTH;
	/**
	 * Alignment.
	 */
	public static final int ANCHOR_SOUTHWEST = GridBagConstraints.SOUTHWEST;
	/**
	 * Alignment.
	 */
	public static final int ANCHOR_WEST = GridBagConstraints.WEST;
	/**
	 * Alignment.
	 */
	public static final int ANCHOR_NORTHWEST = GridBagConstraints.NORTHWEST;

	/**
	 * Alignment.
	 */
	public static final int ANCHOR_NORTH_ALIAS = 11;
	/**
	 * Alignment.
	 */
	public static final int ANCHOR_SOUTH_ALIAS = 15;
	/**
	 * Alignment.
	 */
	public static final int ANCHOR_WEST_ALIAS = 17;
	/**
	 * Alignment.
	 */
	public static final int ANCHOR_EAST_ALIAS = 13;
	/**
	 * Alignment.
	 */
	public static final int ANCHOR_NORTHWEST_ALIAS = 18;
	/**
	 * Alignment.
	 */
	public static final int ANCHOR_NORTHEAST_ALIAS = 12;
	/**
	 * Alignment.
	 */
	public static final int ANCHOR_SOUTHWEST_ALIAS = 16;
	/**
	 * Alignment.
	 */
	public static final int ANCHOR_SOUTHEAST_ALIAS = 14;

	/**
	 * Cell column and row; RELATIVE places the component right after the one added before it.
	 */
	public int gridX;
	public int gridY;
	/**
	 * Span in cells; REMAINDER makes the component the last one in its row or column.
	 */
	public int gridWidth;
	public int gridHeight;
	/**
	 * Share of extra space given to the column and row; when every weight in a row is zero, the
	 * grid stays clumped in the centre.
	 */
	public double weightX;
	public double weightY;
	public int anchor;
	public int fill;
	/**
	 * The second constructor stores the given Insets as is, without copying, and toConstraints
	 * passes that same object on.
	 */
	public Insets insets;
	/**
	 * Extra pixels added to the component's minimum width and height.
	 */
	public int ipadX;
	public int ipadY;

	public GridBagSpec() {
		this.gridX = RELATIVE;
		this.gridY = RELATIVE;
		this.gridWidth = 1;
		this.gridHeight = 1;
		this.weightX = 0;
		this.weightY = 0;
		this.anchor = ANCHOR_CENTER;
		this.fill = FILL_NONE;
		this.insets = new Insets(0, 0, 0, 0);
		this.ipadX = 0;
		this.ipadY = 0;
	}

	/**
	 * Parameters follow the order of the full GridBagConstraints constructor, so toConstraints can
	 * hand the fields straight back. Each field is independent of the others, so the order of the
	 * assignments has no effect.
	 */
	public GridBagSpec(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int anchor, int fill, Insets insets, int ipadx, int ipady) {
		this.gridX = gridx;
		this.gridY = gridy;
		this.gridWidth = gridwidth;
		this.gridHeight = gridheight;
		this.fill = fill;
		this.ipadX = ipadx;
		this.ipadY = ipady;
		this.insets = insets;
		this.anchor = anchor;
		this.weightX = weightx;
		this.weightY = weighty;
	}

	/**
	 * Creates a new constraints object on each call, so no two layouts share one, although they do
	 * share the insets instance.
	 */
	GridBagConstraints toConstraints() {
		return new GridBagConstraints(gridX, gridY, gridWidth, gridHeight, weightX, weightY, anchor, fill, insets, ipadX, ipadY);
	}

}
