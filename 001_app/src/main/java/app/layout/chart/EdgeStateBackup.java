/*
 * Temporarily swaps the graph's edge target and source map attributes for fresh capacity maps,
 * then puts the originals back. prepare copies existing target-map values. For edges that have
 * only a source label, it stores a Pair handle, clears their paths and records them in
 * handledEdges. restore clears those paths again, reinstates the original attributes and disposes
 * of the temporary maps. prepare must run before restore or swapMaps, because both of them iterate
 * handledEdges.
 */
package app.layout.chart;

import app.config.Pair;
import app.graph.ArcIterator;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;
import app.layout2.LayoutUtil;
import java.util.HashMap;
import java.util.Map;

class EdgeStateBackup {
	LayoutGraph graph;
	
	// we reuse edge target- and source maps, so we need to remember their old values and restore
	// them whenever the layouter returns
	NodeList handledEdges;
	/**
	 * These hold the graph's original map attributes and are null when the graph had none; restore
	 * reinstates only the non-null ones.
	 */
	Attributes labelMap, otherLabelMap;
	CapacityMap savedMapA, savedMapB;
	
	EdgeStateBackup(final LayoutGraph g) {
		graph = g;
	}
	
	void prepare() {
		handledEdges = new NodeList();
		
		labelMap = graph.getAttribute(LayoutKeys.EDGE_TARGET_MAP);
		otherLabelMap = graph.getAttribute(LayoutKeys.EDGE_SOURCE_MAP);
		
		savedMapA = graph.createCapacityMap();
		savedMapB = graph.createCapacityMap();
		
		graph.setAttribute(LayoutKeys.EDGE_TARGET_MAP, savedMapA);
		graph.setAttribute(LayoutKeys.EDGE_SOURCE_MAP, savedMapB);
		
		int cnt = 0;
		// Maps each distinct source label to a single handle, so edges that share a label share a
		// Pair; e.g. two edges labelled L both get (L, "0"), and the next new label gets "1".
		final Map labels2handles = new HashMap();
		for (final ArcIterator aIt = graph.arcIterator(); aIt.hasNext(); aIt.advance()) {
			final Arc e = aIt.current();
			
			// Edges with a target-map value keep their path and are not recorded as handled.
			if (labelMap != null && labelMap.get(e) != null) {
				savedMapA.set(e, labelMap.get(e));
				continue;
			} else {
				final Object label = otherLabelMap == null ? null : otherLabelMap.get(e);
				
				if (label != null) {
					Object handle = labels2handles.get(label);
					if (handle == null) {
						handle = Pair.of(label, "" + cnt++);
						labels2handles.put(label, handle);
					}
					savedMapA.set(e, handle);
				} else {
					continue;
				}
			}
			
			final EdgeList edgeList = graph.getEdgePointList(e);
			
			// reset the edge path and store it again
			edgeList.clear();
			LayoutUtil.resetPath(graph, e);
			graph.setEdgeRoute(e, edgeList);
		
			handledEdges.add(e);	
		}
	}
	
	void restore() {
		for (final ArcIterator aIt = handledEdges.cursor(); aIt.hasNext(); aIt.advance()) {
			final Arc e = aIt.current();
			
			final EdgeList edgeList = graph.getEdgePointList(e);
			
			// reset the edge path and store it again
			edgeList.clear();
			LayoutUtil.resetPath(graph, e);
			graph.setEdgeRoute(e, edgeList);
		}
		
		// The temporary maps are removed first, so when the graph had no original map the
		// attribute ends up absent.
		graph.removeAttribute(LayoutKeys.EDGE_SOURCE_MAP);
		graph.removeAttribute(LayoutKeys.EDGE_TARGET_MAP);
		if (otherLabelMap != null) {
			graph.setAttribute(LayoutKeys.EDGE_SOURCE_MAP, otherLabelMap);
		}
		if (labelMap != null) {
			graph.setAttribute(LayoutKeys.EDGE_TARGET_MAP, labelMap);
		}
		
		graph.disposeMap(savedMapB);
		graph.disposeMap(savedMapA);
	}
	
	// swap the values of both maps for the handled edges
	public void swapMaps(final CapacityMap byDefault, final CapacityMap reusable) {
		for (final ArcIterator aIt = handledEdges.cursor(); aIt.hasNext(); aIt.advance()) {
			final Arc e = aIt.current();
			final Object tmp = byDefault.get(e);
			byDefault.set(e, reusable.get(e));
			reusable.set(e, tmp);
		}
		
	}
}
