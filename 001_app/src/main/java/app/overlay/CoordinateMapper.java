/*
 * Converts a port to a Distance, and a connection end back to a provider.
 */
package app.overlay;

import app.geom.Distance;

public interface CoordinateMapper 
{
	public Distance map(NodePort index, NodeProvider context);
	public NodeProvider map(ConnectionEnd point, Distance context);

}
