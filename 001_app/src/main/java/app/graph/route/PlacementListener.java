/*
 * Callback applying a byte side code, such as NONE, LEFT or RIGHT, to a route node.
 */
package app.graph.route;

interface PlacementListener {
		
	final static byte NONE = 0x00;
	
	final static byte LEFT = 0x01;
	
	final static byte RIGHT = 0x02;
	
	void apply(RouteNode n, EdgeStep state, byte side);
}
