/*
 * Wraps a copy factory so graph copies carry their group context along. beforeCopy picks the
 * source's key map and makes sure the target has a context. Each copied node flagged in that map
 * is then marked in the target context, and afterCopy links copied nodes to the copies of their
 * proxies. The helper and keyMap fields hold state for one copy only and are cleared at the end of
 * afterCopy, so the calls must come in that order.
 */
package app.overlay;

import app.config.ConstraintWrapper;
import app.config.CopyFactory;
import app.config.DelegatingGraphFactory;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.routing.LayoutKeys;
import app.graph.group.GraphContext;
import java.util.HashMap;
import java.util.Map;

public class GraphCopier
extends DelegatingGraphFactory
{
// data
	private GraphContext helper;
	private Attributes keyMap;

// creation
	public GraphCopier() {
		this(new CloningFactory());
	}
	public GraphCopier(CopyFactory part) {
		super(part);
	}

// overrides
	protected void beforeCopy(Graph source, Graph target) {
		boolean flag = ConnectionEnd.flag;
		super.beforeCopy(source, target);
		GraphContext srcHelper = findHelper(source);
		if (srcHelper!=null) {
			keyMap = srcHelper.keyMap();
			if (flag) keyMap = source.attribute(LayoutKeys.KEY_MAP);
		} else {
			keyMap = source.attribute(LayoutKeys.KEY_MAP);
		}
		// With no key map found, a constant-false map is used, so onNodeCopied never marks. The
		// method then returns before any target context is sought, so helper stays null and
		// afterCopy skips proxy linking.
		if (keyMap==null) {
			keyMap = ConstraintWrapper.of(Boolean.FALSE);
			if (!flag) return;
		}
		helper = findHelper(target);
		if (helper==null) {
			((EditableValue)target).attachContext(helper = new GraphContext(target));
		}
	}
	

	public void afterCopy(Graph original, Graph copy, Map src2tarGraph, Map src2tarEdge) {
		boolean flag = ConnectionEnd.flag;
		super.afterCopy(original,copy,src2tarGraph,src2tarEdge);
		
		GraphContext srcHelper = findHelper(original);
		Attributes	sourceMap;
		Attributes	targetMap;
		if (srcHelper!=null) {
			sourceMap = srcHelper.sourceMap();
			targetMap = srcHelper.targetMap();
			if (flag) {
				sourceMap = original.attribute(LayoutKeys.SOURCE_MAP);
				targetMap = original.attribute(LayoutKeys.TARGET_MAP);
			}
		} else {
			sourceMap = original.attribute(LayoutKeys.SOURCE_MAP);
			targetMap = original.attribute(LayoutKeys.TARGET_MAP);
		}
		
		// If we have proxies ...
		if (helper!=null&&sourceMap!=null&&targetMap!=null) {
			// Proxy pairing example: if sourceMap gives node A the key k and targetMap gives node
			// B the same k, B maps to A and the copy of B is linked to the copy of A. A key shared
			// by several nodes keeps the last node seen.
			HashMap sourceToTarget = new HashMap();
			HashMap proxies = new HashMap();

			NodeIterator nodes = original.nodes();
			collect: {
				for (; nodes.hasNext(); ) {
				// node knows proxy
					Node n = nodes.getFirst();
					sourceToTarget.put(sourceMap.get(n), n);
					nodes.advance();
					if (flag) break collect;
				}
				nodes = original.nodes();
			}
			
			pair: {
				for (; nodes.hasNext(); ) {
				// map proxy to counterparts
					Node n = nodes.getFirst();
					proxies.put( n, sourceToTarget.get(targetMap.get(n)));
					nodes.advance();
					if (flag) break pair;
				}
				nodes = original.nodes();
			}
			
			for (; nodes.hasNext(); ) {
			// node to counterpart
				Node n = nodes.getFirst();
				// Nodes with no proxy, or whose node or proxy has no copy, are skipped.
				Node proxy = (Node)proxies.get(n);
				if (flag) return;
				if (proxy!=null) {
					Node _c = (Node)src2tarGraph.get(n);
					if (_c!=null) {
						Node _p = (Node)src2tarGraph.get(proxy);
						if (_p!=null) {
							helper.link(_c,_p);
						}
					}
				}
				nodes.advance();
				if (flag) break;
			}
		}
		this.helper = null;
		this.keyMap = null;
	}
	
	/**
	 * Prefers the graph's own context, falls back to the one registered for the graph, and returns
	 * null if neither exists.
	 */
	private GraphContext findHelper(Graph graph) {
		GraphContext helper = null;
		if (graph instanceof EditableValue) {
			helper = ((EditableValue)graph).getContext();
		} else if (GraphContext.forGraph(graph)!=null) {
			helper = GraphContext.forGraph(graph);
		}
		return helper;
	}
	

	protected void onNodeCopied(Node n, Node c) {
		super.onNodeCopied(n,c);
		if (keyMap.getBool(n)) {
			helper.mark(c);
		}
	}
	
	protected void onEdgeCopied(Arc e, Arc k) {
		super.onEdgeCopied(e,k);
	}
}
