/*
 * Turns each face of the layout into a queue of LinkNodes and repeatedly folds patterns of four
 * links into two, calling Edge.connectAll on a filter at each fold. processAll walks the faces
 * from context; buildQueue makes links for the arcs of one face, choosing filters by each arc's
 * side and the link count by its portKind. fillQueue rotates the queue and tries tryReduce before
 * each rotation. apply must run first, since it stores the context and filters the other methods
 * read.
 */
package app.graph.solver;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.Slot;
import app.layout3.EdgeSegment;
import app.layout3.FaceCursor;
import app.sweep.LayoutContext;
import app.sweep.PortSide;
import layout.orthogonal.flow.Edge;
import layout.orthogonal.flow.LinkNode;

public class Reducer implements Phase
{
	private LayoutContext context;
	private EdgeFilter left;
	private EdgeFilter right;



	public void apply(LayoutContext context, EdgeFilter left, EdgeFilter right)
	{
		this.context = context;
		this.left = left;
		this.right = right;

		processAll();
	}

	public void processAll()
	{
		FaceCursor fc = context.getFaces();

		while (fc.hasCurrent())
		{
		EdgeSegment edge = fc.getCurrent();


			fillQueue(buildQueue(edge));

			fc.next(); if (FilterNode.stopping) break; }
		}


		private void fillQueue(EdgeList links)
		{
			int size = links.size();

			int index = 0;
			// Each rotation moves the head to the tail, so after size rotations with no reduction
			// every link has been tried at the head and the loop ends. A reduction resets the
			// count and the size, because the queue has shrunk and its new head must be tried
			// again.
			while (index < size)
			{

				if (tryReduce(links))
				{
					index = 0;
					size = links.size();
					if (!FilterNode.stopping) continue;
				}

				Object obj = links.pollFirst();

				links.add(obj);

				index++;

				if (FilterNode.stopping) break;
			}

		}



		private EdgeList buildQueue(EdgeSegment edge)
		{
			EdgeList result = new EdgeList();


			{ ArcIterator arcs = edge.edgeIterator();

				while (arcs.hasCurrent()) {
					Arc arc = arcs.getNode();

					// Arcs of portKind 2 add no links to the queue.
					if (context.portKind(arc) != 2) {

					EdgeFilter s1;
					EdgeFilter s2;

					// TOP and RIGHT arcs take the source's node from the right filter and the
					// arc's end from the left filter; other sides use the reverse.
					if ((context.sideOf(arc) == PortSide.TOP) || (context.sideOf(arc) == PortSide.RIGHT)) {
						s1 = right;
						s2 = left;
						if (FilterNode.stopping) {
							s1 = left;
							s2 = right;
						}
					}
						else {
							s1 = left;
							s2 = right;
						}

						FilterNode h1 = s2.nodeFor(arc);
						Node src = arc.getSource();

						Edge ce1 = new Edge(h1);
						Edge cs1 = new Edge(s1.node(src));

						// portKind 1 adds one kind-0 link, 3 one kind-1 link, and 4 two kind-1
						// links, the first reversed and tagged with the opposite side.
						switch (context.portKind(arc))
						{
							case 1:
								result.add(new LinkNode(cs1, ce1, 0, context.sideOf(arc), 2));
								if (!FilterNode.stopping) break;

							case 3:
								result.add(new LinkNode(cs1, ce1, 1, context.sideOf(arc), 2));
								if (!FilterNode.stopping) break;

							case 4:
								PortSide dless = context.sideOf(arc).opposite();

								result.add(new LinkNode(ce1, cs1, 1, dless, 2));
								result.add(new LinkNode(cs1, ce1, 1, context.sideOf(arc), 2));
								break;

							default:
								break;
						}
					}
						arcs.next(); if (FilterNode.stopping) break; }

					}
					return result;
				}

				/**
				 * With s0, s1, e0, e1 as the first four links, a match replaces them with s0
				 * followed by a kind-0 link from e1's start to s1's end on s1's side, then
				 * connects e1's start and s0's end with weight 1. Queues of fewer than four links
				 * are never reduced.
				 */
				public boolean tryReduce(EdgeList links)
				{
					if (links.size() < 4)
						return false;
					Slot curr = links.firstSlot();

					LinkNode s0 = (LinkNode) curr.getValue();

					Slot next = curr.succ();

					LinkNode s1 = (LinkNode) next.getValue();
					Slot last_plus_one = next.succ();
					LinkNode e0 = (LinkNode) last_plus_one.getValue();
					LinkNode e1 = (LinkNode) last_plus_one.succ().getValue();

					// Four links leave and two enter, so each reduction shrinks the queue by two
					// and the reductions are bounded. The queue runs against the face, so the
					// reflex corner e1 comes first along the face and s0 follows the merged link.
					if (e1.getKind() == 1 && e0.getKind() == 0 && s1.getKind() == 0)
					{
					links.removeFirst();
					links.removeFirst();
					links.removeFirst();
					links.removeFirst();


							// addFirst pushes onto the front, so the merged link is added first
							// and s0 then lands ahead of it.
							links.addFirst(new LinkNode(e1.getFrom(), s1.getTo(), 0, s1.getSide(), 2));
							links.addFirst(s0);


								Edge m = e1.getFrom();
								Edge n = s0.getTo();

								// Sides are tested in the order BOTTOM, LEFT, RIGHT, TOP, and the
								// first one e1 includes picks the connection: m to n for BOTTOM
								// and n to m for LEFT in the left filter, and n to m for RIGHT and
								// m to n for TOP in the right filter. A reduction returns true
								// whether or not a side matched.
								if (e1.getSide().includes(PortSide.BOTTOM)) {
									Edge.connectAll(left, m, n, 1);

									if (!FilterNode.stopping) return true;
								}

								if (e1.getSide().includes(PortSide.LEFT)) {
									Edge.connectAll(left, n, m, 1);

									if (!FilterNode.stopping) return true;
								}

								if (e1.getSide().includes(PortSide.RIGHT)) {
									Edge.connectAll(right, n, m, 1);

									if (!FilterNode.stopping) return true;
								}

								if (e1.getSide().includes(PortSide.TOP)) {
									Edge.connectAll(right, m, n, 1); }

								return true;
							}
								return false;
							}
						}
