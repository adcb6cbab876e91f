/*
 * Mutable pair of a half width and an offset, readable through toString.
 */
package app.layout.tree;

class OffsetWidth
{
	double halfWidth;
	double offset;

	OffsetWidth(double halfWidth, double offset)
	{
		this.halfWidth = halfWidth;
		this.offset = offset;
	}

	public String toString()
	{
		return "{offset:" + offset + " hw:" + halfWidth + "}";
	}

}
