/*
 * Run later to report any pending value for the editor's target to its handler, then finish the
 * target in either case.
 */
package app.overlay;

class DeferredCallback implements Runnable {
	
	private final CanvasController editor;

	DeferredCallback(CanvasController editor) {
		this.editor = editor;
	}

	public void run() {
		if (editor.pending!=null) editor.handler.onChange(editor.target,editor.pending);
		editor.finish(editor.target);
	}

}
