/*
 * Per-node mapping data: a kind byte, one of the five constants from 0 to 4, plus the node's
 * payload, value, index and owner node.
 */
package app.graph.layout.mapping;

import app.graph.Node;

public interface NodeInfo {
	public static final byte KIND_UNSET = 0;
	public static final byte KIND_NODE = 1;
	public static final byte KIND_GROUP = 2;
	public static final byte KIND_EDGE = 3;
	public static final byte KIND_LABEL = 4;
	Object getPayload();
	Node getNode();
	int getIndex();
	byte getKind();
	Object getValue();
	Node getOwnerNode();
}
