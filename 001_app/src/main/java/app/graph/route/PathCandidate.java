/*
 * Holds one request from source to target, with its found paths, an edge set with a matching
 * ordered list, a done flag and a cost. Static accessors expose these to package code. equals and
 * hashCode use only source, target and directed. So candidates for the same endpoints and
 * direction are equal even when their paths or costs differ. addEdge and removeEdge keep edgeSet
 * and edgeList in step.
 */
package app.graph.route;

import app.graph.EdgeList;
import app.graph.Node;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

final class PathCandidate {

	private final Node source;
	private final Object target;
	private final boolean directed;
	private final ArrayList paths;
	private final HashSet edgeSet;
	private final List edgeList;
	private boolean done;
	private double cost;
	
	PathCandidate(Node source, Object target, boolean directed) {
		this.source = source;
		this.target = target;
		this.directed = directed;
		paths = new ArrayList(5);
		edgeSet = new HashSet();
		edgeList = new EdgeList();
	}
	
	/**
	 * Arcs without a group are refused. A duplicate returns false and is not appended again, so
	 * edgeList keeps insertion order without repeats.
	 */
	public boolean addEdge(RouteEdge arc) {
		if (arc.getGroup() == null) {
			return false;
		}
		boolean added = edgeSet.add(arc);
		if (added) {
			edgeList.add(arc);
		}
		return added;
	}

	/**
	 * The list is touched only when the set actually held the arc, so the two stay consistent.
	 */
	public boolean removeEdge(RouteEdge arc) {
		boolean removed = edgeSet.remove(arc);
		if (removed) {
			edgeList.remove(arc);
		}
		return removed;
	}
	
	public ArrayList getPaths() {
		return paths;
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		PathCandidate candidate = (PathCandidate)o;
		if (directed != candidate.directed) return false;
		if (target != null ? !target.equals(candidate.target) : candidate.target != null) return false;
		if (source != null ? !source.equals(candidate.source) : candidate.source != null) return false;
		return true;
	}

	public int hashCode() {
		int result = source != null ? source.hashCode() : 0;
		result = 31 * result + (target != null ? target.hashCode() : 0);
		result = 31 * result + (directed ? 1 : 0);
		return result;
	}
	
	static ArrayList getPathsOf(PathCandidate candidate) {
		return candidate.paths;
	}
	
	static boolean isDone(PathCandidate candidate) {
		return candidate.done;
	}
	
	/**
	 * Returns the assigned value, the way an assignment expression does.
	 */
	static double setCost(PathCandidate candidate, double value) {
		return (candidate.cost = value);
	}
	
	static boolean setDone(PathCandidate candidate, boolean value) {
		return (candidate.done = value);
	}

	static List getEdgeList(PathCandidate candidate) {
		return candidate.edgeList;
	}
	
	static HashSet getEdgeSet(PathCandidate candidate) {
		return candidate.edgeSet;
	}

	static double getCostOf(PathCandidate candidate) {
		return candidate.cost;
	}

}
