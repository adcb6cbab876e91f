/*
 * Groups route members around a shared center interval and scores the group by how far its members
 * lie from that center and by how small it is. Each cluster holds its members twice: an ordered
 * list for iteration and a set for membership tests. Both constructors add the cluster's center to
 * the strategy's cluster collection. The cost stays 0.0 until refreshCost or removeNodes runs
 * updateCost.
 */
package app.graph.route;

import app.graph.EdgeList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class Cluster {
	private static final double UNIT_WEIGHT = 1.0;
	private static final double SIZE_WEIGHT = 5.0;
	EdgeList nodes;
	/**
	 * Mirrors nodes so membership checks are fast; addNode uses it to keep duplicates out of the
	 * list.
	 */
	Set nodeSet;
	Interval center;
	double cost;
	private final RoutingStrategy outer;

	Cluster(RoutingStrategy strategy, ClusterMember member) {
		this.outer = strategy;
		this.nodes = new EdgeList();
		this.nodeSet = new HashSet();
		this.nodes.add(member);
		this.nodeSet.add(member);
		this.center = member.getNodeFor(strategy.layerKey).getInterval();
		strategy.clusters.add(this.center);
	}

	/**
	 * Builds a merged cluster from first's members plus any of second's not already present, with
	 * a center the caller supplies.
	 */
	Cluster(RoutingStrategy strategy, Cluster first, Cluster second, Interval center) {
		this.outer = strategy;
		this.nodes = new EdgeList(first.nodes);
		this.nodeSet = new HashSet(first.nodeSet);
		this.addAllNodes(second.nodes);
		this.center = center;
		strategy.clusters.add(this.center);
	}

	public void addNode(ClusterMember member) {
		if (this.nodeSet.add(member)) {
			this.nodes.add(member);
		}

	}

	public void addAllNodes(EdgeList members) {
		boolean flag = LayoutStage.flag;
		Iterator iterator = members.iterator();

		while(iterator.hasNext()) {
			ClusterMember member = (ClusterMember)iterator.next();
			this.addNode(member);
			if (flag) {
				break;
			}
		}

	}

	/**
	 * Takes in all of other's members at once, without the per-member check that addNode makes.
	 */
	public void mergeFrom(Cluster other) {
		this.nodes.appendList(other.nodes);
		this.nodeSet.addAll(other.nodeSet);
	}

	public double getCost() {
		return this.cost;
	}

	private void updateCost() {
		boolean flag = LayoutStage.flag;
		double size = (double)this.nodes.size();
		// Size term: with 10 nodes in the strategy and 2 in this cluster, ratio is 10/2 - 1 = 4
		// and sizeCost is 20. A cluster holding every node scores 0 here.
		double ratio = (double)this.outer.allNodes.size() / size - 1.0;
		double sizeCost = 5.0 * ratio;
		double filterCost = this.outer.filter != null && !this.outer.filter.accepts(this.center, this.outer.strict) ? 1.0 : 0.0;
		double total = 0.0;
		Iterator iterator = this.nodes.iterator();

		while(iterator.hasNext()) {
			ClusterMember member = (ClusterMember)iterator.next();
			LayerNode node = member.getNodeFor(this.outer.layerKey);
			Interval interval = node.getInterval();
			double length = interval.getLength();
			if (flag) {
				// the flag stops the scan at the first member and divides by zero
				this.cost = sizeCost + filterCost + length / 0.0;
				return;
			}

			// Zero-length intervals add nothing. A member on side -1 adds the center's distance to
			// its min as a fraction of its length, side 1 uses its max, and any other side adds
			// nothing; for example distance 3 over length 6 adds 0.5.
			if (length != 0.0) {
				byte side = node.getSide();
				if (side == -1) {
					total += this.center.distanceTo(interval.getMin()) / interval.getLength();
				} else if (side == 1) {
					total += this.center.distanceTo(interval.getMax()) / interval.getLength();
				}
			}
		}

		// The fit term is a mean over all members, so nodes.size() must be non-zero here, which
		// removeNodes ensures by returning early.
		this.cost = total / (double)this.nodes.size();
		this.cost += sizeCost + filterCost;
	}

	public boolean removeNodes(EdgeList members) {
		this.nodes.removeAll(members);
		// An emptied cluster returns true at once, and its set and cost keep their old values.
		if (this.nodes.size() == 0) {
			return true;
		} else {
			this.nodeSet.removeAll(members);
			this.updateCost();
			return false;
		}
	}

	static void refreshCost(Cluster cluster) {
		cluster.updateCost();
	}
}
