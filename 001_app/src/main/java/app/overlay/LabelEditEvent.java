/*
 * Immutable event carrying an edited label, its index, an x/y offset and a highlight flag, with
 * its Request source also kept in a typed field.
 */
package app.overlay;

import java.util.EventObject;

/**
 * Event info for label edit events.
 */
public class LabelEditEvent extends EventObject {
	
	/**
	 * Kept beside the inherited source so getSource can return a Request without a cast.
	 */
	private final Request 	source;
	private final ModelElement 		label;
	private final int					index;
	
	private final double offsetX, offsetY;
	
	private final boolean highlighted;

	public LabelEditEvent(Request source,ModelElement label, int index, double offsetX, double offsetY, boolean highlighted) {
		super(source);
		
		this.source = source;
		this.label = label;
		this.index = index;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.highlighted = highlighted;
	}
	
	/**
	 * Narrows EventObject.getSource to Request; it is the same object passed to the superclass.
	 */
	public Request getSource() {
		return source;
	}

	public ModelElement getLabel() {
		return label;
	}

	public int getIndex() {
		return index;
	}
	
	public double getOffsetX() {
		return offsetX;
	}
	
	public double getOffsetY() {
		return offsetY;
	}
	
	public boolean isHighlighted() {
		return highlighted;
	}
}
