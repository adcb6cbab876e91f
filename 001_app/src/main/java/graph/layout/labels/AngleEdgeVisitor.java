package graph.layout.labels;

import app.geom.Distance;
import app.geom.Geometry;
import app.graph.Arc;
import app.graph.IntMap;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.partition.EdgeVisitor;

/**
 * Visits a list of arcs associated with a particular root node and assigns
 * an angle to the target of each arc.
 *
 */

class AngleEdgeVisitor extends EdgeVisitor {
	
	private final LayoutGraph pgraph;	
	private final IntMap inAngleMap;	
	private final RadialContext context;
	
	AngleEdgeVisitor(RadialContext context, LayoutGraph pgraph, IntMap inAngleMap) {	
		
		this.context = context;
		
		this.pgraph = pgraph;		
		this.inAngleMap = inAngleMap;
	}
	
	//--protected methods--
	
	protected void visit(Arc edge, Node dispatchNode, boolean outgoing) {
		
		// Direction is always measured from the edge source, whichever node dispatched the visit.
		Distance sourcePos = pgraph.getCenter(edge.getSource());		
		
		Node targetNode = edge.getTarget();		
		// Both centers are read from pgraph, so positions must be set there before the visit.
		Distance targetPos = pgraph.getCenter(targetNode);				
		
		//--angle of the direction from source to target--
		double centralAngle = Geometry.toSignedAngle(
				Math.atan2(targetPos.getY() - sourcePos.getY(),
						   targetPos.getX() - sourcePos.getX()));
		
		//--add the incoming angle of the target, if one is set--		
		if (inAngleMap.get(targetNode) != null) 			
			centralAngle = centralAngle + inAngleMap.getDouble(targetNode);
		
		// The target's angle is assigned from this edge's direction plus any incoming offset.
		context.assignAngle(pgraph, targetNode, centralAngle);
	}
}
