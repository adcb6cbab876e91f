package app.overlay;

/**
 * A class that saves the selection state of a given element
 * and restores it later, passing the element's snapshot
 * to its view.
 */
final class SelectionRestore implements Session
{

	/** The anchor element for this instance. */
	private final ConnectorBase owner;

	/** The selection before this selection change. */
	private boolean previousState;

	/** The view of the anchor. */
	private final EditableValue view;



	/**
	 * Creates a new instance whose selection state is
	 * preserved.
	 * @param owner the owner of the selection state
	 */
	SelectionRestore(final ConnectorBase owner)
	{
		super();
		this.owner = owner;
		// The view is taken once; end uses it even if the owner's view has changed since.
		this.view = this.owner.getView();
	}



	/**
	 * Saves the current selection state of the owner.
	 * Afterwards the owner is deselected.
	 */
	public void begin()
	{
		this.previousState = this.owner.isSelected();
		this.owner.setSelected(false);
	}



	/**
	 * Restores the previous selection state.
	 */
	public void end()
	{
		// Before begin has run, the saved state is false, so the owner is deselected.
		this.owner.setSelected(this.previousState);
		this.view.restore(this.owner.
			getSnapshot());
	}


}
