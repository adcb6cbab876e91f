/*
 * Builds the node cursor for edge layout. It first deletes every arc but the first of each chain
 * from EdgeLayoutContext.partitionNodes. Without a GROUP_KEY provider it passes the whole graph to
 * the EdgeRouter delegate. Otherwise it groups nodes by provider value, and for each group it
 * narrows a second RouteBuilder to that group, collects the delegate's cursor, and undoes the
 * narrowing. Both builders are restored before returning, so the graph ends unchanged.
 */
package graph.layout.labels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.partition.EdgeLayoutContext;
import app.partition.CursorFactory;
import app.layout2.CoreLayouter;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.config.RouteBuilder;

public class GroupedBundleLayouter implements CursorFactory {

	private final CursorFactory delegate = new EdgeRouter();
	/**
	 * Shared key for nodes whose group value is null, so all of them form one group.
	 */
	private static final Object noGroup = new Object();

	public NodeIterator createCursor(Graph g) {

		
		final RouteBuilder rb = excludeGroupEdges(g);
		
		Attributes groupDP = g.getDataProvider(CoreLayouter.GROUP_KEY);
		final NodeIterator groups;	
		if(groupDP == null) {
			groups = delegate.createCursor(g);
		}else {
			
			Bundle result = new Bundle();		
			ArrayList groupEdges = groupEdges(g, groupDP);

			final RouteBuilder rbg = new RouteBuilder(g);			
			
			rbg.removeEdgesOfAllNodes();
			for (Iterator iterator = groupEdges.iterator(); iterator.hasNext();) {
				Bundle bridge = (Bundle) iterator.next();														
				rbg.reduceNodeList(bridge, true);
				result.appendAll(delegate.createCursor(g));
				rbg.reduceNodeList(bridge);
			}
			rbg.restoreAll();
			
			groups = result.newCursor();
		}	
		
		if(rb != null) {
			rb.restoreAll();
		}		
		
		return groups;
	}
	
	/**
	 * Returns one Bundle per distinct group value, in order of first appearance in the node
	 * iteration.
	 */
	private static ArrayList groupEdges(Graph g, Attributes groupDP) {
		final ArrayList bridges = new ArrayList();
		
		HashMap groupMap = new HashMap();			
		for (NodeIterator iterator = g.nodeIterator(); iterator.valid(); iterator.next()) {
			Node u = iterator.node();			
			Object group = groupDP.get(u);
			if(group == null) {
				group = noGroup;
			}
				
			Bundle b = (Bundle) groupMap.get(group);
			if (b != null) {
				b.add(u);
			} else {
				Bundle newBundle = new Bundle(u);
				bridges.add(newBundle);
				groupMap.put(group, newBundle);
			}
		}
		
		
		return bridges;		
	}

	/**
	 * Returns null when no chains are found, which is why createCursor checks it before restoring.
	 */
	private static final RouteBuilder excludeGroupEdges(Graph g) {
		NodeList[] chains = EdgeLayoutContext.partitionNodes(g, false);

		RouteBuilder routeBuilder = null;
		
		if (chains.length > 0) {
			routeBuilder = new RouteBuilder(g);			
			for (int c = 0; c < chains.length; ++c) {
				NodeList cycle = chains[c];
				ArcIterator ai = cycle.newCursor();
				while (ai.valid()) {
					Arc a = ai.current();
					if (a != cycle.getFirst())
						routeBuilder.deleteEdge(a);
					ai.next();
				}
			}		
		}
		
		return routeBuilder;
	}
}
