package app.layout2;

import app.geom.DoubleRect;
import app.geom.Rect;

/**
 * Base holder for a label's model rectangle and its user data; label bounds are read and written
 * by converting between Rect and DoubleRect.
 */
public class LabelHolder implements LabelOwner {
	private DoubleRect labelModel;
	private Object userData;

	public DoubleRect getLabelModel() {
		return labelModel;
	}

	public void setLabelModel(DoubleRect labelModel) {
		this.labelModel = labelModel;
	}

	public Rect getLabelBounds() {
		// Requires a label model to have been set first.
		return labelModel.toRect();
	}

	public void setLabelBounds(Rect bounds) {
		this.labelModel = new DoubleRect(bounds);
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}
}
