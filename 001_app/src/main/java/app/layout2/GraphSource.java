package app.layout2;

public interface GraphSource extends LabelOwner {

	/**
	 * Returns the outline label model of this source.
	 */
	public LabelModel getOutline();

	/**
	 * Returns the text of this source.
	 */
	public String getText();
}
