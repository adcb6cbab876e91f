package app.algorithm;

/**
 * Task that validates and repaints the graph of a layout task.
 */
class RefreshTask implements Runnable
{
	private final LayoutTask outer;

	/**
	 * Create a new refresh task.
	 * @param outer the owning layout task
     */
	RefreshTask(LayoutTask outer)
	{
		this.outer = outer;
	}

	/**
	 * Refresh the display.
	 */
	public void run()
	{
    // Validation runs before the repaint, so the repaint shows the validated state.
    LayoutTask.graphOf(outer).updateViews();
    LayoutTask.graphOf(outer).repaint();
	}
}
