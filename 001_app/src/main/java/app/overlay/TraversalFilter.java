package app.overlay;

import java.util.Iterator;

import app.config.FilteredIterator;
import app.graph.Arc;
import app.graph.Node;
import app.graph.group.GraphContext;

/**
 * Feature set that filters the elements of a wrapped feature set down to
 * matching nodes and edges. Optionally, a node also matches if the node
 * resolved for it by the editor's context matches.
 */
class TraversalFilter implements FeatureSet {

	/** Wrapped instance of FeatureSet. */
	private FeatureSet inner;

	/** Indicates if nodes are also matched through the editor's context. */
	private boolean followContainers;

	/**
	 * Creates a filter for the specified feature set.
	 */
	public TraversalFilter(FeatureSet inner, boolean followContainers) {
		this.inner = inner;
		this.followContainers = followContainers;
	}

	/**
	 * Returns the filtered elements in forward direction.
	 */
	public Iterator forward(EditableValue editor, int dir) {
		return iterate(editor, dir, true);
	}

	/**
	 * Returns the filtered elements in backward direction.
	 */
	public Iterator backward(EditableValue editor, int dir) {
		return iterate(editor, dir, false);
	}

	/**
	 * Returns an iterator for the elements.
	 */
	private Iterator iterate(EditableValue editor, int dir,
			boolean forward) {
		// Each filter needs its own source iterator, since one iterator cannot be consumed twice.
		Iterator descendantIterator = new FilteredIterator(source(editor, forward),
				new ChildFilter(this, editor));
		
		Iterator unvisitedIterator = new FilteredIterator(source(editor, forward),
				new NotInGraphFilter(this, editor));

		// Chains both filtered iterations and filters the result
		Iterator chained;
		chained= new ChainedIterator(unvisitedIterator, descendantIterator, forward);
		Iterator filtered = new FilteredNodeIterator(editor, chained, dir, forward);

		return filtered;
	}

	/**
	 * Returns the elements of the wrapped feature set.
	 * 
	 * @param forward direction.
	 */
	private Iterator source(EditableValue editor, boolean forward) {
		// The wrapped set is always queried with dir 3. The caller's dir is applied only later by
		// FilteredNodeIterator.
		return (forward) ? inner.forward(editor, 3)
				: inner.backward(editor, 3);
	}

	/**
	 * Returns true if the specified element is a matching node or edge.
	 * Used by the filters created in this class.
	 */
	boolean matches(Object element, EditableValue editor) {
		// Elements other than nodes and arcs never match.
		return (element instanceof Node && matchesNode(editor, (Node) element))
				|| (element instanceof Arc && matchesArc(editor, (Arc) element));
	}

	private boolean matchesNode(EditableValue editor, Node node) {
		// Highlighting, a matching segment or an active decoration is each enough for a match.
		if (editor.isNodeHighlighted(node)||nodeHasMatchingSegment(editor, node)||hasMatchingDecoration(editor, node)) {
			return true;
		} else if (followContainers) {
	          GraphContext context = editor.getContext();
	          if (context != null) {
	           Node resolved = context.resolve(node);
	           return resolved != null && matchesNode(editor, resolved);
	          }
	         }

	         return false;
	}

	private boolean hasMatchingDecoration(EditableValue editor, Node node) {
		boolean shortcut = ConnectionEnd.enabled;
		ConnectionEnd end = editor.getNodeEntry(node);
		if (end.getDecorationCount() > 0) {
			for (Iterator itr = end.decorationIterator(); itr
					.hasNext();) {
				if (((NodePort)itr.next()).isActive()) {
					return true; 
				}
				if(shortcut){
					break;
				}
			}
		}
		return false;
	}
    private boolean nodeHasMatchingSegment(EditableValue editor, Node node) {
        boolean shortcut = ConnectionEnd.enabled;
        ConnectionEnd end = editor.getNodeEntry(node);
        for(int i=0;i<end.getDecorationCount();i++){
            if(end.getDecoration(i).isSelected()){
                return true;
            }
            if(shortcut){
                break;
            }
        }
        return false;
    }
    private boolean arcHasMatchingSegment(EditableValue editor, Arc arc) {
        boolean shortcut = ConnectionEnd.enabled;
        ConnectorBase connector = editor.getArcEntry(arc);
        for(int i=0;i<connector.getBendCount();i++){
            if(connector.getBend(i).isSelected()){
                return true;
            }
            if(shortcut){
                break;
            }
        }
        return false;
    }
	private boolean matchesArc(EditableValue editor, Arc arc) {
		// An arc matches when either end node matches, so a matching node brings in all its arcs.
		return editor.isArcHighlighted(arc)||arcHasMatchingSegment(editor,arc)||matchesNode(editor,arc.getSource())||matchesNode(editor, arc.getTarget());
	}

}
