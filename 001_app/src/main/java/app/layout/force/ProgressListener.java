/*
 * Progress callback that drives the layout metrics. start finishes a step and publishes the graph,
 * and update records timing and advances a private step counter. finish clears the running and
 * animating flags, prepares the graph and resets the counter to 0.
 */
package app.layout.force;

import app.layout2.LayoutGraph;
import app.layout.organic.ProgressCallback;

class ProgressListener implements ProgressCallback {
	private final LayoutGraph graph;
	private int step;
	private final LayoutMetrics layouter;

	public ProgressListener(LayoutMetrics layouter, LayoutGraph graph) {
		this.layouter = layouter;
		this.graph = graph;
	}

	public void finish() {
		this.layouter.setRunning(false);
		this.layouter.setAnimating(false);
		this.layouter.prepare(this.graph);
		this.step = 0;
	}

	public void update(long time) {
		LayoutMetrics.setElapsed(this.layouter, time);
		LayoutMetrics.setLastTime(this.layouter, System.currentTimeMillis());
		LayoutMetrics.setStep(this.layouter, LayoutMetrics.getStep(this.layouter));
		LayoutMetrics.setRate(this.layouter, 1L);
		LayoutMetrics.setCount(this.layouter, 0);
		this.step = this.layouter.advance(this.step);
	}

	public void start() {
		this.layouter.finishStep();
		this.layouter.publish(this.graph);
	}
}
