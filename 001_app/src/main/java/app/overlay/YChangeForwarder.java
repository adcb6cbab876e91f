/*
 * Passes every visited item change, with the held editor, to GraphEditor.onItemChanged.
 */
package app.overlay;

class YChangeForwarder implements ItemVisitor {
	private final GraphEditor editor;
	
	YChangeForwarder(GraphEditor editor) {
		this.editor = editor;
	}
	
	public void visit(ItemChange change) {
	GraphEditor.onItemChanged(editor, change);
	}
}
