package app.algorithm;

class StageRunner
 implements Runnable
{
	/**
	 * Create a run wrapper.
	 * @param task the layout task issuing the run.
	 */
	StageRunner(LayoutTask task)
	{
		this.task= task;
	}

	/**
	 * Invoke the after-run step on the graph of the associated task.
	 */
	public void  run()
	{
		// The graph is looked up from the task when run() executes, not when the wrapper is
		// created.
		LayoutTask.graphOf(task).updateViews();
	}

	/**
	 * The associated layout task.
	 */
	private final LayoutTask task;
}
