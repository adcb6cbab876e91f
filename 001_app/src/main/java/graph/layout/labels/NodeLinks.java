/*
 * Per-node record holding a fixed index, a depth, and links to a parent, to neighbours on four
 * sides, and to anchor and mirror nodes. All links start null and the depth starts at 0 until
 * their setters are called.
 */
package graph.layout.labels;

import app.graph.Node;

/**
 * Supplemental node information for use when executing the layout.
 *
 */

public class NodeLinks {

	public static final int STATE_CLEAR = 0;
	public static final int STATE_MARKED = 1;

	private int index;
	private int depth;

	private Node parentNode;
	private Node leftNode;
	private Node rightNode;
	private Node topNode;
	private Node bottomNode;

	private Node anchorNode;
	private Node mirrorNode;

	/**
	 * The index is fixed here and has no setter, unlike every other field.
	 */
	public NodeLinks(int index) {

		this.index = index;
	}

	Node getLeftNode() { return leftNode; }

	void setLeftNode(Node node) { leftNode = node; }

	void setRightNode(Node node) { rightNode = node; }

	Node getRightNode() { return rightNode; }

	Node getAnchorNode() { return this.anchorNode; }

	void setAnchorNode(Node node) { anchorNode = node; }

	Node getBottomNode() { return bottomNode; }

	void setBottomNode(Node node) { bottomNode = node; }

	Node getTopNode() { return topNode; }

	void setTopNode(Node node) { topNode = node; }

	Node getMirrorNode() { return mirrorNode; }

	void setMirrorNode(Node node) { mirrorNode = node; }

	Node getParentNode() { return parentNode; }

	void setParentNode(Node node) { parentNode = node; }

	int getDepth() { return depth; }

	void setDepth(int depth) { this.depth = depth; }

	int getIndex() { return index; }
}
