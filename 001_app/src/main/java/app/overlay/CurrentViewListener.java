/*
 * Keeps the manager's current view in step with view changes. When the manager reports a view on
 * display, the old one is replaced by the new; the new view is recorded as current either way.
 */
package app.overlay;

class CurrentViewListener implements ViewListener {
	private final GraphViewManager this$0;

	CurrentViewListener(GraphViewManager self) {
		this$0 = self;
	}

	public void currentViewChanged(LayoutHost view) {
		if (GraphViewManager.hasView(this$0)) {
			this$0.removeView(GraphViewManager.currentView(this$0));
			this$0.addView(view);
		}

		GraphViewManager.setCurrentView(this$0, view);
	}
}
